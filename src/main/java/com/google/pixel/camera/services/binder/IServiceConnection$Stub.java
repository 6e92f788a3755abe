package com.google.pixel.camera.services.binder;

public abstract class IServiceConnection$Stub extends android.os.Binder implements com.google.pixel.camera.services.binder.IServiceConnection
{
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
}
