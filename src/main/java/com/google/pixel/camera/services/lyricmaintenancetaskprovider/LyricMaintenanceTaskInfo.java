/*
 * A Parcelable that pairs an int mode with a description string. writeToParcel writes the mode and
 * then the description, and CREATOR reads them back in that order into a new instance.
 */
package com.google.pixel.camera.services.lyricmaintenancetaskprovider;

import android.os.Parcel;
import android.os.Parcelable;

/** Describes a maintenance task: its scheduling mode and a description for logs. */
public class LyricMaintenanceTaskInfo implements Parcelable {
  /**
   * Nothing here checks the range, so any int comes back unchanged.
   */
  public int mode;
  public String description;

  public static final Parcelable.Creator<LyricMaintenanceTaskInfo> CREATOR =
      new Parcelable.Creator<LyricMaintenanceTaskInfo>() {
        @Override
        public LyricMaintenanceTaskInfo createFromParcel(Parcel in) {
          LyricMaintenanceTaskInfo info = new LyricMaintenanceTaskInfo();
          // The int must be read first and the string second, as writeToParcel writes them;
          // reversing the order would misread both fields.
          info.mode = in.readInt();
          info.description = in.readString();
          return info;
        }

        @Override
        public LyricMaintenanceTaskInfo[] newArray(int size) {
          return new LyricMaintenanceTaskInfo[size];
        }
      };

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(mode);
    out.writeString(description);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
