/*
 * Robolectric shadow of ServiceManager. addService keeps binders in a static map, and getService
 * returns them, falling back to ShadowServiceManager's lookup for names never added. reset empties
 * the map and resets the parent shadow.
 */
package com.google.pixel.camera.services;

import android.os.IBinder;
import android.os.ServiceManager;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

/** Plays Android's servicemanager: keeps added binders and hands them to getService. */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class KeepingServiceManagerShadow extends ShadowServiceManager {
  private static final Map<String, IBinder> addedServices = new ConcurrentHashMap<>();

  @Implementation
  protected static void addService(String name, IBinder service) {
    addedServices.put(name, service);
  }

  @Implementation
  protected static IBinder getService(String name) {
    IBinder service = addedServices.get(name);
    // A name added here hides any binder the parent shadow holds under the same name.
    return service != null ? service : ShadowServiceManager.getService(name);
  }

  public static Set<String> addedNames() {
    return addedServices.keySet();
  }

  @Resetter
  public static void reset() {
    addedServices.clear();
    ShadowServiceManager.reset();
  }
}
