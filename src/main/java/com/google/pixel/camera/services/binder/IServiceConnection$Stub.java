package com.google.pixel.camera.services.binder;

public abstract class IServiceConnection$Stub extends android.os.Binder implements com.google.pixel.camera.services.binder.IServiceConnection
{
  /** Registers this object under DESCRIPTOR, so asInterface in this process returns it directly. */
  public IServiceConnection$Stub()
  {
    attachInterface(this, DESCRIPTOR);
  }

  /** Returns the local implementation if the binder lives in this process, otherwise a proxy to it. */
  public static com.google.pixel.camera.services.binder.IServiceConnection asInterface(android.os.IBinder iface)
  {
    // A null binder gives null rather than a proxy, so callers must handle a missing connection.
    if ((iface==null)) {
      return null;
    }
    android.os.IInterface queried = iface.queryLocalInterface(DESCRIPTOR);
    // A binder from this process registered under this descriptor is used directly, with no
    // parceling.
    if (((queried!=null)&&(queried instanceof com.google.pixel.camera.services.binder.IServiceConnection))) {
      return ((com.google.pixel.camera.services.binder.IServiceConnection)queried);
    }
    return new IServiceConnection$Stub$Proxy(iface);
  }

  /** Delivers the proxy's one-way codes 1 to 4, read in the order it writes them. */
  @Override
  public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
    throws android.os.RemoteException
  {
    if ((code >= 1) && (code <= 4)) {
      data.enforceInterface(DESCRIPTOR);
    }
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    case 1:
      onBindingDied(data.readString());
      break;
    case 2:
      onNullBinding(data.readString());
      break;
    case 3:
      onServiceConnected(data.readString(), data.readStrongBinder());
      break;
    case 4:
      onServiceDisconnected(data.readString());
    }
    return true;
  }
}
