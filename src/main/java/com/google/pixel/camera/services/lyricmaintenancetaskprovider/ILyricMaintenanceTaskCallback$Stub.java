package com.google.pixel.camera.services.lyricmaintenancetaskprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ILyricMaintenanceTaskCallback$Stub extends Binder implements ILyricMaintenanceTaskCallback {
        static final int TRANSACTION_onMaintenanceTaskRun = 1;

  /** Registers this object under DESCRIPTOR, so asInterface in this process returns it directly. */
  public ILyricMaintenanceTaskCallback$Stub() {
    attachInterface(this, DESCRIPTOR);
  }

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

  /** Delivers the proxy's one-way onMaintenanceTaskRun; no reply is written. */
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code != TRANSACTION_onMaintenanceTaskRun) {
      return super.onTransact(code, data, reply, flags);
    }
    data.enforceInterface(DESCRIPTOR);
    onMaintenanceTaskRun();
    return true;
  }
}
