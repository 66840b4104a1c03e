/*
 * Converts between JSON objects and ResponseDeviceInfo values using Moshi's streaming reader and
 * writer. The constructor fixes the sixteen accepted JSON names and asks Moshi for four element
 * adapters, which fromJson and toJson then share across fields of the same type. fromJson reads
 * names in any order into local variables and skips unknown names. Only after the object closes
 * does it check that the twelve required fields were present, then it calls the constructor; the
 * other four fields may stay null. toJson always writes all sixteen names in one fixed order, and
 * any exception from fromJson leaves through rethrow unchanged.
 */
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
   * Each case number in fromJson is that name's position in this list. Inserting or reordering a name
   * means renumbering the switch cases.
   */
  public final JsonReader.Options options;

  /**
   * String adapter used for all seven required text fields, device_id through device_version;
   * fromJson rejects a null it returns for any of them.
   */
  public final JsonAdapter<String> deviceIdAdapter;

  /**
   * Built for the primitive boolean type and shared by download_enabled and remote_wipe; fromJson
   * keeps the boxed result until after the object is read, then checks it for null and unboxes it.
   */
  public final JsonAdapter<Boolean> downloadEnabledAdapter;

  /**
   * Built for the primitive long type and shared by last_sync_date, last_modified and created.
   */
  public final JsonAdapter<Long> lastSyncDateAdapter;

  /**
   * String adapter shared by the three optional text fields push_token, currentAssetCheckDate and
   * external_device_id; fromJson keeps whatever it returns, null included, without a check.
   */
  public final JsonAdapter<String> pushTokenAdapter;

  /**
   * Built for the boxed Long class, unlike lastSyncDateAdapter, so user_created can be read and
   * written as null.
   */
  public final JsonAdapter<Long> userCreatedAdapter;

  /**
   * Must run before fromJson or toJson, since both read the options and adapters assigned here; a
   * null moshi fails at once with the parameter name in the message.
   */
  public ResponseDeviceInfoJsonAdapter(Moshi moshi) {
    super();
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    // device_id maps to case 0 and user_created to case 15; currentAssetCheckDate is matched only
    // in that exact camel-case spelling, while the other names use underscores or are a single
    // word.
    JsonReader.Options names = JsonReader.Options.of("device_id", "nick_name", "protocol_version", "client_version", "sdk_type", "device_model", "device_version", "download_enabled", "remote_wipe", "last_sync_date", "last_modified", "created", "push_token", "currentAssetCheckDate", "external_device_id", "user_created");
    // The check message is used only if Options.of returned null; the same pattern follows each
    // adapter lookup below.
    Intrinsics.checkNotNullExpressionValue(names, "of(\"device_id\", \"nick_na\u2026vice_id\", \"user_created\")");
    this.options = names;
    // The third argument names the field for Moshi's error messages, and the empty set means the
    // adapter is requested with no qualifier annotations.
    JsonAdapter<String> stringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "deviceId");
    Intrinsics.checkNotNullExpressionValue(stringAdapter, "moshi.adapter(String::cl\u2026ySet(),\n      \"deviceId\")");
    this.deviceIdAdapter = stringAdapter;
    JsonAdapter<Boolean> booleanAdapter = moshi.adapter(Boolean.TYPE, SetsKt.emptySet(), "downloadEnabled");
    Intrinsics.checkNotNullExpressionValue(booleanAdapter, "moshi.adapter(Boolean::c\u2026\n      \"downloadEnabled\")");
    this.downloadEnabledAdapter = booleanAdapter;
    JsonAdapter<Long> longAdapter = moshi.adapter(Long.TYPE, SetsKt.emptySet(), "lastSyncDate");
    Intrinsics.checkNotNullExpressionValue(longAdapter, "moshi.adapter(Long::clas\u2026(),\n      \"lastSyncDate\")");
    this.lastSyncDateAdapter = longAdapter;
    // Requested with the same type and annotations as stringAdapter, so strings are read and
    // written the same way; the optional handling lives in fromJson, which skips the null check
    // for cases 12 to 14.
    JsonAdapter<String> nullableStringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "pushToken");
    Intrinsics.checkNotNullExpressionValue(nullableStringAdapter, "moshi.adapter(String::cl\u2026 emptySet(), \"pushToken\")");
    this.pushTokenAdapter = nullableStringAdapter;
    JsonAdapter<Long> nullableLongAdapter = moshi.adapter(Long.class, SetsKt.emptySet(), "userCreated");
    Intrinsics.checkNotNullExpressionValue(nullableLongAdapter, "moshi.adapter(Long::clas\u2026mptySet(), \"userCreated\")");
    this.userCreatedAdapter = nullableLongAdapter;
  }


  /**
   * Reads one JSON object into sixteen locals, all starting null, so that after the loop null
   * means the name never appeared. For example, {"device_id":"d1","nick_name":"n"} passes the loop
   * and then fails the protocol_version check with a missing-property error, because checks run in
   * constructor order and the first absent field stops the method.
   */
  @Override
  public ResponseDeviceInfo fromJson(JsonReader reader) {
    // Every exception thrown inside is caught and passed on unchanged by rethrow. This covers the
    // JsonDataExceptions built below and IOExceptions from the reader.
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      // The reader must be at the start of an object here, and endObject below consumes its
      // matching end.
      reader.beginObject();
      Boolean downloadEnabled = null;
      Boolean remoteWipe = null;
      String deviceId = null;
      Long lastSyncDate = null;
      Long lastModified = null;
      Long created = null;
      String nickName = null;
      String protocolVersion = null;
      String clientVersion = null;
      String sdkType = null;
      String deviceModel = null;
      String deviceVersion = null;
      String pushToken = null;
      String currentAssetCheckDate = null;
      String externalDeviceId = null;
      Long userCreated = null;
      // Names may arrive in any order; if one repeats, its later value overwrites the earlier one.
      while (reader.hasNext()) {
        switch (reader.selectName(this.options)) {
          // selectName returns -1 without consuming the name, so skipName consumes it and
          // skipValue then discards its value, however deeply nested.
          case -1:
            reader.skipName();
            reader.skipValue();
            break;
          // A JSON null for device_id is reported here as an unexpected null naming both the field
          // and the JSON key, rather than being left to the missing-property check after the loop;
          // cases 1 to 11 do the same for their fields.
          case 0:
            deviceId = this.deviceIdAdapter.fromJson(reader);
            if (deviceId == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("deviceId", "device_id", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"deviceId\u2026     \"device_id\", reader)");
              throw e;
            }
            break;
          case 1:
            // nick_name and the next five text fields reuse deviceIdAdapter; only the variable and
            // the names in the error differ.
            nickName = this.deviceIdAdapter.fromJson(reader);
            if (nickName == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("nickName", "nick_name", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"nickName\u2026     \"nick_name\", reader)");
              throw e;
            }
            break;
          case 2:
            protocolVersion = this.deviceIdAdapter.fromJson(reader);
            if (protocolVersion == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("protocolVersion", "protocol_version", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"protocol\u2026rotocol_version\", reader)");
              throw e;
            }
            break;
          case 3:
            clientVersion = this.deviceIdAdapter.fromJson(reader);
            if (clientVersion == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("clientVersion", "client_version", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"clientVe\u2026\"client_version\", reader)");
              throw e;
            }
            break;
          case 4:
            sdkType = this.deviceIdAdapter.fromJson(reader);
            if (sdkType == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("sdkType", "sdk_type", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"sdkType\"\u2026      \"sdk_type\", reader)");
              throw e;
            }
            break;
          case 5:
            deviceModel = this.deviceIdAdapter.fromJson(reader);
            if (deviceModel == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("deviceModel", "device_model", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"deviceMo\u2026, \"device_model\", reader)");
              throw e;
            }
            break;
          case 6:
            deviceVersion = this.deviceIdAdapter.fromJson(reader);
            if (deviceVersion == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("deviceVersion", "device_version", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"deviceVe\u2026\"device_version\", reader)");
              throw e;
            }
            break;
          case 7:
            // The Boolean stays boxed until after endObject, so null can still mean the name was
            // absent.
            downloadEnabled = this.downloadEnabledAdapter.fromJson(reader);
            if (downloadEnabled == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("downloadEnabled", "download_enabled", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"download\u2026ownload_enabled\", reader)");
              throw e;
            }
            break;
          case 8:
            remoteWipe = this.downloadEnabledAdapter.fromJson(reader);
            if (remoteWipe == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("remoteWipe", "remote_wipe", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"remoteWi\u2026   \"remote_wipe\", reader)");
              throw e;
            }
            break;
          case 9:
            // The three long fields stay boxed for the same reason and are unboxed only once each
            // is known to be present.
            lastSyncDate = this.lastSyncDateAdapter.fromJson(reader);
            if (lastSyncDate == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("lastSyncDate", "last_sync_date", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"lastSync\u2026\"last_sync_date\", reader)");
              throw e;
            }
            break;
          case 10:
            lastModified = this.lastSyncDateAdapter.fromJson(reader);
            if (lastModified == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("lastModified", "last_modified", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"lastModi\u2026 \"last_modified\", reader)");
              throw e;
            }
            break;
          case 11:
            created = this.lastSyncDateAdapter.fromJson(reader);
            if (created == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("created", "created", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"created\"\u2026       \"created\", reader)");
              throw e;
            }
            break;
          // Cases 12 to 15 have no null check, so an explicit JSON null and an absent name both
          // leave the local null.
          case 12:
            pushToken = this.pushTokenAdapter.fromJson(reader);
            break;
          case 13:
            currentAssetCheckDate = this.pushTokenAdapter.fromJson(reader);
            break;
          case 14:
            externalDeviceId = this.pushTokenAdapter.fromJson(reader);
            break;
          case 15:
            userCreated = this.userCreatedAdapter.fromJson(reader);
            break;
        }
      }
      // Consumes the closing brace; a missing field is detected only after the whole object has
      // been read.
      reader.endObject();
      // Checks run in constructor argument order and throw on the first missing required field, so
      // a payload lacking both device_id and created reports only device_id.
      if (deviceId == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("deviceId", "device_id", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"deviceId\", \"device_id\", reader)");
        throw e;
      }
      if (nickName == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("nickName", "nick_name", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"nickName\", \"nick_name\", reader)");
        throw e;
      }
      if (protocolVersion == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("protocolVersion", "protocol_version", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"protoco\u2026rotocol_version\", reader)");
        throw e;
      }
      if (clientVersion == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("clientVersion", "client_version", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"clientV\u2026\"client_version\", reader)");
        throw e;
      }
      if (sdkType == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("sdkType", "sdk_type", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"sdkType\", \"sdk_type\", reader)");
        throw e;
      }
      if (deviceModel == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("deviceModel", "device_model", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"deviceM\u2026del\",\n            reader)");
        throw e;
      }
      if (deviceVersion == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("deviceVersion", "device_version", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"deviceV\u2026\"device_version\", reader)");
        throw e;
      }
      if (downloadEnabled == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("downloadEnabled", "download_enabled", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"downloa\u2026ownload_enabled\", reader)");
        throw e;
      }
      // Each unboxing comes right after its own null check, so booleanValue and longValue are
      // never called on null.
      boolean downloadEnabledValue = downloadEnabled.booleanValue();
      if (remoteWipe == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("remoteWipe", "remote_wipe", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"remoteW\u2026\", \"remote_wipe\", reader)");
        throw e;
      }
      boolean remoteWipeValue = remoteWipe.booleanValue();
      if (lastSyncDate == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("lastSyncDate", "last_sync_date", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"lastSyn\u2026ate\",\n            reader)");
        throw e;
      }
      long lastSyncDateValue = lastSyncDate.longValue();
      if (lastModified == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("lastModified", "last_modified", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"lastMod\u2026ied\",\n            reader)");
        throw e;
      }
      long lastModifiedValue = lastModified.longValue();
      if (created == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("created", "created", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"created\", \"created\", reader)");
        throw e;
      }
      // pushToken, currentAssetCheckDate, externalDeviceId and userCreated may still be null here.
      return new ResponseDeviceInfo(deviceId, nickName, protocolVersion, clientVersion, sdkType, deviceModel, deviceVersion, downloadEnabledValue, remoteWipeValue, lastSyncDateValue, lastModifiedValue, created.longValue(), pushToken, currentAssetCheckDate, externalDeviceId, userCreated);
    } catch (Throwable throwable) {
      // rethrow never returns; the throw keyword only lets the method end without a return
      // statement.
      throw rethrow(throwable);
    }
  }

  /**
   * Rethrows any throwable, including checked ones, without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    // T is inferred as RuntimeException at the call site and the cast is erased, so a checked
    // exception such as IOException leaves the method unwrapped and unchecked at run time.
    throw (T) throwable;
  }

  /**
   * Writes all sixteen names in the order of the options list, using the same adapters fromJson
   * reads with; primitive getters are boxed with valueOf for the adapter calls. A null value is
   * refused before anything is written, and the four optional fields are passed to their adapters
   * even when null.
   */
  @Override
  public void toJson(JsonWriter writer, ResponseDeviceInfo responseDeviceInfo) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    Objects.requireNonNull(responseDeviceInfo, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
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
    // pushToken, currentAssetCheckDate and externalDeviceId go through pushTokenAdapter, and
    // userCreated through userCreatedAdapter; each adapter receives null when its getter returns
    // null.
    this.pushTokenAdapter.toJson(writer, responseDeviceInfo.getPushToken());
    writer.name("currentAssetCheckDate");
    this.pushTokenAdapter.toJson(writer, responseDeviceInfo.getCurrentAssetCheckDate());
    writer.name("external_device_id");
    this.pushTokenAdapter.toJson(writer, responseDeviceInfo.getExternalDeviceId());
    writer.name("user_created");
    this.userCreatedAdapter.toJson(writer, responseDeviceInfo.getUserCreated());
    writer.endObject();
  }

  /**
   * Returns the fixed text GeneratedJsonAdapter(ResponseDeviceInfo); 40 is only the builder's
   * starting capacity.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(40);
    sb.append("GeneratedJsonAdapter(").append("ResponseDeviceInfo").append(')');

    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
    return result;
  }
}
