package com.google.pixel.camera.services.callback;

/** Base class for implementing camera callbacks. */
public abstract class CameraCallback {

  /** Called when a client opens the given camera. */
  public abstract void onCameraOpened(String cameraId, String packageId);

  /** Called when a client closes the given camera. */
  public abstract void onCameraClosed(String cameraId, String packageId);
}
