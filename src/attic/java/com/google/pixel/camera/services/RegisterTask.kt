/*
 * Registers a task via LyricMaintenanceTaskRepository and writes its boolean outcome into the
 * caller's BooleanRef.
 */
package com.google.pixel.camera.services

import com.google.pixel.camera.services.lyricmaintenancetaskscheduler.LyricMaintenanceTaskInfo

import kotlin.jvm.internal.Ref.BooleanRef

/**
 * Registers a task
 */
suspend fun registerTask(results: BooleanRef, taskInfo: LyricMaintenanceTaskInfo) {
    // There is no try/catch here, so repository exceptions reach the caller.
    results.element = LyricMaintenanceTaskRepository.registerTask(taskInfo)
}
