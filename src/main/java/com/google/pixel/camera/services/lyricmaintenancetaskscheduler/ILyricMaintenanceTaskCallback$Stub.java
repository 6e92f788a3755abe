package com.google.pixel.camera.services.lyricmaintenancetaskscheduler;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class ILyricMaintenanceTaskCallback$Stub extends Binder implements ILyricMaintenanceTaskCallback {
    public ILyricMaintenanceTaskCallback$Stub() {

    }


    /**
     * A null binder gives null. An object from this process is returned directly, and any other
     * binder is wrapped in a proxy.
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


}
