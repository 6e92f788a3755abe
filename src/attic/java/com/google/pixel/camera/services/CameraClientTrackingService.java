/*
 * Watches camera open and close events from CameraManager and passes them to a fixed, ordered list
 * of CameraCallback handlers, an overlay one and a broadcast one, built in onCreate.
 * mOpeningPackages records which package holds each camera id, which turns raw availability events
 * into per-package open and close pairs. When one package opens a camera another package held, the
 * earlier package is closed first. Events run on one single-thread executor, so handlers see them
 * in arrival order. Only packages whose uid falls in the application range reach the handlers.
 */
package com.google.pixel.camera.services;

import android.annotation.NonNull;
import android.app.AppOpsManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.os.Process;
import android.util.ArrayMap;
import android.util.Log;

import com.google.pixel.camera.services.callback.BroadcastCameraCallback;
import com.google.pixel.camera.services.callback.CameraCallback;
import com.google.pixel.camera.services.callback.OverlayCameraCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CameraClientTrackingService extends Service {
  private static final String TAG = "PersistentCameraBackgroundServices";

  private PackageManager mPackageManager;
  private CameraManager mCameraManager;

  // List of CameraCallbacks which should be triggered on an respective
  // CameraAvailabilityCallback
  List<CameraCallback> mCameraCallbacks;

  // Only one thread is used to invoke all callbacks in order.
  private ExecutorService mCameraAvailabilityCallbackExecutorService;

  /**
   * Guards the lazy creation of the executor, so onCreate and onDestroy get the same instance.
   */
  private final Object mCameraAvailabilityCallbackExecutorServiceLock = new Object();

  // Map from a camera device id to the package that opened it.
  final Map mOpeningPackages = new ArrayMap();

  /**
   * Map updates run while holding the map's own monitor; handler calls run after it is released.
   */
  private final CameraManager.AvailabilityCallback mCameraAvailabilityCallback =
      new CameraManager.AvailabilityCallback() {
        @Override
        public void onCameraOpened(String cameraId, String packageName) {
          final String previousPackageName;
          synchronized (mOpeningPackages) {
            // put returns the previous holder. If the same package opens the same camera again,
            // nothing fires. Example: camera "0" held by package A, then opened by B, becomes B in
            // the map, and A's close is sent before B's open.
            previousPackageName = (String) mOpeningPackages.put(cameraId, packageName);
            if (previousPackageName != null && previousPackageName.equals(packageName)) {
              return;
            }
          }

          // A camera still held by another package is reported as closed for that package first.
          if (previousPackageName != null) {

            // The earlier holder gets a close only if it is itself eligible, so an ineligible
            // earlier holder produces no close.
            if (shouldTriggerCameraCallbackFor(previousPackageName)) {
              onCameraClosed(cameraId, previousPackageName);
            }
          }

          // Handlers are called in list order, overlay first, then broadcast.
          if (shouldTriggerCameraCallbackFor(packageName)) {
            for (CameraCallback callback : mCameraCallbacks) {
              callback.onCameraOpened(cameraId, packageName);
            }
          }
        }

        @Override
        public void onCameraClosed(String cameraId) {
          final String previousPackageName;
          synchronized (mOpeningPackages) {
            // A null result means the camera was already closed or was never recorded, for example
            // when an open event for the camera was not seen.
            previousPackageName = (String) mOpeningPackages.remove(cameraId);
            if (previousPackageName == null) {
              Log.w(
                  TAG,
                  "Received duplicate onCameraClosed callbacks or a new onCameraOpened callback"
                      + " from another package ID!");
              return;
            }
          }

          // Trigger callback only if the callback can be trigger for the package of the current
          // onCameraClosed callback.
          if (shouldTriggerCameraCallbackFor(previousPackageName)) {
            onCameraClosed(cameraId, previousPackageName);
          }
        }

        private void onCameraClosed(String cameraId, String packageName) {
          // Callbacks are notified of closing in reverse registration order.
          for (int i = mCameraCallbacks.size() - 1; i >= 0; i--) {
            mCameraCallbacks.get(i).onCameraClosed(cameraId, packageName);
          }
        }
      };

  @Override
  public void onCreate() {
    super.onCreate();
    mPackageManager = getPackageManager();

    final List<CameraCallback> cameraCallbacks = new ArrayList<>();
    cameraCallbacks.add(
        new OverlayCameraCallback(getSystemService(AppOpsManager.class), mPackageManager));
    cameraCallbacks.add(new BroadcastCameraCallback(this, mPackageManager));
    // The immutable copy fixes the handler order, and the executor thread can iterate it without
    // locking.
    mCameraCallbacks = List.copyOf(cameraCallbacks);

    CameraManager cameraManager = Objects.requireNonNull(getSystemService(CameraManager.class));
    mCameraManager = cameraManager;

    // Registered last, because events read mCameraCallbacks and mPackageManager, which must
    // already be set.
    mCameraManager.registerAvailabilityCallback(
        getCameraAvailabilityCallbackExecutorService(), mCameraAvailabilityCallback);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    // Unregistering first stops new events from being queued; shutdown then lets queued events
    // finish before the thread ends.
    mCameraManager.unregisterAvailabilityCallback(mCameraAvailabilityCallback);
    getCameraAvailabilityCallbackExecutorService().shutdown();
    super.onDestroy();
  }

  final boolean shouldTriggerCameraCallbackFor(@NonNull String packageName) {
    try {
      // These flags let packages of other users and packages being uninstalled still resolve to a
      // uid.
      final int uid =
          mPackageManager.getPackageUid(
              packageName,
              PackageManager.MATCH_UNINSTALLED_PACKAGES
                  | PackageManager.MATCH_ANY_USER);
      // Uids below FIRST_APPLICATION_UID (10000) belong to system components. Example: a uid of
      // 1000 returns false, and 10057 returns true. Unknown packages fall through to false.
      return uid >= Process.FIRST_APPLICATION_UID;
    } catch (PackageManager.NameNotFoundException ignored) {
      // Unknown packages do not trigger callbacks.
    }
    return false;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private ExecutorService getCameraAvailabilityCallbackExecutorService() {
    synchronized (mCameraAvailabilityCallbackExecutorServiceLock) {
      if (mCameraAvailabilityCallbackExecutorService == null) {
        // Only one thread is used to invoke all callbacks in order.
        mCameraAvailabilityCallbackExecutorService =
            Executors.newSingleThreadExecutor(
                r -> new Thread(r, "CameraClientTrackerExecutorThread"));
      }
      return mCameraAvailabilityCallbackExecutorService;
    }
  }
}
