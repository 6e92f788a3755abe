/*
 * Defines the system property keys that switch individual camera services on, and reads any such
 * key as a boolean with a caller-supplied fallback.
 */
package com.google.pixel.camera.services;

import android.os.SystemProperties;

class DebugProperties {
    // Properties that enable the individual services.
    static final String SYS_PERSIST_SERVICE_BINDER =
            "persist.vendor.camera.pbcs.debug.enable_service_binder";

    static final String SYS_PERSIST_SERVICE_CAMERA_REMAPPER =
            "persist.vendor.camera.pbcs.debug.enable_camera_id_remapper";

    static final String SYS_PERSIST_SERVICE_LYRIC_CONFIG_PROVIDER =
            "persist.vendor.camera.pbcs.debug.enable_lyric_config_provider";

    /**
     * Returns defaultVal when the property is not set, so each caller decides whether a service is
     * on or off by default.
     */
    static boolean isPropertySet(String key, boolean defaultVal) {
        return SystemProperties.getBoolean(key, defaultVal);
    }
}
