/*
 * Converts between JSON objects with the keys "stat" and "request_header" and StatsPayload objects
 * through Moshi. fromJson reads the object once and records whether "stat" appeared. It then
 * builds the instance with the one-argument constructor, or with a reflected constructor that
 * takes a presence mask when "stat" is missing, and applies the header through a setter
 * afterwards. toJson always writes both keys. The only mutable state is the cached reflected
 * constructor, which fromJson fills the first time it needs it.
 */
package com.briridor.common.comms.data;

import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Objects;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;

public final class StatsPayloadJsonAdapter extends JsonAdapter<StatsPayload> {
    /**
     * Positions in this table are the case numbers in fromJson: 0 is "stat" and 1 is
     * "request_header". Reordering the keys means renumbering the switch.
     */
    public final JsonReader.Options options;
    public final JsonAdapter<Integer> intAdapter;
    public final JsonAdapter<Map<String, Object>> mapAdapter;
    /**
     * Filled on the first payload that lacks "stat". It is volatile so other threads see the
     * stored reference; a race only repeats the same lookup and stores an equal result.
     */
    public volatile Constructor<StatsPayload> constructorRef;

    public StatsPayloadJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("stat", "request_header");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"stat\", \"request_header\")");
        this.options = options;
        JsonAdapter<Integer> intAdapter = moshi.adapter(Integer.class, SetsKt.emptySet(), "stat");
        Intrinsics.checkNotNullExpressionValue(intAdapter, "moshi.adapter(Int::class…      emptySet(), \"stat\")");
        this.intAdapter = intAdapter;
        JsonAdapter<Map<String, Object>> mapAdapter = moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class), SetsKt.emptySet(), "request_header");
        Intrinsics.checkNotNullExpressionValue(mapAdapter, "moshi.adapter(Types.newP…ySet(), \"request_header\")");
        this.mapAdapter = mapAdapter;
    }

    @Override
    public StatsPayload fromJson(JsonReader reader) {
        try {
            Intrinsics.checkNotNullParameter(reader, "reader");
            reader.beginObject();
            Integer stat = null;
            // bit 0 is cleared once "stat" has been read; otherwise the default constructor fills it in
            int mask = -1;
            Map<String, Object> requestHeader = null;
            while (reader.hasNext()) {
                // A key not in the table gives -1 and is skipped together with its value. When a
                // key repeats, the later value overwrites the earlier one.
                switch (reader.selectName(this.options)) {
                    case -1:
                        reader.skipName();
                        reader.skipValue();
                        break;
                    case 0:
                        stat = this.intAdapter.fromJson(reader);
                        mask &= -2;
                        break;
                    case 1:
                        requestHeader = this.mapAdapter.fromJson(reader);
                        if (requestHeader == null) {
                            JsonDataException unexpectedNull = Util.unexpectedNull("request_header", "request_header", reader);
                            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"request_…\"request_header\", reader)");
                            throw unexpectedNull;
                        }
                        break;
                }
            }
            Constructor<StatsPayload> constructor = null;
            reader.endObject();
            // The mask is -2 exactly when "stat" was seen, so the plain constructor gets the value
            // that was read. For example, {"request_header":{}} leaves the mask at -1 and takes
            // the reflected path.
            StatsPayload instance = mask == -2 ? new StatsPayload(stat) : null;
            if (instance == null) {
                Constructor<StatsPayload> cachedConstructor = this.constructorRef;
                if (cachedConstructor == null) {
                    // Looks up the constructor that takes the value, an int mask and a marker
                    // argument. If no such constructor exists, the lookup raises
                    // NoSuchMethodException, which the catch rethrows unchanged.
                    Constructor<StatsPayload> declaredConstructor = StatsPayload.class.getDeclaredConstructor(Integer.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
                    this.constructorRef = declaredConstructor;
                    Intrinsics.checkNotNullExpressionValue(declaredConstructor, "StatsPayload::class.java…his.constructorRef = it }");
                    constructor = declaredConstructor;
                } else {
                    constructor = cachedConstructor;
                }
                // The mask is passed boxed and the marker as null; a mask of -1 still has bit 0
                // set for "stat".
                Object newInstance = constructor.newInstance(stat, Integer.valueOf(mask), null);
                Intrinsics.checkNotNullExpressionValue(newInstance, "localConstructor.newInst…torMarker */ null\n      )");
                instance = (StatsPayload) newInstance;
            }
            StatsPayload statsPayload = instance;
            // When the header is absent, the setter below stores back the map the constructor
            // already set. A header present in the JSON replaces it.
            if (requestHeader == null) {
                requestHeader = statsPayload.getPayload();
            }
            statsPayload.setPayload(requestHeader);
            return statsPayload;
        } catch (Throwable thrown) {
            // Reflection failures and reader errors come out with their own types, even though
            // fromJson declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(JsonWriter writer, StatsPayload value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null payload fails before beginObject, so no half-written object is left in the
        // writer.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("stat");
        this.intAdapter.toJson(writer, value_.getStat());
        writer.name("request_header");
        this.mapAdapter.toJson(writer, value_.getPayload());
        writer.endObject();
    }

    @Override
    public String toString() {
        // The capacity 34 is the exact length of the result: 21 characters for the prefix, 12 for
        // "StatsPayload" and 1 for the closing parenthesis.
        String sb = new StringBuilder(34).append("GeneratedJsonAdapter(").append("StatsPayload").append(')').toString();
        Intrinsics.checkNotNullExpressionValue(sb, "StringBuilder(capacity).…builderAction).toString()");
        return sb;
    }

    // Rethrows any exception, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
