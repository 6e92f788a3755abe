/*
 * Client-side proxy that turns each IServiceConnection call into a one-way Binder transaction on
 * the wrapped remote binder. Each method obtains a Parcel, writes the interface token and then its
 * arguments, sends it with a fixed code from 1 to 4, and recycles the Parcel in a finally block.
 * The codes and argument order must match how the receiving side unmarshals them. No reply Parcel
 * is passed, so nothing comes back from the remote implementation.
 */
package com.google.pixel.camera.services.binder;

class IServiceConnection$Stub$Proxy implements IServiceConnection {
    private android.os.IBinder mRemote;

    private int mCachedVersion = -1;

    private String mCachedHash = "-1";

    IServiceConnection$Stub$Proxy(android.os.IBinder remote) {
      mRemote = remote;
    }

    @Override
    public android.os.IBinder asBinder() {
      return mRemote;
    }

    @Override
    public void onBindingDied(String component) throws android.os.RemoteException {
      android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
      try {
        _data.writeInterfaceToken(DESCRIPTOR);
        _data.writeString(component);
        // FLAG_ONEWAY returns without waiting for the remote side, so an exception thrown by the
        // remote implementation never reaches this caller. A false result from transact is turned
        // into a RemoteException.
        boolean _status = mRemote.transact(1, _data, null, android.os.IBinder.FLAG_ONEWAY);
        if (!_status) {
          throw new android.os.RemoteException("Method onBindingDied is unimplemented.");
        }
      } finally {
        // Recycling in finally returns the Parcel to the pool even when transact or the throw
        // above leaves the method early.
        _data.recycle();
      }
    }

    @Override
    public void onNullBinding(String component) throws android.os.RemoteException {
      android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
      try {
        _data.writeInterfaceToken(DESCRIPTOR);
        _data.writeString(component);
        boolean _status = mRemote.transact(2, _data, null, android.os.IBinder.FLAG_ONEWAY);
        if (!_status) {
          throw new android.os.RemoteException("Method onNullBinding is unimplemented.");
        }
      } finally {
        _data.recycle();
      }
    }

    @Override
    public void onServiceConnected(String component, android.os.IBinder binder)
        throws android.os.RemoteException {
      android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
      try {
        _data.writeInterfaceToken(DESCRIPTOR);
        _data.writeString(component);
        // The binder is written as a strong reference, so the receiver gets a usable IBinder for
        // the connected service rather than a copy of data.
        _data.writeStrongBinder(binder);
        boolean _status = mRemote.transact(3, _data, null, android.os.IBinder.FLAG_ONEWAY);
        if (!_status) {
          throw new android.os.RemoteException("Method onServiceConnected is unimplemented.");
        }
      } finally {
        _data.recycle();
      }
    }

    @Override
    public void onServiceDisconnected(String component) throws android.os.RemoteException {
      android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
      try {
        _data.writeInterfaceToken(DESCRIPTOR);
        _data.writeString(component);
        boolean _status = mRemote.transact(4, _data, null, android.os.IBinder.FLAG_ONEWAY);
        if (!_status) {
          throw new android.os.RemoteException("Method onServiceDisconnected is unimplemented.");
        }
      } finally {
        _data.recycle();
      }
    }
  }
