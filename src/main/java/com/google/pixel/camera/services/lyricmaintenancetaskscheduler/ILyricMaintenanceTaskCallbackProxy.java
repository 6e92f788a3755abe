package com.google.pixel.camera.services.lyricmaintenancetaskscheduler;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ILyricMaintenanceTaskCallbackProxy implements ILyricMaintenanceTaskCallback {
    private final IBinder mRemote;

    private int mCachedVersion = -1;

    private String mCachedHash = "-1";


    ILyricMaintenanceTaskCallbackProxy(IBinder remote) {

        mRemote = remote;

    }


    public IBinder  asBinder () {

        return mRemote;

    }


    public void onMaintenanceTaskRun() {

        try {

            Parcel data = Parcel.obtain(asBinder());

            try {

                data.writeInterfaceToken(DESCRIPTOR);

                // The call is one-way with a null reply parcel, so transact returns without waiting
                // for the callee.
                boolean status = mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);

                // False means the remote binder did not handle this code.
                if (!status) {

                    throw new RemoteException("Unimplemented");

                }

            } finally {

                // The data parcel is recycled on every path, including a failed transact.
                data.recycle();

            }

        } catch (Throwable t) {

            throw rethrow(t);

        }


    }


    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {

        throw (T) thrown;

    }

}
