/*
 * Client side of the callback binder: wraps a remote IBinder and sends each onMaintenanceTaskRun
 * as a one-way transaction carrying only the interface token. Nothing is read back, so the call
 * does not wait for the receiver to run.
 */
package com.google.pixel.camera.services.lyricmaintenancetaskprovider;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ILyricMaintenanceTaskCallback$Stub$Proxy implements ILyricMaintenanceTaskCallback {
  private IBinder mRemote;
    private int mCachedVersion = -1;
    private String mCachedHash = "-1";

  ILyricMaintenanceTaskCallback$Stub$Proxy(IBinder remote) {
    mRemote = remote;
  }

  @Override
  public IBinder asBinder() {
    return mRemote;
  }

      @Override
      public void onMaintenanceTaskRun() {
          try {
              Parcel _data = Parcel.obtain(asBinder());
              try {
                  _data.writeInterfaceToken(DESCRIPTOR);
                  // FLAG_ONEWAY with a null reply parcel means no result is awaited. A false
                  // status means the remote object did not handle this code.
                  boolean _status = mRemote.transact(ILyricMaintenanceTaskCallback$Stub.TRANSACTION_onMaintenanceTaskRun, _data, null, IBinder.FLAG_ONEWAY);
                  if (!_status) {
                      throw new RemoteException("Unimplemented");
                  }
              } finally {
                  _data.recycle();
              }
          } catch (Throwable thrown) {
              // onMaintenanceTaskRun declares no exceptions, so RemoteException, which is checked,
              // reaches the caller through rethrow unchanged.
              throw rethrow(thrown);
          }
      }

      // Rethrows any throwable, including checked ones, without declaring it.
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
          throw (T) thrown;
      }
  };
