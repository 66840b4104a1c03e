/*
 * Converts between JSON objects with five known keys and SyncRequestPayload objects through Moshi.
 * fromJson reads each key into a local and rejects JSON null for every key except
 * "push_registration". It then creates the payload with its no-argument constructor and copies
 * over only what the JSON supplied, so absent keys keep the constructor's defaults. toJson writes
 * all five keys in table order. One list adapter serves both asset lists.
 */
package com.briridor.common.comms.data;

import com.briridor.common.comms.PushRegistrationData;
import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;

public final class SyncRequestPayloadJsonAdapter extends JsonAdapter<SyncRequestPayload> {
    /**
     * Positions here are the switch cases in fromJson: 0 current_assets, 1 permitted_assets, 2
     * push_registration, 3 client_download_paused, 4 request_header.
     */
    public final JsonReader.Options options;
    public final JsonAdapter<List<String>> stringListAdapter;
    public final JsonAdapter<PushRegistrationData> pushRegistrationAdapter;
    public final JsonAdapter<Boolean> booleanAdapter;
    public final JsonAdapter<Map<String, Object>> mapAdapter;

    public SyncRequestPayloadJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("current_assets", "permitted_assets", "push_registration", "client_download_paused",
                "request_header");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"current_assets\",\n   …aused\", \"request_header\")");
        this.options = options;
        // Shared by both asset lists, for reading and for writing.
        JsonAdapter<List<String>> stringListAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class), SetsKt.emptySet(), "curAssets");
        Intrinsics.checkNotNullExpressionValue(stringListAdapter, "moshi.adapter(Types.newP…Set(),\n      \"curAssets\")");
        this.stringListAdapter = stringListAdapter;
        JsonAdapter<PushRegistrationData> pushRegistrationAdapter = moshi.adapter(PushRegistrationData.class, SetsKt.emptySet(), "pushReg");
        Intrinsics.checkNotNullExpressionValue(pushRegistrationAdapter, "moshi.adapter(PushRegist…a, emptySet(), \"pushReg\")");
        this.pushRegistrationAdapter = pushRegistrationAdapter;
        // Built for the primitive boolean type, matching the primitive value that the payload's
        // getter returns.
        JsonAdapter<Boolean> booleanAdapter = moshi.adapter(Boolean.TYPE, SetsKt.emptySet(), "dlPaused");
        Intrinsics.checkNotNullExpressionValue(booleanAdapter, "moshi.adapter(Boolean::c…ySet(),\n      \"dlPaused\")");
        this.booleanAdapter = booleanAdapter;
        JsonAdapter<Map<String, Object>> mapAdapter = moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class), SetsKt.emptySet(), "request_header");
        Intrinsics.checkNotNullExpressionValue(mapAdapter, "moshi.adapter(Types.newP…ySet(), \"request_header\")");
        this.mapAdapter = mapAdapter;
    }

    @Override
    public SyncRequestPayload fromJson(JsonReader reader) {
        try {
            Intrinsics.checkNotNullParameter(reader, "reader");
            reader.beginObject();
            // set once "push_registration" was present, even if its value was null
            boolean pushRegistrationSet = false;
            // Boxed so that null can mean the key never appeared.
            Boolean clientDownloadPaused = null;
            Map<String, Object> requestHeader = null;
            List<String> currentAssets = null;
            PushRegistrationData pushRegistrationData = null;
            List<String> permittedAssets = null;
            // Unknown keys are skipped with their values. A repeated key overwrites the earlier
            // value, so the last occurrence wins.
            while (reader.hasNext()) {
                switch (reader.selectName(this.options)) {
                    case -1:
                        reader.skipName();
                        reader.skipValue();
                        break;
                    case 0:
                        currentAssets = this.stringListAdapter.fromJson(reader);
                        if (currentAssets == null) {
                            // The exception carries both the property name and the JSON key, along
                            // with the reader's location.
                            JsonDataException unexpectedNull = Util.unexpectedNull("curAssets", "current_assets", reader);
                            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"curAsset…\"current_assets\", reader)");
                            throw unexpectedNull;
                        }
                        break;
                    case 1:
                        permittedAssets = this.stringListAdapter.fromJson(reader);
                        if (permittedAssets == null) {
                            JsonDataException unexpectedNull2 = Util.unexpectedNull("permAssets", "permitted_assets", reader);
                            Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"permAsse…ermitted_assets\", reader)");
                            throw unexpectedNull2;
                        }
                        break;
                    case 2:
                        // Unlike the other keys, an explicit null is accepted here and recorded,
                        // so it can later overwrite the constructor's default.
                        pushRegistrationData = this.pushRegistrationAdapter.fromJson(reader);
                        pushRegistrationSet = true;
                        break;
                    case 3:
                        clientDownloadPaused = this.booleanAdapter.fromJson(reader);
                        if (clientDownloadPaused == null) {
                            JsonDataException unexpectedNull3 = Util.unexpectedNull("dlPaused", "client_download_paused", reader);
                            Intrinsics.checkNotNullExpressionValue(unexpectedNull3, "unexpectedNull(\"dlPaused…download_paused\", reader)");
                            throw unexpectedNull3;
                        }
                        break;
                    case 4:
                        requestHeader = this.mapAdapter.fromJson(reader);
                        if (requestHeader == null) {
                            JsonDataException unexpectedNull4 = Util.unexpectedNull("request_header", "request_header", reader);
                            Intrinsics.checkNotNullExpressionValue(unexpectedNull4, "unexpectedNull(\"request_…\"request_header\", reader)");
                            throw unexpectedNull4;
                        }
                        break;
                }
            }
            reader.endObject();
            // Setters run only after the whole object has been read, so a failure partway through
            // never yields a partly filled payload.
            SyncRequestPayload syncRequestPayload = new SyncRequestPayload();
            // An absent key leaves null here and keeps the list the constructor set. For example,
            // {"permitted_assets":["a"]} keeps the default current list and replaces only the
            // permitted one.
            if (currentAssets == null) {
                currentAssets = syncRequestPayload.getCurrentAssets();
            }
            syncRequestPayload.setCurrentAssets(currentAssets);
            if (permittedAssets == null) {
                permittedAssets = syncRequestPayload.getPermittedAssets();
            }
            syncRequestPayload.setPermittedAssets(permittedAssets);
            // If the key is absent, the setter is not called at all; {"push_registration":null}
            // calls it with null.
            if (pushRegistrationSet) {
                syncRequestPayload.setPushRegistration(pushRegistrationData);
            }
            // clientDownloadPaused is null only when the key was absent, because a null value has already thrown.
            syncRequestPayload.setClientDownloadPaused(clientDownloadPaused != null ? clientDownloadPaused.booleanValue() : syncRequestPayload.getClientDownloadPaused());
            // Follows the same absent-key rule as the asset lists.
            if (requestHeader == null) {
                requestHeader = syncRequestPayload.getPayload();
            }
            syncRequestPayload.setPayload(requestHeader);
            return syncRequestPayload;
        } catch (Throwable thrown) {
            // Rethrows reader errors, JsonDataException and adapter exceptions unchanged, even
            // though fromJson declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(JsonWriter writer, SyncRequestPayload value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null payload fails before beginObject, so nothing is written.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("current_assets");
        this.stringListAdapter.toJson(writer, value_.getCurrentAssets());
        writer.name("permitted_assets");
        this.stringListAdapter.toJson(writer, value_.getPermittedAssets());
        writer.name("push_registration");
        // This key is written even when the registration is null; how a null is encoded depends on
        // that adapter.
        this.pushRegistrationAdapter.toJson(writer, value_.getPushRegistration());
        writer.name("client_download_paused");
        // Boxes the primitive getter value, because the adapter works on Boolean objects.
        this.booleanAdapter.toJson(writer, Boolean.valueOf(value_.getClientDownloadPaused()));
        writer.name("request_header");
        this.mapAdapter.toJson(writer, value_.getPayload());
        writer.endObject();
    }

    @Override
    public String toString() {
        // The capacity 40 equals the result's length: 21 for the prefix, 18 for
        // "SyncRequestPayload" and 1 for the parenthesis.
        String sb = new StringBuilder(40).append("GeneratedJsonAdapter(").append("SyncRequestPayload").append(')').toString();
        Intrinsics.checkNotNullExpressionValue(sb, "StringBuilder(capacity).…builderAction).toString()");
        return sb;
    }

    // Rethrows any exception, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
