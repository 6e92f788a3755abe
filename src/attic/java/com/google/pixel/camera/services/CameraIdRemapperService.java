/*
 * Publishes an ICameraIdRemapper binder through ServiceManager when the service is created. Its
 * working call takes a camera id and a parcelled metadata blob, rebuilds session parameters from
 * it, and hands them to CameraManager. Id remapping is rejected with an exception. A
 * camera-availability callback that records camera id to package name is registered and
 * unregistered only when legacyCameraCallbackBroadcastDisabled returns false; that method returns
 * true.
 */
package com.google.pixel.camera.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.ArrayMap;
import android.util.Log;

import com.google.pixel.camera.services.cameraidremapper.CameraIdRemapping;
import com.google.pixel.camera.services.cameraidremapper.ICameraIdRemapper;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CameraIdRemapperService extends Service {
    private static final String TAG = "CameraIdRemapperService";

    /**
     * Set in onCreate before the binder is published, because injectSessionParams uses it from
     * binder threads.
     */
    CameraManager cameraManager;

    PackageManager mPackageManager;

    private final Object mCallbackExecutorLock = new Object();
    private Executor mCallbackExecutor;

    /**
     * Records which package opened each camera, but only when the package resolves. An open by an
     * unknown package leaves any earlier entry for that camera in place.
     */
    private final CameraManager.AvailabilityCallback mCameraAvailabilityCallback =
            new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraOpened(String cameraId, String packageId) {
                    if (!legacyCameraCallbackBroadcastDisabled()) {
                        synchronized (mPackageIdByCameraIdMapLock) {
                            try {
                                PackageInfo packageInfo =
                                        mPackageManager.getPackageInfo(
                                                packageId, PackageManager.GET_META_DATA);

                                long versionCode = packageInfo.getLongVersionCode();
                                Log.d(
                                        TAG,
                                        String.format(
                                                "onCameraOpened: cameraId %s used by packageId %s for"
                                                        + " versionCode %d",
                                                cameraId, packageId, versionCode));
                                mPackageIdByCameraIdMap.put(cameraId, packageId);

                            } catch (PackageManager.NameNotFoundException e) {
                                Log.d(
                                        TAG,
                                        String.format(
                                                "Package %s not found in PackageManager", packageId));
                            }
                        }
                    }
                }

                @Override
                public void onCameraClosed(String cameraId) {
                    if (!legacyCameraCallbackBroadcastDisabled()) {
                        synchronized (mPackageIdByCameraIdMapLock) {
                            Log.d(TAG, String.format("onCameraClosed: cameraID: %s", cameraId));
                            mPackageIdByCameraIdMap.remove(cameraId);
                        }
                    }
                }
            };

    /**
     * Camera id to package id, read and written only under mPackageIdByCameraIdMapLock.
     */
    final Map mPackageIdByCameraIdMap = new ArrayMap();

    final Object mPackageIdByCameraIdMapLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "CameraIdRemapperService::onCreate()");
        // Assigned before addService below, since binder calls may arrive as soon as the interface
        // is published.
        cameraManager = getSystemService(CameraManager.class);

        mPackageManager = getPackageManager();
        if (!legacyCameraCallbackBroadcastDisabled()) {
            cameraManager.registerAvailabilityCallback(
                    getCallbackExecutor(), mCameraAvailabilityCallback);
        }

        String serviceName =
                "com.google.pixel.camera.services.cameraidremapper.ICameraIdRemapper/default";
        try {
            // If registration throws SecurityException, the service stops itself because the
            // interface would be unreachable.
            ServiceManager.addService(serviceName, cameraIdRemapperBinder);
        } catch (SecurityException e) {
            Log.e(TAG, "Cannot add " + serviceName, e);
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "CameraIdRemapperService::onStartCommand()");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (!legacyCameraCallbackBroadcastDisabled()) {
            // Uses the same condition as the registration in onCreate, so registering and
            // unregistering stay paired.
            cameraManager.unregisterAvailabilityCallback(mCameraAvailabilityCallback);
        }
        super.onDestroy();
    }

    /**
     * Lazily builds the single-thread executor on which availability events are delivered, one at
     * a time.
     */
    private Executor getCallbackExecutor() {
        synchronized (mCallbackExecutorLock) {
            if (mCallbackExecutor == null) {
                mCallbackExecutor =
                        Executors.newSingleThreadExecutor(
                                r -> new Thread(r, TAG + "CallbackExecutorThread"));
            }
            return mCallbackExecutor;
        }
    }

    /**
     * Rebuilds CameraMetadataNative from raw parcel bytes. A null array throws
     * NullPointerException at parcelled.length.
     */
    static CameraMetadataNative unmarshallCameraMetadata(byte[] parcelled) {
        Parcel p = Parcel.obtain();
        try {
            p.unmarshall(parcelled, 0, parcelled.length);
            // unmarshall leaves the read position at the end of the data, so it is rewound before
            // the CREATOR reads.
            p.setDataPosition(0);
            return CameraMetadataNative.CREATOR.createFromParcel(p);
        } finally {
            // The parcel is returned to the pool on every path, including when parsing throws.
            p.recycle();
        }
    }

    private static boolean legacyCameraCallbackBroadcastDisabled() {
        // Legacy camera callback handling is always disabled.
        return true;
    }

    private final ICameraIdRemapper.Stub cameraIdRemapperBinder =
            new ICameraIdRemapper.Stub() {
                @Override
                public String getInterfaceHash() {
                    return "7ce5981c709e27c6097d8483c284d83487658503";
                }

                @Override
                public int getInterfaceVersion() {
                    // Constant interface version reported to remote callers, alongside the fixed
                    // hash above.
                    return 3;
                }

                @Override
                public void remapCameraIds(CameraIdRemapping remappings) {
                    // Always throws; the remote caller receives the UnsupportedOperationException.
                    throw new UnsupportedOperationException(
                            "Legacy Camera Id Remapping is unsupported");
                }

                // Any parsing failure other than CameraAccessException propagates unchanged to the
                // caller.
                public void injectSessionParams(String cameraId, byte[] cameraMetadata)
                        throws RemoteException {
                    try {
                        CameraMetadataNative unmarshalledMetadata =
                                unmarshallCameraMetadata(cameraMetadata);
                        // Builds a non-reprocess request with no reprocessable session (-1) and no
                        // physical camera ids, seeded with the unmarshalled metadata for the given
                        // camera.
                        CaptureRequest.Builder builder =
                                new CaptureRequest.Builder(
                                        unmarshalledMetadata,
                                        /*reprocess=*/ false,
                                        /*reprocessableSessionId=*/ -1,
                                        cameraId,
                                        /*physicalCameraIdSet=*/ null);
                        CaptureRequest sessionParams = builder.build();
                        cameraManager.injectSessionParams(cameraId, sessionParams);
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "Error injecting session params", e);
                        // CameraAccessException is wrapped in RemoteException, the only checked
                        // exception this interface method declares.
                        throw new RemoteException(e);
                    }
                }
            };
}
