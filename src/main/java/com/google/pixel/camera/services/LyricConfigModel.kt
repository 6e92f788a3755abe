package com.google.pixel.camera.services

import com.google.pixel.camera.services.lyricconfigprovider.LyricConfig
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Store Lyric configs organized by package name. Within each package name, the Lyric configs are
 * organized by the lowest supported versionCode. Reads and writes to all methods are thread safe.
 *
 * Lyric configs are stored as a byte[], so an empty byte[] represents a missing Lyric config.
 */
class LyricConfigModel {

    /**
     * The inner TreeMaps are not thread safe, so every access holds configMapLock even though the
     * outer map is concurrent.
     */
    private val packageToLyricConfig = ConcurrentHashMap<String, TreeMap<Long, ByteArray?>>()
    private val configMapLock = Any()

    /**
     * Stores a list of Lyric configs, replacing any configs previously stored.
     *
     * @param configs to store
     */
    fun updateLyricConfig(configs: List<LyricConfig>) {
        synchronized(configMapLock) {
            // Readers wait on the lock, so they never see a half-replaced set. A null field throws
            // partway through, leaving only the configs before it stored.
            packageToLyricConfig.clear()
            for (config in configs) {
                if (config.packageName == null || config.serializedConfig == null) {
                    throw IllegalArgumentException("LyricConfig values cannot be null")
                }
                val versionCodeToConfig = packageToLyricConfig[config.packageName]
                    ?: TreeMap()
                // A repeated (packageName, minVersionCode) pair keeps the later config.
                versionCodeToConfig[config.minVersionCode] = config.serializedConfig
                packageToLyricConfig[config.packageName] = versionCodeToConfig
            }
        }
    }

    /**
     * Gets the correct Lyric config for a package. If no config is available, returns an empty
     * byte[].
     *
     * @param packageName to get a config for
     * @param versionCode to get a config for
     */
    fun getLyricConfigForPackage(packageName: String, versionCode: Long): ByteArray? {
        synchronized(configMapLock) {
            // getOrDefault does not insert the empty TreeMap into the map.
            val versionCodeToConfig = packageToLyricConfig.getOrDefault(packageName, TreeMap())
            val entry =
                // floorEntry finds the association with the highest key <= versionCode
                versionCodeToConfig.floorEntry(versionCode)

            // With configs at keys 100 and 200, versionCode 150 gets the 100 config, 250 gets 200,
            // and 50 gets the empty array.
            return entry?.value ?: EMPTY_BYTE_ARRAY
        }
    }

    companion object {
        @JvmField
        val EMPTY_BYTE_ARRAY = ByteArray(0)
    }
}
