/*
 * Publishes a binder under a fixed service-manager name that returns a config blob for a camera ID
 * and accepts config updates. onCreate sets up both models first, then registers the binder, then
 * broadcasts a started action to the camera services package as the system user. getConfig asks
 * CameraPackageModel which package and paired Long map to the camera ID, and passes that pair to
 * LyricConfigModel. The camera-availability subscription made in onCreate is undone in onDestroy.
 */
package com.google.pixel.camera.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;
import android.util.Pair;

import com.google.pixel.camera.services.lyricconfigprovider.ILyricConfigProvider;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Provides an AIDL service that allows setting and getting a config for Lyric library. */
public class LyricConfigProviderService extends Service {

  private static final String TAG = "LyricConfigProviderService";

  /**
   * Assigned in onCreate before the binder is registered, so binder calls arriving through the
   * service manager find them set.
   */
  CameraPackageModel cameraPackageModel;
  LyricConfigModel lyricConfigModel;

  /**
   * Handed to CameraPackageModel; with a single thread, the work it submits runs one task at a
   * time.
   */
  public final Executor executor = Executors.newFixedThreadPool(1);

  /** Wrapper for Binder calls from Lyric library in Camera app process. */
  private ILyricConfigProvider.Stub lyricConfigProviderBinder =
      new ILyricConfigProvider.Stub() {

        @Override
        public int getInterfaceVersion() {
          return 1;
        }

        @Override
        public String getInterfaceHash() {
          return "561ec0ab6b3c2854f6a89db7a83e1968569076f0";
        }

        @Override
        public byte[] getConfig(String cameraId) {
          Pair<String, Long> mapping = cameraPackageModel.getPackageForCameraId(cameraId);
          // A camera ID with no package mapping gets the shared empty array instead of null, so
          // callers need no null check.
          if (mapping == null) {
            return LyricConfigModel.EMPTY_BYTE_ARRAY;
          } else {
            return lyricConfigModel.getLyricConfigForPackage(mapping.first, mapping.second);
          }
        }

        @Override
        public void updateConfig(List configDiffs) {
          lyricConfigModel.updateLyricConfig(configDiffs);
        }
      };

  @Override
  public void onCreate() {
    super.onCreate();

    Log.d(TAG, "LyricConfigProviderService::onCreate()");

    lyricConfigModel = new LyricConfigModel();
    CameraManager cameraManager = getSystemService(CameraManager.class);
    PackageManager packageManager = getPackageManager();
    cameraPackageModel = new CameraPackageModel(cameraManager, packageManager, executor);
    // The subscription starts before registration; if registration fails, stopSelf leads to
    // onDestroy, which still unsubscribes.
    cameraPackageModel.subscribeToCameraAvailabilityUpdates();

    try {
      ServiceManager.addService("com.google.pixel.camera.services.lyricconfigprovider.ILyricConfigProvider/default", lyricConfigProviderBinder);
    } catch (SecurityException e) {
      Log.e(TAG, "Cannot add com.google.pixel.camera.services.lyricconfigprovider.ILyricConfigProvider/default", e);
      // Stopping here skips the started broadcast, so no listener is told about a service whose
      // binder was never published.
      stopSelf();
      return;
    }

    Intent startedBroadcast = new Intent("com.google.pixel.camera.services.lyricconfigprovider.action.SERVICE_STARTED");
    // Limits delivery of the broadcast to that single package.
    startedBroadcast.setPackage("com.google.android.apps.camera.services");
    sendBroadcastAsUser(
            startedBroadcast,
            UserHandle.SYSTEM
    );
  }

  @Override
  public IBinder onBind(Intent intent) {
    // No binder is handed out through bindService; clients reach this service only by the name
    // registered in onCreate.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(TAG, "LyricConfigProviderService::onStartCommand()");
    // START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
    // and registers the binder again.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    cameraPackageModel.unsubscribeToCameraAvailabilityUpdates();
    super.onDestroy();
  }

}
