/*
 * Holds DRM scheme init entries, each a scheme UUID, MIME type and data bytes, sorted at
 * construction by this class's own comparator. An entry whose UUID is UNIVERSAL_UUID matches any
 * scheme in SchemeInitData.matches.
 */
package com.briridor.virtuososdk.client.drm;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class VirtuosoDrmInitData implements Comparator<VirtuosoDrmInitData.SchemeInitData> {
   public static final UUID UNIVERSAL_UUID = new UUID(0L, 0L);
   public final String schemeType;
   public final SchemeInitData[] schemeInitDatas;
   public final int schemeCount;

   /**
    * Sorts the array produced from the list, so the list keeps its order; schemeType is null.
    */
   public VirtuosoDrmInitData(List<SchemeInitData> list) {
      this((String)null, false, list.<SchemeInitData>toArray(new SchemeInitData[0]));
   }

   /**
    * With copy false the caller's array is stored and sorted in place; with copy true only a clone
    * is sorted.
    */
   public VirtuosoDrmInitData(String schemeType, boolean copy, SchemeInitData... datas) {
      this.schemeType = schemeType;
      SchemeInitData[] sorted = datas;
      if (copy) {
         sorted = (SchemeInitData[])datas.clone();
      }

      this.schemeInitDatas = sorted;
      this.schemeCount = sorted.length;
      Arrays.<SchemeInitData>sort(sorted, this);
   }

   @Override
   public int compare(SchemeInitData first, SchemeInitData second) {
      UUID universal = UNIVERSAL_UUID;
      boolean firstUniversal = universal.equals(first.uuid);
      int result = 1;
      if (firstUniversal) {
         if (universal.equals(second.uuid)) {
            result = 0;
         }

         return result;
      } else {
         return first.uuid.compareTo(second.uuid);
      }
   }

   /**
    * Indexes follow the sorted order, not the input order; an out-of-range index throws.
    */
   public SchemeInitData get(int index) {
      return this.schemeInitDatas[index];
   }

   public static final class SchemeInitData {
      public final byte[] data;
      public int cachedHashCode;
      public final String mimeType;
      public final UUID uuid;

      /**
       * uuid and mimeType are required, and a null for either throws NullPointerException; data
       * may be null.
       */
      public SchemeInitData(UUID uuid, String mimeType, byte[] data) {
         if (uuid != null && mimeType != null) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
         } else {
            throw new NullPointerException("scheme init data construction null");
         }
      }

      /**
       * Two nulls count as equal; a null and a non-null do not.
       */
      public boolean areEqual(Object first, Object second) {
         boolean equal;
         if (first == null) {
            equal = second == null;
         } else {
            equal = first.equals(second);
         }

         return equal;
      }

      @Override
      public boolean equals(Object other) {
         boolean sameType = other instanceof SchemeInitData;
         boolean notEqual = false;
         if (!sameType) {
            return false;
         } else if (other == this) {
            return true;
         } else {
            SchemeInitData that = (SchemeInitData)other;
            boolean equal = notEqual;
            if (this.areEqual(this.mimeType, that.mimeType)) {
               equal = notEqual;
               if (this.areEqual(this.uuid, that.uuid)) {
                  equal = notEqual;
                  if (Arrays.equals(this.data, that.data)) {
                     equal = true;
                  }
               }
            }

            return equal;
         }
      }

      @Override
      public int hashCode() {
         if (this.cachedHashCode == 0) {
            this.cachedHashCode = (this.uuid.hashCode() * 31 + this.mimeType.hashCode()) * 31 + Arrays.hashCode(this.data);
         }

         return this.cachedHashCode;
      }

      /**
       * True when this entry is universal or its UUID equals schemeUuid; a null schemeUuid throws
       * unless the entry is universal.
       */
      public boolean matches(UUID schemeUuid) {
         boolean matched;
         if (!VirtuosoDrmInitData.UNIVERSAL_UUID.equals(this.uuid) && !schemeUuid.equals(this.uuid)) {
            matched = false;
         } else {
            matched = true;
         }

         return matched;
      }
   }
}
