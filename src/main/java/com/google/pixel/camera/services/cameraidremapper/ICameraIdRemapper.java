package com.google.pixel.camera.services.cameraidremapper;

public interface ICameraIdRemapper extends android.os.IInterface
{
  /**
   * The stub spells this same literal separately, so the two must stay equal.
   */
  static final String DESCRIPTOR = ("com$google$pixel$camera$services$cameraidremapper$ICameraIdRemapper".replace('$', '.'));

  String getInterfaceHash();

  int getInterfaceVersion();

  void injectSessionParams(String cameraId, byte[] sessionParams) throws android.os.RemoteException;

  void remapCameraIds(com.google.pixel.camera.services.cameraidremapper.CameraIdRemapping cameraIdRemapping);
}
