/*
 * Dispatches incoming binder calls for a service-binding interface to a local implementation. Stub
 * registers itself under DESCRIPTOR, and onTransact checks the interface token, reads the
 * arguments in a fixed order, calls bindService or unbindService, and writes a reply with no
 * exception. Two reserved codes answer with the interface version and hash. Connection arguments
 * arrive as binders and pass through IServiceConnection$Stub.asInterface, which gives a local
 * object or a proxy.
 */
package com.google.pixel.camera.services.binder;

import android.os.RemoteException;

/**
 * Interface for services to bind to each other.
 */
public interface IServiceBinder extends android.os.IInterface
{
  /**
   * The replace turns each '$' into '.', giving the dotted name that serves as both the interface
   * token and the descriptor.
   */
  public static final String DESCRIPTOR = "com$google$pixel$camera$services$binder$IServiceBinder".replace('$', '.');
  /**
   * Binds the called component to another component.
   */
  public void bindService(java.lang.String name, com.google.pixel.camera.services.binder.IServiceConnection conn);
  /**
   * Unbinds the called component from another component.
   */
  public void unbindService(com.google.pixel.camera.services.binder.IServiceConnection conn);
  public int getInterfaceVersion();
  public String getInterfaceHash();

public static abstract class Stub extends android.os.Binder
  implements IServiceBinder
{
  public Stub()
  {
    // Marks this binder as VINTF-stable before it is attached.
    markVintfStability();
    attachInterface(this, IServiceBinder.DESCRIPTOR);
  }

  public static String getDefaultTransactionName(int transactionCode)
  {
    switch (transactionCode) {
    default:
      return null;
    // Case 1 has no body and falls out of the switch to the final return, so code 1 maps to
    // "bindService", while any unlisted code returns null.
    case 16777214:
      return "getInterfaceHash";
    case 16777215:
      return "getInterfaceVersion";
    case 2:
      return "unbindService";
    case 1:
    }
    return "bindService";
  }

  @Override
  public String getTransactionName(int transactionCode)
  {
    return getDefaultTransactionName(transactionCode);
  }

  @Override
  public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
    throws RemoteException
  {
    java.lang.String descriptor = IServiceBinder.DESCRIPTOR;
    // Call codes must start with this interface's token, or enforceInterface throws before any
    // argument is read.
    if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
      data.enforceInterface(descriptor);
    }
    // The interface transaction answers with the descriptor and carries no token.
    if (code == INTERFACE_TRANSACTION) {
      reply.writeString(descriptor);
      return true;
    }
    // Both reserved codes lie inside the call range, so the token has already been enforced before
    // the version or hash is written.
    if (code == 16777215) {
      reply.writeNoException();
      reply.writeInt(getInterfaceVersion());
      return true;
    }
    if (code == 16777214) {
      reply.writeNoException();
      reply.writeString(getInterfaceHash());
      return true;
    }
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    case 2:
    {
      // A null binder yields a null connection through asInterface. enforceNoDataAvail then throws
      // if unread bytes remain, so the read order must match the order the caller wrote.
      com.google.pixel.camera.services.binder.IServiceConnection _arg0 = com.google.pixel.camera.services.binder.IServiceConnection$Stub.asInterface(data.readStrongBinder());
      data.enforceNoDataAvail();
      unbindService(_arg0);
      reply.writeNoException();
      break;
    }
    case 1:
    {
      java.lang.String _arg0 = data.readString();
      com.google.pixel.camera.services.binder.IServiceConnection _arg1 = com.google.pixel.camera.services.binder.IServiceConnection$Stub.asInterface(data.readStrongBinder());
      data.enforceNoDataAvail();
      bindService(_arg0, _arg1);
      reply.writeNoException();
    }
    }
    // Case 1 is the last branch, so it needs no break before this shared return.
    return true;
  }

  @Override
  public android.os.IBinder asBinder()
  {
    return this;
  }

  @Override
  public int getMaxTransactionId()
  {
    return 16777214;
  }
}
}
