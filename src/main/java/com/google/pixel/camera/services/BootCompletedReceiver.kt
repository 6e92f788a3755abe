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

        // This branch currently does nothing.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            // No action is taken on boot.
        }
    }

    companion object {
        private const val TAG = "BootCompletedReceiver"
    }
}
