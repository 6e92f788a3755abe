package com.google.pixel.camera.services.binder;

/**
 * Interface for services to bind to each other.
 */
public interface IServiceBinder extends android.os.IInterface
{
  /**
   * Every call carries this token and the receiver checks it, so both sides must use exactly the
   * same string.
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
  /**
   * Version and hash let a caller learn which revision of this interface the peer implements.
   */
  public int getInterfaceVersion();
  public String getInterfaceHash();
}
