/*
 * Publishes a binder interface through ServiceManager that lets remote clients bind to services by
 * class name inside one fixed package, with each binding's connection events forwarded back to the
 * client's own callback object. ServiceBinderImpl binds on the client's behalf, and
 * ServiceConnectionImpl relays the events, which run on one lazily created single-thread executor.
 * The service and the binder share a map from each client callback's binder to the
 * ServiceConnection made for it, guarded by a shared lock, so each callback holds at most one live
 * binding. A repeat bind from the same callback replaces and unbinds the earlier binding. A death
 * recipient unbinds when the client process dies.
 */
package com.google.pixel.camera.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.google.pixel.camera.services.binder.IServiceBinder;
import com.google.pixel.camera.services.binder.IServiceConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BinderService extends Service {
  private static final String TAG = "PersistentCameraBackgroundServices";

  /**
   * Guards the lazy creation of mCallbackExecutor in getCallbackExecutor.
   */
  private final Object mCallbackExecutorLock = new Object();
  private Executor mCallbackExecutor;

  /**
   * Keys are client callback binders and values are the ServiceConnection bound for each. It is
   * read and written only under mConnectionMapLock, and both are handed to ServiceBinderImpl so
   * the binder uses the same lock.
   */
  private final Map mConnectionMap = new HashMap();
  private final Object mConnectionMapLock = new Object();

  @Override
  public void onCreate() {
    super.onCreate();
    final String serviceName = "com.google.pixel.camera.services.binder.IServiceBinder/default";
    try {
      // The binder goes live as soon as this returns, so its executor and map must already exist;
      // both are created before the call. If registration throws SecurityException, the service
      // stops itself rather than run with no reachable interface.
      ServiceManager.addService(
          serviceName,
          new ServiceBinderImpl(
              this, getCallbackExecutor(), mConnectionMap, mConnectionMapLock));
    } catch (SecurityException e) {
      Log.e(TAG, String.format("Cannot add %s!", serviceName), e);
      stopSelf();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(TAG, "BinderService::onStartCommand()");
    // START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
    // again and registers the binder again.
    return START_STICKY;
  }

  /**
   * All ServiceConnection callbacks for every binding share this one thread, so events run one at
   * a time in the order they were submitted.
   */
  private Executor getCallbackExecutor() {
    synchronized (mCallbackExecutorLock) {
      if (mCallbackExecutor == null) {
        mCallbackExecutor =
            Executors.newSingleThreadExecutor(
                r -> new Thread(r, "CameraBinderServiceCallbackExecutorThread"));
      }

      return mCallbackExecutor;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Intent-based binding gets no interface here; remote access goes through the ServiceManager
    // entry added in onCreate.
    return null;
  }

  static class ServiceBinderImpl extends IServiceBinder.Stub {
    private final Context mServiceContext;
    private final Executor mCallbackExecutor;
    private final Map mConnectionMap;
    private final Object mConnectionMapLock;

    public ServiceBinderImpl(
        Context serviceContext,
        Executor callbackExecutor,
        Map connectionMap,
        Object connectionMapLock) {
      mServiceContext = serviceContext;
      mCallbackExecutor = callbackExecutor;
      mConnectionMap = connectionMap;
      mConnectionMapLock = connectionMapLock;
    }

    @Override
    public String getInterfaceHash() {
      return "7e37bb16a0d491b584888e709f15760cf15ce6ba";
    }

    @Override
    public int getInterfaceVersion() {
      // Constant interface version reported to remote callers, alongside the fixed hash above.
      return 1;
    }

    @Override
    public void bindService(String serviceName, IServiceConnection connection) {
      Intent intent = new Intent();
      // The caller's serviceName becomes the class name within a fixed package, so only components
      // of that package can be targeted.
      intent.setComponent(new ComponentName("com.google.android.apps.camera.services", serviceName));

      // The callback's binder is the map key, so repeated calls made with the same remote callback
      // object resolve to the same entry.
      final IBinder binder = connection.asBinder();
      final ServiceConnection existingBinding;
      final ServiceConnection newBinding = new ServiceConnectionImpl(connection);

      // Binding and the map update happen together under the lock, so a concurrent unbindService
      // for the same callback sees either no entry or the finished binding, never a half-made one.
      synchronized (mConnectionMapLock) {
        Log.d(TAG, String.format("Binding PCS service %s...", serviceName));
        try {
          // BIND_AUTO_CREATE starts the target if it is not running, BIND_IMPORTANT raises its
          // priority, and BIND_INCLUDE_CAPABILITIES passes this service's capabilities to it;
          // callbacks arrive on the shared executor.
          final boolean isBound =
              mServiceContext.bindService(
                  intent,
                  Context.BIND_AUTO_CREATE
                      | Context.BIND_IMPORTANT
                      | Context.BIND_INCLUDE_CAPABILITIES,
                  mCallbackExecutor,
                  newBinding);
          if (!isBound) {
            Log.d(TAG, "Unbinding failed PCS connection...");
            // A failed bind is still unbound so the system releases the connection record. The
            // IllegalStateException then reaches the remote caller, and the map is left unchanged.
            mServiceContext.unbindService(newBinding);

            throw new IllegalStateException(
                String.format("Service not found or client has no permission: %s", serviceName));
          }
        } catch (SecurityException e) {
          Log.d(TAG, "Unbinding failed PCS connection...");
          // SecurityException takes the same cleanup path, keeping the original exception as the
          // cause.
          mServiceContext.unbindService(newBinding);

          throw new IllegalStateException(
              String.format("Service not found or client has no permission: %s", serviceName), e);
        }
        Log.d(TAG, String.format("Number of existing PCS service connections: %s",
                mConnectionMap.size()));
        // put returns the binding this same callback held before, or null the first time it binds.
        existingBinding = (ServiceConnection) mConnectionMap.put(binder, newBinding);
      }

      // The old binding is unbound outside the lock. No new death recipient is linked, because one
      // was linked when this callback's first binding was stored.
      if (existingBinding != null) {
        Log.w(TAG, "Unbinding orphaned PCS connection...");
        mServiceContext.unbindService(existingBinding);
      } else {
        // Linked only for a callback's first binding, so each map key has one recipient. When the
        // client dies, it removes and unbinds the current binding through unbindService, then
        // unlinks itself.
        final IBinder.DeathRecipient deathRecipient =
            new IBinder.DeathRecipient() {
              @Override
              public void binderDied() {
                Log.w(TAG, "PCS connection callback binder died!");
                unbindService(connection);

                if (binder.unlinkToDeath(this, 0)) {
                  Log.d(TAG, "Binder death recipient is successfully unlinked.");
                } else {
                  Log.w(TAG, "Binder death recipient was already unlinked!");
                }
              }
            };

        try {
          // If the client is already dead, linking throws, and the binding just stored is undone
          // at once so it does not linger in the map.
          binder.linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
          Log.w(TAG, "PCS connection callback client already dead!");
          unbindService(connection);
        }
      }
    }

    @Override
    public void unbindService(IServiceConnection connection) {
      final ServiceConnection existingBinding;

      synchronized (mConnectionMapLock) {
        existingBinding =
            (ServiceConnection) mConnectionMap.remove(connection.asBinder());
      }

      if (existingBinding != null) {
        Log.d(TAG, "Unbinding PCS connection...");
        mServiceContext.unbindService(existingBinding);
      } else {
        Log.d(TAG, "PCS connection not found");
      }
    }
  }

  /**
   * Forwards each ServiceConnection event to the remote callback, sending only the component's
   * class name. Remote failures are logged and swallowed so the shared executor thread keeps
   * running.
   */
  static class ServiceConnectionImpl implements ServiceConnection {
    private final IServiceConnection mConnection;

    public ServiceConnectionImpl(IServiceConnection connection) {
      mConnection = connection;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      Log.i(TAG, String.format("PCS service connected: %s", name.getClassName()));
      try {
        mConnection.onServiceConnected(name.getClassName(), service);
      } catch (RemoteException e) {
        // A dead client is expected during teardown and is logged as a warning; any other remote
        // failure is logged as an error with its stack.
        if (e instanceof DeadObjectException) {
          Log.w(TAG, "PCS connection callback client is dead!");
        } else {
          Log.e(TAG, "PCS connection callback client cannot be reached!", e);
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Log.w(TAG, String.format("PCS service disconnected: %s", name.getClassName()));
      try {
        mConnection.onServiceDisconnected(name.getClassName());
      } catch (RemoteException e) {
        if (e instanceof DeadObjectException) {
          Log.w(TAG, "PCS connection callback client is dead!");
        } else {
          Log.e(TAG, "PCS connection callback client cannot be reached!", e);
        }
      }
    }

    @Override
    public void onBindingDied(ComponentName name) {
      Log.w(TAG, String.format("PCS binding died: %s", name.getClassName()));
      try {
        mConnection.onBindingDied(name.getClassName());
      } catch (RemoteException e) {
        if (e instanceof DeadObjectException) {
          Log.w(TAG, "PCS connection callback client is dead!");
        } else {
          Log.e(TAG, "PCS connection callback client cannot be reached!", e);
        }
      }
    }

    @Override
    public void onNullBinding(ComponentName name) {
      Log.w(TAG, String.format("PCS null binding: %s", name.getClassName()));
      try {
        mConnection.onNullBinding(name.getClassName());
      } catch (RemoteException e) {
        if (e instanceof DeadObjectException) {
          Log.w(TAG, "PCS connection callback client is dead!");
        } else {
          Log.e(TAG, "PCS connection callback client cannot be reached!", e);
        }
      }
    }
  }
}
