/*
 * Publishes an ILyricConfigProvider binder that hands out a serialized Lyric config chosen for
 * whichever app currently has a given camera open. onCreate builds the config store and a
 * camera-to-package tracker, subscribes the tracker to camera open and close events on a
 * single-thread executor, registers the binder, then announces readiness with a broadcast.
 * getConfig chains the two models: it maps the camera id to a package name and version, then maps
 * that package and version to a stored config. onDestroy unsubscribes before shutting the executor
 * down.
 */
package com.google.pixel.camera.services

import android.app.Service
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.IBinder
import android.os.ServiceManager
import android.os.UserHandle
import android.util.Log
import com.google.pixel.camera.services.lyricconfigprovider.ILyricConfigProvider
import com.google.pixel.camera.services.lyricconfigprovider.LyricConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Service that provides different APIs to allow update and retrieval of a Lyric config given a
 * packageName.
 *
 * GetConfig: returns the Lyric config for the package that currently uses the given camera id
 *
 * UpdateConfig: replaces the Lyric configs stored by LyricConfigProviderService
 */
class LyricConfigProviderService : Service() {

    internal lateinit var lyricConfigModel: LyricConfigModel
    internal lateinit var cameraPackageModel: CameraPackageModel

    /**
     * One thread delivers camera open and close events in order. It is shut down on destroy.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(1)

    private val lyricConfigProviderBinder =
        object : ILyricConfigProvider.Stub() {
            override fun getConfig(cameraId: String): ByteArray? {
                // A camera that is not open, or whose package lookup failed, has no entry and gets
                // the empty array. Otherwise the newest config at or below the holder's version
                // wins: for example, a holder at versionCode 30, with configs stored at minimum
                // versions 10 and 40, receives the config for 10.
                val cameraPackageInfo =
                    cameraPackageModel.getPackageForCameraId(cameraId)
                        ?: return LyricConfigModel.EMPTY_BYTE_ARRAY
                return lyricConfigModel.getLyricConfigForPackage(
                    cameraPackageInfo.packageName,
                    cameraPackageInfo.versionCode,
                )
            }

            override fun updateConfig(lyricConfigs: List<LyricConfig>) {
                // Replaces every stored config at once. An entry with a null package name or a
                // null config makes it throw IllegalArgumentException.
                lyricConfigModel.updateLyricConfig(lyricConfigs)
            }

            override fun getInterfaceHash(): String {
                return "561ec0ab6b3c2854f6a89db7a83e1968569076f0"
            }

            override fun getInterfaceVersion(): Int {
                return 1
            }
        }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "LyricConfigProviderService::onCreate()")
        lyricConfigModel = LyricConfigModel()

        val cameraManager: CameraManager = getSystemService(CameraManager::class.java)
        cameraPackageModel =
            CameraPackageModel(
                cameraManager,
                packageManager,
                executor,
            )
        // Both models are assigned and subscribed before the binder is registered, so no incoming
        // call sees an uninitialized field.
        cameraPackageModel.subscribeToCameraAvailabilityUpdates()

        try {
            ServiceManager.addService(
                "com.google.pixel.camera.services.lyricconfigprovider.ILyricConfigProvider/default",
                lyricConfigProviderBinder,
            )
        } catch (e: SecurityException) {
            Log.e(
                TAG,
                "Cannot add com.google.pixel.camera.services.lyricconfigprovider.ILyricConfigProvider/default",
                e,
            )
            stopSelf()
            return
        }

        // Sent only after registration succeeds, to the system user and limited to one package, so
        // receivers are told once the binder can be reached.
        sendBroadcastAsUser(
            Intent("com.google.pixel.camera.services.lyricconfigprovider.action.SERVICE_STARTED")
                .setPackage(PersistentApplication.PIXEL_CAMERA_SERVICES_PACKAGE),
            UserHandle.SYSTEM,
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "LyricConfigProviderService::onStartCommand()")
        return Service.START_STICKY
    }

    override fun onDestroy() {
        // Unsubscribing first stops new events from being submitted to an executor that is about
        // to refuse them.
        cameraPackageModel.unsubscribeToCameraAvailabilityUpdates()
        executor.shutdown()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        const val TAG = "LyricConfigProviderService"
    }
}
