/*
 * Turns the JSON object of a sync response into a SyncResponse and back again, using Moshi. The
 * constructor looks up each child adapter once. fromJson and toJson then share those adapters, and
 * one long, int, boolean and string adapter serves every field of its type. fromJson matches each
 * key against a fixed table of 26 names and keeps the last value read for each key. It rejects
 * explicit nulls and missing required keys, then builds the result either directly or through a
 * reflective constructor that supplies defaults for the two event fields. toJson writes every
 * field back under the same keys, in table order.
 */
package com.briridor.common.comms.data;

import com.briridor.common.comms.internal.ResponseDeviceInfo;
import com.briridor.common.comms.internal.ResponseHeader;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Objects;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.internal.Util;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds no per-call state apart from the lazily cached constructor, so one instance can be reused
 * for any number of reads and writes.
 */
public final class SyncResponseJsonAdapter extends JsonAdapter<SyncResponse> {

  /**
   * The position of each name in this table is the index that selectName returns, and fromJson's
   * switch cases 0 to 25 depend on that order. Inserting or reordering a name means renumbering
   * those cases as well. Unlisted keys come back as -1.
   */
  public final JsonReader.Options options;

  public final JsonAdapter<ResponseHeader> headerAdapter;

  public final JsonAdapter<ResponseDeviceInfo> deviceInfoAdapter;

  /**
   * A parameterized List<String> adapter, because delete_asset is read as a JSON array of strings
   * rather than a single value.
   */
  public final JsonAdapter<List<String>> deletedAssetUuidsAdapter;

  /**
   * Shared by all nine long fields, from usedMddQuota through eap. It is looked up for the
   * primitive long type, unlike the boxed lookup used for remote_wipe.
   */
  public final JsonAdapter<Long> longAdapter;

  /**
   * Looked up for primitive boolean and shared by rpq, playback_metrics_collection_opt_out and
   * cached. A null read through it is rejected in fromJson.
   */
  public final JsonAdapter<Boolean> booleanAdapter;

  /**
   * Shared by app_launch_frequency, the four play_assure integer fields and both event fields,
   * seven keys in all.
   */
  public final JsonAdapter<Integer> intAdapter;

  public final JsonAdapter<String> stringAdapter;

  public final JsonAdapter<Double> doubleAdapter;

  /**
   * Looked up for the boxed Boolean class, so that remote_wipe can be null. It is the only field
   * that fromJson does not reject when null or absent.
   */
  public final JsonAdapter<Boolean> nullableBooleanAdapter;

  /**
   * Filled on the first read that needs the defaulting constructor and reused afterwards. Being
   * volatile, a value stored by one thread is seen by the others. Two threads racing here may each
   * look it up, and each stores an equivalent constructor.
   */
  public volatile Constructor<SyncResponse> constructorRef;

  /**
   * Resolves every child adapter up front, so a type Moshi cannot handle fails when this adapter
   * is created rather than partway through a read.
   */
  public SyncResponseJsonAdapter(final Moshi moshi) {
    // Throws at once if no Moshi instance is supplied, before any lookup is attempted.
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    // The 26 JSON keys in the exact order of the switch cases in fromJson. Short keys such as mca
    // and moff must be kept byte for byte, since matching is by exact name.
    this.options = JsonReader.Options.of("response_header", "device_information", "delete_asset", "usedMddQuota", "mca", "mdd", "mpd", "mda", "mad", "moff", "ead", "eap", "rpq", "app_launch_frequency", "license_key", "license_signature", "playback_metrics_collection_opt_out", "play_assure_ab_playback_percentage", "play_assure_processing_mode", "play_assure_lookahead_maximum_segment_download_count", "play_assure_lookahead_backup_level", "play_assure_player_backup_level", "cached", "remote_wipe", "event_max_defer", "event_max_buffer");
    Intrinsics.checkNotNullExpressionValue(this.options, "of(\"response_header\",\n  \u2026fer\", \"event_max_buffer\")");
    // An empty annotation set asks for the plain adapter of the type. The last argument is the
    // property name that Moshi reports if the lookup fails.
    JsonAdapter<ResponseHeader> renditionInfo = moshi.adapter(ResponseHeader.class, SetsKt.emptySet(), "header");
    Intrinsics.checkNotNullExpressionValue(renditionInfo, "moshi.adapter(ResponseHe\u2026va, emptySet(), \"header\")");
    this.headerAdapter = renditionInfo;
    JsonAdapter<ResponseDeviceInfo> renditionInfo2 = moshi.adapter(ResponseDeviceInfo.class, SetsKt.emptySet(), "deviceInfo");
    Intrinsics.checkNotNullExpressionValue(renditionInfo2, "moshi.adapter(ResponseDe\u2026emptySet(), \"deviceInfo\")");
    this.deviceInfoAdapter = renditionInfo2;
    JsonAdapter<List<String>> renditionInfo3 = moshi.adapter(Types.newParameterizedType(List.class, String.class), SetsKt.emptySet(), "deletedAssetUuids");
    Intrinsics.checkNotNullExpressionValue(renditionInfo3, "moshi.adapter(Types.newP\u2026     \"deletedAssetUuids\")");
    this.deletedAssetUuidsAdapter = renditionInfo3;
    // Long.TYPE requests the adapter for primitive long. All nine long keys share it, so changing
    // this lookup changes how each of them is read and written.
    JsonAdapter<Long> renditionInfo4 = moshi.adapter(Long.TYPE, SetsKt.emptySet(), "usedMddQuota");
    Intrinsics.checkNotNullExpressionValue(renditionInfo4, "moshi.adapter(Long::clas\u2026(),\n      \"usedMddQuota\")");
    this.longAdapter = renditionInfo4;
    JsonAdapter<Boolean> renditionInfo5 = moshi.adapter(Boolean.TYPE, SetsKt.emptySet(), "requestPermissionOnQueue");
    Intrinsics.checkNotNullExpressionValue(renditionInfo5, "moshi.adapter(Boolean::c\u2026equestPermissionOnQueue\")");
    this.booleanAdapter = renditionInfo5;
    JsonAdapter<Integer> renditionInfo6 = moshi.adapter(Integer.TYPE, SetsKt.emptySet(), "appLaunchFrequency");
    Intrinsics.checkNotNullExpressionValue(renditionInfo6, "moshi.adapter(Int::class\u2026    \"appLaunchFrequency\")");
    this.intAdapter = renditionInfo6;
    JsonAdapter<String> renditionInfo7 = moshi.adapter(String.class, SetsKt.emptySet(), "licenseKey");
    Intrinsics.checkNotNullExpressionValue(renditionInfo7, "moshi.adapter(String::cl\u2026et(),\n      \"licenseKey\")");
    this.stringAdapter = renditionInfo7;
    JsonAdapter<Double> renditionInfo8 = moshi.adapter(Double.TYPE, SetsKt.emptySet(), "playAssureABPlaybackPct");
    Intrinsics.checkNotNullExpressionValue(renditionInfo8, "moshi.adapter(Double::cl\u2026playAssureABPlaybackPct\")");
    this.doubleAdapter = renditionInfo8;
    // Boolean.class rather than Boolean.TYPE, so this lookup is distinct from booleanAdapter and
    // allows null for remote_wipe.
    JsonAdapter<Boolean> renditionInfo9 = moshi.adapter(Boolean.class, SetsKt.emptySet(), "remoteWipe");
    Intrinsics.checkNotNullExpressionValue(renditionInfo9, "moshi.adapter(Boolean::c\u2026emptySet(), \"remoteWipe\")");
    this.nullableBooleanAdapter = renditionInfo9;
  }

  /**
   * Reads one JSON object and returns a fully built SyncResponse. An explicit null for a required
   * key fails at that key with unexpectedNull. A required key that never appears fails after the
   * object is closed, with missingProperty. If a key repeats, the last value read wins, because
   * each case simply overwrites its local.
   */
  @Override
  public SyncResponse fromJson(final JsonReader reader) {
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      // A placeholder of 0 for event_max_defer. When the key is absent, its mask bit stays set and
      // the defaulting constructor replaces this value with the declared default.
      Integer eventMaxDefer = 0;
      reader.beginObject();
      // All bits start set. Bit 24 is cleared when event_max_defer is read and bit 25 when
      // event_max_buffer is read. The constructor treats a set bit as a request for that
      // parameter's declared default.
      int mask = -1;
      Long usedMddQuota = null;
      ResponseHeader responseHeader = null;
      ResponseDeviceInfo responseDeviceInfo = null;
      List<String> deletedAssetUuids = null;
      Long maxCopiesAsset = null;
      Long maxDownloadDevices = null;
      Long maxDownloads = null;
      Long maxDownloadsAccount = null;
      Long maxAssetDownload = null;
      Long maxOfflineTime = null;
      Long expireAferDownload = null;
      Long expireAfterPlay = null;
      Boolean requestPermissionOnQueue = null;
      Integer appLaunchFrequency = null;
      Boolean playMetricsCollectOptOut = null;
      Double playAssureABPlaybackPct = null;
      Integer playAssureProcessingMode = null;
      Integer playAssureLookaheadMaxSegmentCount = null;
      Integer playAssureLookaheadBackupLevel = null;
      Integer playAssurePlayerBackupLevel = null;
      Boolean cached = null;
      String licenseKey = null;
      String licenseSignature = null;
      Boolean remoteWipe = null;
      // event_max_buffer starts with the same placeholder of 0 and follows the same mask rule,
      // using bit 25.
      Integer eventMaxBuffer = eventMaxDefer;
      // Consumes one name and its value per pass until the object ends. Each case must read the
      // value fully, or the next selectName call would be out of step with the stream.
      while (reader.hasNext()) {
        switch (reader.selectName(this.options)) {
          // An unknown key: both its name and its value, nested or not, are skipped, so extra
          // server fields are tolerated.
          case -1:
            reader.skipName();
            reader.skipValue();
            break;
          case 0:
            responseHeader = this.headerAdapter.fromJson(reader);
            // A key that is present but JSON null fails here, naming both the property and its
            // JSON key, instead of surfacing later as a missing property.
            if (responseHeader == null) {
              throw Util.unexpectedNull("header_", "response_header", reader);
            }
            break;
          case 1:
            responseDeviceInfo = this.deviceInfoAdapter.fromJson(reader);
            if (responseDeviceInfo == null) {
              throw Util.unexpectedNull("deviceInfo", "device_information", reader);
            }
            break;
          case 2:
            deletedAssetUuids = this.deletedAssetUuidsAdapter.fromJson(reader);
            if (deletedAssetUuids == null) {
              throw Util.unexpectedNull("deletedAssetUuids", "delete_asset", reader);
            }
            break;
          case 3:
            // usedMddQuota is the only key in camel case. Its JSON name and its property name are
            // the same string.
            usedMddQuota = this.longAdapter.fromJson(reader);
            if (usedMddQuota == null) {
              throw Util.unexpectedNull("usedMddQuota", "usedMddQuota", reader);
            }
            break;
          case 4:
            maxCopiesAsset = this.longAdapter.fromJson(reader);
            if (maxCopiesAsset == null) {
              throw Util.unexpectedNull("maxCopiesAsset", "mca", reader);
            }
            break;
          case 5:
            maxDownloadDevices = this.longAdapter.fromJson(reader);
            if (maxDownloadDevices == null) {
              throw Util.unexpectedNull("maxDownloadDevices", "mdd", reader);
            }
            break;
          case 6:
            maxDownloads = this.longAdapter.fromJson(reader);
            if (maxDownloads == null) {
              throw Util.unexpectedNull("maxDownloads", "mpd", reader);
            }
            break;
          case 7:
            maxDownloadsAccount = this.longAdapter.fromJson(reader);
            if (maxDownloadsAccount == null) {
              throw Util.unexpectedNull("maxDownloadsAccount", "mda", reader);
            }
            break;
          case 8:
            maxAssetDownload = this.longAdapter.fromJson(reader);
            if (maxAssetDownload == null) {
              throw Util.unexpectedNull("maxAssetDownload", "mad", reader);
            }
            break;
          case 9:
            maxOfflineTime = this.longAdapter.fromJson(reader);
            if (maxOfflineTime == null) {
              throw Util.unexpectedNull("maxOfflineTime", "moff", reader);
            }
            break;
          case 10:
            expireAferDownload = this.longAdapter.fromJson(reader);
            if (expireAferDownload == null) {
              throw Util.unexpectedNull("expireAferDownload", "ead", reader);
            }
            break;
          case 11:
            expireAfterPlay = this.longAdapter.fromJson(reader);
            if (expireAfterPlay == null) {
              throw Util.unexpectedNull("expireAfterPlay", "eap", reader);
            }
            break;
          case 12:
            requestPermissionOnQueue = this.booleanAdapter.fromJson(reader);
            if (requestPermissionOnQueue == null) {
              throw Util.unexpectedNull("requestPermissionOnQueue", "rpq", reader);
            }
            break;
          case 13:
            appLaunchFrequency = this.intAdapter.fromJson(reader);
            if (appLaunchFrequency == null) {
              throw Util.unexpectedNull("appLaunchFrequency", "app_launch_frequency", reader);
            }
            break;
          case 14:
            licenseKey = this.stringAdapter.fromJson(reader);
            if (licenseKey == null) {
              throw Util.unexpectedNull("licenseKey", "license_key", reader);
            }
            break;
          case 15:
            licenseSignature = this.stringAdapter.fromJson(reader);
            if (licenseSignature == null) {
              throw Util.unexpectedNull("licenseSignature", "license_signature", reader);
            }
            break;
          case 16:
            playMetricsCollectOptOut = this.booleanAdapter.fromJson(reader);
            if (playMetricsCollectOptOut == null) {
              throw Util.unexpectedNull("playMetricsCollectOptOut", "playback_metrics_collection_opt_out", reader);
            }
            break;
          case 17:
            playAssureABPlaybackPct = this.doubleAdapter.fromJson(reader);
            if (playAssureABPlaybackPct == null) {
              throw Util.unexpectedNull("playAssureABPlaybackPct", "play_assure_ab_playback_percentage", reader);
            }
            break;
          case 18:
            playAssureProcessingMode = this.intAdapter.fromJson(reader);
            if (playAssureProcessingMode == null) {
              throw Util.unexpectedNull("playAssureProcessingMode", "play_assure_processing_mode", reader);
            }
            break;
          case 19:
            playAssureLookaheadMaxSegmentCount = this.intAdapter.fromJson(reader);
            if (playAssureLookaheadMaxSegmentCount == null) {
              throw Util.unexpectedNull("playAssureLookaheadMaxSegmentCount", "play_assure_lookahead_maximum_segment_download_count", reader);
            }
            break;
          case 20:
            playAssureLookaheadBackupLevel = this.intAdapter.fromJson(reader);
            if (playAssureLookaheadBackupLevel == null) {
              throw Util.unexpectedNull("playAssureLookaheadBackupLevel", "play_assure_lookahead_backup_level", reader);
            }
            break;
          case 21:
            playAssurePlayerBackupLevel = this.intAdapter.fromJson(reader);
            if (playAssurePlayerBackupLevel == null) {
              throw Util.unexpectedNull("playAssurePlayerBackupLevel", "play_assure_player_backup_level", reader);
            }
            break;
          case 22:
            cached = this.booleanAdapter.fromJson(reader);
            if (cached == null) {
              throw Util.unexpectedNull("cached", "cached", reader);
            }
            break;
          case 23:
            // No null check: an explicit null or an absent key both leave remoteWipe null, and it
            // is passed on as null.
            remoteWipe = this.nullableBooleanAdapter.fromJson(reader);
            break;
          case 24:
            eventMaxDefer = this.intAdapter.fromJson(reader);
            if (eventMaxDefer == null) {
              throw Util.unexpectedNull("eventMaxDefer", "event_max_defer", reader);
            }
            // Clears bit 24 only: -1 & -16777217 gives 0xFEFFFFFF, recording that event_max_defer
            // was supplied.
            mask &= -16777217;
            break;
          case 25:
            eventMaxBuffer = this.intAdapter.fromJson(reader);
            if (eventMaxBuffer == null) {
              throw Util.unexpectedNull("eventMaxBuffer", "event_max_buffer", reader);
            }
            // Clears bit 25 only. If both event keys were read, the mask becomes -1 with bits 24
            // and 25 cleared, which is -50331649.
            mask &= -33554433;
            break;
          // Not reached for this 26-name table, since selectName returns either -1 or an index
          // from 0 to 25.
          default:
            break;
        }
      }
      // Closes the object. Missing-property checks come after this, so every key has been seen
      // before any of them is judged absent.
      reader.endObject();
      // Both defaulted properties were present, so the primary constructor can be used
      if (mask == -50331649) {
        Object companion = SyncResponse.Companion;
        // Checked in constructor-parameter order, so when several keys are missing, only the first
        // in this order is reported.
        if (responseHeader == null) {
          throw Util.missingProperty("header_", "response_header", reader);
        }
        if (responseDeviceInfo == null) {
          throw Util.missingProperty("deviceInfo", "device_information", reader);
        }
        if (deletedAssetUuids == null) {
          throw Util.missingProperty("deletedAssetUuids", "delete_asset", reader);
        }
        if (usedMddQuota == null) {
          throw Util.missingProperty("usedMddQuota", "usedMddQuota", reader);
        }
        if (maxCopiesAsset == null) {
          throw Util.missingProperty("maxCopiesAsset", "mca", reader);
        }
        if (maxDownloadDevices == null) {
          throw Util.missingProperty("maxDownloadDevices", "mdd", reader);
        }
        if (maxDownloads == null) {
          throw Util.missingProperty("maxDownloads", "mpd", reader);
        }
        if (maxDownloadsAccount == null) {
          throw Util.missingProperty("maxDownloadsAccount", "mda", reader);
        }
        if (maxAssetDownload == null) {
          throw Util.missingProperty("maxAssetDownload", "mad", reader);
        }
        if (maxOfflineTime == null) {
          throw Util.missingProperty("maxOfflineTime", "moff", reader);
        }
        if (expireAferDownload == null) {
          throw Util.missingProperty("expireAferDownload", "ead", reader);
        }
        if (expireAfterPlay == null) {
          throw Util.missingProperty("expireAfterPlay", "eap", reader);
        }
        if (requestPermissionOnQueue == null) {
          throw Util.missingProperty("requestPermissionOnQueue", "rpq", reader);
        }
        if (appLaunchFrequency == null) {
          throw Util.missingProperty("appLaunchFrequency", "app_launch_frequency", reader);
        }
        if (licenseKey == null) {
          throw Util.missingProperty("licenseKey", "license_key", reader);
        }
        if (licenseSignature == null) {
          throw Util.missingProperty("licenseSignature", "license_signature", reader);
        }
        if (playMetricsCollectOptOut == null) {
          throw Util.missingProperty("playMetricsCollectOptOut", "playback_metrics_collection_opt_out", reader);
        }
        if (playAssureABPlaybackPct == null) {
          throw Util.missingProperty("playAssureABPlaybackPct", "play_assure_ab_playback_percentage", reader);
        }
        if (playAssureProcessingMode == null) {
          throw Util.missingProperty("playAssureProcessingMode", "play_assure_processing_mode", reader);
        }
        if (playAssureLookaheadMaxSegmentCount == null) {
          throw Util.missingProperty("playAssureLookaheadMaxSegmentCount", "play_assure_lookahead_maximum_segment_download_count", reader);
        }
        if (playAssureLookaheadBackupLevel == null) {
          throw Util.missingProperty("playAssureLookaheadBackupLevel", "play_assure_lookahead_backup_level", reader);
        }
        if (playAssurePlayerBackupLevel == null) {
          throw Util.missingProperty("playAssurePlayerBackupLevel", "play_assure_player_backup_level", reader);
        }
        if (cached == null) {
          throw Util.missingProperty("cached", "cached", reader);
        }
        // Unboxes every required value into the primitive parameters. remoteWipe is passed as a
        // possibly-null Boolean, and both event values come from the JSON.
        return new SyncResponse(responseHeader, responseDeviceInfo, deletedAssetUuids, usedMddQuota.longValue(), maxCopiesAsset.longValue(), maxDownloadDevices.longValue(), maxDownloads.longValue(), maxDownloadsAccount.longValue(), maxAssetDownload.longValue(), maxOfflineTime.longValue(), expireAferDownload.longValue(), expireAfterPlay.longValue(), requestPermissionOnQueue.booleanValue(), appLaunchFrequency.intValue(), licenseKey, licenseSignature, playMetricsCollectOptOut.booleanValue(), playAssureABPlaybackPct.doubleValue(), playAssureProcessingMode.intValue(), playAssureLookaheadMaxSegmentCount.intValue(), playAssureLookaheadBackupLevel.intValue(), playAssurePlayerBackupLevel.intValue(), cached.booleanValue(), remoteWipe, eventMaxDefer.intValue(), eventMaxBuffer.intValue());
      }
      // Reached when at least one event key was absent. The defaulting constructor is needed so
      // the mask can tell it which of the two parameters to default.
      Constructor<SyncResponse> constructor = this.constructorRef;
      if (constructor == null) {
        // The 26 field types in constructor order, followed by an int for the mask and the
        // default-constructor marker type. The order must match args below exactly, or the lookup
        // fails with NoSuchMethodException.
        constructor = SyncResponse.class.getDeclaredConstructor(ResponseHeader.class, ResponseDeviceInfo.class, List.class, Long.TYPE, Long.TYPE, Long.TYPE, Long.TYPE, Long.TYPE, Long.TYPE, Long.TYPE, Long.TYPE, Long.TYPE, Boolean.TYPE, Integer.TYPE, String.class, String.class, Boolean.TYPE, Double.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE, Boolean.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
        this.constructorRef = constructor;
        Intrinsics.checkNotNullExpressionValue(constructor, "SyncResponse::class.java\u2026his.constructorRef = it }");
      }
      // 26 field values plus the mask at index 26 and the marker at index 27.
      Object[] args = new Object[28];
      // The same required-key checks as the direct path, repeated here because that path returned
      // early and these values have not yet been checked.
      if (responseHeader == null) {
        throw Util.missingProperty("header_", "response_header", reader);
      }
      args[0] = responseHeader;
      if (responseDeviceInfo == null) {
        throw Util.missingProperty("deviceInfo", "device_information", reader);
      }
      args[1] = responseDeviceInfo;
      if (deletedAssetUuids == null) {
        throw Util.missingProperty("deletedAssetUuids", "delete_asset", reader);
      }
      args[2] = deletedAssetUuids;
      if (usedMddQuota == null) {
        throw Util.missingProperty("usedMddQuota", "usedMddQuota", reader);
      }
      // Unboxed and then boxed again into the Object array, so reflection receives a Long for the
      // primitive long parameter.
      args[3] = usedMddQuota.longValue();
      if (maxCopiesAsset == null) {
        throw Util.missingProperty("maxCopiesAsset", "mca", reader);
      }
      args[4] = maxCopiesAsset.longValue();
      if (maxDownloadDevices == null) {
        throw Util.missingProperty("maxDownloadDevices", "mdd", reader);
      }
      args[5] = maxDownloadDevices.longValue();
      if (maxDownloads == null) {
        throw Util.missingProperty("maxDownloads", "mpd", reader);
      }
      args[6] = maxDownloads.longValue();
      if (maxDownloadsAccount == null) {
        throw Util.missingProperty("maxDownloadsAccount", "mda", reader);
      }
      args[7] = maxDownloadsAccount.longValue();
      if (maxAssetDownload == null) {
        throw Util.missingProperty("maxAssetDownload", "mad", reader);
      }
      args[8] = maxAssetDownload.longValue();
      if (maxOfflineTime == null) {
        throw Util.missingProperty("maxOfflineTime", "moff", reader);
      }
      args[9] = maxOfflineTime.longValue();
      if (expireAferDownload == null) {
        throw Util.missingProperty("expireAferDownload", "ead", reader);
      }
      args[10] = expireAferDownload.longValue();
      if (expireAfterPlay == null) {
        throw Util.missingProperty("expireAfterPlay", "eap", reader);
      }
      args[11] = expireAfterPlay.longValue();
      if (requestPermissionOnQueue == null) {
        throw Util.missingProperty("requestPermissionOnQueue", "rpq", reader);
      }
      args[12] = requestPermissionOnQueue.booleanValue();
      if (appLaunchFrequency == null) {
        throw Util.missingProperty("appLaunchFrequency", "app_launch_frequency", reader);
      }
      args[13] = appLaunchFrequency.intValue();
      if (licenseKey == null) {
        throw Util.missingProperty("licenseKey", "license_key", reader);
      }
      args[14] = licenseKey;
      if (licenseSignature == null) {
        throw Util.missingProperty("licenseSignature", "license_signature", reader);
      }
      args[15] = licenseSignature;
      if (playMetricsCollectOptOut == null) {
        throw Util.missingProperty("playMetricsCollectOptOut", "playback_metrics_collection_opt_out", reader);
      }
      args[16] = playMetricsCollectOptOut.booleanValue();
      if (playAssureABPlaybackPct == null) {
        throw Util.missingProperty("playAssureABPlaybackPct", "play_assure_ab_playback_percentage", reader);
      }
      args[17] = playAssureABPlaybackPct.doubleValue();
      if (playAssureProcessingMode == null) {
        throw Util.missingProperty("playAssureProcessingMode", "play_assure_processing_mode", reader);
      }
      args[18] = playAssureProcessingMode.intValue();
      if (playAssureLookaheadMaxSegmentCount == null) {
        throw Util.missingProperty("playAssureLookaheadMaxSegmentCount", "play_assure_lookahead_maximum_segment_download_count", reader);
      }
      args[19] = playAssureLookaheadMaxSegmentCount.intValue();
      if (playAssureLookaheadBackupLevel == null) {
        throw Util.missingProperty("playAssureLookaheadBackupLevel", "play_assure_lookahead_backup_level", reader);
      }
      args[20] = playAssureLookaheadBackupLevel.intValue();
      if (playAssurePlayerBackupLevel == null) {
        throw Util.missingProperty("playAssurePlayerBackupLevel", "play_assure_player_backup_level", reader);
      }
      args[21] = playAssurePlayerBackupLevel.intValue();
      if (cached == null) {
        throw Util.missingProperty("cached", "cached", reader);
      }
      args[22] = cached.booleanValue();
      // Passed through unchanged, even when null, matching its boxed Boolean parameter.
      args[23] = remoteWipe;
      // Still the placeholder 0 if the key was absent. Whether the constructor uses this value or
      // its declared default is decided by bit 24 of the mask.
      args[24] = eventMaxDefer;
      args[25] = eventMaxBuffer;
      // The mask as built while reading. Only bits 24 and 25 can have been cleared, so the
      // constructor sees which of the two event values came from JSON.
      args[26] = mask;
      // The marker slot is passed as null. It only exists to select the defaulting constructor's
      // signature.
      args[27] = null;
      // An exception thrown inside the SyncResponse constructor arrives here wrapped in
      // InvocationTargetException, and is rethrown as is by the catch below.
      SyncResponse localInstance = constructor.newInstance(args);
      Intrinsics.checkNotNullExpressionValue(localInstance, "localConstructor.newInst\u2026torMarker */ null\n      )");
      return localInstance;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Writes every field, always under the same 26 keys and in the same order as the options table,
   * including remote_wipe when it is null. The output can therefore be read back by fromJson.
   */
  @Override
  public void toJson(final JsonWriter writer, final SyncResponse value) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // A null SyncResponse is refused with a NullPointerException whose message points to nullSafe
    // for writing nullable values.
    Objects.requireNonNull(value, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("response_header");
    this.headerAdapter.toJson(writer, value.getHeader());
    writer.name("device_information");
    this.deviceInfoAdapter.toJson(writer, value.getDeviceInfo());
    writer.name("delete_asset");
    this.deletedAssetUuidsAdapter.toJson(writer, value.getDeletedAssetUuids());
    writer.name("usedMddQuota");
    Long value2 = value.getUsedMddQuota();
    // The value is boxed before it goes to the shared adapter, which takes a Long object.
    this.longAdapter.toJson(writer, Long.valueOf(value2));
    writer.name("mca");
    Long value3 = value.getMaxCopiesAsset();
    this.longAdapter.toJson(writer, Long.valueOf(value3));
    writer.name("mdd");
    Long value4 = value.getMaxDownloadDevices();
    this.longAdapter.toJson(writer, Long.valueOf(value4));
    writer.name("mpd");
    Long value5 = value.getMaxDownloads();
    this.longAdapter.toJson(writer, Long.valueOf(value5));
    writer.name("mda");
    Long value6 = value.getMaxDownloadsAccount();
    this.longAdapter.toJson(writer, Long.valueOf(value6));
    writer.name("mad");
    Long value7 = value.getMaxAssetDownload();
    this.longAdapter.toJson(writer, Long.valueOf(value7));
    writer.name("moff");
    Long value8 = value.getMaxOfflineTime();
    this.longAdapter.toJson(writer, Long.valueOf(value8));
    writer.name("ead");
    Long value9 = value.getExpireAferDownload();
    this.longAdapter.toJson(writer, Long.valueOf(value9));
    writer.name("eap");
    Long value10 = value.getExpireAfterPlay();
    this.longAdapter.toJson(writer, Long.valueOf(value10));
    writer.name("rpq");
    Boolean value11 = value.getRequestPermissionOnQueue();
    this.booleanAdapter.toJson(writer, Boolean.valueOf(value11));
    writer.name("app_launch_frequency");
    Integer value12 = value.getAppLaunchFrequency();
    this.intAdapter.toJson(writer, Integer.valueOf(value12));
    writer.name("license_key");
    this.stringAdapter.toJson(writer, value.getLicenseKey());
    writer.name("license_signature");
    this.stringAdapter.toJson(writer, value.getLicenseSignature());
    writer.name("playback_metrics_collection_opt_out");
    Boolean value14 = value.getPlaybackMetricsCollectOptOut();
    this.booleanAdapter.toJson(writer, Boolean.valueOf(value14));
    writer.name("play_assure_ab_playback_percentage");
    Double value15 = value.getPlayAssureABPlaybackPct();
    // Passed to the double adapter without explicit boxing, unlike the neighbouring fields.
    this.doubleAdapter.toJson(writer, value15);
    writer.name("play_assure_processing_mode");
    Integer value16 = value.getPlayAssureProcessingMode();
    this.intAdapter.toJson(writer, Integer.valueOf(value16));
    writer.name("play_assure_lookahead_maximum_segment_download_count");
    Integer value17 = value.getPlayAssureLookaheadMaxSegmentCount();
    this.intAdapter.toJson(writer, Integer.valueOf(value17));
    writer.name("play_assure_lookahead_backup_level");
    Integer value18 = value.getPlayAssureLookaheadBackupLevel();
    this.intAdapter.toJson(writer, Integer.valueOf(value18));
    writer.name("play_assure_player_backup_level");
    Integer value19 = value.getPlayAssurePlayerBackupLevel();
    this.intAdapter.toJson(writer, Integer.valueOf(value19));
    writer.name("cached");
    Boolean value20 = value.getCached();
    this.booleanAdapter.toJson(writer, Boolean.valueOf(value20));
    writer.name("remote_wipe");
    Boolean value22 = value.getRemoteWipe();
    // A null remoteWipe is handed to the nullable adapter as is, since it is the only field that
    // may be null.
    this.nullableBooleanAdapter.toJson(writer, value22);
    writer.name("event_max_defer");
    Integer value23 = value.getEventMaxDefer();
    this.intAdapter.toJson(writer, Integer.valueOf(value23));
    writer.name("event_max_buffer");
    Integer value24 = value.getEventMaxBuffer();
    this.intAdapter.toJson(writer, Integer.valueOf(value24));
    // Closes the object opened at the start. Every name written above must be followed by exactly
    // one value for the writer to accept this.
    writer.endObject();
  }

  /**
   * Returns a fixed label that names the target type, for use in logs and error messages.
   */
  @Override
  public final String toString() {
    return new StringBuilder(34).append("GeneratedJsonAdapter(").append("SyncResponse").append(')').toString();
  }

  // Rethrows checked reader and reflection exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets the compiler accept a throw of any Throwable, checked or not, from a
    // method that declares no checked exceptions. The return type only lets callers write throw in
    // front of the call, and this method never actually returns.
    throw (T) thrown;
  }
}
