/*
 * Declares the four connection lifecycle callbacks, carried over Binder, that the proxy sends as
 * one-way transactions, along with the descriptor string both sides use as the interface token.
 */
package com.google.pixel.camera.services.binder;

public interface IServiceConnection extends android.os.IInterface
{
  /**
   * Replacing each '$' with '.' gives the dotted interface name; the proxy writes it first in
   * every call as the interface token.
   */
  static final String DESCRIPTOR = ("com$google$pixel$camera$services$binder$IServiceConnection".replace('$', '.'));

  void onBindingDied(java.lang.String component) throws android.os.RemoteException;

  void onNullBinding(java.lang.String component) throws android.os.RemoteException;

  void onServiceConnected(java.lang.String component, android.os.IBinder binder) throws android.os.RemoteException;

  void onServiceDisconnected(java.lang.String component) throws android.os.RemoteException;
}
