package com.briridor.common.comms.internal;

import kotlin.jvm.internal.Intrinsics;
import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.Objects;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

/**
 * JSON Adapter for {@link ResponseDeviceInfo} json serialization for internal SDK use
 */
public final class ResponseDeviceInfoJsonAdapter extends JsonAdapter<ResponseDeviceInfo> {
  /**
   * Each case number in b is that name's position in this list. Inserting or reordering a name
   * means renumbering the switch cases.
   */
  public final JsonReader.Options options;

  /**
   * deviceIdAdapter reads and writes all seven required string fields, downloadEnabledAdapter both
   * booleans, lastSyncDateAdapter all three required longs, and pushTokenAdapter the three
   * optional strings. Changing one adapter affects every field that shares it.
   */
  public final JsonAdapter<String> deviceIdAdapter;

  public final JsonAdapter<Boolean> downloadEnabledAdapter;

  public final JsonAdapter<Long> lastSyncDateAdapter;

  public final JsonAdapter<String> pushTokenAdapter;

  public final JsonAdapter<Long> userCreatedAdapter;

  public ResponseDeviceInfoJsonAdapter(Moshi moshi) {
    super();
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    // Sixteen names, indices 0 to 15: device_id is 0, created is 11 and user_created is 15.
    JsonReader.Options names = JsonReader.Options.of("device_id", "nick_name", "protocol_version", "client_version", "sdk_type", "device_model", "device_version", "download_enabled", "remote_wipe", "last_sync_date", "last_modified", "created", "push_token", "currentAssetCheckDate", "external_device_id", "user_created");
    Intrinsics.checkNotNullExpressionValue(names, "of(\"device_id\", \"nick_na\u2026vice_id\", \"user_created\")");
    this.options = names;
    JsonAdapter<String> stringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "deviceId");
    Intrinsics.checkNotNullExpressionValue(stringAdapter, "moshi.adapter(String::cl\u2026ySet(),\n      \"deviceId\")");
    this.deviceIdAdapter = stringAdapter;
    JsonAdapter<Boolean> booleanAdapter = moshi.adapter(Boolean.TYPE, SetsKt.emptySet(), "downloadEnabled");
    Intrinsics.checkNotNullExpressionValue(booleanAdapter, "moshi.adapter(Boolean::c\u2026\n      \"downloadEnabled\")");
    this.downloadEnabledAdapter = booleanAdapter;
    JsonAdapter<Long> longAdapter = moshi.adapter(Long.TYPE, SetsKt.emptySet(), "lastSyncDate");
    Intrinsics.checkNotNullExpressionValue(longAdapter, "moshi.adapter(Long::clas\u2026(),\n      \"lastSyncDate\")");
    this.lastSyncDateAdapter = longAdapter;
    JsonAdapter<String> nullableStringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "pushToken");
    Intrinsics.checkNotNullExpressionValue(nullableStringAdapter, "moshi.adapter(String::cl\u2026 emptySet(), \"pushToken\")");
    this.pushTokenAdapter = nullableStringAdapter;
    // userCreated uses the boxed Long class, not Long.TYPE, and its result is never null-checked,
    // so user_created may be null or absent.
    JsonAdapter<Long> nullableLongAdapter = moshi.adapter(Long.class, SetsKt.emptySet(), "userCreated");
    Intrinsics.checkNotNullExpressionValue(nullableLongAdapter, "moshi.adapter(Long::clas\u2026mptySet(), \"userCreated\")");
    this.userCreatedAdapter = nullableLongAdapter;
  }


  /**
   * Names 0 to 11 are required and must not be null. Names 12 to 15 may be null or absent and then
   * stay null. A repeated key overwrites the earlier value.
   */
  @Override
  public ResponseDeviceInfo fromJson(JsonReader reader) {
    // Wrapping the whole body lets checked exceptions from the reader pass through rethrow without
    // this method declaring them.
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      // Every local starts null so the checks after the loop can tell an absent key from a present
      // one.
      Boolean bool = null;
      Boolean bool2 = null;
      String str = null;
      Long l = null;
      Long l2 = null;
      Long l3 = null;
      String str2 = null;
      String str3 = null;
      String str4 = null;
      String str5 = null;
      String str6 = null;
      String str7 = null;
      String str9 = null;
      String str10 = null;
      String str11 = null;
      Long l4 = null;
      while (reader.hasNext()) {
        switch (reader.selectName(this.options)) {
          // -1 marks a name that is not in options. It sets no field and parsing carries on.
          case -1:
            reader.skipName();
            reader.skipValue();
            break;
          case 0:
            str = this.deviceIdAdapter.fromJson(reader);
            // An explicit null for a required field fails here at once, naming both the property
            // and its JSON name.
            if (str == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("deviceId", "device_id", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"deviceId\u2026     \"device_id\", reader)");
              throw e;
            }
            break;
          case 1:
            str2 = this.deviceIdAdapter.fromJson(reader);
            if (str2 == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("nickName", "nick_name", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"nickName\u2026     \"nick_name\", reader)");
              throw e;
            }
            break;
          case 2:
            str3 = this.deviceIdAdapter.fromJson(reader);
            if (str3 == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("protocolVersion", "protocol_version", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"protocol\u2026rotocol_version\", reader)");
              throw e;
            }
            break;
          case 3:
            str4 = this.deviceIdAdapter.fromJson(reader);
            if (str4 == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("clientVersion", "client_version", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"clientVe\u2026\"client_version\", reader)");
              throw e;
            }
            break;
          case 4:
            str5 = this.deviceIdAdapter.fromJson(reader);
            if (str5 == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("sdkType", "sdk_type", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"sdkType\"\u2026      \"sdk_type\", reader)");
              throw e;
            }
            break;
          case 5:
            str6 = this.deviceIdAdapter.fromJson(reader);
            if (str6 == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("deviceModel", "device_model", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"deviceMo\u2026, \"device_model\", reader)");
              throw e;
            }
            break;
          case 6:
            str7 = this.deviceIdAdapter.fromJson(reader);
            if (str7 == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("deviceVersion", "device_version", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"deviceVe\u2026\"device_version\", reader)");
              throw e;
            }
            break;
          case 7:
            bool = this.downloadEnabledAdapter.fromJson(reader);
            if (bool == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("downloadEnabled", "download_enabled", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"download\u2026ownload_enabled\", reader)");
              throw e;
            }
            break;
          case 8:
            bool2 = this.downloadEnabledAdapter.fromJson(reader);
            if (bool2 == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("remoteWipe", "remote_wipe", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"remoteWi\u2026   \"remote_wipe\", reader)");
              throw e;
            }
            break;
          case 9:
            l = this.lastSyncDateAdapter.fromJson(reader);
            if (l == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("lastSyncDate", "last_sync_date", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"lastSync\u2026\"last_sync_date\", reader)");
              throw e;
            }
            break;
          case 10:
            l2 = this.lastSyncDateAdapter.fromJson(reader);
            if (l2 == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("lastModified", "last_modified", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"lastModi\u2026 \"last_modified\", reader)");
              throw e;
            }
            break;
          case 11:
            l3 = this.lastSyncDateAdapter.fromJson(reader);
            if (l3 == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("created", "created", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"created\"\u2026       \"created\", reader)");
              throw e;
            }
            break;
          case 12:
            // push_token, currentAssetCheckDate and external_device_id accept null, so there is no
            // check and a later null overwrites an earlier value.
            str9 = this.pushTokenAdapter.fromJson(reader);
            break;
          case 13:
            str10 = this.pushTokenAdapter.fromJson(reader);
            break;
          case 14:
            str11 = this.pushTokenAdapter.fromJson(reader);
            break;
          case 15:
            l4 = this.userCreatedAdapter.fromJson(reader);
            break;
        }
      }
      reader.endObject();
      // Explicit nulls already threw, so a required local can only be null here if its key was
      // absent. Only the first absent field in this order is reported.
      if (str == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("deviceId", "device_id", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"deviceId\", \"device_id\", reader)");
        throw e;
      }
      if (str2 == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("nickName", "nick_name", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"nickName\", \"nick_name\", reader)");
        throw e;
      }
      if (str3 == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("protocolVersion", "protocol_version", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"protoco\u2026rotocol_version\", reader)");
        throw e;
      }
      if (str4 == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("clientVersion", "client_version", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"clientV\u2026\"client_version\", reader)");
        throw e;
      }
      if (str5 == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("sdkType", "sdk_type", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"sdkType\", \"sdk_type\", reader)");
        throw e;
      }
      if (str6 == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("deviceModel", "device_model", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"deviceM\u2026del\",\n            reader)");
        throw e;
      }
      if (str7 == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("deviceVersion", "device_version", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"deviceV\u2026\"device_version\", reader)");
        throw e;
      }
      if (bool == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("downloadEnabled", "download_enabled", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"downloa\u2026ownload_enabled\", reader)");
        throw e;
      }
      // Unboxing happens only after the check, since unboxing a null Boolean would throw
      // NullPointerException instead of the descriptive error.
      boolean booleanValue = bool.booleanValue();
      if (bool2 == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("remoteWipe", "remote_wipe", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"remoteW\u2026\", \"remote_wipe\", reader)");
        throw e;
      }
      boolean booleanValue2 = bool2.booleanValue();
      if (l == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("lastSyncDate", "last_sync_date", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"lastSyn\u2026ate\",\n            reader)");
        throw e;
      }
      long longValue = l.longValue();
      if (l2 == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("lastModified", "last_modified", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"lastMod\u2026ied\",\n            reader)");
        throw e;
      }
      long longValue2 = l2.longValue();
      if (l3 == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("created", "created", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"created\", \"created\", reader)");
        throw e;
      }
      // str9, str10, str11 and l4 may still be null here.
      return new ResponseDeviceInfo(str, str2, str3, str4, str5, str6, str7, booleanValue, booleanValue2, longValue, longValue2, l3.longValue(), str9, str10, str11, l4);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * Rethrows any throwable, including checked ones, without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  @Override
  public void toJson(JsonWriter writer, ResponseDeviceInfo responseDeviceInfo) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // A null value fails immediately. Callers needing null must use nullSafe, as the message says.
    Objects.requireNonNull(responseDeviceInfo, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    // Keys are written in the same order as the options list, and all sixteen are written even
    // when optional values are null.
    writer.name("device_id");
    this.deviceIdAdapter.toJson(writer, responseDeviceInfo.getDeviceId());
    writer.name("nick_name");
    this.deviceIdAdapter.toJson(writer, responseDeviceInfo.getNickName());
    writer.name("protocol_version");
    this.deviceIdAdapter.toJson(writer, responseDeviceInfo.getProtocolVersion());
    writer.name("client_version");
    this.deviceIdAdapter.toJson(writer, responseDeviceInfo.getClientVersion());
    writer.name("sdk_type");
    this.deviceIdAdapter.toJson(writer, responseDeviceInfo.getSdkType());
    writer.name("device_model");
    this.deviceIdAdapter.toJson(writer, responseDeviceInfo.getDeviceModel());
    writer.name("device_version");
    this.deviceIdAdapter.toJson(writer, responseDeviceInfo.getDeviceVersion());
    writer.name("download_enabled");
    // Primitive getters are boxed to fit the shared adapters' types.
    this.downloadEnabledAdapter.toJson(writer, Boolean.valueOf(responseDeviceInfo.getDownloadEnabled()));
    writer.name("remote_wipe");
    this.downloadEnabledAdapter.toJson(writer, Boolean.valueOf(responseDeviceInfo.getRemoteWipe()));
    writer.name("last_sync_date");
    this.lastSyncDateAdapter.toJson(writer, Long.valueOf(responseDeviceInfo.getLastSyncDate()));
    writer.name("last_modified");
    this.lastSyncDateAdapter.toJson(writer, Long.valueOf(responseDeviceInfo.getLastModified()));
    writer.name("created");
    this.lastSyncDateAdapter.toJson(writer, Long.valueOf(responseDeviceInfo.getCreated()));
    writer.name("push_token");
    this.pushTokenAdapter.toJson(writer, responseDeviceInfo.getPushToken());
    writer.name("currentAssetCheckDate");
    this.pushTokenAdapter.toJson(writer, responseDeviceInfo.getCurrentAssetCheckDate());
    writer.name("external_device_id");
    this.pushTokenAdapter.toJson(writer, responseDeviceInfo.getExternalDeviceId());
    writer.name("user_created");
    this.userCreatedAdapter.toJson(writer, responseDeviceInfo.getUserCreated());
    writer.endObject();
  }

  @Override
  public String toString() {
    // 40 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 18 for
    // "ResponseDeviceInfo" and 1 for ")".
    StringBuilder sb = new StringBuilder(40);
    sb.append("GeneratedJsonAdapter(").append("ResponseDeviceInfo").append(')');

    String sb2 = sb.toString();
    Intrinsics.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
    return sb2;
  }
}
