/*
 * Converts PlaySessionStatsEvent to and from a JSON object with Moshi, mapping each Kotlin
 * property to a snake_case key. The constructor resolves one Moshi adapter per value type, and
 * both fromJson and toJson send every property through those adapters. fromJson matches keys
 * against the options table by index. It records in three bit masks which constructor parameters
 * were supplied, then builds the event. It calls the constructor directly when every bit-clearing
 * key arrived, and otherwise uses a cached reflective constructor that applies defaults for the
 * rest. toJson writes every property back under the same keys, in table order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

/**
 * The moshi argument is used only while the property initializers below resolve their adapters; no
 * field keeps it.
 */
class PlaySessionStatsEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlaySessionStatsEvent>() {
    /**
     * Key table for selectName. The index of each key is its branch number in the when of
     * fromJson, and it also fixes which mask bit the key clears. Indices 0 to 31 map to bits 0 to
     * 31 of mask2; 32 to 53 map to bits 0 to 21 of mask1; 54 to 62 map to bits 23 to 31 of mask1;
     * 63 to 66 map to bits 0 to 3 of mask0. Inserting or reordering a key shifts all of these. The
     * table holds 67 keys.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "asset_id",
            "asset_uuid",
            "play_session_id",
            "play_session_finalized",
            "play_start",
            "play_duration",
            "play_session_duration",
            "play_asset_duration",
            "play_perc_watched",
            "play_rebuf_scrub_duration",
            "play_rebuf_scrub_count",
            "play_rebuf_count",
            "play_rebuf_duration",
            "play_stalled_count",
            "play_stalled_duration",
            "play_stalled_times",
            "play_finished_buffering_duration",
            "play_finished_buffering_state",
            "play_ttff",
            "play_player_available_bitrates",
            "play_player_avg_bitrate",
            "play_player_avg_transfer_rate",
            "play_manifest_url",
            "play_manifest_hash",
            "play_session_type",
            "play_pam_bitrate",
            "play_pam_bitrate_codecs",
            "play_pam_bitrate_resolution",
            "play_pam_bytes",
            "play_pam_cache_bytes_hit_count",
            "play_pam_cache_bytes_unused_count",
            "play_pam_cache_segment_hit_count",
            "play_pam_cache_segment_unused_count",
            "play_pam_cache_avg_resumption_duration",
            "play_pam_cache_avg_suspension_duration",
            "play_pam_download_bitrate_count",
            "play_pam_download_bitrate_individual_lcl",
            "play_pam_download_bitrate_individual_mean",
            "play_pam_download_bitrate_individual_sigma",
            "play_pam_download_bitrate_individual_ucl",
            "play_pam_download_bitrate_mr_lcl",
            "play_pam_download_bitrate_mr_mean",
            "play_pam_download_bitrate_mr_sigma",
            "play_pam_download_bitrate_mr_ucl",
            "play_pam_download_bitrate_maximum",
            "play_pam_download_bitrate_minimum",
            "play_pam_download_bitrate_out_of_control",
            "play_pam_download_complete",
            "play_pam_download_elapse",
            "play_pam_cache_instance_uuid",
            "play_pam_processing_mode",
            "play_pam_segment_count",
            "play_pam_segment_request_count",
            "event",
            "uuid",
            "timestamp",
            "user_id",
            "application_state",
            "device_type",
            "operating_system",
            "bearer",
            "device_id",
            "external_device_id",
            "device_created",
            "user_created",
            "client_version",
            "platform",
        )

    /**
     * Nullable String adapter shared by the optional text keys. Moshi's built-in String adapter
     * reads a JSON null as Kotlin null instead of failing, so these properties can come back null.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "assetId",
        )
    /**
     * Boxed Integer adapter, so a JSON null reads as null. This lets optional integer keys such as
     * play_session_finalized stay null instead of becoming 0.
     */
    private val nullableIntAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "finalized",
        )
    /**
     * Boxed Double adapter for the optional fractional keys such as play_perc_watched and the
     * bitrate statistics; null reads as null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double> =
        moshi.adapter(
            Double::class.javaObjectType,
            emptySet(),
            "percentWatched",
        )
    /**
     * Boxed Long adapter for the four optional 64-bit keys: play_pam_bitrate, play_pam_bytes and
     * the two cache byte counts.
     */
    private val nullableLongAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.javaObjectType,
            emptySet(),
            "pamBitrate",
        )
    /**
     * Primitive int adapter for the required integer keys event, application_state, bearer and
     * platform. A JSON null for one of them ends parsing with a JsonDataException and never yields
     * 0.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType,
            kotlin.collections.emptySet(),
            "event",
        )
    /**
     * Same String type as stringAdapter, but kept for the required text keys. Each use in fromJson
     * pairs it with Util.unexpectedNull, so a JSON null becomes a JsonDataException naming both
     * the property and the key.
     */
    private val uuidAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            kotlin.collections.emptySet(),
            "uuid",
        )
    /**
     * Primitive long adapter for the required timestamp, device_created and user_created keys.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.javaPrimitiveType,
            kotlin.collections.emptySet(),
            "timestamp",
        )

    @Volatile
    private var constructorRef: Constructor<PlaySessionStatsEvent>? = null

    /**
     * Produces "GeneratedJsonAdapter(PlaySessionStatsEvent)". That is 21 + 21 + 1 = 43 characters,
     * exactly the capacity given to buildString, so the builder never has to grow.
     */
    override fun toString(): String =
        buildString(43) {
            append("GeneratedJsonAdapter(")
            append("PlaySessionStatsEvent")
            append(')')
        }

    /**
     * Reads one JSON object into an event. Keys may come in any order, and a repeated key
     * overwrites the earlier value. Each key is parsed into a local first; keys that clear a mask
     * bit mark their parameter as supplied. After endObject, the masks choose between a direct
     * constructor call and the reflective one.
     */
    override fun fromJson(reader: JsonReader): PlaySessionStatsEvent {
        // Optional locals start as null; a key absent from the JSON leaves its local null for the
        // constructor.
        var assetId = null as? String
        var assetUUID = null as? String
        var sessionId = null as? String
        var sessionFinalized = null as? Int
        var sessionStart = null as? Int
        var sessionDuration = null as? Int
        var sessionUsageDuration = null as? Int
        var sessionAssetDuration = null as? Int
        var sessionPercentWatched = null as? Double
        var sessionRebufferScrubDuration = null as? Double
        var sessionRebufferScrubCount = null as? Int
        var sessionRebufferCount = null as? Int
        var sessionRebufferDuration = null as? Double
        var sessionStalledCount = null as? Int
        var sessionStalledDuration = null as? Double
        var sessionStalledTimes = null as? String
        var sessionFinishedBufferingDuration = null as? Double
        var sessionFinishedBufferingState = null as? Int
        var sessionTimeToFirstFrame = null as? Double
        var sessionPlayerAvailableBitrates = null as? String
        var sessionPlayerAvgBitrate = null as? Int
        var sessionPlayerAvgTransferRate = null as? Double
        var sessionManifestUrl = null as? String
        var sessionManifestHash = null as? String
        var sessionType = null as? Int
        var pamBitrate = null as? Long
        var pamBitrateCodecs = null as? String
        var pamBitrateResolution = null as? String
        var pamBytes = null as? Long
        var pamCacheBytesHitCount = null as? Long
        var pamCacheBytesUnusedCount = null as? Long
        var pamCacheSegmentHitCount = null as? Int
        var pamCacheSegmentUnusedCount = null as? Int
        var pamCacheAvgResumptionDuration = null as? Double
        var pamCacheAvgSuspensionDuration = null as? Double
        var pamDownloadBitrateCount = null as? Int
        var pamDownloadBitrateIndividualLcl = null as? Double
        var pamDownloadBitrateIndividualMean = null as? Double
        var pamDownloadBitrateIndividualSigma = null as? Double
        var pamDownloadBitrateIndividualUcl = null as? Double
        var pamDownloadBitrateMrLcl = null as? Double
        var pamDownloadBitrateMrMean = null as? Double
        var pamDownloadBitrateMrSigma = null as? Double
        var pamDownloadBitrateMrUcl = null as? Double
        var pamDownloadBitrateMaximum = null as? Double
        var pamDownloadBitrateMinimum = null as? Double
        var pamDownloadBitrateOutOfControl = null as? Int
        var pamDownloadComplete = null as? Int
        var pamDownloadElapse = null as? Int
        var pamInstanceUuid = null as? String
        var pamProcessingMode = null as? Int
        var pamSegmentCount = null as? Int
        var pamSegmentRequestCount = null as? Int
        // Required primitives start at 0 or 0L only as placeholders. If their key never arrives,
        // their mask bit stays 1. The value then reaches the reflective constructor with that bit
        // set, and under Kotlin's default-argument convention a set bit on a defaulted parameter
        // means the default is used.
        var platformCode = 0
        var deviceName = null as? String
        var uptime = 0L
        var processState = 0
        var userId = null as? String
        var deviceType = null as? String
        var os = null as? String
        var networkType = 0
        var deviceId = null as? String
        var externalDeviceId = null as? String
        var deviceCreated = 0L
        var userCreated = 0L
        var clientVersion = null as? String
        var platform = 0
        // One bit per constructor parameter, all starting at 1. mask2 covers parameters 1 to 32,
        // mask1 covers 33 to 64, and mask0 covers 65 to 68, which is the order newInstance
        // receives them. A cleared bit means the value came from the JSON.
        var mask0 = -1
        var mask1 = -1
        var mask2 = -1
        // beginObject throws unless the next token opens an object, so an array, a scalar or a
        // top-level null is rejected before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next key against the prebuilt options table and returns its
            // index, or -1 for a key not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // On -1 the key has not been consumed yet, so skipName must run before
                    // skipValue. Unknown keys and their values, nested or not, are dropped without
                    // an error.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    assetId = stringAdapter.fromJson(reader)
                    // -2 is every bit except bit 0, so this marks parameter 1 as supplied. An
                    // explicit JSON null also clears the bit, so the constructor receives that
                    // null as given.
                    mask2 = mask2 and -2
                }

                1 -> {
                    assetUUID = stringAdapter.fromJson(reader)
                    mask2 = mask2 and -3
                }

                2 -> {
                    // play_session_id and the other keys up to index 21 clear no bit. Their bits
                    // stay 1 both in the target masks and in what newInstance receives.
                    sessionId = stringAdapter.fromJson(reader)
                }

                3 -> {
                    sessionFinalized = nullableIntAdapter.fromJson(reader)
                }

                4 -> {
                    sessionStart = nullableIntAdapter.fromJson(reader)
                }

                5 -> {
                    sessionDuration = nullableIntAdapter.fromJson(reader)
                }

                6 -> {
                    sessionUsageDuration = nullableIntAdapter.fromJson(reader)
                }

                7 -> {
                    sessionAssetDuration = nullableIntAdapter.fromJson(reader)
                }

                8 -> {
                    sessionPercentWatched = nullableDoubleAdapter.fromJson(reader)
                }

                9 -> {
                    sessionRebufferScrubDuration = nullableDoubleAdapter.fromJson(reader)
                }

                10 -> {
                    sessionRebufferScrubCount = nullableIntAdapter.fromJson(reader)
                }

                11 -> {
                    sessionRebufferCount = nullableIntAdapter.fromJson(reader)
                }

                12 -> {
                    sessionRebufferDuration = nullableDoubleAdapter.fromJson(reader)
                }

                13 -> {
                    sessionStalledCount = nullableIntAdapter.fromJson(reader)
                }

                14 -> {
                    sessionStalledDuration = nullableDoubleAdapter.fromJson(reader)
                }

                15 -> {
                    sessionStalledTimes = stringAdapter.fromJson(reader)
                }

                16 -> {
                    sessionFinishedBufferingDuration = nullableDoubleAdapter.fromJson(reader)
                }

                17 -> {
                    sessionFinishedBufferingState = nullableIntAdapter.fromJson(reader)
                }

                18 -> {
                    sessionTimeToFirstFrame = nullableDoubleAdapter.fromJson(reader)
                }

                19 -> {
                    sessionPlayerAvailableBitrates = stringAdapter.fromJson(reader)
                }

                20 -> {
                    sessionPlayerAvgBitrate = nullableIntAdapter.fromJson(reader)
                }

                21 -> {
                    sessionPlayerAvgTransferRate = nullableDoubleAdapter.fromJson(reader)
                }

                22 -> {
                    sessionManifestUrl = stringAdapter.fromJson(reader)
                    // -4194305 clears bit 22 (4194304 = 1 shl 22). Within mask2, bit n stands for
                    // parameter n + 1, so this bit is parameter 23.
                    mask2 = mask2 and -4194305
                }

                23 -> {
                    sessionManifestHash = stringAdapter.fromJson(reader)
                    mask2 = mask2 and -8388609
                }

                24 -> {
                    // play_session_type, at index 24, clears no bit; that is why bit 24 is still
                    // set in the target value checked after the loop.
                    sessionType = nullableIntAdapter.fromJson(reader)
                }

                25 -> {
                    pamBitrate = nullableLongAdapter.fromJson(reader)
                    // -33554433 clears bit 25. From here through index 31, each key clears the bit
                    // equal to its index.
                    mask2 = mask2 and -33554433
                }

                26 -> {
                    pamBitrateCodecs = stringAdapter.fromJson(reader)
                    mask2 = mask2 and -67108865
                }

                27 -> {
                    pamBitrateResolution = stringAdapter.fromJson(reader)
                    mask2 = mask2 and -134217729
                }

                28 -> {
                    pamBytes = nullableLongAdapter.fromJson(reader)
                    mask2 = mask2 and -268435457
                }

                29 -> {
                    pamCacheBytesHitCount = nullableLongAdapter.fromJson(reader)
                    mask2 = mask2 and -536870913
                }

                30 -> {
                    pamCacheBytesUnusedCount = nullableLongAdapter.fromJson(reader)
                    mask2 = mask2 and -1073741825
                }

                31 -> {
                    pamCacheSegmentHitCount = nullableIntAdapter.fromJson(reader)
                    // 0x7fffffff clears bit 31, the last bit of mask2; the next key starts over at
                    // bit 0 of mask1.
                    mask2 = mask2 and 0x7fffffff
                }

                32 -> {
                    pamCacheSegmentUnusedCount = nullableIntAdapter.fromJson(reader)
                    // Indices 32 to 53 clear bit (index - 32) of mask1: -2 is bit 0 here, and
                    // -2097153 at index 53 is bit 21.
                    mask1 = mask1 and -2
                }

                33 -> {
                    pamCacheAvgResumptionDuration = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -3
                }

                34 -> {
                    pamCacheAvgSuspensionDuration = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -5
                }

                35 -> {
                    pamDownloadBitrateCount = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and -9
                }

                36 -> {
                    pamDownloadBitrateIndividualLcl = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -17
                }

                37 -> {
                    pamDownloadBitrateIndividualMean = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -33
                }

                38 -> {
                    pamDownloadBitrateIndividualSigma = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -65
                }

                39 -> {
                    pamDownloadBitrateIndividualUcl = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -129
                }

                40 -> {
                    pamDownloadBitrateMrLcl = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -257
                }

                41 -> {
                    pamDownloadBitrateMrMean = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -513
                }

                42 -> {
                    pamDownloadBitrateMrSigma = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -1025
                }

                43 -> {
                    pamDownloadBitrateMrUcl = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -2049
                }

                44 -> {
                    pamDownloadBitrateMaximum = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -4097
                }

                45 -> {
                    pamDownloadBitrateMinimum = nullableDoubleAdapter.fromJson(reader)
                    mask1 = mask1 and -8193
                }

                46 -> {
                    pamDownloadBitrateOutOfControl = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and -16385
                }

                47 -> {
                    pamDownloadComplete = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and -32769
                }

                48 -> {
                    pamDownloadElapse = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and -65537
                }

                49 -> {
                    pamInstanceUuid = stringAdapter.fromJson(reader)
                    mask1 = mask1 and -131073
                }

                50 -> {
                    pamProcessingMode = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and -262145
                }

                51 -> {
                    pamSegmentCount = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and -524289
                }

                52 -> {
                    pamSegmentRequestCount = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and -1048577
                }

                53 -> {
                    // event is required and is stored in the local named platformCode. A null ends
                    // parsing through Util.unexpectedNull, which names the property and the JSON
                    // key.
                    platformCode =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "event",
                            "event",
                            reader,
                        )
                    mask1 = mask1 and -2097153
                }

                54 -> {
                    // The uuid value is stored in deviceName. Local names do not follow their keys
                    // from here on, so match locals to keys by branch index and constructor
                    // position.
                    deviceName =
                        uuidAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "uuid",
                            "uuid",
                            reader,
                        )
                    // uuid clears bit 23, not bit 22. Bit 22 belongs to parameter 55, a String
                    // with no JSON key; newInstance passes null for it, and no branch ever clears
                    // its bit.
                    mask1 = mask1 and -8388609
                }

                55 -> {
                    uptime =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "timestamp",
                            "timestamp",
                            reader,
                        )
                    // timestamp is a required long stored in the local uptime; -16777217 clears
                    // bit 24.
                    mask1 = mask1 and -16777217
                }

                56 -> {
                    userId =
                        uuidAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "userId",
                            "user_id",
                            reader,
                        )
                    // user_id is read with uuidAdapter and is required like uuid; -33554433 clears
                    // bit 25.
                    mask1 = mask1 and -33554433
                }

                57 -> {
                    processState =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "appState",
                            "application_state",
                            reader,
                        )
                    mask1 = mask1 and -67108865
                }

                58 -> {
                    deviceType =
                        uuidAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceType",
                            "device_type",
                            reader,
                        )
                    mask1 = mask1 and -134217729
                }

                59 -> {
                    os =
                        uuidAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "os",
                            "operating_system",
                            reader,
                        )
                    mask1 = mask1 and -268435457
                }

                60 -> {
                    networkType =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "bearer",
                            "bearer",
                            reader,
                        )
                    mask1 = mask1 and -536870913
                }

                61 -> {
                    deviceId =
                        uuidAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceId",
                            "device_id",
                            reader,
                        )
                    mask1 = mask1 and -1073741825
                }

                62 -> {
                    // external_device_id is the only key from index 54 onward that is read with
                    // the nullable stringAdapter and no null check, so it may come back null.
                    externalDeviceId = stringAdapter.fromJson(reader)
                    // 0x7fffffff clears bit 31 and fills mask1; the remaining four keys use mask0.
                    mask1 = mask1 and 0x7fffffff
                }

                63 -> {
                    deviceCreated =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceCreated",
                            "device_created",
                            reader,
                        )
                    // Indices 63 to 66 clear bits 0 to 3 of mask0 with -2, -3, -5 and -9; the
                    // upper 28 bits never change.
                    mask0 = mask0 and -2
                }

                64 -> {
                    userCreated =
                        longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "userCreated",
                            "user_created",
                            reader,
                        )
                    mask0 = mask0 and -3
                }

                65 -> {
                    clientVersion =
                        uuidAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "clientVersion",
                            "client_version",
                            reader,
                        )
                    mask0 = mask0 and -5
                }

                66 -> {
                    platform =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "platform",
                            "platform",
                            reader,
                        )
                    // platform is the last key; after -9 clears bit 3, a fully populated object
                    // leaves mask0 at 0xFFFFFFF0.
                    mask0 = mask0 and -9
                }
            }
        }
        // endObject consumes the closing brace, so construction starts only after the whole object
        // has been read.
        reader.endObject()
        // The targets are the masks after every bit-clearing key was read. mask2 is 20971516 =
        // 0x013FFFFC, which keeps only bits 2 to 21 and bit 24, the keys that never clear. mask1
        // keeps only bit 22 (4194304), and mask0 has bits 0 to 3 cleared. For example, JSON with
        // every key except asset_id leaves mask2 at 20971517 and takes the reflective path. On
        // this path the String casts hold, because each required text key clears its bit only
        // after a non-null read.
        if (mask2 == 20971516 && mask1 == 4194304 && mask0 == 0xFFFFFFF0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PlaySessionStatsEvent(
                assetId = assetId,
                assetUuid = assetUUID,
                sessionId = sessionId,
                finalized = sessionFinalized,
                start = sessionStart,
                duration = sessionDuration,
                sessionDuration = sessionUsageDuration,
                assetDuration = sessionAssetDuration,
                percentWatched = sessionPercentWatched,
                rebufScrubDuration = sessionRebufferScrubDuration,
                rebufScrubCount = sessionRebufferScrubCount,
                rebufCount = sessionRebufferCount,
                rebufDuration = sessionRebufferDuration,
                stalledCount = sessionStalledCount,
                stalledDuration = sessionStalledDuration,
                stalledTimes = sessionStalledTimes,
                finishedBufferingDuration = sessionFinishedBufferingDuration,
                finishedBufferingState = sessionFinishedBufferingState,
                timeToFirstFrame = sessionTimeToFirstFrame,
                playerAvailableBitrates = sessionPlayerAvailableBitrates,
                playerAvgBitrate = sessionPlayerAvgBitrate,
                playerAvgTransferRate = sessionPlayerAvgTransferRate,
                manifestUrl = sessionManifestUrl,
                manifestHash = sessionManifestHash,
                sessionType = sessionType,
                pamBitrate = pamBitrate,
                pamBitrateCodecs = pamBitrateCodecs,
                pamBitrateResolution = pamBitrateResolution,
                pamBytes = pamBytes,
                pamCacheBytesHitCount = pamCacheBytesHitCount,
                pamCacheBytesUnusedCount = pamCacheBytesUnusedCount,
                pamCacheSegmentHitCount = pamCacheSegmentHitCount,
                pamCacheSegmentUnusedCount = pamCacheSegmentUnusedCount,
                pamCacheAvgResumeDuration = pamCacheAvgResumptionDuration,
                pamCacheAvgSuspendDuration = pamCacheAvgSuspensionDuration,
                pamDownloadBitrateCount = pamDownloadBitrateCount,
                pamDownloadBitrateIndividualLcl = pamDownloadBitrateIndividualLcl,
                pamDownloadBitrateIndividualMean = pamDownloadBitrateIndividualMean,
                pamDownloadBitrateIndividualSigma = pamDownloadBitrateIndividualSigma,
                pamDownloadBitrateIndividualUcl = pamDownloadBitrateIndividualUcl,
                pamDownloadBitrateMRLcl = pamDownloadBitrateMrLcl,
                pamDownloadBitrateMRMean = pamDownloadBitrateMrMean,
                pamDownloadBitrateMRSigma = pamDownloadBitrateMrSigma,
                pamDownloadBitrateMRUcl = pamDownloadBitrateMrUcl,
                pamDownloadBitrateMaximum = pamDownloadBitrateMaximum,
                pamDownloadBitrateMinimum = pamDownloadBitrateMinimum,
                pamDownloadBitrateOutOfControl = pamDownloadBitrateOutOfControl,
                pamDownloadComplete = pamDownloadComplete,
                pamDownloadElapse = pamDownloadElapse,
                pamCacheInstanceUuid = pamInstanceUuid,
                pamProcessingMode = pamProcessingMode,
                pamSegmentCount = pamSegmentCount,
                pamSegmentRequestCount = pamSegmentRequestCount,
                event = platformCode,
                uuid = deviceName as String,
                timestamp = uptime,
                userId = userId as String,
                appState = processState,
                deviceType = deviceType as String,
                os = os as String,
                bearer = networkType,
                deviceId = deviceId as String,
                externalDeviceId = externalDeviceId,
                deviceCreated = deviceCreated,
                userCreated = userCreated,
                clientVersion = clientVersion as String,
                platform = platform,
            )
        }
        // Reflective path. It looks up the constructor that takes all 68 parameters, then three
        // int masks and the DEFAULT_CONSTRUCTOR_MARKER type, and reuses constructorRef after the
        // first lookup. The class list must match the parameters one for one in type and order:
        // boxed types for nullable numbers, primitive int or long for the required ones. Otherwise
        // getDeclaredConstructor throws NoSuchMethodException.
        val localConstructor: Constructor<PlaySessionStatsEvent> =
            this.constructorRef ?:
            PlaySessionStatsEvent::class.java
                .getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    Double::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType, String::class.java,
                    Double::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType, String::class.java,
                    Int::class.javaObjectType, Double::class.javaObjectType, String::class.java, String::class.java,
                    Int::class.javaObjectType, Long::class.javaObjectType, String::class.java, String::class.java,
                    Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType,
                    Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
                    Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
                    Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also {
                    // Stored after a successful lookup, so later calls skip the reflective search.
                    this.constructorRef = it
                }
        // Arguments follow parameter order. The null after platformCode fills parameter 55, whose
        // mask bit stays set. The masks follow in the order mask2, mask1, mask0, and the final
        // null fills the marker slot. Any defaulted parameter whose bit is still 1 takes its
        // default instead of the null or 0 passed here.
        return localConstructor.newInstance(
            assetId,
            assetUUID,
            sessionId,
            sessionFinalized,
            sessionStart,
            sessionDuration,
            sessionUsageDuration,
            sessionAssetDuration,
            sessionPercentWatched,
            sessionRebufferScrubDuration,
            sessionRebufferScrubCount,
            sessionRebufferCount,
            sessionRebufferDuration,
            sessionStalledCount,
            sessionStalledDuration,
            sessionStalledTimes,
            sessionFinishedBufferingDuration,
            sessionFinishedBufferingState,
            sessionTimeToFirstFrame,
            sessionPlayerAvailableBitrates,
            sessionPlayerAvgBitrate,
            sessionPlayerAvgTransferRate,
            sessionManifestUrl,
            sessionManifestHash,
            sessionType,
            pamBitrate,
            pamBitrateCodecs,
            pamBitrateResolution,
            pamBytes,
            pamCacheBytesHitCount,
            pamCacheBytesUnusedCount,
            pamCacheSegmentHitCount,
            pamCacheSegmentUnusedCount,
            pamCacheAvgResumptionDuration,
            pamCacheAvgSuspensionDuration,
            pamDownloadBitrateCount,
            pamDownloadBitrateIndividualLcl,
            pamDownloadBitrateIndividualMean,
            pamDownloadBitrateIndividualSigma,
            pamDownloadBitrateIndividualUcl,
            pamDownloadBitrateMrLcl,
            pamDownloadBitrateMrMean,
            pamDownloadBitrateMrSigma,
            pamDownloadBitrateMrUcl,
            pamDownloadBitrateMaximum,
            pamDownloadBitrateMinimum,
            pamDownloadBitrateOutOfControl,
            pamDownloadComplete,
            pamDownloadElapse,
            pamInstanceUuid,
            pamProcessingMode,
            pamSegmentCount,
            pamSegmentRequestCount,
            platformCode,
            null,
            deviceName,
            uptime,
            userId,
            processState,
            deviceType,
            os,
            networkType,
            deviceId,
            externalDeviceId,
            deviceCreated,
            userCreated,
            clientVersion,
            platform,
            mask2,
            mask1,
            mask0,
            null,
        )
    }

    /**
     * Writes one event as a JSON object using the same 67 keys as options, in the same order;
     * every property is written whether or not it is null.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: PlaySessionStatsEvent?,
    ) {
        // requireNonNull throws NullPointerException for a null argument, so a null event produces
        // no output; wrapping the adapter with nullSafe() writes JSON null instead.
        val value = Objects.requireNonNull<PlaySessionStatsEvent>(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        // Each name is followed at once by exactly one value. When Moshi's JsonWriter has
        // serializeNulls off, writing a null value drops the pending name as well, so null
        // optional properties may be left out of the output.
        writer.name("asset_id")
        stringAdapter.toJson(writer, value.assetId)
        writer.name("asset_uuid")
        stringAdapter.toJson(writer, value.assetUuid)
        writer.name("play_session_id")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("play_session_finalized")
        nullableIntAdapter.toJson(writer, value.finalized)
        writer.name("play_start")
        nullableIntAdapter.toJson(writer, value.start)
        writer.name("play_duration")
        nullableIntAdapter.toJson(writer, value.duration)
        writer.name("play_session_duration")
        nullableIntAdapter.toJson(writer, value.sessionDuration)
        writer.name("play_asset_duration")
        nullableIntAdapter.toJson(writer, value.assetDuration)
        writer.name("play_perc_watched")
        nullableDoubleAdapter.toJson(writer, value.percentWatched)
        writer.name("play_rebuf_scrub_duration")
        nullableDoubleAdapter.toJson(writer, value.rebufScrubDuration)
        writer.name("play_rebuf_scrub_count")
        nullableIntAdapter.toJson(writer, value.rebufScrubCount)
        writer.name("play_rebuf_count")
        nullableIntAdapter.toJson(writer, value.rebufCount)
        writer.name("play_rebuf_duration")
        nullableDoubleAdapter.toJson(writer, value.rebufDuration)
        writer.name("play_stalled_count")
        nullableIntAdapter.toJson(writer, value.stalledCount)
        writer.name("play_stalled_duration")
        nullableDoubleAdapter.toJson(writer, value.stalledDuration)
        writer.name("play_stalled_times")
        stringAdapter.toJson(writer, value.stalledTimes)
        writer.name("play_finished_buffering_duration")
        nullableDoubleAdapter.toJson(writer, value.finishedBufferingDuration)
        writer.name("play_finished_buffering_state")
        nullableIntAdapter.toJson(writer, value.finishedBufferingState)
        writer.name("play_ttff")
        nullableDoubleAdapter.toJson(writer, value.timeToFirstFrame)
        writer.name("play_player_available_bitrates")
        stringAdapter.toJson(writer, value.playerAvailableBitrates)
        writer.name("play_player_avg_bitrate")
        nullableIntAdapter.toJson(writer, value.playerAvgBitrate)
        writer.name("play_player_avg_transfer_rate")
        nullableDoubleAdapter.toJson(writer, value.playerAvgTransferRate)
        writer.name("play_manifest_url")
        stringAdapter.toJson(writer, value.manifestUrl)
        writer.name("play_manifest_hash")
        stringAdapter.toJson(writer, value.manifestHash)
        writer.name("play_session_type")
        nullableIntAdapter.toJson(writer, value.sessionType)
        writer.name("play_pam_bitrate")
        nullableLongAdapter.toJson(writer, value.pamBitrate)
        writer.name("play_pam_bitrate_codecs")
        stringAdapter.toJson(writer, value.pamBitrateCodecs)
        writer.name("play_pam_bitrate_resolution")
        stringAdapter.toJson(writer, value.pamBitrateResolution)
        writer.name("play_pam_bytes")
        nullableLongAdapter.toJson(writer, value.pamBytes)
        writer.name("play_pam_cache_bytes_hit_count")
        nullableLongAdapter.toJson(writer, value.pamCacheBytesHitCount)
        writer.name("play_pam_cache_bytes_unused_count")
        nullableLongAdapter.toJson(writer, value.pamCacheBytesUnusedCount)
        writer.name("play_pam_cache_segment_hit_count")
        nullableIntAdapter.toJson(writer, value.pamCacheSegmentHitCount)
        writer.name("play_pam_cache_segment_unused_count")
        nullableIntAdapter.toJson(writer, value.pamCacheSegmentUnusedCount)
        writer.name("play_pam_cache_avg_resumption_duration")
        nullableDoubleAdapter.toJson(writer, value.pamCacheAvgResumeDuration)
        writer.name("play_pam_cache_avg_suspension_duration")
        nullableDoubleAdapter.toJson(writer, value.pamCacheAvgSuspendDuration)
        writer.name("play_pam_download_bitrate_count")
        nullableIntAdapter.toJson(writer, value.pamDownloadBitrateCount)
        writer.name("play_pam_download_bitrate_individual_lcl")
        nullableDoubleAdapter.toJson(writer, value.pamDownloadBitrateIndividualLcl)
        writer.name("play_pam_download_bitrate_individual_mean")
        nullableDoubleAdapter.toJson(writer, value.pamDownloadBitrateIndividualMean)
        writer.name("play_pam_download_bitrate_individual_sigma")
        nullableDoubleAdapter.toJson(writer, value.pamDownloadBitrateIndividualSigma)
        writer.name("play_pam_download_bitrate_individual_ucl")
        nullableDoubleAdapter.toJson(writer, value.pamDownloadBitrateIndividualUcl)
        writer.name("play_pam_download_bitrate_mr_lcl")
        nullableDoubleAdapter.toJson(writer, value.pamDownloadBitrateMRLcl)
        writer.name("play_pam_download_bitrate_mr_mean")
        nullableDoubleAdapter.toJson(writer, value.pamDownloadBitrateMRMean)
        writer.name("play_pam_download_bitrate_mr_sigma")
        nullableDoubleAdapter.toJson(writer, value.pamDownloadBitrateMRSigma)
        writer.name("play_pam_download_bitrate_mr_ucl")
        nullableDoubleAdapter.toJson(writer, value.pamDownloadBitrateMRUcl)
        writer.name("play_pam_download_bitrate_maximum")
        nullableDoubleAdapter.toJson(writer, value.pamDownloadBitrateMaximum)
        writer.name("play_pam_download_bitrate_minimum")
        nullableDoubleAdapter.toJson(writer, value.pamDownloadBitrateMinimum)
        writer.name("play_pam_download_bitrate_out_of_control")
        nullableIntAdapter.toJson(writer, value.pamDownloadBitrateOutOfControl)
        writer.name("play_pam_download_complete")
        nullableIntAdapter.toJson(writer, value.pamDownloadComplete)
        writer.name("play_pam_download_elapse")
        nullableIntAdapter.toJson(writer, value.pamDownloadElapse)
        writer.name("play_pam_cache_instance_uuid")
        stringAdapter.toJson(writer, value.pamCacheInstanceUuid)
        writer.name("play_pam_processing_mode")
        nullableIntAdapter.toJson(writer, value.pamProcessingMode)
        writer.name("play_pam_segment_count")
        nullableIntAdapter.toJson(writer, value.pamSegmentCount)
        writer.name("play_pam_segment_request_count")
        nullableIntAdapter.toJson(writer, value.pamSegmentRequestCount)
        writer.name("event")
        // Required numeric properties go through the primitive adapters and always come out as
        // JSON numbers.
        intAdapter.toJson(writer, value.event)
        writer.name("uuid")
        // uuid and the other required text properties are written with uuidAdapter, which produces
        // the same JSON as stringAdapter for the same String.
        uuidAdapter.toJson(writer, value.uuid)
        writer.name("timestamp")
        longAdapter.toJson(writer, value.timestamp)
        writer.name("user_id")
        uuidAdapter.toJson(writer, value.userId)
        writer.name("application_state")
        intAdapter.toJson(writer, value.appState)
        writer.name("device_type")
        uuidAdapter.toJson(writer, value.deviceType)
        writer.name("operating_system")
        uuidAdapter.toJson(writer, value.os)
        writer.name("bearer")
        intAdapter.toJson(writer, value.bearer)
        writer.name("device_id")
        uuidAdapter.toJson(writer, value.deviceId)
        writer.name("external_device_id")
        // externalDeviceId is written with the nullable stringAdapter, the same adapter fromJson
        // reads it with, so a null value round-trips.
        stringAdapter.toJson(writer, value.externalDeviceId)
        writer.name("device_created")
        longAdapter.toJson(writer, value.deviceCreated)
        writer.name("user_created")
        longAdapter.toJson(writer, value.userCreated)
        writer.name("client_version")
        uuidAdapter.toJson(writer, value.clientVersion)
        writer.name("platform")
        intAdapter.toJson(writer, value.platform)
        // Closes the object opened by beginObject at the top of toJson.
        writer.endObject()
    }
}
