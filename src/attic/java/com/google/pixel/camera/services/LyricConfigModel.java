/*
 * Stores serialized Lyric configs per package, each keyed by the lowest app versionCode it applies
 * to, and finds the config for a given installed version. updateLyricConfig replaces the whole
 * store and getLyricConfigForPackage reads it, both under configMapLock.
 */
package com.google.pixel.camera.services;

import android.annotation.NonNull;

import com.android.internal.annotations.GuardedBy;
import com.google.pixel.camera.services.lyricconfigprovider.LyricConfig;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class LyricConfigModel {
    /**
     * Returned when no config applies, so callers get an empty array rather than null.
     */
    static final byte[] EMPTY_BYTE_ARRAY = {};

    /**
     * A map of package name to a sorted map of (minimum package versionCode, serialized LyricConfig for that version code).
     */
    private Map<String, TreeMap<Long, byte[]>> packageToLyricConfig;

    private Object configMapLock;

    public LyricConfigModel() {
        packageToLyricConfig = new ConcurrentHashMap<>();
        configMapLock = new Object();
    }

    @GuardedBy("configMapLock")
    public void updateLyricConfig(List<com.google.pixel.camera.services.lyricconfigprovider.LyricConfig> configs) {
        synchronized (configMapLock) {
            // Clearing first makes each call a full replacement, not a merge; a null field throws
            // partway, leaving only the entries added before it.
            this.packageToLyricConfig.clear();
            for (com.google.pixel.camera.services.lyricconfigprovider.LyricConfig config : configs) {
                if (config.packageName == null || config.serializedConfig == null) {
                    throw new IllegalArgumentException("LyricConfig values cannot be null");
                }

                TreeMap<Long, byte[]> versionCodeToConfigMap =
                        this.packageToLyricConfig.getOrDefault(config.packageName, new TreeMap<>());
                // A repeated packageName and minVersionCode pair keeps the later config.
                versionCodeToConfigMap.put(config.minVersionCode, config.serializedConfig);
                // Putting the map back is needed because a new TreeMap from getOrDefault is not
                // stored otherwise.
                this.packageToLyricConfig.put(config.packageName, versionCodeToConfigMap);
            }
        }
    }

    @GuardedBy("configMapLock")
    public byte[] getLyricConfigForPackage(@NonNull String packageName, @NonNull Long versionCode) {
        synchronized (configMapLock) {
            // floorEntry takes the greatest minVersionCode not above versionCode: with entries at
            // 10 and 20, version 15 gets the config for 10, and version 5 gets none.
            Map.Entry<Long, byte[]> entry =
                    packageToLyricConfig.getOrDefault(packageName, new TreeMap<>()).floorEntry(versionCode);

            if (entry == null) {
                return EMPTY_BYTE_ARRAY;
            }

            return entry.getValue();
        }
    }
}
