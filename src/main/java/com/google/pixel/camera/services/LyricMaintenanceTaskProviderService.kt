package com.google.pixel.camera.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.ServiceManager
import android.os.UserManager
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * LyricMaintenanceTaskProviderService is the hosting service for the LyricMaintenanceTaskProvider
 * AIDL interface. Once the user is unlocked it sets up the WorkManager and the
 * LyricMaintenanceTaskScheduler.
 */
class LyricMaintenanceTaskProviderService : Service() {

    /**
     * Scope for all indefinite tasks on this service.
     */
    private val serviceCoroutineScope = CoroutineScope(Dispatchers.Default)

    private var scheduler: LyricMaintenanceTaskScheduler? = null

    companion object {
        private const val TAG = "LyricMaintenanceTaskProviderService"
        const val ACTION_INITIALIZE_SCHEDULER =
            "com.google.pixel.camera.services.ACTION_INITIALIZE_SCHEDULER"
    }

    /**
     * The provider is published through ServiceManager in onCreate, so binding to this service
     * yields no binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        // Do not bind to this service
        return null
    }

    override fun onCreate() {
        // Publish the AIDL service; stop if that isn't permitted
        try {
            ServiceManager.addService(
                "com.google.pixel.camera.services.lyricmaintenancetaskprovider.ILyricMaintenanceTaskProvider/default",
                LyricMaintenanceTaskProvider,
            )
        } catch (e: SecurityException) {
            Log.e(
                TAG,
                "Cannot add com.google.pixel.camera.services.lyricmaintenancetaskprovider.ILyricMaintenanceTaskProvider/default",
                e,
            )
            // Without the published interface there is nothing to host, so the service stops
            // itself.
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "LyricMaintenanceTaskService::onStartCommand()")

        // The action only adds a log line; setup below runs for any start once the user is
        // unlocked.
        if (intent?.action == ACTION_INITIALIZE_SCHEDULER) {
            Log.d(
                TAG,
                "Initialize scheduler after direct boot first time",
            )
        }

        // Verify that the user is unlocked and that the scheduler hasn't already been set up
        val userManager = getSystemService(UserManager::class.java)
        // Setup waits until the user is unlocked, and a later start performs it; the null check
        // keeps repeated starts from creating a second scheduler.
        if (userManager?.isUserUnlocked == true && scheduler == null) {

            // Initialize WorkManager and set up the scheduler
            try {
                // WorkManager.initialize throws IllegalStateException if already initialized, so
                // the catch covers initialization happening elsewhere after this check.
                if (!WorkManager.isInitialized()) {
                    val config = Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build()
                    WorkManager.initialize(applicationContext, config)
                }
            } catch (e: IllegalStateException) {
                Log.d(TAG, "WorkManager is already initialized.")
            }

            // The get instance is safe here, only after the above state checks
            scheduler =
                LyricMaintenanceTaskScheduler(
                    serviceCoroutineScope,
                    WorkManager.getInstance(applicationContext),
                )
        }

        // START_STICKY has the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy()")
        // Cancels any coroutines still running in the scope handed to the scheduler.
        serviceCoroutineScope.cancel()
        super.onDestroy()
    }
}
