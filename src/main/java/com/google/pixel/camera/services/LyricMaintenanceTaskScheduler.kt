/*
 * Keeps WorkManager's periodic jobs in step with the task map published by
 * LyricMaintenanceTaskRepository. A coroutine started at construction compares each emitted map
 * with the IDs it last recorded. It enqueues work for new IDs and cancels work for IDs that are
 * gone. Each task's mode sets both its repeat interval and whether the device must be idle. The
 * task ID serves as the unique work name and as the worker's input, which ties scheduling and
 * cancellation together.
 */
package com.google.pixel.camera.services

import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Schedules {@code LyricMaintenanceTask}s with {@code WorkManager} and maintains a background
 * collector to automatically schedule new/remaining tasks and remove rescinded ones.
 */
class LyricMaintenanceTaskScheduler(
  private val coroutineScope: CoroutineScope,
  private val workManager: WorkManager,
) {

  /**
   * IDs as of the last sync that finished without throwing; only the collector reassigns it.
   */
  var registeredTaskIds = setOf<String>()

  init {
    coroutineScope.launch {
      LyricMaintenanceTaskRepository.registeredTasksById.collect { taskMap ->
        try {
          // Refine changes to repository into task IDs
          val currentTaskIds = taskMap.keys.toSet()
          // Example: previous {a, b} and current {b, c} give inserts {c} and removals {a}.
          val tasksToInsert = currentTaskIds subtract registeredTaskIds
          val tasksToRemove = registeredTaskIds subtract currentTaskIds

          // Do actual task insertions
          if (tasksToInsert.isNotEmpty()) {
            for (taskId in tasksToInsert) {
              taskMap[taskId]?.let(::addAndScheduleSingleTask)
            }
          }

          // Do actual task removals
          if (tasksToRemove.isNotEmpty()) {
            for (taskId in tasksToRemove) {
              removeSingleTaskAndRequest(taskId)
            }
          }
          // Assigned only after every insert and removal succeeds, so a thrown exception leaves
          // the old set and the next emission recomputes the same diff. IDs whose mode is UNKNOWN
          // are recorded too, so they are not reconsidered while they stay in the map.
          registeredTaskIds = currentTaskIds
        } catch (e: Exception) {
          Log.e(TAG, "Failed to synchronize tasks with WorkManager", e)
        }
      }
    }
  }

  /** Schedules a single task using WorkManager. */
  private fun addAndScheduleSingleTask(task: LyricMaintenanceTask) {
    val mode = MaintenanceTaskMode.fromIntValue(task.taskInfo.mode)
    val interval = getRepeatIntervalFromMode(mode)
    val requiresDeviceIdle = requiresDeviceIdle(mode)
    // Both helpers return null only for UNKNOWN, so such tasks get no request.
    if (interval != null && requiresDeviceIdle != null) {
      enqueueSingleRequest(task.taskId, requiresDeviceIdle, interval)
    }
  }

  /** Cancels WorkManager request for a single task. */
  private fun removeSingleTaskAndRequest(taskId: String) {
    workManager.cancelUniqueWork(taskId)
  }

  private fun enqueueSingleRequest(
    taskId: String,
    requiresDeviceIdle: Boolean,
    repeatInterval: Duration,
  ) {
    val inputData = Data.Builder().putString(LyricMaintenanceTaskWorker.TASK_ID_KEY, taskId).build()
    val constraints = Constraints.Builder().setRequiresDeviceIdle(requiresDeviceIdle).build()

    val request =
      PeriodicWorkRequest.Builder(LyricMaintenanceTaskWorker::class.java, repeatInterval)
        .setInputData(inputData)
        .setConstraints(constraints)
        .build()

    // With KEEP, a request already existing under this name is left untouched, so its old interval
    // and constraints stay in force.
    workManager.enqueueUniquePeriodicWork(taskId, ExistingPeriodicWorkPolicy.KEEP, request)
  }

  private fun requiresDeviceIdle(mode: MaintenanceTaskMode): Boolean? =
    when (mode) {
      MaintenanceTaskMode.ONCE_DAILY_IMPERCEPTIBLE,
      MaintenanceTaskMode.TWICE_DAILY_IMPERCEPTIBLE -> true
      MaintenanceTaskMode.ONCE_DAILY,
      MaintenanceTaskMode.TWICE_DAILY -> false
      MaintenanceTaskMode.UNKNOWN -> null
    }

  private fun getRepeatIntervalFromMode(mode: MaintenanceTaskMode): Duration? =
    when (mode) {
      MaintenanceTaskMode.ONCE_DAILY_IMPERCEPTIBLE,
      MaintenanceTaskMode.ONCE_DAILY -> Duration.ofHours(24)
      MaintenanceTaskMode.TWICE_DAILY_IMPERCEPTIBLE,
      MaintenanceTaskMode.TWICE_DAILY -> Duration.ofHours(12)
      MaintenanceTaskMode.UNKNOWN -> null
    }

  enum class MaintenanceTaskMode(private val aidlValue: Int) {
    UNKNOWN(0),
    ONCE_DAILY(1),
    ONCE_DAILY_IMPERCEPTIBLE(2),
    TWICE_DAILY(3),
    TWICE_DAILY_IMPERCEPTIBLE(4);

    companion object {
      /**
       * Lookup table from the stored integer to its entry; fromIntValue maps any unlisted value,
       * such as 7, to UNKNOWN.
       */
      private val BY_AIDL_VALUE = MaintenanceTaskMode.entries.associateBy(MaintenanceTaskMode::aidlValue)

      fun fromIntValue(value: Int): MaintenanceTaskMode = BY_AIDL_VALUE[value] ?: UNKNOWN
    }
  }

  companion object {
    private const val TAG = "LyricMaintenanceTaskScheduler"
  }
}
