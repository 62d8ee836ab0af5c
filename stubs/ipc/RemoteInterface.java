// Stand-in for a media library internal: the binder interface ipc.BinderParcelable holds.
package ipc;

import android.os.IInterface;

public interface RemoteInterface extends IInterface {
}
