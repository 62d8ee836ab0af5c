/*
 * Parcelable that writes only a strong binder into the parcel. The binder is a BinderStub around
 * this object, created on the first write and reused on later writes. onCommand does nothing here,
 * and subclasses may override it.
 */
package ipc;

import parcel.CreatorFactory;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class BinderParcelable implements Parcelable {

    public RemoteInterface binder;

    public void onCommand(int commandNumber, Bundle param) {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final synchronized void writeToParcel(Parcel parcel, int flags) {
        if (binder == null) {
            binder = new BinderStub(this);
        }
        IBinder binderTarget = binder.asBinder();

        parcel.writeStrongBinder(binderTarget);
    }

    public static final Parcelable.Creator<BinderParcelable> CREATOR = new CreatorFactory(6);
}
