// Stand-in for a media library internal: only the members DispatchTask calls.
package loading;

import android.net.Uri;

public abstract class UriLoader {
    public boolean pending;

    public abstract void load(Uri uri);

    public abstract void finish(boolean done);
}
