/*
 * Holds one engine event and moves it between its in-memory form, a storage row, a Parcel and
 * outgoing JSON. A new event gets a random upper-case UUID, the current time, the app state and
 * the network bearer; the other constructors rebuild a stored or parcelled event and require an
 * id. An extras map, eventData, is kept in step with stringData: serializeExtras writes the map
 * out as JSON, and restoreExtrasFromJson reads it back. isEventSent limits play events by the
 * asset's first-play time before it adds the event to the repository. Two static helpers build
 * download error messages.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.IAssetManager;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;
import com.briridor.virtuososdk.manager.ExpiryWorker;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import timing.ClockFactory;

public class VirtuosoEvent implements IEngVEvent {

    public String id;
    public String eventName;
    public String assetId;
    public String stringData;
    public long numericData;
    public long timestamp;
    public boolean hasNumericData;
    public boolean custom = false;
    public String userId;
    public String assetUuid;
    public String appState;
    public String eventUuid;

    public String bearer;
    /**
     * Local asset id used first in the play-event lookup in isEventSent. It is set only through
     * withCount, and -1 means no id, so the lookup moves on to assetUuid and then assetId. It is
     * not parcelled or stored in a row.
     */
    public int localAssetId = -1;
    /**
     * Every constructor creates this map. An instance read from a Parcel reloads it from
     * stringData.
     */
    public Map<String, Object> eventData = null;

    @Override
    public void markSent() {
        // Marks the event as sent by setting custom. That flag goes out as "custom" in the storage
        // row and as "event_custom" in JSON.
        custom = true;
    }

    @Override
    public void setExtras(Map<String, String> sexData) {
        // Merges the entries into the extras, overwriting equal keys, then rewrites stringData so
        // the stored form matches the map.
        eventData.putAll(sexData);
        serializeExtras();
    }

    @Override
    public IEngVEvent withName(String tag)
    {
        // Stores the tag as assetUuid and returns this so calls can be chained.
        assetUuid = tag;
        return this;
    }


    @Override
    public IEngVEvent withCount(int count)
    {
       // Sets the local asset id used first by the asset lookup in isEventSent; returns this for
       // chaining.
       localAssetId = count;
       return this;
    }

    @Override
    public void setCategory(String category) {
        this.assetId = category;
    }

    /**
     * Returns event id
     * @return returns event id
     */
    @Override
    public String getEventId()
    {
        return id;
    }

    @Override
    public boolean canSend(Context context) {
        // Passes the bearer currently reported by CommonUtil to isEventSent, so the result depends
        // on the play check and the repository add below.
        return isEventSent(context, CommonUtil.getBearer(context));
    }

    @Override
    public String getDescription() {
        return assetId;
    }

    @Override
    public boolean isEventSent(Context context, String bearer) {
        // Returns true only when the repository add returns non-null. A play event can end early
        // with false before any add.
        boolean shouldSend = false;

        if("playback_initiated".equalsIgnoreCase(eventName) || "play_start".equalsIgnoreCase(eventName)) {
            IAssetManager manager = CommonUtil.getInstance().getAssetManager();
            IEngVAsset asset = null;
            // Lookup order: local id if above 0, else assetUuid, and if that finds nothing, the
            // first asset with the same assetId. The order matters when these identifiers point at
            // different assets.
            if (localAssetId > 0) {
                asset = (IEngVAsset) manager.get(localAssetId);
            } else if (assetUuid != null) {
                asset = (IEngVAsset) manager.getByUuid(assetUuid);
            }
            // fall back to a lookup by asset id
            if (asset == null) {
                List<IIdentifier> list = manager.getByAssetId(assetId);
                if (!list.isEmpty()) {
                    asset = (IEngVAsset) list.get(0);
                }
            }

            if (asset == null) {
                // A play event with no matching asset is neither checked nor added, and the method
                // returns false.
                return shouldSend;
            }

            // the first play records its time and schedules the expiry check
            long currDate = CommonUtil.getInstance().getTimeProvider().getClock().currentTimeSeconds();
            // A first-play time of 0 or below means the asset has never been played. It is set to
            // the current seconds, saved through the manager, and an expiry check is scheduled.
            if (asset.getFirstPlayTime() <= 0) {
                asset.setFirstPlayTime(currDate);
                manager.update(asset);
                ExpiryWorker.schedule(context);
            } else if (("playback_initiated".equalsIgnoreCase(eventName)) && Math.abs(currDate - asset.getFirstPlayTime()) > 20) {
                return false;
            }
        }

        shouldSend = (CommonUtil.getInstance().getEventRepository().add(this) != null);

        return shouldSend;
    }

    @Override
    public String getBearer() {
        return bearer;
    }

    @Override
    public String getPayload() {
        // Prefers the non-empty "virtuoso_sdata" extra. Otherwise returns the raw stringData,
        // which after serializeExtras is the JSON of the whole extras map.
        String out = getStringData();
        if(!TextUtils.isEmpty(out)) {
            return out;
        }
        return stringData;
    }

    @Override
    public boolean isRetryable() {
        return hasNumericData;
    }

    @Override
    public void reset() {
        // Keeps a bearer that is already set. Otherwise it becomes "none", then "cellular" or
        // "wifi" only when a context exists and reports a connection.
        if (bearer != null) {
            return;
        }
        bearer = "none";
        Context app = CommonUtil.getContext();
        if (app != null && CommonUtil.Connectivity.isConnected(app)) {
            bearer = CommonUtil.Connectivity.isCellular(app) ? "cellular" : "wifi";
        }
    }

    @Override
    public void setCustomData(Map<String, String> sdata) {
        // Each entry goes into one JSON object, which is stored as a string under
        // "virtuoso_internal_extra". toJson then prefers it over "virtuoso_sdata" when it builds
        // event_data. A null or empty map adds nothing, but stringData is still rewritten.
        if(sdata != null && sdata.size() > 0) {
            JSONObject js = new JSONObject();
            for(String k : sdata.keySet()) {
                try {
                    js.put(k, sdata.get(k));
                } catch (JSONException e) {
                    CnCLogger.Log.warn("EVENT_DATA", "JSONException with complex event data. key:"+k+" value:"+sdata.get(k), e);
                }
            }
            eventData.put("virtuoso_internal_extra", js.toString());
        }
        serializeExtras();
    }

    public final String getStringData() {
        // Returns the "virtuoso_sdata" extra only when it is a String; a missing key, another
        // type, or a null map gives null.
        if(eventData != null && eventData.containsKey("virtuoso_sdata")) {
            Object o = eventData.get("virtuoso_sdata");
            if(o instanceof String) {
                return (String)o;
            }
        }
        return null;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("eventName", eventName);
        values.put("assetId", assetId);
        // Null or empty stringData, bearer and assetUuid are stored as "". userId, appState and
        // eventUuid go in as they are and may be null.
        values.put("stringData", TextUtils.isEmpty(stringData) ? "" : stringData);
        values.put("numericData", numericData);
        values.put("hasNumericData", hasNumericData ? 1 : 0);
        values.put("bearer", TextUtils.isEmpty(bearer) ? "" : bearer);
        values.put("custom", custom ? 1 : 0);
        // A timestamp of 0 or below is replaced by the current time from a new clock, so each row
        // gets a positive time.
        values.put("timeStamp", (timestamp > 0 ? timestamp : new ClockFactory().create().currentTime()));
        values.put("user_id", userId);
        values.put("assetUuid", TextUtils.isEmpty(assetUuid) ? "" : assetUuid);
        values.put("appState", appState);
        values.put("eventUuid", eventUuid);
        return values;
    }

    @Override
    public String name()
    {
        return eventName;
    }

    @Override
    public long getCreatedTime()
    {
        return numericData;
    }

    @Override
    public String getSessionId()
    {
        return appState;
    }

    @Override
    public String getUrl()
    {
        return eventUuid;
    }

    @Override
    public String getAssetUuid()
    {
        return assetUuid;
    }

    @Override
    public long getEventTimestamp()
    {
        return timestamp;
    }

    @Override
    public boolean isCustom()
    {
        return custom;
    }

    public VirtuosoEvent() {
        // Creates an event with no name, category or tag; the fresh UUID, time, bearer and extras
        // map are still set.
        this(null, null, null);
    }

    public VirtuosoEvent(String name, String cat, String tag) {
        // A new event has no id; only the rebuilding constructors below take one.
        id = null;
        eventName = name;
        assetId = cat;
        assetUuid = tag;
        eventUuid = UUID.randomUUID().toString().toUpperCase();
        timestamp = CommonUtil.getInstance().getTimeProvider().getClock().currentTime();
        appState = CommonUtil.getAppState();
        Context app = CommonUtil.getContext();
        // Without a context the bearer stays null; reset() can fill it later.
        if (app != null) {
            bearer = "none";
            if (CommonUtil.Connectivity.isConnected(app)) {
                bearer = CommonUtil.Connectivity.isCellular(app) ? "cellular" : "wifi";
            }
        }
        if(CnCLogger.Log.isLoggable(CommonUtil.CnCLogLevel.DEBUG)) {
            CnCLogger.Log.debug("VIRTUOSOEVENT " + "create new event instance with name: " + name + " asset: " + cat + "::" + tag + " bearer: " + bearer);
        }
        // An empty map is created last and is never filled from stringData here, because
        // stringData is still null.
        eventData = new HashMap<String, Object>();
    }

    public VirtuosoEvent(String eventId, long timestamp, String name, String category, long numericData, String bearer, boolean custom, String userId, String assetUuid, String appState, String uuid) {
        if(eventId != null) {
            this.id = eventId;
            this.timestamp = timestamp;
            this.eventName = name;
            this.assetId = category;
            this.bearer = bearer;
            this.custom = custom;
            this.numericData = numericData;
            // The numeric form always marks numeric data as present and leaves stringData null.
            // The extras map starts empty and is not restored.
            this.hasNumericData = true;
            this.userId = userId;
            this.assetUuid = assetUuid;
            this.appState = appState;
            this.eventUuid = uuid;

            eventData = new HashMap<String, Object>();
        } else {
            throw new IllegalArgumentException("Cannot create a previous event without an id");
        }
    }

    public VirtuosoEvent(String eventId, long timestamp, String name, String category, String stringData, String bearer, boolean custom, String userId, String assetUuid, String appState, String uuid) {
        if(eventId != null) {
            this.id = eventId;
            this.timestamp = timestamp;
            this.eventName = name;
            this.assetId = category;
            this.bearer = bearer;
            this.custom = custom;
            this.stringData = stringData;
            // The string form marks numeric data as absent and rebuilds the extras from
            // stringData. The map is created first because restoreExtrasFromJson writes into it.
            this.hasNumericData = false;
            this.userId = userId;
            this.assetUuid = assetUuid;
            this.appState = appState;
            this.eventUuid = uuid;

            eventData = new HashMap<String, Object>();
            restoreExtrasFromJson();
        } else {
            throw new IllegalArgumentException("Cannot create a previous event without an id");
        }
    }

    public VirtuosoEvent(Parcel in) {
        // The parcel carries no extras map. The map is created after the read and refilled from
        // the parcelled stringData; the restore would fail without it.
        readFromParcel(in);
        eventData = new HashMap<String, Object>();
        restoreExtrasFromJson();
    }

    /**
     * Reads the thirteen values in the same order writeToParcel writes them. localAssetId is not
     * parcelled and stays -1.
     */
    public void readFromParcel(Parcel in) {
        this.id = readNullableString(in);
        timestamp = in.readLong();
        eventName = readNullableString(in);
        assetId = readNullableString(in);
        stringData = readNullableString(in);
        bearer = readNullableString(in);
        numericData = in.readLong();
        hasNumericData = in.readInt() != 0;
        custom = in.readInt() != 0;
        userId = readNullableString(in);
        assetUuid = readNullableString(in);
        appState = readNullableString(in);
        eventUuid = readNullableString(in);
    }

    public String readNullableString(Parcel in) {
        String s = in.readString();
        // Maps the text "null", in any letter case, back to null; a genuine value with that text
        // reads back as null too.
        if(s != null && s.equalsIgnoreCase("null")) {
            s = null;
        }
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeNullableString(Parcel dest, String s) {
        // Null strings are sent as the text "null" so that readNullableString can restore them.
        if(s == null) {
            s = "null";
        }
        dest.writeString(s);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeNullableString(dest, id);
        dest.writeLong(timestamp);
        writeNullableString(dest, eventName);
        writeNullableString(dest, assetId);
        writeNullableString(dest, stringData);
        writeNullableString(dest, bearer);
        dest.writeLong(numericData);
        dest.writeInt(hasNumericData ? 1 : 0);
        dest.writeInt(custom ? 1 : 0);
        writeNullableString(dest, userId);
        writeNullableString(dest, assetUuid);
        writeNullableString(dest, appState);
        writeNullableString(dest, eventUuid);
    }

    /**
     * Declared for the interface type but builds VirtuosoEvent instances, so readers typed to
     * IVirtuosoEvent can use it.
     */
    public static final Parcelable.Creator<IVirtuosoEvent> CREATOR = new Parcelable.Creator<IVirtuosoEvent>() {
        @Override
        public VirtuosoEvent createFromParcel(Parcel in) {
            return new VirtuosoEvent(in);
        }

        @Override
        public VirtuosoEvent[] newArray(int size) {
            return new VirtuosoEvent[size];
        }
    };

    @Override
    public void setSource(String s) {
        JSONObject js = null;
        // A string starting with "{" that parses as JSON replaces stringData, and the extras are
        // reloaded from it. Any other string, or a parse failure, is stored as the
        // "virtuoso_sdata" extra. Example: "hello" gives sdata "hello", and stringData becomes
        // {"virtuoso_sdata":"hello"}. A null source throws NullPointerException.
        if(s.startsWith("{")) {
            try {
                js = new JSONObject(s);
            } catch (JSONException e) {
                // ignore
            }
        }

        if(js != null) {
            stringData = s;
            restoreExtrasFromJson();
        } else {
            eventData.put("virtuoso_sdata", s);
            serializeExtras();
        }
    }

    public final String getUserIdOrEmpty() {
        // Gives a fixed placeholder in place of a null userId, so the JSON always carries a
        // user_id.
        if (userId == null)
            return "empty_event_user";
        else
            return userId;
    }

    /**
     * Gets the Json Object Representation of the event
     */
    public JSONObject toJson() {
        JSONObject jobj = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null name, bearer, asset id
            // or app state is left out of the JSON.
            jobj.put("event_name", eventName);
            jobj.put("event_custom", custom);
            jobj.put("bearer", bearer);
            jobj.put("asset_id", assetId);
            jobj.put("timestamp", timestamp);
            jobj.put("user_id", getUserIdOrEmpty());
            jobj.put("uuid", eventUuid);
            if(!TextUtils.isEmpty(assetUuid)) {
                jobj.put("asset_uuid", assetUuid);
            }
            jobj.put("operating_system", "Android "
                    + Build.VERSION.RELEASE + " ("
                    + Build.VERSION.SDK_INT + ")");
            jobj.put("application_state", appState);
            jobj.put("device_type", CommonUtil.getDeviceType());
            JSONObject extras = new JSONObject();
            Object out;
            // event_data starts from the internal extra when present, else from sdata. A string
            // starting with "{" that parses becomes the object itself; any other text goes under
            // "sData".
            if(eventData.containsKey("virtuoso_internal_extra")) {
                out = eventData.get("virtuoso_internal_extra");
            }
            else {
                out = eventData.get("virtuoso_sdata");
            }
            String target = null;
            if(out != null && out instanceof String) {
                target = (String)out;
            }
            if(target != null && target.length() > 0) {
                if(target.startsWith("{")) {
                    try {
                        extras = new JSONObject(target);
                    } catch (JSONException e) {
                        extras.put("sData", target);
                    }
                } else {
                    extras.put("sData", target);
                }
            }
            // Adds sData when the JSON extra did not supply it. Example: extras
            // {virtuoso_sdata:"x", foo:"1"} give event_data {"sData":"x"}, and foo becomes a
            // top-level field.
            if(eventData.containsKey("virtuoso_sdata") && !extras.has("sData")) {
                out = eventData.get("virtuoso_sdata");
                if(out != null && out instanceof String) {
                    target = (String)out;
                    if(target.length() > 0) {
                        extras.put("sData", target);
                    }
                }
            }
            if (hasNumericData) {
                extras.put("lData", numericData);
            }
            // event_data is added only when it has at least one entry.
            if (extras.length() > 0) {
                jobj.put("event_data", extras);
            }
            // remaining extras become top-level fields; the internal keys are skipped
            if (eventData.size() > 0) {
                for(String k : eventData.keySet()) {
                    if("virtuoso_sdata".equals(k) || "virtuoso_internal_extra".equals(k)) {
                        continue;
                    }
                    jobj.put(k, eventData.get(k));
                }
            }
        } catch (JSONException e) {
            // A JSON error is printed, and the fields put so far are still returned.
            e.printStackTrace();
        }
        return jobj;
    }

    @Override
    public void setTimestamp(long ts) {
        // Stores ts as the numeric data and marks it present. The event's own timestamp field is
        // left unchanged.
        numericData = ts;
        hasNumericData = true;
    }


    /**
     * Restores the extras map from the JSON held in the string data.
     */
    public final void restoreExtrasFromJson() {
        // An empty stringData leaves the map as it is. So does text that is not JSON, since
        // parsing fails before the clear and the error is only traced.
        if (!TextUtils.isEmpty(stringData)) {
            try {
                JSONObject js = new JSONObject(stringData);
                eventData.clear();
                // JSON without the "virtuoso_sdata" marker is foreign data. The whole string is
                // kept as the internal extra and serialized again, so stringData then carries the
                // marker. Marked JSON, as serializeExtras writes it, is copied back key by key as
                // strings.
                if(!js.has("virtuoso_sdata")){
                    eventData.put("virtuoso_internal_extra", stringData);
                    serializeExtras();
                } else {
                    Iterator<String> iter = js.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        eventData.put(key, js.getString(key));
                    }
                }
            } catch (JSONException e) {
                CnCLogger.Log.trace("Could not recover string map from json storage: " + e.getMessage());
            }
        }
    }

    /**
     * Stores the extras map as JSON in the string data.
     */
    public final void serializeExtras() {
        JSONObject js = new JSONObject();
        for(String k : eventData.keySet()) {
            try {
                js.put(k, eventData.get(k));
            } catch (JSONException e) {
                CnCLogger.Log.warn("JSONException with complex event data. key:"+k+" value:"+eventData.get(k), e);
            }
        }
        // The empty "virtuoso_sdata" placeholder is added only to the JSON, not to the map. It is
        // the marker restoreExtrasFromJson uses to tell its own output from foreign JSON. Example:
        // {foo:"1"} becomes {"foo":"1","virtuoso_sdata":""}.
        if(!eventData.containsKey("virtuoso_sdata")){
            try {
                js.put("virtuoso_sdata", "");
            } catch (JSONException e) {
                CnCLogger.Log.warn("JSONException with adding placeholder sdata to event");
            }
        }
        stringData = js.toString();
    }

        /**
         * Returns an appended message with a given reason decription
         * @param source The source message
         * @param reason The reason phrase
         * @param status The status
         * @return the amended message
         */
        public static String appendSource(String source, String reason, int status) {
            // Example: source "Failed", reason "Downloader", status 9 gives "Failed
            // (Downloader:9)".
            StringBuffer sb = new StringBuffer(source);
            sb.append(" (");
            sb.append(reason);
            sb.append(":");
            sb.append(status);
            sb.append(")");
            return sb.toString();
        }

        /**
         * Invalid mime type message constructed from validation params
         * @param filename The filename
         * @param mimeType The invalid mime type
         * @param allowed  The allowed list of mime types
         * @return the messge
         */
        public static String invalidMimeTypeMessage(String filename, String mimeType, List<String> allowed) {
            StringBuffer sb = new StringBuffer("Server responded with invalid MIME type for file (");
            sb.append(filename);
            sb.append("). Expected(");
            // The flag turns true after the first item, so commas go only between items. Example:
            // [a, b] gives "Expected(a,b)", and an empty list gives "Expected()".
            boolean first = false;
            for(String s : allowed) {
                if(first) {
                    sb.append(",");
                }
                sb.append(s);
                first = true;
            }
            sb.append(") Received(");
            sb.append(mimeType);
            sb.append(") ");
            // The trailing space plus the " (" from appendSource leaves two spaces, for example
            // "...Received(c)  (Downloader:9)".
            return appendSource(sb.toString(), "Downloader", 9);
        }
    }
