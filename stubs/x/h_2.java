// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): a part of the player switched off on release (b = released).
package x;

public final class h_2 {
    public boolean b;

    public void a() {
        b = true;
    }
}
