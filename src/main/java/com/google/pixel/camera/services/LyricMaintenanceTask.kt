package com.google.pixel.camera.services

import com.google.pixel.camera.services.lyricmaintenancetaskprovider.ILyricMaintenanceTaskCallback
import com.google.pixel.camera.services.lyricmaintenancetaskprovider.LyricMaintenanceTaskInfo

/**
 * Holds the ID, the task info and the client's callback.
 */
class LyricMaintenanceTask(
    val taskId: String,
    val callback: ILyricMaintenanceTaskCallback,
    val taskInfo: LyricMaintenanceTaskInfo,
) {
    /**
     * Executes the task's callback.
     *
     * @return The result of the execution.
     */
    fun executeTask(): Result<String> {
        // Any exception from the callback, including a failed remote call, becomes a failed Result
        // instead of reaching the caller.
        return try {
            // Success is reported as long as the callback doesn't throw.
            callback.onMaintenanceTaskRun()
            Result.success("Executed task successfully")
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
