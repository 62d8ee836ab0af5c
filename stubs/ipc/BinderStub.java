// Stand-in for a media library internal: the binder stub ipc.BinderParcelable creates.
package ipc;

import android.os.Binder;
import android.os.IBinder;

public final class BinderStub extends Binder implements RemoteInterface {
    public final BinderParcelable owner;

    public BinderStub(BinderParcelable owner) {
        this.owner = owner;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
