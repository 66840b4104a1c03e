/*
 * Fetches DRM licenses over HTTP and keeps the returned keys in a content provider whose authority
 * is the app's client package, one row per saved key with uuid, key and cache_id values. Static
 * helpers choose the manager (one supplied by CommonUtil, else a new LicenseManager), bind it to
 * an asset, and post key or provisioning requests through httpPost. The bound asset or assetId
 * decides which rows queryKeys, removeAssetKeys and saveKey touch, so forAsset or setAssetId must
 * run first; fetchKeyForCache and removeAllLicenses work without them. Keys are stored as Base64
 * text and decoded back to bytes on read.
 */
package com.briridor.virtuososdk.client.drm;

import android.util.Log;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaDrm;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import java.nio.charset.StandardCharsets;

import ads.store.LicenseColumns;

import stream.StreamUtil;

public class LicenseManager implements ILicenseManager {
   /**
    * Uppercase digit table indexed by a 4-bit value (0-15), used by toHex for log output.
    */
   public static final char[] HEX_DIGITS;
   /**
    * Set by forAsset; getAssetId reads asset first and falls back to assetId only when asset is
    * null.
    */
   public IAsset asset = null;
   public String assetId = null;

   static {
      HEX_DIGITS = "0123456789ABCDEF".toCharArray();
   }

   /**
    * Encodes each byte as two hex characters, high nibble first, so the result is twice the
    * array's length; the byte 0x3C yields "3C" and an empty array yields an empty string.
    */
   public static String toHex(byte[] bytes) {
      char[] chars = new char[bytes.length * 2];

      for(int i = 0; i < bytes.length; ++i) {
         // Masking maps a negative byte into 0-255, e.g. -1 becomes 255 and prints as "FF";
         // without it, -1 >>> 4 would be a huge index and throw.
         int value = bytes[i] & 255;
         chars[i * 2] = HEX_DIGITS[value >>> 4];
         chars[i * 2 + 1] = HEX_DIGITS[value & 15];
      }

      return new String(chars);
   }

   /**
    * Builds one debug message: the title, then every header name followed by its values on
    * separate indented lines, with the loop's update step closing each group with "]".
    */
   public static void logHeaders(String title, Set<Entry<String, List<String>>> headers) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(title);
      buffer.append(":\r\n");

      for(Iterator iterator = headers.iterator(); iterator.hasNext(); buffer.append("]\r\n")) {
         Entry entry = (Entry)iterator.next();
         buffer.append("\t");
         buffer.append((String)entry.getKey());
         buffer.append(":[\r\n");
         Iterator values = ((List)entry.getValue()).iterator();

         while(values.hasNext()) {
            String value = (String)values.next();
            buffer.append("\t\t");
            buffer.append(value);
            buffer.append("\r\n");
         }
      }

      Logger.debug(buffer.toString());
   }

   /**
    * Picks the configured or default manager and binds it to the asset through forAsset, returning
    * that same instance.
    */
   public static ILicenseManager getLicenseManager(Context context, IAsset asset) {
      return resolveLicenseManager(context).forAsset(asset);
   }

   /**
    * Posts to url and returns the whole response body; caller headers are set after the fixed
    * User-Agent, so a map entry named User-Agent replaces it. The connection is disconnected on
    * every path, including when writing or reading throws.
    */
   public static byte[] httpPost(String url, byte[] body, Map<String, String> headers) throws IOException {
      HttpURLConnection connection = null;

      byte[] response;
      try {
         connection = SdkConfig.HttpConnectionFactory.openConnection(new URL(url));
         connection.setRequestMethod("POST");
         boolean doOutput;
         // Output is enabled only for a non-null body; an empty array still opens and closes the
         // output stream with zero bytes written.
         if (body != null) {
            doOutput = true;
         } else {
            doOutput = false;
         }

         connection.setDoOutput(doOutput);
         connection.setDoInput(true);
         connection.setRequestProperty("User-Agent", getUserAgent());
         if (headers != null) {
            Iterator iterator = headers.entrySet().iterator();

            while(iterator.hasNext()) {
               Entry header = (Entry)iterator.next();
               connection.setRequestProperty((String)header.getKey(), (String)header.getValue());
            }
         }

         if (body != null) {
            OutputStream output = StreamUtil.getOutputStream(connection);

            try {
               output.write(body);
            } finally {
               output.close();
            }
         }

         InputStream input;
         // When the response stream cannot be opened, the response header fields are logged at
         // debug level before the exception is rethrown.
         try {
            input = StreamUtil.getInputStream(connection);
         } catch (Exception e) {
            if (Logger.isLoggable(Log.DEBUG)) {
               logHeaders("Response Fields", connection.getHeaderFields().entrySet());
            }

            Logger.error("caught on get input", e);
            throw e;
         }

         try {
            response = readStream(input);
         } finally {
            input.close();
         }
      } finally {
         if (connection != null) {
            connection.disconnect();
         }

      }

      return response;
   }

   /**
    * Prefers the manager CommonUtil returns for this context and creates a new LicenseManager only
    * when that is null.
    */
   public static ILicenseManager resolveLicenseManager(Context context) {
      ILicenseManager configured = CommonUtil.getLicenseManager(context);
      ILicenseManager manager = configured;
      if (configured == null) {
         manager = new LicenseManager();
      }

      return manager;
   }

   /**
    * Copies the stream in 4096-byte chunks until read returns -1; an empty stream gives an empty
    * array, and closing the stream is left to the caller.
    */
   public static byte[] readStream(InputStream input) throws IOException {
      byte[] buffer = new byte[4096];
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      while(true) {
         int read = input.read(buffer);
         if (read == -1) {
            return output.toByteArray();
         }

         output.write(buffer, 0, read);
      }
   }

   public static String getUserAgent() {
      return "virtuoso-sdk";
   }

   /**
    * Key request payloads are sent as raw binary, so the only extra header is this content type.
    */
   public Map<String, String> getRequestHeaders() {
      return Collections.singletonMap("Content-Type", "application/octet-stream");
   }

   /**
    * Throws unless a subclass overrides it; executeKeyRequest calls it only when the key request
    * has no default URL.
    */
   public String getLicenseAcquisitionUrl() {
      throw new kotlin.NotImplementedError("getLicenseAcquistionUrl must return the licensing server url.");
   }

   /**
    * Posts the key request's data to its default URL, or to getLicenseAcquisitionUrl when that URL
    * is null or empty, and returns the server's response bytes.
    */
   @Override
   @TargetApi(18)
   public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
      String defaultUrl = request.getDefaultUrl();
      String url = defaultUrl;
      if (TextUtils.isEmpty(defaultUrl)) {
         url = this.getLicenseAcquisitionUrl();
      }

      if (Logger.isLoggable(Log.DEBUG)) {
         Logger.debug("executeKeyRequest " + url + " , uuid:" + uuid.toString());
      }

      return httpPost(url, request.getData(), this.getRequestHeaders());
   }

   /**
    * Appends "&signedRequest=" and the request data read as UTF-8 text to the default URL, so
    * default "p?a=1" with data "xyz" becomes "p?a=1&signedRequest=xyz"; the POST itself carries no
    * extra headers.
    */
   @Override
   @TargetApi(18)
   public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
      String defaultUrl = request.getDefaultUrl();
      StringBuilder builder = new StringBuilder();
      builder.append(defaultUrl);
      builder.append("&signedRequest=");
      builder.append(new String(request.getData(), StandardCharsets.UTF_8));
      String url = builder.toString();
      if (Logger.isLoggable(Log.DEBUG)) {
         Logger.debug("executeProvisionRequest " + url + " , uuid:" + uuid.toString());
      }

      // An empty array rather than null keeps output enabled in httpPost, so a POST with a
      // zero-length body is sent.
      return httpPost(url, new byte[0], null);
   }

   /**
    * Stores the asset and sets assetId from its MIME type, returning this for chaining; since
    * asset is now non-null, getAssetId returns the asset's identifier string, not that MIME type.
    */
   @Override
   public ILicenseManager forAsset(IAsset asset) {
      this.asset = asset;
      return this.setAssetId(asset.getMimeType());
   }

   public final Uri getAuthorityUri(String authority) {
      return LicenseColumns.licenseUri(authority);
   }

   /**
    * Returns the bound asset's identifier string, otherwise assetId, which may be null; callers
    * treat null as no asset bound and skip the provider.
    */
   public final String getAssetId() {
      IIdentifier identifier = this.asset;
      String id;
      if (identifier != null) {
         id = identifier.getIdentifierString();
      } else {
         id = this.assetId;
         if (id == null) {
            return null;
         }
      }

      return id;
   }

   public final Uri getLicenseUri(String authority, String assetId) {
      return Uri.parse("content://" + authority + "/license/uuid/" + assetId);
   }

   public List<byte[]> getKeys(Context context) {
      return this.queryKeys(context);
   }

   @Override
   public void removeAllLicenses(Context context) {
      this.deleteKeys(context, true);
   }

   public void removeAssetKeys(Context context) {
      this.deleteKeys(context, false);
   }

   @Override
   public boolean saveLicense(Context context, String cacheId, byte[] key) {
      return this.saveKey(context, cacheId, key);
   }

   @Override
   public byte[] getCachedLicense(Context context, String cacheId) {
      return this.fetchKeyForCache(context, cacheId);
   }

   @Override
   public int getVersion() {
      return 1;
   }

   /**
    * Returns the bound asset's decoded keys in cursor order, or an empty list when the client
    * package is empty or no asset id is set. If the query or a Base64 decode throws, the error is
    * logged and the keys decoded so far are returned.
    */
   public final List<byte[]> queryKeys(Context context) {
      ArrayList keys = new ArrayList();
      String authority = CommonUtil.getClientPackage(context);
      if (TextUtils.isEmpty(authority)) {
         Logger.error("Cannot retrieve without authority");
         return keys;
      } else {
         String id = this.getAssetId();
         if (id != null) {
            Cursor cursor = null;

            try {
               // Both the URI path and the uuid=? selection carry the asset id, and only the key
               // column is requested.
               cursor = context.getContentResolver().query(this.getLicenseUri(authority, id), new String[]{"key"}, "uuid=?", new String[]{id}, (String)null);
               if (cursor != null) {
                  int keyColumn = cursor.getColumnIndex("key");

                  while(cursor.moveToNext()) {
                     String encoded = cursor.getString(keyColumn);
                     // Flag 2 is Base64.NO_WRAP, the same flag saveKey encodes with, so stored
                     // text decodes back to the same bytes.
                     byte[] key = Base64.decode(encoded, 2);
                     if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.debug("fetchd " + toHex(key) + " as " + encoded + " for " + id);
                     }

                     keys.add(key);
                  }
               }
            } catch (Exception e) {
               Logger.error("problem retrieving keys.", e);
            } finally {
               if (cursor != null) {
                  if (!cursor.isClosed()) {
                     cursor.close();
                  }
               }

            }
         } else {
            Logger.warn("getKeys asset or assetId not set");
         }

         return keys;
      }
   }

   /**
    * With all set the whole table URI is cleared, otherwise only the bound asset's URI; an empty
    * authority logs an error and deletes nothing, and the removed-row count is logged only when
    * positive.
    */
   public final void deleteKeys(Context context, boolean all) {
      String authority = CommonUtil.getClientPackage(context);
      if (TextUtils.isEmpty(authority)) {
         Logger.error("Cannot remove without authority");
      } else {
         ContentResolver resolver = context.getContentResolver();
         int deleted;
         if (all) {
            deleted = resolver.delete(this.getAuthorityUri(authority), (String)null, (String[])null);
            if (deleted > 0) {
               Logger.warn("deleted keys " + deleted);
            }

         } else {
            String id = this.getAssetId();
            if (id != null) {
               deleted = resolver.delete(this.getLicenseUri(authority, id), (String)null, (String[])null);
            } else {
               deleted = 0;
            }

            if (deleted > 0) {
               Logger.warn("deleted " + deleted + " keys for " + id);
            }

         }
      }
   }

   /**
    * Inserts one row and returns true only when insert returns a non-null URI. An empty authority
    * or cacheId, or no asset id, returns false before any provider call; any Throwable while
    * encoding or inserting also yields false, with nothing logged.
    */
   public final boolean saveKey(Context context, String cacheId, byte[] key) {
      String authority = CommonUtil.getClientPackage(context);
      if (TextUtils.isEmpty(authority)) {
         Logger.error("Cannot save without authority");
         return false;
      } else if (TextUtils.isEmpty(cacheId)) {
         Logger.error("Cannot save without cacheId");
         return false;
      } else {
         String id = this.getAssetId();
         if (id != null) {
            try {
               StringBuilder message;
               String encoded = Base64.encodeToString(key, 2);

               if (Logger.isLoggable(Log.DEBUG)) {
                  message = new StringBuilder();
                  message.append("Saving ");
                  message.append(toHex(key));
                  message.append(" as ");
                  message.append(encoded);
                  message.append(" for ");
                  message.append(id);
                  message.append(" : ");
                  message.append(cacheId);
                  Logger.debug(message.toString());
               }

               ContentResolver resolver = context.getContentResolver();
               ContentValues values = new ContentValues();
               values.put("uuid", id);
               values.put("key", encoded);
               values.put("cache_id", cacheId);
               if (resolver.insert(this.getAuthorityUri(authority), values) != null) {
                  return true;
               }

               message = new StringBuilder();
               message.append("save failed for ");
               message.append(id);
               message.append(" with ");
               message.append(encoded);
               Logger.error(message.toString());
               return false;
            } catch (Throwable e) {
               return false;
            }
         } else {
            Logger.warn("asset or assetId not set");
            return false;
         }
      }
   }

   /**
    * Looks up a key by cache id across the whole table, not just the bound asset, returning the
    * first matching row's decoded bytes or null. A malformed Base64 value throws out of this
    * method after finally closes the cursor.
    */
   public final byte[] fetchKeyForCache(Context context, String cacheId) {
      if (TextUtils.isEmpty(cacheId)) {
         Logger.error("Cannot retrieve without cacheId");
         return null;
      } else {
         String authority = CommonUtil.getClientPackage(context);
         if (TextUtils.isEmpty(authority)) {
            Logger.error("Cannot retrieve without authority");
            return null;
         } else {
            byte[] key = null;
            Cursor cursor = null;

            try {
               ContentResolver resolver = context.getContentResolver();
               cursor = resolver.query(this.getAuthorityUri(authority), new String[]{"key"}, "cache_id=?", new String[]{cacheId}, (String)null);
               StringBuilder message;
               // If several rows share the cache id, only the first is decoded.
               if (cursor != null && cursor.moveToFirst()) {
                  String encoded = cursor.getString(cursor.getColumnIndex("key"));
                  key = Base64.decode(encoded, 2);
                  if (Logger.isLoggable(Log.DEBUG)) {
                     message = new StringBuilder();
                     message.append("fetchd ");
                     message.append(toHex(key));
                     message.append(" as ");
                     message.append(encoded);
                     message.append(" for ");
                     message.append(cacheId);
                     Logger.debug(message.toString());
                  }
               } else if (Logger.isLoggable(Log.DEBUG) && Logger.isDetailLoggable(Log.DEBUG)) {
                  // Detailed debug mode: after logging the miss, every stored row is dumped with
                  // its uuid, key and cache id.
                  message = new StringBuilder();
                  message.append("fetch failed for ");
                  message.append(this.getAssetId());
                  message.append(" with cacheID ");
                  message.append(cacheId);
                  message.append(" db content:");
                  Logger.debug(message.toString());
                  // The first cursor is closed here because the variable is reassigned below and
                  // finally closes only the cursor it last holds.
                  if (cursor != null && !cursor.isClosed()) {
                     cursor.close();
                  }

                  // Dump every stored license row to help locate the missing cache id
                  cursor = resolver.query(this.getAuthorityUri(authority), (String[])null, (String)null, (String[])null, (String)null);
                  while (cursor != null && cursor.moveToNext()) {
                     int keyColumn = cursor.getColumnIndex("key");
                     int cacheIdColumn = cursor.getColumnIndex("cache_id");
                     int uuidColumn = cursor.getColumnIndex("uuid");
                     String encoded = cursor.getString(keyColumn);
                     byte[] storedKey = Base64.decode(encoded, 2);
                     String storedCacheId = cursor.getString(cacheIdColumn);
                     Logger.debug(cursor.getString(uuidColumn) + " , " + encoded + " , " + toHex(storedKey) + " , " + storedCacheId);
                     // Matching ignores case, so a stored id that differs from the requested one
                     // only in letter case is still flagged.
                     if (storedCacheId != null && storedCacheId.equalsIgnoreCase(cacheId)) {
                        Logger.debug("FOUND CACHE ID !!");
                     }
                  }
               } else {
                  message = new StringBuilder();
                  message.append("fetch failed for ");
                  message.append(this.getAssetId());
                  message.append(" with cacheID ");
                  message.append(cacheId);
                  Logger.warn(message.toString());
               }
            } finally {
               if (cursor != null) {
                  if (!cursor.isClosed()) {
                     cursor.close();
                  }
               }

            }

            // Stays null when no row matched, including on the debug dump path even when a
            // case-insensitive match was flagged.
            return key;
         }
      }
   }

   /**
    * Sets the fallback id getAssetId uses when no asset is bound, and returns this for chaining.
    */
   public ILicenseManager setAssetId(String assetId) {
      this.assetId = assetId;
      return this;
   }
}
