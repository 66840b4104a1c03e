/*
 * Reads one cursor column as text and deserializes it through Common.PermissionCodec into the
 * caller's type; any failure is logged with the column index and yields null.
 */
package com.briridor.virtuososdk.client.database;

import android.database.Cursor;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.Common;

public class Extensions$AssetCursorWrapper {
   public static <T> T getBase64Object(Cursor cursor, int columnIndex) {
      T value;
      try {
         value = Common.PermissionCodec.<T>deserialize(cursor.getString(columnIndex));
      } catch (Throwable e) {
         Logger.error("Retrieval of Base64 serialized object failed for column: %s", columnIndex, e);
         value = null;
      }

      return value;
   }
}
