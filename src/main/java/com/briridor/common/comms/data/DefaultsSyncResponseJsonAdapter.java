/*
 * Converts between a JSON object and DefaultsSyncResponse for Moshi. The constructor looks up one
 * delegate adapter per value type and builds a table of the 26 JSON names. fromJson reads the
 * object one key at a time, matches each name to its index in that table and keeps the decoded
 * value in a local. After the closing brace it checks the four required values, then calls the
 * DefaultsSyncResponse constructor. toJson writes the same names in the same order from the
 * getters, so the name table, the switch cases and the toJson name calls must be kept in step by
 * hand.
 */
package com.briridor.common.comms.data;

import com.briridor.common.comms.internal.ResponseDeviceInfo;
import com.briridor.common.comms.internal.ResponseHeader;
import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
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
 * All fields are final and set in the constructor. fromJson and toJson keep their working values
 * in local variables only.
 */
public final class DefaultsSyncResponseJsonAdapter extends JsonAdapter<DefaultsSyncResponse> {

     public DefaultsSyncResponseJsonAdapter(Moshi moshi) {
        // Delegate lookups on the Moshi instance happen once here, not on every read or write.
        Intrinsics.checkNotNullParameter(moshi, "moshi");

        // Each name's position in this list is the case number fromJson switches on. For example,
        // "response_header" is 0, "mdd" is 5 and "event_max_buffer" is 25. Inserting a name
        // anywhere but the end shifts every later case.
        JsonReader.Options options = JsonReader.Options.of("response_header", "device_information", "delete_asset", "usedMddQuota", "mca", "mdd", "mpd", "mda",
                "mad", "moff", "ead", "eap", "rpq", "app_launch_frequency", "license_key", "license_signature", "playback_metrics_collection_opt_out",
                "play_assure_ab_playback_percentage", "play_assure_processing_mode", "play_assure_lookahead_maximum_segment_download_count",
                "play_assure_lookahead_backup_level", "play_assure_player_backup_level", "cached", "remote_wipe", "event_max_defer", "event_max_buffer");
        // Throws if Options.of returned null; the string serves only as the error message.
        Intrinsics.checkNotNullExpressionValue(options, "of(\"response_header\",\n  \u2026fer\", \"event_max_buffer\")");
        this.options = options;
        JsonAdapter<ResponseHeader> headerAdapter = moshi.adapter(ResponseHeader.class, SetsKt.emptySet(), "header");
        Intrinsics.checkNotNullExpressionValue(headerAdapter, "moshi.adapter(ResponseHe\u2026va, emptySet(), \"header\")");
        this.headerAdapter = headerAdapter;
        JsonAdapter<ResponseDeviceInfo> deviceInfoAdapter = moshi.adapter(ResponseDeviceInfo.class, SetsKt.emptySet(), "deviceInfo");
        Intrinsics.checkNotNullExpressionValue(deviceInfoAdapter, "moshi.adapter(ResponseDe\u2026emptySet(), \"deviceInfo\")");
        this.deviceInfoAdapter = deviceInfoAdapter;
        // Types.newParameterizedType builds the List<String> type, so Moshi returns a list adapter
        // that reads each element as a string.
        JsonAdapter<List<String>> listOfStringAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class), SetsKt.emptySet(), "deletedAssetUuids");
        Intrinsics.checkNotNullExpressionValue(listOfStringAdapter, "moshi.adapter(Types.newP\u2026     \"deletedAssetUuids\")");
        this.listOfStringAdapter = listOfStringAdapter;
        // The empty annotation set asks for each type's plain adapter. Each adapter is shared by
        // all fields of its type: longAdapter serves nine keys, intAdapter seven, booleanAdapter
        // four, stringAdapter two and doubleAdapter one.
        JsonAdapter<Long> longAdapter = moshi.adapter(Long.class, SetsKt.emptySet(), "usedMddQuota");
        Intrinsics.checkNotNullExpressionValue(longAdapter, "moshi.adapter(Long::clas\u2026ptySet(), \"usedMddQuota\")");
        this.longAdapter = longAdapter;
        JsonAdapter<Boolean> booleanAdapter = moshi.adapter(Boolean.class, SetsKt.emptySet(), "requestPermissionOnQueue");
        Intrinsics.checkNotNullExpressionValue(booleanAdapter, "moshi.adapter(Boolean::c\u2026equestPermissionOnQueue\")");
        this.booleanAdapter = booleanAdapter;
        JsonAdapter<Integer> intAdapter = moshi.adapter(Integer.class, SetsKt.emptySet(), "appLaunchFrequency");
        Intrinsics.checkNotNullExpressionValue(intAdapter, "moshi.adapter(Int::class\u2026(), \"appLaunchFrequency\")");
        this.intAdapter = intAdapter;
        JsonAdapter<String> stringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "licenseKey");
        Intrinsics.checkNotNullExpressionValue(stringAdapter, "moshi.adapter(String::cl\u2026et(),\n      \"licenseKey\")");
        this.stringAdapter = stringAdapter;
        JsonAdapter<Double> doubleAdapter = moshi.adapter(Double.class, SetsKt.emptySet(), "playAssureABPlaybackPct");
        Intrinsics.checkNotNullExpressionValue(doubleAdapter, "moshi.adapter(Double::cl\u2026playAssureABPlaybackPct\")");
        this.doubleAdapter = doubleAdapter;
    }

    public final JsonReader.Options options;
    public final JsonAdapter<ResponseHeader> headerAdapter;
    public final JsonAdapter<ResponseDeviceInfo> deviceInfoAdapter;
    public final JsonAdapter<List<String>> listOfStringAdapter;
    public final JsonAdapter<Long> longAdapter;
    public final JsonAdapter<Boolean> booleanAdapter;
    public final JsonAdapter<Integer> intAdapter;
    public final JsonAdapter<String> stringAdapter;
    public final JsonAdapter<Double> doubleAdapter;

    @Override
    public DefaultsSyncResponse fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        // The reader must be at the start of an object; otherwise beginObject throws before any
        // field is read.
        reader.beginObject();

        // Every local starts as null, so after the loop null means the key never appeared or its
        // value was read as null.
        ResponseHeader header = null;
        ResponseDeviceInfo deviceInfo = null;
        List<String> deletedAssetUuids = null;
        Long usedMddQuota = null;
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
        String licenseKey = null;
        String licenseSignature = null;
        Boolean playMetricsCollectOptOut = null;
        Double playAssureABPlaybackPct = null;
        Integer playAssureProcessingMode = null;
        Integer playAssureLookaheadMaxSegmentCount = null;
        Integer playAssureLookaheadBackupLevel = null;
        Integer playAssurePlayerBackupLevel = null;
        Boolean cached = null;
        Boolean remoteWipe = null;
        Integer eventMaxDefer = null;
        Integer eventMaxBuffer = null;

        // Each pass consumes one name and its value, until the reader reports no further name in
        // this object.
        while (reader.hasNext()) {
            // selectName returns the index of the next name in options, or -1 if the name is not
            // listed. For {"mdd": 3} it returns 5, and the 3 lands in maxDownloadDevices.
            switch (reader.selectName(this.options)) {
            case -1:
                // Unknown name: skip it and its value
                reader.skipName();
                // An unknown key is dropped together with its whole value, nested objects
                // included. Extra keys are therefore ignored rather than failing the read.
                reader.skipValue();
                break;
            case 0:
                // A JSON null for a required key fails here at once through unexpectedNull, rather
                // than at the missing-key checks after the loop. The exception is built from both
                // names and the reader.
                header = this.headerAdapter.fromJson(reader);
                if (header == null) {
                    JsonDataException exception = Util.unexpectedNull("header_", "response_header", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"header_\"\u2026response_header\", reader)");
                    throw exception;
                }
                break;
            case 1:
                deviceInfo = this.deviceInfoAdapter.fromJson(reader);
                if (deviceInfo == null) {
                    JsonDataException exception = Util.unexpectedNull("deviceInfo", "device_information", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"deviceIn\u2026ice_information\", reader)");
                    throw exception;
                }
                break;
            case 2:
                // Optional fields keep whatever the adapter returns. If a key appears twice the
                // later value wins, even a later null.
                deletedAssetUuids = this.listOfStringAdapter.fromJson(reader);
                break;
            case 3:
                usedMddQuota = this.longAdapter.fromJson(reader);
                break;
            case 4:
                maxCopiesAsset = this.longAdapter.fromJson(reader);
                break;
            case 5:
                maxDownloadDevices = this.longAdapter.fromJson(reader);
                break;
            case 6:
                maxDownloads = this.longAdapter.fromJson(reader);
                break;
            case 7:
                maxDownloadsAccount = this.longAdapter.fromJson(reader);
                break;
            case 8:
                maxAssetDownload = this.longAdapter.fromJson(reader);
                break;
            case 9:
                maxOfflineTime = this.longAdapter.fromJson(reader);
                break;
            case 10:
                expireAferDownload = this.longAdapter.fromJson(reader);
                break;
            case 11:
                expireAfterPlay = this.longAdapter.fromJson(reader);
                break;
            case 12:
                requestPermissionOnQueue = this.booleanAdapter.fromJson(reader);
                break;
            case 13:
                appLaunchFrequency = this.intAdapter.fromJson(reader);
                break;
            case 14:
                // This follows the same pattern as header: a null is rejected immediately. A
                // repeated license_key with a non-null value replaces the earlier one.
                licenseKey = this.stringAdapter.fromJson(reader);
                if (licenseKey == null) {
                    JsonDataException exception = Util.unexpectedNull("licenseKey", "license_key", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"licenseK\u2026   \"license_key\", reader)");
                    throw exception;
                }
                break;
            case 15:
                licenseSignature = this.stringAdapter.fromJson(reader);
                if (licenseSignature == null) {
                    JsonDataException exception = Util.unexpectedNull("licenseSignature", "license_signature", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"licenseS\u2026cense_signature\", reader)");
                    throw exception;
                }
                break;
            case 16:
                playMetricsCollectOptOut = this.booleanAdapter.fromJson(reader);
                break;
            case 17:
                playAssureABPlaybackPct = this.doubleAdapter.fromJson(reader);
                break;
            case 18:
                playAssureProcessingMode = this.intAdapter.fromJson(reader);
                break;
            case 19:
                playAssureLookaheadMaxSegmentCount = this.intAdapter.fromJson(reader);
                break;
            case 20:
                playAssureLookaheadBackupLevel = this.intAdapter.fromJson(reader);
                break;
            case 21:
                playAssurePlayerBackupLevel = this.intAdapter.fromJson(reader);
                break;
            case 22:
                cached = this.booleanAdapter.fromJson(reader);
                break;
            case 23:
                remoteWipe = this.booleanAdapter.fromJson(reader);
                break;
            case 24:
                eventMaxDefer = this.intAdapter.fromJson(reader);
                break;
            case 25:
                eventMaxBuffer = this.intAdapter.fromJson(reader);
                break;
            // With 26 names in options, selectName yields only -1 to 25, all handled above, so
            // this branch does nothing.
            default:
                break;
            }
        }

        // Consumes the closing brace. The required checks below run only after the whole object
        // has been read.
        reader.endObject();
        // missingProperty covers keys that never appeared, since a present null already threw
        // inside the loop; the two cases give different messages. For example, {"response_header":
        // {...}} with no device_information passes this check and fails at the next one.
        if (header == null) {
            JsonDataException exception = Util.missingProperty("header_", "response_header", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"header_\u2026response_header\", reader)");
            throw exception;
        }

        if (deviceInfo == null) {
            JsonDataException exception = Util.missingProperty("deviceInfo", "device_information", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"deviceI\u2026ion\",\n            reader)");
            throw exception;
        }

        if (licenseKey == null) {
            JsonDataException exception = Util.missingProperty("licenseKey", "license_key", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"license\u2026\", \"license_key\", reader)");
            throw exception;
        }

        if (licenseSignature == null) {
            JsonDataException exception = Util.missingProperty("licenseSignature", "license_signature", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"license\u2026cense_signature\", reader)");
            throw exception;
        }

        // All four required locals are non-null here, so the constructor's checks pass. Absent
        // optional keys go in as null.
        return new DefaultsSyncResponse(header, deviceInfo, deletedAssetUuids, usedMddQuota, maxCopiesAsset, maxDownloadDevices,
                maxDownloads, maxDownloadsAccount, maxAssetDownload, maxOfflineTime, expireAferDownload, expireAfterPlay,
                requestPermissionOnQueue, appLaunchFrequency, licenseKey, licenseSignature, playMetricsCollectOptOut,
                playAssureABPlaybackPct, playAssureProcessingMode, playAssureLookaheadMaxSegmentCount, playAssureLookaheadBackupLevel,
                playAssurePlayerBackupLevel, cached, remoteWipe, eventMaxDefer, eventMaxBuffer);
    }

    @Override
    public void toJson(JsonWriter writer, DefaultsSyncResponse value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value throws a NullPointerException whose message points to nullSafe for nullable
        // use.
        Objects.requireNonNull(value, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        // Writes all 26 names in options order, reading each value through the getters. A null
        // optional field is handed to its adapter as null.
        writer.beginObject();
        // These names are literals repeated from options and from the @Json annotations, so
        // renaming a key means changing all three places.
        writer.name("response_header");
        this.headerAdapter.toJson(writer, value.getHeader());
        writer.name("device_information");
        this.deviceInfoAdapter.toJson(writer, value.getDeviceInfo());
        writer.name("delete_asset");
        this.listOfStringAdapter.toJson(writer, value.getDeletedAssetUuids());
        writer.name("usedMddQuota");
        this.longAdapter.toJson(writer, value.getUsedMddQuota());
        writer.name("mca");
        this.longAdapter.toJson(writer, value.getMaxCopiesAsset());
        writer.name("mdd");
        this.longAdapter.toJson(writer, value.getMaxDownloadDevices());
        writer.name("mpd");
        this.longAdapter.toJson(writer, value.getMaxDownloads());
        writer.name("mda");
        this.longAdapter.toJson(writer, value.getMaxDownloadsAccount());
        writer.name("mad");
        this.longAdapter.toJson(writer, value.getMaxAssetDownload());
        writer.name("moff");
        this.longAdapter.toJson(writer, value.getMaxOfflineTime());
        writer.name("ead");
        this.longAdapter.toJson(writer, value.getExpireAferDownload());
        writer.name("eap");
        this.longAdapter.toJson(writer, value.getExpireAfterPlay());
        writer.name("rpq");
        this.booleanAdapter.toJson(writer, value.getRequestPermissionOnQueue());
        writer.name("app_launch_frequency");
        this.intAdapter.toJson(writer, value.getAppLaunchFrequency());
        writer.name("license_key");
        this.stringAdapter.toJson(writer, value.getLicenseKey());
        writer.name("license_signature");
        this.stringAdapter.toJson(writer, value.getLicenseSignature());
        writer.name("playback_metrics_collection_opt_out");
        this.booleanAdapter.toJson(writer, value.getPlayMetricsCollectOptOut());
        writer.name("play_assure_ab_playback_percentage");
        this.doubleAdapter.toJson(writer, value.getPlayAssureABPlaybackPct());
        writer.name("play_assure_processing_mode");
        this.intAdapter.toJson(writer, value.getPlayAssureProcessingMode());
        writer.name("play_assure_lookahead_maximum_segment_download_count");
        this.intAdapter.toJson(writer, value.getPlayAssureLookaheadMaxSegmentCount());
        writer.name("play_assure_lookahead_backup_level");
        this.intAdapter.toJson(writer, value.getPlayAssureLookaheadBackupLevel());
        writer.name("play_assure_player_backup_level");
        this.intAdapter.toJson(writer, value.getPlayAssurePlayerBackupLevel());
        writer.name("cached");
        this.booleanAdapter.toJson(writer, value.getCached());
        writer.name("remote_wipe");
        this.booleanAdapter.toJson(writer, value.getRemoteWipe());
        writer.name("event_max_defer");
        this.intAdapter.toJson(writer, value.getEventMaxDefer());
        writer.name("event_max_buffer");
        this.intAdapter.toJson(writer, value.getEventMaxBuffer());
        writer.endObject();
    }

    @Override
    public String toString() {
        // Returns a fixed label naming the target type, regardless of any value's contents.
        return "GeneratedJsonAdapter(DefaultsSyncResponse)";
    }
}
