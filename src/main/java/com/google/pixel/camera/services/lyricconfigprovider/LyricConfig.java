/*
 * Carries one Lyric config across Binder. writeToParcel writes the package name, the minimum
 * version code and the config bytes, and CREATOR builds a new instance by reading them back in
 * that order.
 */
package com.google.pixel.camera.services.lyricconfigprovider;

import android.os.Parcel;
import android.os.Parcelable;

/** A serialized Lyric config for a package from the given versionCode on. */
public class LyricConfig implements Parcelable {
  public String packageName;
  public long minVersionCode;
  public byte[] serializedConfig;

  public static final Parcelable.Creator<LyricConfig> CREATOR =
      new Parcelable.Creator<LyricConfig>() {
        @Override
        public LyricConfig createFromParcel(Parcel in) {
          LyricConfig config = new LyricConfig();
          // Reads must mirror writeToParcel exactly: string, then long, then byte array. Swapping
          // any two would misread every later field.
          config.packageName = in.readString();
          config.minVersionCode = in.readLong();
          // createByteArray pairs with writeByteArray, which writes the length before the bytes. A
          // null array written this way reads back as null.
          config.serializedConfig = in.createByteArray();
          return config;
        }

        @Override
        public LyricConfig[] newArray(int size) {
          return new LyricConfig[size];
        }
      };

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(packageName);
    out.writeLong(minVersionCode);
    out.writeByteArray(serializedConfig);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
