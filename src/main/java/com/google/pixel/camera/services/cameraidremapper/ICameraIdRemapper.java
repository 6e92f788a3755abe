/*
 * Binder interface for remapping camera ids and injecting per-camera session parameters. Stub is
 * the receiving side: its onTransact checks the interface token, unmarshals arguments for codes 1
 * and 2, and calls the abstract methods that a subclass must implement. Codes 16777215 and
 * 16777214 return the interface version and hash. The constructor marks the binder VINTF-stable
 * and attaches this object under the descriptor, so a local query returns the object itself.
 */
package com.google.pixel.camera.services.cameraidremapper;

import android.os.RemoteException;

public interface ICameraIdRemapper extends android.os.IInterface
{
  static final String DESCRIPTOR = ("com$google$pixel$camera$services$cameraidremapper$ICameraIdRemapper".replace('$', '.'));

  String getInterfaceHash();

  int getInterfaceVersion();

  void injectSessionParams(String cameraId, byte[] sessionParams) throws android.os.RemoteException;

  void remapCameraIds(com.google.pixel.camera.services.cameraidremapper.CameraIdRemapping cameraIdRemapping);

public static abstract class Stub extends android.os.Binder
  implements ICameraIdRemapper
{
  public Stub()
  {
    markVintfStability();
    attachInterface(this, "com$google$pixel$camera$services$cameraidremapper$ICameraIdRemapper".replace('$', '.'));
  }

  /**
   * Unknown codes return null from the default branch, while case 1 falls out of the switch to the
   * final return. So code 1 gives "remapCameraIds" and code 3 gives null.
   */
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
      return "injectSessionParams";
    case 1:
    }
    return "remapCameraIds";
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
    java.lang.String descriptor = ("com$google$pixel$camera$services$cameraidremapper$ICameraIdRemapper".replace('$', '.'));
    // Call codes must begin with the interface token, or the call throws before any argument is
    // read.
    if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
      data.enforceInterface(descriptor);
    }
    // The descriptor query is answered with no exception header, only the name string.
    if (code == INTERFACE_TRANSACTION) {
      reply.writeString(descriptor);
      return true;
    }
    // Each reply starts with the no-exception marker and then the value, which is the layout a
    // caller reads back.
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
      java.lang.String _arg0 = data.readString();
      byte[] _arg1 = data.createByteArray();
      // This throws if unread bytes remain, so a payload with extra trailing data is rejected
      // before the implementation runs.
      data.enforceNoDataAvail();
      injectSessionParams(_arg0, _arg1);
      reply.writeNoException();
      break;
    }
    case 1:
    {
      // readTypedObject first reads a presence marker, so the remapping passed on may be null.
      com.google.pixel.camera.services.cameraidremapper.CameraIdRemapping _arg0 = data.readTypedObject(com.google.pixel.camera.services.cameraidremapper.CameraIdRemapping.CREATOR);
      data.enforceNoDataAvail();
      remapCameraIds(_arg0);
      reply.writeNoException();
    }
    }
    // Returning true reports the code as handled; only codes outside those listed reach the
    // superclass.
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
