/*
 * A Parcelable that holds no state. writeToParcel writes nothing and createFromParcel reads
 * nothing, so any instance sent through a parcel arrives as a new, equally empty object.
 */
package com.google.pixel.camera.services.cameraidremapper;

import android.os.Parcel;
import android.os.Parcelable;

/** Legacy camera id remapping; remapCameraIds rejects it, so it carries no fields. */
public class CameraIdRemapping implements Parcelable {
  public static final Parcelable.Creator<CameraIdRemapping> CREATOR =
      new Parcelable.Creator<CameraIdRemapping>() {
        @Override
        public CameraIdRemapping createFromParcel(Parcel in) {
          // Reads no bytes, which matches the empty writeToParcel and leaves the parcel position
          // unchanged.
          return new CameraIdRemapping();
        }

        @Override
        public CameraIdRemapping[] newArray(int size) {
          return new CameraIdRemapping[size];
        }
      };

  @Override
  public void writeToParcel(Parcel out, int flags) {
  }

  @Override
  public int describeContents() {
    // Zero declares no special contents such as file descriptors.
    return 0;
  }
}
