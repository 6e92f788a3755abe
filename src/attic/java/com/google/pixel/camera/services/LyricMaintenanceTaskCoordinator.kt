/*
 * Keeps WorkManager's periodic jobs in step with the task map that LyricMaintenanceTaskRepository
 * publishes. The init block collects each emitted map and compares its names with the last synced
 * set. It enqueues a unique periodic request for each added task, cancels the unique work of each
 * removed one, then stores the new set. A task's integer frequency and run constraint become a
 * repeat interval and an idle requirement. The fast-schedule debug property shortens both the
 * interval and the initial delay.
 */
package com.google.pixel.camera.services

import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LyricMaintenanceTaskCoordinator(
  private val coroutineScope: CoroutineScope,
  private val workManager: WorkManager,
) {
  companion object {
    /**
     * The getter re-reads the debug property on every access, and the default parameter of
     * enqueueSingleRequest is evaluated per call, so each enqueue sees the property's current
     * value.
     */
    private val INITIAL_DELAY: Duration
      get() =
        if (
          DebugProperties.isPropertySet(
            "persist.vendor.camera.pbcs.debug.enable_fast_lyric_maintenance_task_schedule",
            false,
          )
        ) {
          Duration.ofMinutes(1)
        } else {
          Duration.ofHours(1)
        }
  }

  internal enum class MaintenanceTaskFrequency(private val aidlValue: Int) {
    NEVER(0),
    FOUR_TIMES_DAILY(1),
    TWICE_DAILY(2),
    ONCE_DAILY(3),
    ONCE_EVERY_TWO_DAYS(4);

    companion object {
      private val BY_AIDL_VALUE = entries.associateBy { it.aidlValue }

      /**
       * Unknown integers fall back to NEVER. For example, 7 maps to NEVER, gets a null interval,
       * and the task is logged as unschedulable.
       */
      fun fromIntValue(value: Int): MaintenanceTaskFrequency = BY_AIDL_VALUE[value] ?: NEVER
    }
  }

  internal enum class MaintenanceTaskRunConstraint(private val aidlValue: Int) {
    NONE(0),
    DEVICE_IDLE(1);

    companion object {
      private val BY_AIDL_VALUE = entries.associateBy { it.aidlValue }

      /**
       * Unknown integers fall back to NONE, so the request carries no idle requirement.
       */
      fun fromIntValue(value: Int): MaintenanceTaskRunConstraint = BY_AIDL_VALUE[value] ?: NONE
    }
  }

  /**
   * Holds the task names as of the last successful sync. It is replaced only after all adds and
   * removes finish, so an exception leaves the old set and the next emission diffs against it
   * again.
   */
  var registeredTaskNames = emptySet<String>()

  init {
    coroutineScope.launch {
      LyricMaintenanceTaskRepository.registeredTasksByName.collect { tasksByName ->
        try {
          Log.d("LyricMaintenanceTaskCoordinator", "registeredTaskNames: $registeredTaskNames")
          val newTaskNames = tasksByName.keys.toSet()
          Log.d("LyricMaintenanceTaskCoordinator", "tasksByName: $tasksByName")

          // For example, with {a,b} registered and {b,c} new, taskAdded is {c} and taskRemoved is
          // {a}. b is not touched, so a change to its frequency in the map does not reschedule it.
          val taskAdded = newTaskNames.subtract(registeredTaskNames)
          Log.d("LyricMaintenanceTaskCoordinator", "taskAdded: $taskAdded")

          val taskRemoved = registeredTaskNames.subtract(newTaskNames)
          Log.d("LyricMaintenanceTaskCoordinator", "taskRemoved: $taskRemoved")

          if (taskAdded.isNotEmpty()) {
            taskAdded.forEach { taskName ->
              val task = tasksByName[taskName]
              if (task != null) {
                // A task whose frequency is NEVER is still stored in registeredTaskNames. It is
                // not tried again until it leaves the map and comes back.
                addAndScheduleSingleTask(task)
              }
            }
          }

          if (taskRemoved.isNotEmpty()) {
            taskRemoved.forEach { taskName -> removeSingleTaskAndRequest(taskName) }
          }
          registeredTaskNames = newTaskNames
        } catch (e: Exception) {
          Log.e("LyricMaintenanceTaskCoordinator", "Failed to synchronize tasks with WorkManager", e)
        }
      }
    }
  }

  @VisibleForTesting
  internal fun addAndScheduleSingleTask(task: LyricMaintenanceTask) {
    val frequency = MaintenanceTaskFrequency.fromIntValue(task.taskInfo.frequency)
    val runConstraint = MaintenanceTaskRunConstraint.fromIntValue(task.taskInfo.run_constraint)

    val repeatInterval = getRepeatIntervalFromFrequency(frequency)
    val requiresDeviceIdle = requiresDeviceIdle(runConstraint)

    if (repeatInterval != null) {
      enqueueSingleRequest(task.taskName, requiresDeviceIdle, repeatInterval)
    } else {
      Log.w(
        "LyricMaintenanceTaskCoordinator",
        "Cannot schedule task ${task.taskName}: frequency=$frequency, runConstraint=$runConstraint",
      )
    }
  }

  @VisibleForTesting
  internal fun removeSingleTaskAndRequest(taskName: String) {
    // The unique work name is the task name, the same key enqueueSingleRequest uses, so this
    // cancels that task's periodic request.
    workManager.cancelUniqueWork(taskName)
  }

  private fun enqueueSingleRequest(
    taskName: String,
    requiresDeviceIdle: Boolean,
    repeatInterval: Duration,
    initialDelay: Duration = INITIAL_DELAY,
  ) {
    // Passes the task name to the worker as input data under the key TASK_NAME.
    val inputData = Data.Builder().putString("TASK_NAME", taskName).build()
    val constraints = Constraints.Builder().setRequiresDeviceIdle(requiresDeviceIdle).build()
    val request =
      PeriodicWorkRequestBuilder<LyricMaintenanceTaskWorker>(repeatInterval)
        .setInputData(inputData)
        .setConstraints(constraints)
        .setInitialDelay(initialDelay)
        .addTag("LyricMaintenanceTask")
        .build()
    // CANCEL_AND_REENQUEUE replaces any work already queued under this name, so re-adding a task
    // restarts its schedule from the initial delay.
    workManager.enqueueUniquePeriodicWork(
      taskName,
      ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
      request,
    )
  }

  private fun requiresDeviceIdle(runConstraint: MaintenanceTaskRunConstraint): Boolean {
    return when (runConstraint) {
      MaintenanceTaskRunConstraint.DEVICE_IDLE -> true
      MaintenanceTaskRunConstraint.NONE -> false
    }
  }

  /**
   * With the fast property set, every non-NEVER frequency becomes 15 minutes, WorkManager's
   * minimum periodic interval. Otherwise, for example, TWICE_DAILY gives 12 hours.
   */
  private fun getRepeatIntervalFromFrequency(frequency: MaintenanceTaskFrequency): Duration? {
    val enableFastLyricMaintenanceTaskSchedule =
      DebugProperties.isPropertySet(
        "persist.vendor.camera.pbcs.debug.enable_fast_lyric_maintenance_task_schedule",
        false,
      )
    return when (frequency) {
      MaintenanceTaskFrequency.ONCE_EVERY_TWO_DAYS ->
        if (enableFastLyricMaintenanceTaskSchedule) Duration.ofMinutes(15) else Duration.ofHours(48)
      MaintenanceTaskFrequency.ONCE_DAILY ->
        if (enableFastLyricMaintenanceTaskSchedule) Duration.ofMinutes(15) else Duration.ofHours(24)
      MaintenanceTaskFrequency.TWICE_DAILY ->
        if (enableFastLyricMaintenanceTaskSchedule) Duration.ofMinutes(15) else Duration.ofHours(12)
      MaintenanceTaskFrequency.FOUR_TIMES_DAILY ->
        if (enableFastLyricMaintenanceTaskSchedule) Duration.ofMinutes(15) else Duration.ofHours(6)
      MaintenanceTaskFrequency.NEVER -> null
    }
  }
}
