// Stand-in for a media library internal: only the constructor cache.ExpiringEntry calls.
package base;

public class SizedBase {
    public final int size;

    public SizedBase(int size) {
        this.size = size;
    }
}
