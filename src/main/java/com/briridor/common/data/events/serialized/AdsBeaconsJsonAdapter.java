/*
 * Converts between a six-key JSON object and an AdsBeacons value using Moshi. The constructor
 * builds a name table and one delegate adapter per value type (String, int, long). fromJson
 * matches each key against that table by position, and toJson writes the same six keys in a fixed
 * order. All six fields are required in both directions: a JSON null fails at once through
 * unexpectedNull, while an absent key fails through missingProperty once the whole object has been
 * read.
 */
package com.briridor.common.data.events.serialized;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AdsBeaconsJsonAdapter extends JsonAdapter<AdsBeacons> {
    /**
     * Name table whose positions 0 to 5 are the case labels in fromJson, so reordering these
     * strings changes which local each key fills.
     */
    public final JsonReader.Options options;

    /**
     * Shared by the two text fields, the beacon URL and the request UUID.
     */
    public final JsonAdapter<String> stringAdapter;

    /**
     * Shared by http_response_code and ads_beacon_status, and looked up for the primitive int
     * type.
     */
    public final JsonAdapter<Integer> intAdapter;

    /**
     * Shared by the two timestamp fields, and looked up for the primitive long type.
     */
    public final JsonAdapter<Long> longAdapter;

    /**
     * Each lookup passes an empty annotation set, so only an unqualified adapter for the type is
     * chosen; the trailing string names the property for the adapter's error messages.
     */
    public AdsBeaconsJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options_ = JsonReader.Options.of("ads_beacon_url", "offline_request_uuid", "http_response_code", "ads_beacon_status", "request_timestamp", "report_timestamp");
        Intrinsics.checkNotNullExpressionValue(options_, "of(\"ads_beacon_url\",\n   …      \"report_timestamp\")");
        this.options = options_;
        JsonAdapter<String> stringAdapter_ = moshi.adapter(String.class, SetsKt.emptySet(), "beaconURL");
        Intrinsics.checkNotNullExpressionValue(stringAdapter_, "moshi.adapter(String::cl…Set(),\n      \"beaconURL\")");
        this.stringAdapter = stringAdapter_;
        JsonAdapter<Integer> intAdapter_ = moshi.adapter(Integer.TYPE, SetsKt.emptySet(), "httpResponseCode");
        Intrinsics.checkNotNullExpressionValue(intAdapter_, "moshi.adapter(Int::class…      \"httpResponseCode\")");
        this.intAdapter = intAdapter_;
        JsonAdapter<Long> longAdapter_ = moshi.adapter(Long.TYPE, SetsKt.emptySet(), "requestTimestamp");
        Intrinsics.checkNotNullExpressionValue(longAdapter_, "moshi.adapter(Long::clas…      \"requestTimestamp\")");
        this.longAdapter = longAdapter_;
    }

    @Override
    public AdsBeacons fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        // Boxed locals start as null so that a key never seen can be told apart from a real 0 or
        // empty value once the loop ends.
        Integer httpResponseCode = null;
        Integer beaconStatus = null;
        String beaconUrl = null;
        Long requestTimestamp = null;
        Long reportTimestamp = null;
        String requestUuid = null;
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any name not in the table,
            // so keys may arrive in any order.
            switch (reader.selectName(this.options)) {
                case -1:
                    // Unknown property: skip both its name and its value.
                    reader.skipName();
                    reader.skipValue();
                    break;
                case 0:
                    // A repeated key is not rejected; the later value overwrites the earlier one,
                    // e.g. two ads_beacon_url entries leave the second URL.
                    beaconUrl = this.stringAdapter.fromJson(reader);
                    if (beaconUrl == null) {
                        throw Util.unexpectedNull("beaconURL", "ads_beacon_url", reader);
                    }
                    break;
                case 1:
                    requestUuid = this.stringAdapter.fromJson(reader);
                    if (requestUuid == null) {
                        throw Util.unexpectedNull("requestUUID", "offline_request_uuid", reader);
                    }
                    break;
                case 2:
                    httpResponseCode = this.intAdapter.fromJson(reader);
                    if (httpResponseCode == null) {
                        throw Util.unexpectedNull("httpResponseCode", "http_response_code", reader);
                    }
                    break;
                case 3:
                    beaconStatus = this.intAdapter.fromJson(reader);
                    if (beaconStatus == null) {
                        throw Util.unexpectedNull("beaconStatus", "ads_beacon_status", reader);
                    }
                    break;
                case 4:
                    requestTimestamp = this.longAdapter.fromJson(reader);
                    if (requestTimestamp == null) {
                        throw Util.unexpectedNull("requestTimestamp", "request_timestamp", reader);
                    }
                    break;
                case 5:
                    reportTimestamp = this.longAdapter.fromJson(reader);
                    if (reportTimestamp == null) {
                        throw Util.unexpectedNull("reportTimestamp", "report_timestamp", reader);
                    }
                    break;
                default:
                    break;
            }
        }
        // The required-field checks run only after the whole object is consumed, and only the
        // first absent key in this order is reported; e.g. an object holding only ads_beacon_url
        // fails on offline_request_uuid.
        reader.endObject();
        if (beaconUrl == null) {
            throw Util.missingProperty("beaconURL", "ads_beacon_url", reader);
        }
        if (requestUuid == null) {
            throw Util.missingProperty("requestUUID", "offline_request_uuid", reader);
        }
        if (httpResponseCode == null) {
            throw Util.missingProperty("httpResponseCode", "http_response_code", reader);
        }
        if (beaconStatus == null) {
            throw Util.missingProperty("beaconStatus", "ads_beacon_status", reader);
        }
        if (requestTimestamp == null) {
            throw Util.missingProperty("requestTimestamp", "request_timestamp", reader);
        }
        if (reportTimestamp == null) {
            throw Util.missingProperty("reportTimestamp", "report_timestamp", reader);
        }
        // Arguments follow the constructor's order (URL, UUID, response code, status, request
        // time, report time), not the order of the locals above.
        return new AdsBeacons(beaconUrl, requestUuid, httpResponseCode, beaconStatus, requestTimestamp, reportTimestamp);
    }

    @Override
    public void toJson(JsonWriter writer, AdsBeacons value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value is not written as JSON null; it throws below, and callers that need null
        // output wrap this adapter with nullSafe().
        if (value_ != null) {
            writer.beginObject();
            writer.name("ads_beacon_url");
            this.stringAdapter.toJson(writer, value_.getBeaconURL());
            writer.name("offline_request_uuid");
            this.stringAdapter.toJson(writer, value_.getRequestUUID());
            writer.name("http_response_code");
            // The getters return primitives, which are boxed here to feed the shared delegate
            // adapters.
            this.intAdapter.toJson(writer, Integer.valueOf(value_.getHttpResponseCode()));
            writer.name("ads_beacon_status");
            this.intAdapter.toJson(writer, Integer.valueOf(value_.getBeaconStatus()));
            writer.name("request_timestamp");
            this.longAdapter.toJson(writer, Long.valueOf(value_.getRequestTimestamp()));
            writer.name("report_timestamp");
            this.longAdapter.toJson(writer, Long.valueOf(value_.getReportTimestamp()));
            writer.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(32);
        stringBuilder.append("GeneratedJsonAdapter(");
        stringBuilder.append("AdsBeacons");
        stringBuilder.append(')');
        String stringBuilder2 = stringBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(stringBuilder2, "StringBuilder(capacity).…builderAction).toString()");
        return stringBuilder2;
    }
}
