package com.briridor.common.comms.internal;

import com.squareup.moshi.JsonDataException;

import du.i0_2;

import java.io.IOException;
import java.util.Objects;

import os.h_2;
import os.k_2;
import os.p_2;
import os.s_2;

/**
 * JSON Adapter for {@link ResponseDeviceInfo} json serialization for internal SDK use
 */
public final class ResponseDeviceInfoJsonAdapter extends h_2<ResponseDeviceInfo> {
  /**
   * Each case number in b is that name's position in this list. Inserting or reordering a name
   * means renumbering the switch cases.
   */
  public final k_2.b_2 options;

  /**
   * deviceIdAdapter reads and writes all seven required string fields, downloadEnabledAdapter both
   * booleans, lastSyncDateAdapter all three required longs, and pushTokenAdapter the three
   * optional strings. Changing one adapter affects every field that shares it.
   */
  public final h_2<String> deviceIdAdapter;

  public final h_2<Boolean> downloadEnabledAdapter;

  public final h_2<Long> lastSyncDateAdapter;

  public final h_2<String> pushTokenAdapter;

  public final h_2<Long> userCreatedAdapter;

  public ResponseDeviceInfoJsonAdapter(s_2 moshi) {
    super();
    qu.k_2.f(moshi, "moshi");
    // Sixteen names, indices 0 to 15: device_id is 0, created is 11 and user_created is 15.
    k_2.b_2 names = k_2.b_2.a("device_id", "nick_name", "protocol_version", "client_version", "sdk_type", "device_model", "device_version", "download_enabled", "remote_wipe", "last_sync_date", "last_modified", "created", "push_token", "currentAssetCheckDate", "external_device_id", "user_created");
    qu.k_2.e(names, "of(\"device_id\", \"nick_na\u2026vice_id\", \"user_created\")");
    this.options = names;
    h_2<String> stringAdapter = moshi.f(String.class, i0_2.e(), "deviceId");
    qu.k_2.e(stringAdapter, "moshi.adapter(String::cl\u2026ySet(),\n      \"deviceId\")");
    this.deviceIdAdapter = stringAdapter;
    h_2<Boolean> booleanAdapter = moshi.f(Boolean.TYPE, i0_2.e(), "downloadEnabled");
    qu.k_2.e(booleanAdapter, "moshi.adapter(Boolean::c\u2026\n      \"downloadEnabled\")");
    this.downloadEnabledAdapter = booleanAdapter;
    h_2<Long> longAdapter = moshi.f(Long.TYPE, i0_2.e(), "lastSyncDate");
    qu.k_2.e(longAdapter, "moshi.adapter(Long::clas\u2026(),\n      \"lastSyncDate\")");
    this.lastSyncDateAdapter = longAdapter;
    h_2<String> nullableStringAdapter = moshi.f(String.class, i0_2.e(), "pushToken");
    qu.k_2.e(nullableStringAdapter, "moshi.adapter(String::cl\u2026 emptySet(), \"pushToken\")");
    this.pushTokenAdapter = nullableStringAdapter;
    // userCreated uses the boxed Long class, not Long.TYPE, and its result is never null-checked,
    // so user_created may be null or absent.
    h_2<Long> nullableLongAdapter = moshi.f(Long.class, i0_2.e(), "userCreated");
    qu.k_2.e(nullableLongAdapter, "moshi.adapter(Long::clas\u2026mptySet(), \"userCreated\")");
    this.userCreatedAdapter = nullableLongAdapter;
  }


  /**
   * Names 0 to 11 are required and must not be null. Names 12 to 15 may be null or absent and then
   * stay null. A repeated key overwrites the earlier value.
   */
  @Override
  public ResponseDeviceInfo b(k_2 reader) {
    // Wrapping the whole body lets checked exceptions from the reader pass through rethrow without
    // this method declaring them.
    try {
      qu.k_2.f(reader, "reader");
      reader.b();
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
      while (reader.e()) {
        switch (reader.l0(this.options)) {
          // -1 marks a name that is not in options. It sets no field and parsing carries on.
          case -1:
            reader.r0();
            reader.t0();
            break;
          case 0:
            str = this.deviceIdAdapter.b(reader);
            // An explicit null for a required field fails here at once, naming both the property
            // and its JSON name.
            if (str == null) {
              JsonDataException e = ps.b_2.w("deviceId", "device_id", reader);
              qu.k_2.e(e, "unexpectedNull(\"deviceId\u2026     \"device_id\", reader)");
              throw e;
            }
            break;
          case 1:
            str2 = this.deviceIdAdapter.b(reader);
            if (str2 == null) {
              JsonDataException e = ps.b_2.w("nickName", "nick_name", reader);
              qu.k_2.e(e, "unexpectedNull(\"nickName\u2026     \"nick_name\", reader)");
              throw e;
            }
            break;
          case 2:
            str3 = this.deviceIdAdapter.b(reader);
            if (str3 == null) {
              JsonDataException e = ps.b_2.w("protocolVersion", "protocol_version", reader);
              qu.k_2.e(e, "unexpectedNull(\"protocol\u2026rotocol_version\", reader)");
              throw e;
            }
            break;
          case 3:
            str4 = this.deviceIdAdapter.b(reader);
            if (str4 == null) {
              JsonDataException e = ps.b_2.w("clientVersion", "client_version", reader);
              qu.k_2.e(e, "unexpectedNull(\"clientVe\u2026\"client_version\", reader)");
              throw e;
            }
            break;
          case 4:
            str5 = this.deviceIdAdapter.b(reader);
            if (str5 == null) {
              JsonDataException e = ps.b_2.w("sdkType", "sdk_type", reader);
              qu.k_2.e(e, "unexpectedNull(\"sdkType\"\u2026      \"sdk_type\", reader)");
              throw e;
            }
            break;
          case 5:
            str6 = this.deviceIdAdapter.b(reader);
            if (str6 == null) {
              JsonDataException e = ps.b_2.w("deviceModel", "device_model", reader);
              qu.k_2.e(e, "unexpectedNull(\"deviceMo\u2026, \"device_model\", reader)");
              throw e;
            }
            break;
          case 6:
            str7 = this.deviceIdAdapter.b(reader);
            if (str7 == null) {
              JsonDataException e = ps.b_2.w("deviceVersion", "device_version", reader);
              qu.k_2.e(e, "unexpectedNull(\"deviceVe\u2026\"device_version\", reader)");
              throw e;
            }
            break;
          case 7:
            bool = this.downloadEnabledAdapter.b(reader);
            if (bool == null) {
              JsonDataException e = ps.b_2.w("downloadEnabled", "download_enabled", reader);
              qu.k_2.e(e, "unexpectedNull(\"download\u2026ownload_enabled\", reader)");
              throw e;
            }
            break;
          case 8:
            bool2 = this.downloadEnabledAdapter.b(reader);
            if (bool2 == null) {
              JsonDataException e = ps.b_2.w("remoteWipe", "remote_wipe", reader);
              qu.k_2.e(e, "unexpectedNull(\"remoteWi\u2026   \"remote_wipe\", reader)");
              throw e;
            }
            break;
          case 9:
            l = this.lastSyncDateAdapter.b(reader);
            if (l == null) {
              JsonDataException e = ps.b_2.w("lastSyncDate", "last_sync_date", reader);
              qu.k_2.e(e, "unexpectedNull(\"lastSync\u2026\"last_sync_date\", reader)");
              throw e;
            }
            break;
          case 10:
            l2 = this.lastSyncDateAdapter.b(reader);
            if (l2 == null) {
              JsonDataException e = ps.b_2.w("lastModified", "last_modified", reader);
              qu.k_2.e(e, "unexpectedNull(\"lastModi\u2026 \"last_modified\", reader)");
              throw e;
            }
            break;
          case 11:
            l3 = this.lastSyncDateAdapter.b(reader);
            if (l3 == null) {
              JsonDataException e = ps.b_2.w("created", "created", reader);
              qu.k_2.e(e, "unexpectedNull(\"created\"\u2026       \"created\", reader)");
              throw e;
            }
            break;
          case 12:
            // push_token, currentAssetCheckDate and external_device_id accept null, so there is no
            // check and a later null overwrites an earlier value.
            str9 = this.pushTokenAdapter.b(reader);
            break;
          case 13:
            str10 = this.pushTokenAdapter.b(reader);
            break;
          case 14:
            str11 = this.pushTokenAdapter.b(reader);
            break;
          case 15:
            l4 = this.userCreatedAdapter.b(reader);
            break;
        }
      }
      reader.d();
      // Explicit nulls already threw, so a required local can only be null here if its key was
      // absent. Only the first absent field in this order is reported.
      if (str == null) {
        JsonDataException e = ps.b_2.o("deviceId", "device_id", reader);
        qu.k_2.e(e, "missingProperty(\"deviceId\", \"device_id\", reader)");
        throw e;
      }
      if (str2 == null) {
        JsonDataException e = ps.b_2.o("nickName", "nick_name", reader);
        qu.k_2.e(e, "missingProperty(\"nickName\", \"nick_name\", reader)");
        throw e;
      }
      if (str3 == null) {
        JsonDataException e = ps.b_2.o("protocolVersion", "protocol_version", reader);
        qu.k_2.e(e, "missingProperty(\"protoco\u2026rotocol_version\", reader)");
        throw e;
      }
      if (str4 == null) {
        JsonDataException e = ps.b_2.o("clientVersion", "client_version", reader);
        qu.k_2.e(e, "missingProperty(\"clientV\u2026\"client_version\", reader)");
        throw e;
      }
      if (str5 == null) {
        JsonDataException e = ps.b_2.o("sdkType", "sdk_type", reader);
        qu.k_2.e(e, "missingProperty(\"sdkType\", \"sdk_type\", reader)");
        throw e;
      }
      if (str6 == null) {
        JsonDataException e = ps.b_2.o("deviceModel", "device_model", reader);
        qu.k_2.e(e, "missingProperty(\"deviceM\u2026del\",\n            reader)");
        throw e;
      }
      if (str7 == null) {
        JsonDataException e = ps.b_2.o("deviceVersion", "device_version", reader);
        qu.k_2.e(e, "missingProperty(\"deviceV\u2026\"device_version\", reader)");
        throw e;
      }
      if (bool == null) {
        JsonDataException e = ps.b_2.o("downloadEnabled", "download_enabled", reader);
        qu.k_2.e(e, "missingProperty(\"downloa\u2026ownload_enabled\", reader)");
        throw e;
      }
      // Unboxing happens only after the check, since unboxing a null Boolean would throw
      // NullPointerException instead of the descriptive error.
      boolean booleanValue = bool.booleanValue();
      if (bool2 == null) {
        JsonDataException e = ps.b_2.o("remoteWipe", "remote_wipe", reader);
        qu.k_2.e(e, "missingProperty(\"remoteW\u2026\", \"remote_wipe\", reader)");
        throw e;
      }
      boolean booleanValue2 = bool2.booleanValue();
      if (l == null) {
        JsonDataException e = ps.b_2.o("lastSyncDate", "last_sync_date", reader);
        qu.k_2.e(e, "missingProperty(\"lastSyn\u2026ate\",\n            reader)");
        throw e;
      }
      long longValue = l.longValue();
      if (l2 == null) {
        JsonDataException e = ps.b_2.o("lastModified", "last_modified", reader);
        qu.k_2.e(e, "missingProperty(\"lastMod\u2026ied\",\n            reader)");
        throw e;
      }
      long longValue2 = l2.longValue();
      if (l3 == null) {
        JsonDataException e = ps.b_2.o("created", "created", reader);
        qu.k_2.e(e, "missingProperty(\"created\", \"created\", reader)");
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
  public void h(p_2 writer, ResponseDeviceInfo responseDeviceInfo) throws IOException {
    qu.k_2.f(writer, "writer");
    // A null value fails immediately. Callers needing null must use nullSafe, as the message says.
    Objects.requireNonNull(responseDeviceInfo, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    writer.b();
    // Keys are written in the same order as the options list, and all sixteen are written even
    // when optional values are null.
    writer.j("device_id");
    this.deviceIdAdapter.h(writer, responseDeviceInfo.getDeviceId());
    writer.j("nick_name");
    this.deviceIdAdapter.h(writer, responseDeviceInfo.getNickName());
    writer.j("protocol_version");
    this.deviceIdAdapter.h(writer, responseDeviceInfo.getProtocolVersion());
    writer.j("client_version");
    this.deviceIdAdapter.h(writer, responseDeviceInfo.getClientVersion());
    writer.j("sdk_type");
    this.deviceIdAdapter.h(writer, responseDeviceInfo.getSdkType());
    writer.j("device_model");
    this.deviceIdAdapter.h(writer, responseDeviceInfo.getDeviceModel());
    writer.j("device_version");
    this.deviceIdAdapter.h(writer, responseDeviceInfo.getDeviceVersion());
    writer.j("download_enabled");
    // Primitive getters are boxed to fit the shared adapters' types.
    this.downloadEnabledAdapter.h(writer, Boolean.valueOf(responseDeviceInfo.getDownloadEnabled()));
    writer.j("remote_wipe");
    this.downloadEnabledAdapter.h(writer, Boolean.valueOf(responseDeviceInfo.getRemoteWipe()));
    writer.j("last_sync_date");
    this.lastSyncDateAdapter.h(writer, Long.valueOf(responseDeviceInfo.getLastSyncDate()));
    writer.j("last_modified");
    this.lastSyncDateAdapter.h(writer, Long.valueOf(responseDeviceInfo.getLastModified()));
    writer.j("created");
    this.lastSyncDateAdapter.h(writer, Long.valueOf(responseDeviceInfo.getCreated()));
    writer.j("push_token");
    this.pushTokenAdapter.h(writer, responseDeviceInfo.getPushToken());
    writer.j("currentAssetCheckDate");
    this.pushTokenAdapter.h(writer, responseDeviceInfo.getCurrentAssetCheckDate());
    writer.j("external_device_id");
    this.pushTokenAdapter.h(writer, responseDeviceInfo.getExternalDeviceId());
    writer.j("user_created");
    this.userCreatedAdapter.h(writer, responseDeviceInfo.getUserCreated());
    writer.e();
  }

  @Override
  public String toString() {
    // 40 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 18 for
    // "ResponseDeviceInfo" and 1 for ")".
    StringBuilder sb = new StringBuilder(40);
    sb.append("GeneratedJsonAdapter(").append("ResponseDeviceInfo").append(')');

    String sb2 = sb.toString();
    qu.k_2.e(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
    return sb2;
  }
}
