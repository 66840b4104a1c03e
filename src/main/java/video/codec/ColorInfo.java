/*
 * Color metadata for a video sample, read from and written to an Android Parcel in one fixed
 * order: three ints, a presence flag, then the HDR bytes when present. equals compares all four
 * fields, hdrStaticInfo by content. hashCode caches its result in hashCodeCache on first use.
 */
package video.codec;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import androidx.media3.common.util.Util;

/** Stores color metadata associated with a media sample. */
public final class ColorInfo implements Parcelable {

  /**
   * The color space of the video.
   */
  public final int colorSpace;
  /**
   * The color range of the video.
   */
  public final int colorRange;
  /**
   * The color transfer characteristics of the video.
   */
  public final int colorTransfer;
  /**
   * HDR static metadata. If null, HDR static metadata is not present.
   */
  public final byte[] hdrStaticInfo;

  // Lazily initialized hashcode.
  public int hashCodeCache;

  /**
   * Reads in the same order that writeToParcel writes; a false flag leaves hdrStaticInfo null.
   */
  public ColorInfo(Parcel in) {
    colorSpace = in.readInt();
    colorRange = in.readInt();
    colorTransfer = in.readInt();
    boolean hasHdrStaticInfo = Util.readBoolean(in);
    byte[] hdrStaticInfo = hasHdrStaticInfo ? in.createByteArray() : null;
    this.hdrStaticInfo = hdrStaticInfo;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    ColorInfo other = (ColorInfo) obj;
    return this.colorSpace == other.colorSpace
        && this.colorRange == other.colorRange
        && this.colorTransfer == other.colorTransfer
        && Arrays.equals(this.hdrStaticInfo, other.hdrStaticInfo);
  }

  @Override
  public int hashCode() {
    // Zero doubles as "not computed yet", so a hash that really is 0 is recomputed on every call,
    // with the same result.
    if (hashCodeCache == 0) {
      int result = 17;
      result = 31 * result + colorSpace;
      result = 31 * result + colorRange;
      result = 31 * result + colorTransfer;
      // Arrays.hashCode returns 0 for a null array, so missing HDR data still hashes consistently.
      result = 31 * result + Arrays.hashCode(hdrStaticInfo);
      hashCodeCache = result;
    }
    return hashCodeCache;
  }

  @Override
  public String toString() {
    // Shows only whether HDR data exists, not its bytes.
    return "ColorInfo("
        + colorSpace
        + ", "
        + colorRange
        + ", "
        + colorTransfer
        + ", "
        + (hdrStaticInfo != null)
        + ")";
  }

  // Parcelable implementation.

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(colorSpace);
    dest.writeInt(colorRange);
    dest.writeInt(colorTransfer);
    Util.writeBoolean(dest, hdrStaticInfo != null);
    // Writing the array only when the flag is true keeps the stream aligned with the constructor's
    // conditional read.
    if (hdrStaticInfo != null) {
      dest.writeByteArray(hdrStaticInfo);
    }
  }

  /**
   * Required by Parcelable; newArray returns an array of nulls of the requested size.
   */
  public static final Creator<ColorInfo> CREATOR =
      new Creator<ColorInfo>() {

        @Override
        public ColorInfo createFromParcel(Parcel in) {
          return new ColorInfo(in);
        }

        @Override
        public ColorInfo[] newArray(int size) {
          return new ColorInfo[size];
        }
      };

}
