/*
 * Dispatches binder calls for a configuration-provider interface to a local implementation:
 * getConfig returns an encoded byte array for a camera id, and updateConfig accepts a list of
 * LyricConfig objects. onTransact checks the token, reads the arguments, calls the method, and
 * writes a reply with no exception followed by any result. Two reserved codes answer with the
 * version and hash instead.
 */
package com.google.pixel.camera.services.lyricconfigprovider;

import android.os.RemoteException;

public interface ILyricConfigProvider extends android.os.IInterface
{
  public static final String DESCRIPTOR = "com$google$pixel$camera$services$lyricconfigprovider$ILyricConfigProvider".replace('$', '.');
  /** Returns the encoded configuration. */
  public byte[] getConfig(java.lang.String cameraId);
  /** Updates the configuration of the service. */
  public void updateConfig(java.util.List<LyricConfig> configs);
  public int getInterfaceVersion();
  public String getInterfaceHash();

public static abstract class Stub extends android.os.Binder
  implements ILyricConfigProvider
{
  public Stub()
  {
    markVintfStability();
    attachInterface(this, ILyricConfigProvider.DESCRIPTOR);
  }

  public static String getDefaultTransactionName(int transactionCode)
  {
    switch (transactionCode) {
    default:
      return null;
    case 16777214:
      return "getInterfaceHash";
    case 16777215:
      return "getInterfaceVersion";
    case 2:
      return "updateConfig";
    // Code 1 falls out of this empty case to the final return, so it is named "getConfig".
    case 1:
    }
    return "getConfig";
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
    java.lang.String descriptor = ILyricConfigProvider.DESCRIPTOR;
    // Call codes must start with the interface token, or the call throws first.
    if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
      data.enforceInterface(descriptor);
    }
    if (code == INTERFACE_TRANSACTION) {
      reply.writeString(descriptor);
      return true;
    }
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
      // Each element is rebuilt through LyricConfig.CREATOR, and a negative length in the parcel
      // gives a null list. enforceNoDataAvail then rejects any trailing bytes.
      java.util.ArrayList<com.google.pixel.camera.services.lyricconfigprovider.LyricConfig> _arg0 = data.createTypedArrayList(com.google.pixel.camera.services.lyricconfigprovider.LyricConfig.CREATOR);
      data.enforceNoDataAvail();
      updateConfig(_arg0);
      reply.writeNoException();
      break;
    }
    case 1:
    {
      java.lang.String _arg0 = data.readString();
      data.enforceNoDataAvail();
      // The array is written after the exception header, so the caller must read the header first.
      // A null result is written as a null array.
      byte[] _result = getConfig(_arg0);
      reply.writeNoException();
      reply.writeByteArray(_result);
    }
    }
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
