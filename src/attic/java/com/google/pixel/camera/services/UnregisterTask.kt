/*
 * Unregisters a task through LyricMaintenanceTaskRepository and returns its result through a
 * BooleanRef.
 */
package com.google.pixel.camera.services

import android.util.Log

import kotlin.jvm.internal.Ref.BooleanRef

private const val TAG = "LyricMaintenanceTaskScheduler"

/** Unregister a background task */
suspend fun unregisterTask(results: BooleanRef, taskName: String) {
    try {
        results.element = LyricMaintenanceTaskRepository.unregisterTask(taskName)
    } catch (e: Exception) {
        // If the call throws, results.element keeps its prior value.
        Log.e(TAG, "Failed to unregister task $taskName")
    }
}
