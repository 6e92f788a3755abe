package com.google.pixel.camera.services.lyricmaintenancetaskprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class ILyricMaintenanceTaskCallback$Stub extends Binder implements ILyricMaintenanceTaskCallback {
        static final int TRANSACTION_onMaintenanceTaskRun = 1;

  /**
   * Cast an IBinder object into an ILyricMaintenanceTaskCallback interface, generating
   * a proxy if needed.
   */
  public static ILyricMaintenanceTaskCallback asInterface(IBinder obj) {
    // A null binder yields null, not a proxy.
    if (obj == null) {
      return null;
    }
    // In the same process this is the local object itself, so calls skip parceling. Otherwise wrap
    // the binder in a proxy.
    IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
    if (iin != null && iin instanceof ILyricMaintenanceTaskCallback) {
      return (ILyricMaintenanceTaskCallback) iin;
    }
    return new ILyricMaintenanceTaskCallback$Stub$Proxy(obj);
  }
}
