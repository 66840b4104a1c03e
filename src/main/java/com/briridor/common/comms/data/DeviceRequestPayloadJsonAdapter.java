/*
 * Converts DeviceRequestPayload to and from a JSON object with the keys download_settings,
 * nick_name and request_header, passing each value to an adapter resolved once in the constructor.
 * fromJson collects the fields, picks a constructor according to which parameters were present,
 * then applies nickname and header through setters. None of the three keys is required, but an
 * explicit null request_header is an error. The reflective constructor is looked up on first need
 * and cached in a volatile field shared by all calls.
 */
package com.briridor.common.comms.data;

import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Map;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceRequestPayloadJsonAdapter extends JsonAdapter<DeviceRequestPayload> {
   public final JsonReader.Options options;
   public final JsonAdapter<DownloadSettingsRequestInfo> downloadSettingsAdapter;
   public final JsonAdapter<String> nickNameAdapter;
   public final JsonAdapter<Map<String, Object>> mapAdapter;
   /**
    * Holds the result of the reflective constructor lookup; volatile so a value one thread stores
    * is seen by others, and a race only repeats the lookup.
    */
   public volatile Constructor<DeviceRequestPayload> constructorRef;

   public DeviceRequestPayloadJsonAdapter(Moshi moshi) {
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      JsonReader.Options names = JsonReader.Options.of("download_settings", "nick_name", "request_header");
      Intrinsics.checkNotNullExpressionValue(names, "of(\"download_settings\", …,\n      \"request_header\")");
      this.options = names;
      JsonAdapter adapter = moshi.adapter(DownloadSettingsRequestInfo.class, SetsKt.emptySet(), "downloadSettings");
      Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(DownloadSe…et(), \"downloadSettings\")");
      this.downloadSettingsAdapter = adapter;
      adapter = moshi.adapter(String.class, SetsKt.emptySet(), "nickname");
      Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(String::cl…  emptySet(), \"nickname\")");
      this.nickNameAdapter = adapter;
      adapter = moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class), SetsKt.emptySet(), "request_header");
      Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Types.newP\u2026ySet(), \"request_header\")");
      this.mapAdapter = adapter;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder(42);
      return builder.append("GeneratedJsonAdapter(").append("DeviceRequestPayload").append(')').toString();
   }

   public DeviceRequestPayload fromJson(JsonReader reader) {
      try {
         Intrinsics.checkNotNullParameter(reader, "reader");
         reader.beginObject();
         DownloadSettingsRequestInfo downloadSettings = null;
         String nickname = null;
         Map<String, Object> requestHeader = null;
         // Records whether nick_name appeared at all, because null is a valid nickname and cannot
         // itself signal absence.
         int nicknameSet = 0;
         // All bits set means every defaultable constructor parameter keeps its default; bit 1
         // (value 2) stands for downloadSettings.
         int mask0 = -1;

         while(reader.hasNext()) {
            switch(reader.selectName(this.options)) {
            case -1:
               reader.skipName();
               reader.skipValue();
               break;
            case 0:
               downloadSettings = this.downloadSettingsAdapter.fromJson(reader);
               // Clearing bit 1 turns -1 (0xFFFFFFFF) into -3 (0xFFFFFFFD), marking
               // downloadSettings as supplied even when its JSON value was null.
               mask0 &= -3;
               break;
            case 1:
               nicknameSet = 1;
               nickname = this.nickNameAdapter.fromJson(reader);
               break;
            case 2:
               requestHeader = this.mapAdapter.fromJson(reader);
               if (requestHeader == null) {
                  JsonDataException exception = Util.unexpectedNull("request_header", "request_header", reader);
                  Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"request_\u2026\"request_header\", reader)");
                  throw exception;
               }
            }
         }

         reader.endObject();
         DeviceRequestPayload localInstance;
         // The mask marks constructor parameters that keep their default values
         if (mask0 == -3) {
            // With download_settings present, the plain two-argument constructor is enough and no
            // reflection is needed.
            localInstance = new DeviceRequestPayload(null, downloadSettings);
         } else {
            // Without download_settings, the constructor that also takes the int mask and a marker
            // argument is used, so the class fills in its own default for that parameter.
            Constructor<DeviceRequestPayload> localConstructor = this.constructorRef;
            if (localConstructor == null) {
               localConstructor = DeviceRequestPayload.class.getDeclaredConstructor(String.class, DownloadSettingsRequestInfo.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
               this.constructorRef = localConstructor;
               Intrinsics.checkNotNullExpressionValue(localConstructor, "DeviceRequestPayload::cl…his.constructorRef = it }");
            }

            // The trailing null fills the marker parameter, and mask0 still has bits 0 and 1 set
            // here.
            Object instance = localConstructor.newInstance(null, downloadSettings, mask0, null);
            Intrinsics.checkNotNullExpressionValue(instance, "localConstructor.newInst…torMarker */ null\n      )");
            localInstance = (DeviceRequestPayload)instance;
         }

         DeviceRequestPayload result = localInstance;
         // An explicit null nick_name still reaches setNickname and replaces the constructor's
         // value; an absent key leaves the nickname as constructed.
         if (nicknameSet != 0) {
            result.setNickname(nickname);
         }

         Map<String, Object> header;
         // An absent request_header keeps the map the constructed object already holds.
         if (requestHeader != null) {
            header = requestHeader;
         } else {
            header = result.getPayload();
         }

         result.setPayload(header);
         return result;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public void toJson(JsonWriter writer, DeviceRequestPayload value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      if (value_ == null) {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      } else {
         // All three keys are always written in the order fromJson recognizes; how a null value is
         // written is left to each delegate adapter.
         writer.beginObject();
         writer.name("download_settings");
         this.downloadSettingsAdapter.toJson(writer, value_.getDownloadSettings());
         writer.name("nick_name");
         this.nickNameAdapter.toJson(writer, value_.getNickname());
         writer.name("request_header");
         this.mapAdapter.toJson(writer, value_.getPayload());
         writer.endObject();
      }
   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked, so the original Throwable is thrown as it is, and the
      // RuntimeException return type only lets callers write throw rethrow(...).
      throw (T)thrown;
   }
}
