/*
 * Relays each platform callback for one binding to the client's remote connection, passing only
 * the service's class name. Each method logs, forwards, and absorbs RemoteException, so a failing
 * client never throws back into the platform callback. A DeadObjectException means the client
 * process is gone and is logged as a warning. Other failures are logged as errors with the stack
 * trace. Cleanup of a dead client is left to the death recipient that ServiceBinderImpl links.
 */
package com.google.pixel.camera.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.pixel.camera.services.binder.IServiceConnection;

/** {@link ServiceConnection} implementation that relays the results back to the client. */
class ServiceConnectionImpl implements ServiceConnection {
  /**
   * The single client callback for this binding, fixed at construction.
   */
  private final IServiceConnection mConnection;

  public ServiceConnectionImpl(IServiceConnection connection) {
    mConnection = connection;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    Log.i("PersistentCameraBackgroundServices", String.format("PCS service connected: %s", name.getClassName()));
    try {
      // Hands the service's binder straight to the client, which then talks to the service
      // directly.
      mConnection.onServiceConnected(name.getClassName(), service);
    } catch (RemoteException e) {
      if (e instanceof DeadObjectException) {
        Log.w("PersistentCameraBackgroundServices", "PCS connection callback client is dead!");
      } else {
        Log.e("PersistentCameraBackgroundServices", "PCS connection callback client cannot be reached!", e);
      }
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    Log.w("PersistentCameraBackgroundServices", String.format("PCS service disconnected: %s", name.getClassName()));
    try {
      // The platform may reconnect this binding later, which calls onServiceConnected again.
      mConnection.onServiceDisconnected(name.getClassName());
    } catch (RemoteException e) {
      if (e instanceof DeadObjectException) {
        Log.w("PersistentCameraBackgroundServices", "PCS connection callback client is dead!");
      } else {
        Log.e("PersistentCameraBackgroundServices", "PCS connection callback client cannot be reached!", e);
      }
    }
  }

  @Override
  public void onBindingDied(ComponentName name) {
    Log.w("PersistentCameraBackgroundServices", String.format("PCS binding died: %s", name.getClassName()));
    try {
      // The platform will not reconnect this binding until it is unbound and bound again.
      mConnection.onBindingDied(name.getClassName());
    } catch (RemoteException e) {
      if (e instanceof DeadObjectException) {
        Log.w("PersistentCameraBackgroundServices", "PCS connection callback client is dead!");
      } else {
        Log.e("PersistentCameraBackgroundServices", "PCS connection callback client cannot be reached!", e);
      }
    }
  }

  @Override
  public void onNullBinding(ComponentName name) {
    Log.w("PersistentCameraBackgroundServices", String.format("PCS null binding: %s", name.getClassName()));
    try {
      // The service returned no binder, so there is nothing to pass to the client.
      mConnection.onNullBinding(name.getClassName());
    } catch (RemoteException e) {
      if (e instanceof DeadObjectException) {
        Log.w("PersistentCameraBackgroundServices", "PCS connection callback client is dead!");
      } else {
        Log.e("PersistentCameraBackgroundServices", "PCS connection callback client cannot be reached!", e);
      }
    }
  }
}
