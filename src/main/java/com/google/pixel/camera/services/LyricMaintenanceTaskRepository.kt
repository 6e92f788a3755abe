package com.google.pixel.camera.services

import android.os.IBinder
import com.google.pixel.camera.services.lyricmaintenancetaskprovider.ILyricMaintenanceTaskCallback
import com.google.pixel.camera.services.lyricmaintenancetaskprovider.LyricMaintenanceTaskInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Repository for managing registered maintenance tasks.
 *
 * Changes to both task maps are made under a mutex.
 */
object LyricMaintenanceTaskRepository {
    private const val TAG = "LyricMaintenanceTaskRepository"
    private val taskMutex = Mutex()
    private val registeredTasks = ConcurrentHashMap<IBinder, LyricMaintenanceTask>()
    /**
     * Each change stores a new map instead of changing the old one, so collectors always see a
     * complete snapshot.
     */
    private val _registeredTasksById = MutableStateFlow<Map<String, LyricMaintenanceTask>>(emptyMap())
    val registeredTasksById: StateFlow<Map<String, LyricMaintenanceTask>> = _registeredTasksById.asStateFlow()
    /**
     * Starts at 0, so the first task ID is "1". It is never reset, not even by clearAllTasks, so
     * IDs are not reused within the process lifetime.
     */
    private val taskIdCounter = AtomicInteger(0)

    /**
     * Register a new maintenance task.
     * The repository will generate a unique ID for the task.
     *
     * @param callback The callback for the task
     * @param taskInfo Information about the task
     * @return The generated task ID, or null if the callback is already registered
     */
    suspend fun registerTask(
        callback: ILyricMaintenanceTaskCallback,
        taskInfo: LyricMaintenanceTaskInfo
    ): String? {
        // Check if this callback is already registered
        if (registeredTasks.containsKey(callback.asBinder())) {
            // This return comes before the counter is incremented, so a rejected duplicate uses up
            // no ID, unless it raced the first registration past this check.
            return null
        }

        // Generate an ID internally using an Int counter
        val taskId = taskIdCounter.incrementAndGet().toString()

        val task = LyricMaintenanceTask(
            taskId = taskId,
            callback = callback,
            taskInfo = taskInfo
        )
        return if (addTaskToBothTaskLists(task)) taskId else null
    }

    /**
     * Unregister a maintenance task.
     *
     * @param callback The callback to remove
     * @return True if the task was found and removed, false otherwise
     */
    suspend fun unregisterTask(callback: ILyricMaintenanceTaskCallback): Boolean {
        val task = registeredTasks[callback.asBinder()] ?: return false
        removeTaskFromBothTaskLists(task)
        return true
    }

    /**
     * Reads the current snapshot without taking the mutex.
     */
    fun getTaskById(taskId: String): LyricMaintenanceTask? {
        return _registeredTasksById.value[taskId]
    }

    /**
     * Clear all registered tasks.
     */
    suspend fun clearAllTasks() {
        // Both maps are cleared under one lock, so a register or unregister cannot land between
        // the two clears. Clearing when already empty emits nothing new, because StateFlow skips
        // equal values.
        taskMutex.withLock {
            registeredTasks.clear()
            _registeredTasksById.update { emptyMap() }
        }
    }

    /**
     * Gets the info of all currently registered tasks.
     *
     * @return List of the LyricMaintenanceTaskInfo of all registered tasks
     */
    fun getAllRegisteredTasks(): List<LyricMaintenanceTaskInfo> =
        registeredTasks.values.toList().map { it.taskInfo }

    /**
     * Add a task to both registeredTasks and registeredTasksById maps under mutex protection.
     * @param task The task to add to both lists
     * @return False, adding nothing, if the task's callback is already registered
     */
    private suspend fun addTaskToBothTaskLists(task: LyricMaintenanceTask): Boolean {
        // The callback map is written before the ID flow, so a reader of registeredTasks can
        // briefly see a task that registeredTasksById does not yet hold.
        taskMutex.withLock {
            // Add to registeredTasks (keyed by the callback's binder)
            if (registeredTasks.putIfAbsent(task.callback.asBinder(), task) != null) return false

            // Atomically update registeredTasksById
            _registeredTasksById.update { currentMap ->
                currentMap + (task.taskId to task)
            }
        }
        return true
    }

    /**
     * Remove a task from both registeredTasks and registeredTasksById maps under mutex protection.
     * @param task The task to remove from both lists
     */
    private suspend fun removeTaskFromBothTaskLists(task: LyricMaintenanceTask) {
        taskMutex.withLock {
            // Remove from registeredTasks (keyed by the callback's binder)
            registeredTasks.remove(task.callback.asBinder())

            // Atomically update registeredTasksById
            _registeredTasksById.update { currentMap ->
                currentMap - task.taskId
            }
        }
    }
}
