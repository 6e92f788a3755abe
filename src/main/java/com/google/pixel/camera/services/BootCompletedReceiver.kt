package com.google.pixel.camera.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Process
import android.os.UserHandle
import android.util.Log

/** Broadcast receiver for BOOT_COMPLETED; only the system user is considered. */
class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Each user runs its own copy of this receiver; only the system user's copy proceeds.
        if (Process.myUserHandle() != UserHandle.SYSTEM) {
            Log.d(TAG, "Ignoring BOOT_COMPLETED for non-system user")
            return
        }

        // Sets up maintenance task scheduling once boot has completed.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            context.startService(
                Intent(context, LyricMaintenanceTaskProviderService::class.java)
                    .setAction(LyricMaintenanceTaskProviderService.ACTION_INITIALIZE_SCHEDULER)
            )
        }
    }

    companion object {
        private const val TAG = "BootCompletedReceiver"
    }
}
