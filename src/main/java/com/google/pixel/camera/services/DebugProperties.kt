package com.google.pixel.camera.services

import android.os.SystemProperties

/**
 * Debug properties that can be set via `adb shell setprop` and modify the runtime behavior of
 * Pixel Camera Services.
 */
object DebugProperties {
    /**
     * Returns the boolean value of a system property, or [defaultValue] if it is not set.
     *
     * @param propertyName to evaluate.
     * @param defaultValue returned when the property is not set.
     */
    fun isPropertySet(propertyName: String, defaultValue: Boolean): Boolean {
        // Returns defaultValue when the property is unset or its value is not a recognized
        // boolean.
        return SystemProperties.getBoolean(propertyName, defaultValue)
    }
}
