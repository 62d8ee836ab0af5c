// Stand-in for a media library internal: the Parcelable.Creator ipc.BinderParcelable names.
package parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import ipc.BinderParcelable;
import ipc.RemoteInterface;

public final class CreatorFactory implements Parcelable.Creator<BinderParcelable> {
    public final int kind;

    public CreatorFactory(int kind) {
        this.kind = kind;
    }

    // reads the strong binder back; a stub of this process is used as it is
    @Override
    public BinderParcelable createFromParcel(Parcel in) {
        BinderParcelable p = new BinderParcelable();
        IBinder b = in.readStrongBinder();
        if (b instanceof RemoteInterface) {
            p.binder = (RemoteInterface) b;
        }
        return p;
    }

    @Override
    public BinderParcelable[] newArray(int size) {
        return new BinderParcelable[size];
    }
}
