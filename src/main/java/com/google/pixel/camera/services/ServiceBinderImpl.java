/*
 * Binds services in one fixed package for remote clients, keyed by each client's callback binder.
 * bindService builds an explicit intent, binds through the service context on the callback
 * executor, and records the platform connection in a map guarded by a lock. unbindService removes
 * that entry and unbinds it. A death recipient on the client's callback binder calls unbindService
 * when the client dies, so no binding outlives its client. The map and lock are passed in, so
 * their creator sees the same bindings.
 */
package com.google.pixel.camera.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.pixel.camera.services.binder.IServiceBinder;
import com.google.pixel.camera.services.binder.IServiceConnection;

import java.util.Map;
import java.util.concurrent.Executor;

/** Internal binder service for binding third-party PCS. */
class ServiceBinderImpl extends IServiceBinder.Stub {
  private final Context mServiceContext;
  private final Executor mCallbackExecutor;
  /**
   * Maps each client's callback binder to the platform connection bound for it, with at most one
   * entry per client binder.
   */
  private final Map<IBinder, ServiceConnection> mConnectionMap;
  /**
   * Guards every read and write of the map in this class.
   */
  private final Object mConnectionMapLock;

  public ServiceBinderImpl(
      Context serviceContext,
      Executor callbackExecutor,
      Map<IBinder, ServiceConnection> connectionMap,
      Object connectionMapLock) {
    mServiceContext = serviceContext;
    mCallbackExecutor = callbackExecutor;
    mConnectionMap = connectionMap;
    mConnectionMapLock = connectionMapLock;
  }

  @Override
  public String getInterfaceHash() {
    // Reported to remote callers with getInterfaceVersion so they can check interface
    // compatibility.
    return "7e37bb16a0d491b584888e709f15760cf15ce6ba";
  }

  @Override
  public int getInterfaceVersion() {
    return 1;
  }

  @Override
  public void bindService(String serviceClass, IServiceConnection connection) {
    Intent serviceIntent = new Intent();
    // Explicit component in a fixed package, where serviceClass is only the class name.
    serviceIntent.setComponent(new ComponentName("com.google.android.apps.camera.services", serviceClass));
    ServiceConnection platformServiceConnection = new ServiceConnectionImpl(connection);

    IBinder binder = connection.asBinder();

    ServiceConnection oldServiceConnection;

    // Binding and recording happen under one lock, so a concurrent unbindService for this client
    // cannot run between them, miss the entry and leave the binding leaked.
    synchronized (mConnectionMapLock) {
      Log.d("PersistentCameraBackgroundServices", String.format("Binding PCS service %s...", serviceClass));
      try {
        // The platform keeps the connection registered even when bindService returns false, so it
        // is unbound before throwing, and nothing is added to the map.
        if (!mServiceContext.bindService(
            serviceIntent,
            Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT | Context.BIND_INCLUDE_CAPABILITIES,
            mCallbackExecutor,
            platformServiceConnection)) {
          // Safety
          Log.d("PersistentCameraBackgroundServices", "Unbinding failed PCS connection...");
          mServiceContext.unbindService(platformServiceConnection);

          throw new IllegalStateException(
              String.format("Service not found or client has no permission: %s", serviceClass));
        }
      } catch (SecurityException e) {
        // Safety
        Log.d("PersistentCameraBackgroundServices", "Unbinding failed PCS connection...");
        // A permission failure is cleaned up the same way and rethrown with its cause.
        mServiceContext.unbindService(platformServiceConnection);

        throw new IllegalStateException(
            String.format("Service not found or client has no permission: %s", serviceClass), e);
      }

      Log.d(
          "PersistentCameraBackgroundServices",
          String.format("Number of existing PCS service connections: %s", mConnectionMap.size()));

      // Replaces any earlier connection for the same client binder and returns it.
      oldServiceConnection = mConnectionMap.put(binder, platformServiceConnection);
    }

    // A repeat call with the same callback swaps bindings. For example, binding A then B with
    // callback c leaves B in the map and unbinds A. Returning here avoids linking a second death
    // recipient, since the first call already linked one.
    if (oldServiceConnection != null) {
      Log.w("PersistentCameraBackgroundServices", "Unbinding orphaned PCS connection...");
      mServiceContext.unbindService(oldServiceConnection);

      return;
    }

    IBinder.DeathRecipient deathRecipient =
        new IBinder.DeathRecipient() {
          @Override
          public void binderDied() {
            Log.w("PersistentCameraBackgroundServices", "PCS connection callback binder died!");
            // Uses the same path as a client unbind, so if the entry is already gone this only
            // logs.
            unbindService(connection);
            if (binder.unlinkToDeath(this, 0)) {
              Log.d("PersistentCameraBackgroundServices", "Binder death recipient is successfully unlinked.");
            } else {
              Log.w("PersistentCameraBackgroundServices", "Binder death recipient was already unlinked!");
            }
          }
        };

    try {
      binder.linkToDeath(deathRecipient, 0);
    } catch (RemoteException e) {
      Log.w("PersistentCameraBackgroundServices", "PCS connection callback client already dead!");
      unbindService(connection);
    }
  }

  @Override
  public void unbindService(IServiceConnection connection) {
    ServiceConnection serviceConnection;

    synchronized (mConnectionMapLock) {
      // Looks up by the callback's binder, the same key bindService stored.
      serviceConnection = mConnectionMap.remove(connection.asBinder());
    }

    if (serviceConnection != null) {
      Log.d("PersistentCameraBackgroundServices", "Unbinding PCS connection...");
      // Unbinding happens outside the lock, as in bindService.
      mServiceContext.unbindService(serviceConnection);
    } else {
      Log.d("PersistentCameraBackgroundServices", "PCS connection not found");
    }
  }
}
