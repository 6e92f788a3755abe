package com.google.pixel.camera.services.lyricconfigprovider;

public interface ILyricConfigProvider extends android.os.IInterface
{
  /**
   * Both sides must use exactly this token, since every call is checked against it.
   */
  public static final String DESCRIPTOR = "com$google$pixel$camera$services$lyricconfigprovider$ILyricConfigProvider".replace('$', '.');
  /** Returns the encoded configuration. */
  public byte[] getConfig(java.lang.String package_name);
  /** Updates the configuration of the service. */
  public void updateConfig(java.util.List configs);
  public int getInterfaceVersion();
  public String getInterfaceHash();
}
