/*
 * Decodes the JSON answer to a download start into a DownloadStartResponse and encodes one back.
 * Seven keys are required: a response header, a download-allowed flag, three long limits
 * (account_max, asset_max, copies_max), an "asset" object and an "account" object decoded as
 * DownloadInfoData. fromJson collects each value into a boxed local and rejects an explicit null
 * as soon as it is read. It skips keys it does not know, and after the object closes it throws for
 * the first required key still missing, checking them in key-table order. toJson writes all seven
 * keys in that same order, and the three limits share one long adapter.
 */
package com.briridor.virtuososdk.backplane.data;

import com.briridor.common.comms.internal.ResponseHeader;
import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.Objects;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;

/**
 * Json adapter for [DownloadStartResponse].
 */
public final class DownloadStartResponseJsonAdapter extends JsonAdapter<DownloadStartResponse> {
    /**
     * Names sit at indexes 0 to 6 in this order, and the switch in fromJson uses those indexes
     * directly, so inserting or reordering a name means renumbering every case.
     */
    public final JsonReader.Options options;

    public final JsonAdapter<ResponseHeader> headerAdapter;

    public final JsonAdapter<Boolean> downloadAllowedAdapter;

    /**
     * This one adapter serves accountMax, assetMax and copiesMax, since all three are primitive
     * longs; it is requested under the name accountMax but also reads and writes the other two.
     */
    public final JsonAdapter<Long> longAdapter;

    public final JsonAdapter<AssetDownloadInfoData> assetAdapter;

    /**
     * Decodes the nested "account" object as DownloadInfoData; an exception thrown while decoding
     * it propagates out and aborts the whole response.
     */
    public final JsonAdapter<DownloadInfoData> accountAdapter;

    public DownloadStartResponseJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        final JsonReader.Options options = JsonReader.Options.of("response_header", "download_allowed", "account_max", "asset_max", "copies_max", "asset", "account");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"response_header\",\n  …max\", \"asset\", \"account\")");
        this.options = options;
        final JsonAdapter<ResponseHeader> headerAdapter = moshi.adapter(ResponseHeader.class, SetsKt.emptySet(), "header");
        Intrinsics.checkNotNullExpressionValue(headerAdapter, "moshi.adapter(ResponseHe…va, emptySet(), \"header\")");
        this.headerAdapter = headerAdapter;
        final JsonAdapter<Boolean> downloadAllowedAdapter = moshi.adapter(boolean.class, SetsKt.emptySet(), "downloadAllowed");
        Intrinsics.checkNotNullExpressionValue(downloadAllowedAdapter, "moshi.adapter(Boolean::c…\n      \"downloadAllowed\")");
        this.downloadAllowedAdapter = downloadAllowedAdapter;
        final JsonAdapter<Long> longAdapter = moshi.adapter(long.class, SetsKt.emptySet(), "accountMax");
        Intrinsics.checkNotNullExpressionValue(longAdapter, "moshi.adapter(Long::clas…et(),\n      \"accountMax\")");
        this.longAdapter = longAdapter;
        final JsonAdapter<AssetDownloadInfoData> assetAdapter = moshi.adapter(AssetDownloadInfoData.class, SetsKt.emptySet(), "asset");
        Intrinsics.checkNotNullExpressionValue(assetAdapter, "moshi.adapter(AssetDownl…ava, emptySet(), \"asset\")");
        this.assetAdapter = assetAdapter;
        final JsonAdapter<DownloadInfoData> accountAdapter = moshi.adapter(DownloadInfoData.class, SetsKt.emptySet(), "account");
        Intrinsics.checkNotNullExpressionValue(accountAdapter, "moshi.adapter(DownloadIn…a, emptySet(), \"account\")");
        this.accountAdapter = accountAdapter;
    }

    @Override
    public DownloadStartResponse fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        // Each local stays null until its key is read, which is how the checks after the loop tell
        // a missing key from a present one; primitives are boxed for that reason.
        ResponseHeader responseHeader = null;
        Boolean downloadAllowed = null;
        Long accountMax = null;
        Long assetMax = null;
        Long copiesMax = null;
        AssetDownloadInfoData asset  = null;
        DownloadInfoData account  = null;
        while (reader.hasNext()) {
            // selectName returns the option's index, or -1 for an unknown name; the cases are
            // listed from 6 down to 0, but only the index decides which branch runs.
            switch (reader.selectName(this.options)) {
                case 6: {
                    account = this.accountAdapter.fromJson(reader);
                    if (account == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("account", "account", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"account\", \"account\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                }
                case 5: {
                    asset = this.assetAdapter.fromJson(reader);
                    if (asset == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("asset", "asset", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"asset\", \"asset\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                }
                case 4: {
                    // Any of the three limits may arrive in any position, and each keeps its own
                    // local, so sharing one adapter does not mix their values.
                    copiesMax = this.longAdapter.fromJson(reader);
                    if (copiesMax == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("copiesMax", "copies_max", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"copiesMa…    \"copies_max\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                }
                case 3: {
                    assetMax = this.longAdapter.fromJson(reader);
                    if (assetMax == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("assetMax", "asset_max", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"assetMax\u2026     \"asset_max\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                }
                case 2: {
                    accountMax = this.longAdapter.fromJson(reader);
                    if (accountMax == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("accountMax", "account_max", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"accountM…   \"account_max\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                }
                case 1: {
                    downloadAllowed = this.downloadAllowedAdapter.fromJson(reader);
                    if (downloadAllowed == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("downloadAllowed", "download_allowed", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"download…ownload_allowed\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                }
                case 0:
                    // Case 0 has no braces but still ends with continue, so it never falls through
                    // into case -1.
                    responseHeader = this.headerAdapter.fromJson(reader);
                    if (responseHeader == null) {
                        // Errors for this field give the property name as header_ and the key as
                        // response_header.
                        JsonDataException unexpectedNull = Util.unexpectedNull("header_", "response_header", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"header_\"\u2026response_header\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                // Case -1 is the last label, so after the unknown name and value are skipped,
                // control leaves the switch and the loop reads the next key.
                case -1:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        // Required keys are checked in key-table order, so when several are missing the error
        // names the earliest one; for example, an object holding only "asset" and "account" fails
        // on response_header.
        reader.endObject();
        Object companion = DownloadStartResponse.Companion;
        if (responseHeader == null) {
            JsonDataException missingProperty = Util.missingProperty("header_", "response_header", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"header_\u2026response_header\", reader)");
            throw missingProperty;
        }
        final ResponseHeader header = responseHeader;
        if (downloadAllowed == null) {
            JsonDataException missingProperty = Util.missingProperty("downloadAllowed", "download_allowed", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"downloa…ownload_allowed\", reader)");
            throw missingProperty;
        }
        // Unboxing happens only after the null check, so a missing flag surfaces as a
        // JsonDataException rather than a NullPointerException.
        final boolean downloadAllowedValue = downloadAllowed;
        if (accountMax == null) {
            JsonDataException missingProperty = Util.missingProperty("accountMax", "account_max", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"account…\", \"account_max\", reader)");
            throw missingProperty;
        }
        final long accountMaxValue = accountMax;
        if (assetMax == null) {
            JsonDataException missingProperty = Util.missingProperty("assetMax", "asset_max", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"assetMax\", \"asset_max\", reader)");
            throw missingProperty;
        }
        final long assetMaxValue = assetMax;
        if (copiesMax == null) {
            JsonDataException missingProperty = Util.missingProperty("copiesMax", "copies_max", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"copiesMax\", \"copies_max\", reader)");
            throw missingProperty;
        }
        final long copiesMaxValue = copiesMax;
        if (asset == null) {
            JsonDataException missingProperty = Util.missingProperty("asset", "asset", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"asset\", \"asset\", reader)");
            throw missingProperty;
        }
        // account is the last required key, so the constructor is reached only when all seven
        // values were read.
        if (account != null) {
            return new DownloadStartResponse(header, downloadAllowedValue, accountMaxValue, assetMaxValue, copiesMaxValue, asset, account);
        }
        JsonDataException missingProperty = Util.missingProperty("account", "account", reader);
        Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"account\", \"account\", reader)");
        throw missingProperty;
    }

    @Override
    public void toJson(JsonWriter writer, DownloadStartResponse value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        // Keys are written in the same order as the option table and none is skipped, so the
        // output always contains all seven.
        writer.beginObject();
        writer.name("response_header");
        this.headerAdapter.toJson(writer, value_.getHeader());
        writer.name("download_allowed");
        this.downloadAllowedAdapter.toJson(writer, value_.getDownloadAllowed());
        writer.name("account_max");
        this.longAdapter.toJson(writer, value_.getAccountMax());
        writer.name("asset_max");
        this.longAdapter.toJson(writer, value_.getAssetMax());
        writer.name("copies_max");
        this.longAdapter.toJson(writer, value_.getCopiesMax());
        writer.name("asset");
        this.assetAdapter.toJson(writer, value_.getAsset());
        writer.name("account");
        this.accountAdapter.toJson(writer, value_.getAccount());
        writer.endObject();
    }

    @Override
    public String toString() {
        // 43 = 21 for "GeneratedJsonAdapter(" + 21 for "DownloadStartResponse" + 1 for ")".
        final StringBuilder sb = new StringBuilder(43);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DownloadStartResponse");
        sb.append(')');
        final String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "StringBuilder(capacity).\u2026builderAction).toString()");
        return string;
    }
}
