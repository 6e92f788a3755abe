/*
 * Watches camera availability with a CameraManager callback that runs on its own single-thread
 * executor. The callback is registered in onCreate; onDestroy unregisters it and shuts the
 * executor down. The service also exposes a concurrent map of package names, a list of camera
 * callbacks built on first use, and a check for whether a package runs under an app uid.
 */
package com.google.pixel.camera.services

import android.app.AppOpsManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.os.IBinder
import android.os.Process
import com.google.pixel.camera.services.callback.BroadcastCameraCallback
import com.google.pixel.camera.services.callback.CameraCallback
import com.google.pixel.camera.services.callback.OverlayCameraCallback
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode.PUBLICATION

/**
 * Service for keeping track of camera client packages.
 */
class CameraClientTrackingService : Service() {

    /**
     * The callback is given this service, so it can reach the public members below.
     */
    private val cameraAvailabilityCallback = CameraAvailabilityCallback(this)
    private val cameraAvailabilityCallbackExecutorService: ExecutorService by lazy(PUBLICATION) {
        Executors.newSingleThreadExecutor { runnable -> Thread(runnable) }
    }
    private val cameraManager: CameraManager by lazy {
        getSystemService(CameraManager::class.java)
    }
    private val appOpsManager: AppOpsManager by lazy {
        getSystemService(AppOpsManager::class.java)
    }
    /**
     * A ConcurrentHashMap, so threads can update it without taking an outside lock.
     */
    val openingPackages = ConcurrentHashMap<String, String>()
    /**
     * Built on first access, when packageManager is ready; the overlay callback comes before the
     * broadcast callback in the list.
     */
    val cameraCallbacks: List<CameraCallback> by lazy {
        listOf(
            OverlayCameraCallback(appOpsManager, packageManager),
            BroadcastCameraCallback(this, packageManager!!)
        )
    }

    override fun onCreate() {
        super.onCreate()
        cameraManager.registerAvailabilityCallback(
            cameraAvailabilityCallbackExecutorService,
            cameraAvailabilityCallback
        )
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback)
        // Unregistering first stops new callbacks from being queued before the executor shuts
        // down. shutdown still lets tasks already queued finish.
        cameraAvailabilityCallbackExecutorService.shutdown()
        super.onDestroy()
    }

    /**
     * Looks up the uid across all users, uninstalled packages included. Uids below
     * FIRST_APPLICATION_UID (10000) belong to system components, so uid 1000 gives false and uid
     * 10057 gives true. An unknown package name also gives false.
     */
    fun shouldTriggerCameraCallbackFor(packageName: String): Boolean = try {
        val packageUid = packageManager.getPackageUid(
            packageName,
            PackageManager.MATCH_ANY_USER
                or PackageManager.MATCH_UNINSTALLED_PACKAGES
        )
        packageUid >= Process.FIRST_APPLICATION_UID
    } catch (_: PackageManager.NameNotFoundException) {
        false
    }
}
