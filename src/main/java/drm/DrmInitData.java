/*
 * Holds DRM setup data for media as an optional scheme type plus an array of SchemeData entries.
 * Each entry pairs a UUID with a required MIME type, an optional license URL and a byte payload.
 * The array constructor sorts the entries with this object's compare method. Because equals
 * compares the arrays element by element in order, the same entries given in different orders
 * still compare equal. Both classes write themselves to Android Parcels field by field and cache
 * their hash code after the first call.
 */
package drm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

public final class DrmInitData
    implements Comparator<DrmInitData.SchemeData>, Parcelable {

  public final int schemeDataCount;
  public final String schemeType;

  public final SchemeData[] schemeDatas;
  /**
   * Zero means not yet computed, so a hash that really comes out as 0 is recomputed on every call.
   */
  public int cachedHashCode;

  public static final class SchemeData implements Parcelable {
    public final UUID uuid;
    public final String licenseUrl;
    public final String mimeType;

    public final byte[] data;
    public int cachedHashCode;

    /**
     * Reads fields in the order writeToParcel writes them: the UUID's high then low 64 bits,
     * license URL, MIME type, then bytes. Changing one side alone corrupts the read.
     */
    public SchemeData(Parcel parcel) {
      this.uuid = new UUID(parcel.readLong(), parcel.readLong());
      this.licenseUrl = parcel.readString();
      this.mimeType = Util.castNonNull(parcel.readString());
      this.data = parcel.createByteArray();
    }

    public SchemeData(UUID uuid, String mimeType, byte[] data) {
      this(uuid, null, mimeType, data);
    }

    public SchemeData(
        UUID uuid, String licenseUrl, String mimeType, byte[] data) {
      // A null uuid or mimeType fails here through checkNotNull. licenseUrl and data may be null,
      // and data keeps the caller's array reference rather than a copy.
      this.uuid = Assertions.checkNotNull(uuid);
      this.licenseUrl = licenseUrl;
      this.mimeType = Assertions.checkNotNull(mimeType);
      this.data = data;
    }

    public int describeContents() {
      return 0;
    }

    public boolean equals(Object o) {

      if (!(o instanceof SchemeData)) {
        return false;
      }

      if (o == this) {
        return true;
      }
      SchemeData schemeData = (SchemeData) o;
      return Util.areEqual(this.licenseUrl, schemeData.licenseUrl)
          && Util.areEqual(this.mimeType, schemeData.mimeType)
          && Util.areEqual(this.uuid, schemeData.uuid)
          && Arrays.equals(this.data, schemeData.data);
    }

    public int hashCode() {

      // hash = ((uuid.hashCode()*31 + licenseHash)*31 + mimeType.hashCode())*31 +
      // Arrays.hashCode(data), where licenseHash is 0 for a null licenseUrl; int arithmetic wraps
      // on overflow.
      if (cachedHashCode == 0) {
        int hashCode = uuid.hashCode() * 31;
        cachedHashCode = ((((hashCode + (licenseUrl == null ? 0 : licenseUrl.hashCode())) * 31)
            + mimeType.hashCode())
            * 31)
            + Arrays.hashCode(data);
      }

      return cachedHashCode;
    }

    public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeLong(uuid.getMostSignificantBits());
      parcel.writeLong(uuid.getLeastSignificantBits());
      parcel.writeString(licenseUrl);
      parcel.writeString(mimeType);
      parcel.writeByteArray(data);
    }

    public static final Parcelable.Creator<SchemeData> CREATOR = new Parcelable.Creator<SchemeData>() {
      @Override
      public SchemeData createFromParcel(Parcel parcel) {
        return new SchemeData(parcel);
      }

      @Override
      public SchemeData[] newArray(int size) {
        return new SchemeData[size];
      }
    };
  }

  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<DrmInitData> CREATOR = new Parcelable.Creator<DrmInitData>() {
    @Override
    public DrmInitData createFromParcel(Parcel parcel) {
      return new DrmInitData(parcel);
    }

    @Override
    public DrmInitData[] newArray(int size) {
      return new DrmInitData[size];
    }
  };

  /**
   * The list is copied into a fresh array, so the in-place sort never touches the caller's list.
   */
  public DrmInitData(List<SchemeData> schemeDatas) {
    this(null, false, schemeDatas.toArray(new SchemeData[0]));
  }

  public DrmInitData(String schemeType, boolean cloneSchemeDatas, SchemeData... schemeDatas) {
    this.schemeType = schemeType;
    // Without cloning, the caller's own array is sorted in place and shared with this instance.
    schemeDatas = cloneSchemeDatas ? schemeDatas.clone() : schemeDatas;
    this.schemeDatas = schemeDatas;
    this.schemeDataCount = schemeDatas.length;

    Arrays.sort(schemeDatas, DrmInitData.this);
  }

  public DrmInitData(Parcel parcel) {

    this.schemeType = parcel.readString();
    // This constructor does not sort: entries keep the order in which they were written to the
    // parcel.
    SchemeData[] schemeDatas = parcel.createTypedArray(SchemeData.CREATOR);
    this.schemeDatas = Util.castNonNull(schemeDatas);
    this.schemeDataCount = this.schemeDatas.length;
  }

  // Scheme data carrying the shared constant UUID is ordered after all others.
  public int compare(SchemeData first, SchemeData second) {
    UUID uuid = C.UUID_NIL;
    // Two entries that both carry C.UUID_NIL compare as 0, and Arrays.sort is stable for objects,
    // so they keep their input order.
    return uuid.equals(first.uuid) ? uuid.equals(second.uuid) ? 0 : 1
        : first.uuid.compareTo(second.uuid);
  }

  public DrmInitData withSchemeType(String schemeType) {

    // Returns this unchanged when the type already matches; otherwise the new instance shares this
    // instance's array rather than a copy.
    return Util.areEqual(this.schemeType, schemeType) ? this : new DrmInitData(schemeType, false, schemeDatas);
  }

  public SchemeData get(int index) {
    // Valid indexes run from 0 to schemeDataCount - 1; any other index throws
    // ArrayIndexOutOfBoundsException.
    return schemeDatas[index];
  }

  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    DrmInitData drmInitData = (DrmInitData) obj;

    return Util.areEqual(this.schemeType, drmInitData.schemeType)
      && Arrays.equals(this.schemeDatas, drmInitData.schemeDatas);
  }

  public int hashCode() {

    if (cachedHashCode == 0) {
      int hashCode = (schemeType == null ? 0 : schemeType.hashCode()) * 31;
      // Arrays.hashCode calls each SchemeData.hashCode in array order, so the result depends on
      // the sorted order.
      cachedHashCode = hashCode + Arrays.hashCode(schemeDatas);
    }

    return cachedHashCode;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    // Writes schemeType and then the typed array, the same order the Parcel constructor reads them
    // back.
    parcel.writeString(schemeType);
    parcel.writeTypedArray(schemeDatas, 0);
  }
}
