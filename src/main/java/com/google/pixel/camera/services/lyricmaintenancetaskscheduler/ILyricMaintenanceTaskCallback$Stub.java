/*
 * Turns incoming binder calls into onMaintenanceTaskRun on a local implementation. asInterface
 * gives callers either that local object or a proxy that sends the same call one-way to another
 * process.
 */
package com.google.pixel.camera.services.lyricmaintenancetaskscheduler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ILyricMaintenanceTaskCallback$Stub extends Binder implements ILyricMaintenanceTaskCallback {
    /** Registers this object under DESCRIPTOR, so asInterface in this process returns it directly. */
    public ILyricMaintenanceTaskCallback$Stub() {

        attachInterface(this, DESCRIPTOR);

    }


    /**
     * Returns null for a null binder and the same object when a local interface under DESCRIPTOR
     * matches. Otherwise it returns a new proxy wrapping the binder.
     */
    public static ILyricMaintenanceTaskCallback asInterface(IBinder obj) {

        if ((obj == null)) {

            return null;

        }

        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

        if (((iin != null) && (iin instanceof ILyricMaintenanceTaskCallback))) {

            return ((ILyricMaintenanceTaskCallback)iin);

        }

        return new ILyricMaintenanceTaskCallbackProxy(obj);

    }


    /** Delivers the proxy's one-way onMaintenanceTaskRun; no reply is written. */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        // Only FIRST_CALL_TRANSACTION is handled here; Binder's own codes and any unknown code go
        // to the superclass.
        if (code != FIRST_CALL_TRANSACTION) {

            return super.onTransact(code, data, reply, flags);

        }

        // Throws before the callback runs if the token in the parcel is not this DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);

        onMaintenanceTaskRun();

        return true;

    }


}
