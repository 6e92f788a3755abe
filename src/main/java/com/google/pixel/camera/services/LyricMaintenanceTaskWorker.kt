/*
 * Runs one maintenance task under WorkManager: it reads a task ID from the input data, looks the
 * task up in LyricMaintenanceTaskRepository, executes it and maps the outcome to a Result. Only a
 * successful response yields success; every other path returns failure, never retry.
 */
package com.google.pixel.camera.services

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class LyricMaintenanceTaskWorker(
  context: Context,
  parameters: WorkerParameters,
): CoroutineWorker(context, parameters)  {

  override suspend fun doWork(): Result {
    val taskId = inputData.getString(TASK_ID_KEY)
    if (taskId == null) {
      Log.w(LOG_TAG, "Task ID is null, failing work.")
      return Result.failure()
    }

    val task = LyricMaintenanceTaskRepository.getTaskById(taskId)
    if (task == null) {
      Log.w(LOG_TAG, "Task not found for ID: $taskId, failing work.")
      return Result.failure()
    }

    try {
      Log.d(LOG_TAG, "Executing task id $taskId with description ${task.taskInfo.description}")
      // Any Exception thrown while executing is caught below and reported as failure.
      val response = task.executeTask()
      if (response.isSuccess) {
        Log.i(LOG_TAG, "Task execution is successful for ID: $taskId")
        return Result.success()
      }
      Log.w(LOG_TAG, "Task execution failed for ID: $taskId")
      return Result.failure()
    } catch (e: Exception) {
      Log.w(LOG_TAG, "Exception during task execution for ID: $taskId")
      return Result.failure()
    }

  }

  companion object {
    private const val LOG_TAG = "LyricMaintenanceTaskWorker"
    /**
     * The enqueuing side must store the task ID under this key, because doWork reads it back with
     * getString.
     */
    const val TASK_ID_KEY = "TASK_ID"
  }

}
