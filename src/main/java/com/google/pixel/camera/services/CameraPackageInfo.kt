package com.google.pixel.camera.services

/**
 * Data class to store a sufficiently unique identifier for apps, using an app's packageName and
 * versionCode
 */
data class CameraPackageInfo(val packageName: String, val versionCode: Long)
