/*
 * Keeps an in-memory map from camera id to the package name and long version code of the app that
 * last opened that camera, updated from CameraManager availability callbacks. A caller constructs
 * it, calls subscribeToCameraAvailabilityUpdates to receive events on the supplied executor, and
 * calls unsubscribeToCameraAvailabilityUpdates to stop. getPackageForCameraId reads the current
 * entry from any thread.
 */
package com.google.pixel.camera.services;

import android.annotation.NonNull;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.util.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/** A lightweight model mapping CameraIDs to package names. */
public class CameraPackageModel extends CameraManager.AvailabilityCallback {
    private static final String TAG = "LyricConfigProviderService";

    public CameraPackageModel(@NonNull CameraManager cameraManager,
                              @NonNull PackageManager packageManager,
                              @NonNull Executor executor) {
        this.cameraManager = cameraManager;
        this.packageManager = packageManager;
        this.executor = executor;
    }

    public void subscribeToCameraAvailabilityUpdates() {
        // Callbacks run on the given executor. The ConcurrentHashMap lets getPackageForCameraId
        // read from other threads.
        this.cameraManager.registerAvailabilityCallback(this.executor, this);
    }

    public void unsubscribeToCameraAvailabilityUpdates() {
        this.cameraManager.unregisterAvailabilityCallback(this);
    }

    public Pair getPackageForCameraId(@NonNull String cameraId) {
        // Returns null for a camera that is closed or was never seen. A null cameraId would throw,
        // because ConcurrentHashMap rejects null keys.
        return (Pair) this.cameraIdToPackageNameMap.getOrDefault(cameraId, null);
    }

    @Override
    public void onCameraOpened(@NonNull String cameraId, @NonNull String packageId) {
        try {
            // These flags let packages of other users and packages being uninstalled still
            // resolve, so their version code can be read.
            final PackageInfo packageInfo = this.packageManager.getPackageInfo(packageId,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES
                            | PackageManager.MATCH_ANY_USER);
            long versionCode = packageInfo.getLongVersionCode();
            Log.d(TAG, String.format("onCameraOpened: cameraId %s used by packageId %s for versionCode %d",
                    cameraId, packageId, versionCode));

            this.cameraIdToPackageNameMap.put(cameraId, Pair.create(packageId, versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, String.format("Package %s not found in PackageManager", packageId));
        }
    }

    @Override
    public void onCameraClosed(@NonNull String cameraId) {
        Log.d(TAG, String.format("onCameraClosed: cameraID: %s", cameraId));
        // Removing a camera id that is not in the map does nothing, so repeated close events are
        // harmless.
        this.cameraIdToPackageNameMap.remove(cameraId);
    }

    private CameraManager cameraManager;
    private PackageManager packageManager;

    // Map from cameraId to a pair of package name and version code.
    private Map cameraIdToPackageNameMap = new ConcurrentHashMap<String, Pair>();
    private Executor executor;
}
