/*
 * Serves the task-provider Binder interface as one shared object, passing each register,
 * unregister and list call on to LyricMaintenanceTaskRepository, which holds the task state. The
 * register and unregister calls wrap the repository work in runBlocking, so the calling Binder
 * thread waits for it to finish before a Boolean is returned.
 */
package com.google.pixel.camera.services

import android.util.Log
import com.google.pixel.camera.services.lyricmaintenancetaskprovider.ILyricMaintenanceTaskCallback
import com.google.pixel.camera.services.lyricmaintenancetaskprovider.ILyricMaintenanceTaskProvider
import com.google.pixel.camera.services.lyricmaintenancetaskprovider.LyricMaintenanceTaskInfo
import kotlinx.coroutines.runBlocking

/**
 * Implementation of the ILyricMaintenanceTaskProvider AIDL interface. This class is responsible for
 * the registration of the ILyricMaintenanceTaskCallbacks.
 */
object LyricMaintenanceTaskProvider : ILyricMaintenanceTaskProvider.Stub() {

    private const val TAG = "LyricMaintenanceTaskProvider"

    override fun registerTask(
        taskInfo: LyricMaintenanceTaskInfo,
        callback: ILyricMaintenanceTaskCallback,
    ): Boolean {
        var registered = false
        // There is no try here, so an exception from the repository leaves registerTask and
        // reaches the caller instead of becoming false.
        runBlocking {
            // Success means the repository returned a non-null value.
            registered =
                (LyricMaintenanceTaskRepository.registerTask(callback, taskInfo) != null)
        }
        return registered
    }

    override fun unregisterTask(callback: ILyricMaintenanceTaskCallback): Boolean {
        var removed = false
        runBlocking {
            try {
                // If unregisterTask throws, removed stays false and the error is only logged.
                removed = LyricMaintenanceTaskRepository.unregisterTask(callback)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to unregister task $callback")
            }
        }
        return removed
    }

    override fun getRegisteredTasks(): List<LyricMaintenanceTaskInfo> {
        return LyricMaintenanceTaskRepository.getAllRegisteredTasks()
    }

    override fun unregisterAllTasks(): Boolean {
        var removed = false
        runBlocking {
            try {
                LyricMaintenanceTaskRepository.clearAllTasks()
                // This is set only after clearAllTasks returns, so a thrown exception leaves the
                // result false.
                removed = true
            } catch (e: Exception) {
                Log.e(TAG, "Failed to unregister all tasks")
            }
        }
        return removed
    }

    override fun getInterfaceHash(): String {
        return "notfrozen"
    }

    override fun getInterfaceVersion(): Int {
        return 1
    }
}
