/*
 * Registers the LyricMaintenanceTaskScheduler binder with the system service manager when the
 * service is created. On each start while the user is unlocked, it launches a one-time coroutine
 * that waits for a registered task, makes sure WorkManager is initialized, clears tagged work and
 * builds the coordinator. Together, coordinator and initJob keep that setup from running twice.
 * onDestroy cancels tagged work and the shared scope, then clears both fields.
 */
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

/**
 * Service which registers the LyricMaintenanceTaskScheduler binder and sets up the maintenance
 * task coordinator once the user is unlocked.
 */
class LyricMaintenanceTaskSchedulerService : Service() {

  /**
   * SupervisorJob keeps one failing child from cancelling the others, and Main.immediate runs
   * launched code without redispatch when already on the main thread.
   */
  private val serviceCoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
  private var coordinator: LyricMaintenanceTaskCoordinator? = null
  private var initJob: Job? = null

  override fun onCreate() {
    try {
      ServiceManager.addService(
        LYRIC_MAINTENANCE_TASK_SCHEDULER_SERVICE_NAME,
        LyricMaintenanceTaskScheduler,
      )
    } catch (e: SecurityException) {
      Log.e(
        TAG,
        "Cannot add $LYRIC_MAINTENANCE_TASK_SCHEDULER_SERVICE_NAME",
        e
      )
      // Only a SecurityException stops the service here; the start path still runs if the system
      // delivers a start command.
      stopSelf()
    }
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    Log.d(TAG, "LyricMaintenanceTaskSchedulerService::onStartCommand()")
    // The action is only logged; setup below runs for any intent, including the null one a sticky
    // restart delivers.
    val action = intent?.action
    if (action == ACTION_INITIALIZE_COORDINATOR) {
      Log.d(TAG, "Initialize coordinator after direct boot first time")
    }

    val userManager = getSystemService(UserManager::class.java)
    // When locked or without a UserManager nothing is launched, so a later start command has to
    // retry.
    if (userManager != null && userManager.isUserUnlocked) {
      // coordinator is set only at the end of the job, so checking initJob blocks a second launch
      // while the first is still waiting.
      if (coordinator == null && initJob == null) {
        initJob = serviceCoroutineScope.launch {
        // Wait until at least one maintenance task has been registered.
        LyricMaintenanceTaskRepository.registeredTasksByName.first { it.isNotEmpty() }

        try {
          if (!WorkManager.isInitialized()) {
            val config = Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build()

            WorkManager.initialize(applicationContext, config)
          }
        } catch (e: IllegalStateException) {
          // WorkManager was already initialized; continue with the existing instance.
          Log.d(TAG, "WorkManager is already initialized.")
        }

        val workManager = WorkManager.getInstance(applicationContext)
        
        // Cancel any stale jobs from before
        workManager.cancelAllWorkByTag("LyricMaintenanceTask")
        workManager.pruneWork()

        coordinator = LyricMaintenanceTaskCoordinator(serviceCoroutineScope, workManager)
        }
      }
    }
    return START_STICKY
  }

  override fun onDestroy() {
    Log.d(TAG, "onDestroy()")
    try {
      // Tagged work is cancelled only once setup has finished and built a coordinator.
      if (coordinator != null && WorkManager.isInitialized()) {
        WorkManager.getInstance(applicationContext).cancelAllWorkByTag("LyricMaintenanceTask")
      }
    } catch (e: Exception) {
      Log.e(TAG, "Error cancelling work on destroy", e)
    }
    serviceCoroutineScope.cancel()
    initJob = null
    coordinator = null
    super.onDestroy()
  }

  /**
   * Returns null, so clients cannot bind through Intent; the binder is reached through
   * ServiceManager instead.
   */
  override fun onBind(intent: Intent?): IBinder? = null

  companion object {
    private const val TAG = "LyricMaintenanceTaskSchedulerService"
    private const val LYRIC_MAINTENANCE_TASK_SCHEDULER_SERVICE_NAME =
      "com.google.pixel.camera.services.lyricmaintenancetaskscheduler.ILyricMaintenanceTaskScheduler/default"
    private const val ACTION_INITIALIZE_COORDINATOR =
      "com.google.pixel.camera.services.ACTION_INITIALIZE_COORDINATOR"
  }
}
