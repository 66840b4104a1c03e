/*
 * Wraps an internal event as a client-side, parcelable event. The constructor maps the source's
 * snake_case event name to a dotted constant name and copies the remaining fields through the
 * source's getters. writeToParcel and readFromParcel must handle the same nine values in the same
 * order, with null strings sent as the text "null" and turned back into null on read.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.virtuososdk.client.IEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;

public class Event implements IEvent {

    public String assetId;
    public String eventName;
    public String bearer;
    public String stringData;
    public long numericData;
    public long timestamp;
    public boolean hasNumericData;
    public boolean custom = false;
    public String userId;
    public String assetUuid;
    public String appState;
    public String eventUuid;

    @Override
    public String getDescription() {
        // Returns assetId, which the converting constructor fills from the source's
        // getDescription(), so both objects give the same description.
        return assetId;
    }

    public Event(IVirtuosoEvent other) {
        this.timestamp = other.getEventTimestamp();
        // Any name not listed leaves eventName null. A null name makes the String switch throw a
        // NullPointerException before any field except timestamp is set.
        switch (other.name()) {
            case "queue_for_download":
                eventName = ".EVENT_QUEUE_FOR_DOWNLOAD";
                break;
            case "download_start":
                eventName = ".EVENT_DOWNLOAD_START";
                break;
            case "download_complete":
                eventName = ".EVENT_DOWNLOAD_COMPLETE";
                break;
            case "asset_expire":
                eventName = ".EVENT_ASSET_EXPIRE";
                break;
            case "asset_delete":
                eventName = ".EVENT_ASSET_DELETED";
                break;
            case "asset_removed_from_queue":
                eventName = ".EVENT_ASSET_REMOVED_FROM_QUEUE";
                break;
            case "play_start":
                eventName = ".EVENT_PLAY_START";
                break;
            case "play_stop":
                eventName = ".EVENT_PLAY_STOP";
                break;
            case "max_error_reset":
                eventName = ".EVENT_MAX_ERRORS_RESET";
                break;
            case "app_launch":
                eventName = ".EVENT_APP_LAUNCH";
                break;
            case "subscribe":
                eventName = ".EVENT_SUBSCRIBE";
                break;
            case "unsubscribe":
                eventName = ".EVENT_UNSUBSCRIBE";
                break;
            case "reset":
                eventName = ".EVENT_RESET";
                break;
            case "playback_initiated":
                eventName = ".EVENT_PLAYBACK_INITIATED";
                break;
            case "download_limit_reached":
                eventName = ".EVENT_DOWNLOAD_LIMIT_REACHED";
                break;
            case "download_error":
                eventName = ".EVENT_DOWNLOAD_ERROR";
                break;
        }
        // When the source is a VirtuosoEvent, getPayload() returns its "virtuoso_sdata" extra if
        // that is non-empty, so stringData may hold that text rather than the source's raw JSON
        // string.
        this.stringData = other.getPayload();
        this.assetId = other.getDescription();
        this.bearer = other.getBearer();
        this.custom = other.isCustom();
        // The source's getCreatedTime() and isRetryable() feed the numeric value and its presence
        // flag; on a VirtuosoEvent these return its numericData and hasNumericData. userId is not
        // copied and stays null.
        this.numericData = other.getCreatedTime();
        this.hasNumericData = other.isRetryable();
        this.assetUuid = other.getAssetUuid();
        this.appState = other.getSessionId();
        this.eventUuid = other.getUrl();
    }

    public Event(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. Any change to one method
     * must be made to the other, or later values are read from the wrong positions. assetUuid,
     * appState and eventUuid are not in the parcel and stay null.
     */
    public void readFromParcel(Parcel in) {
        timestamp = in.readLong();
        eventName = readNullableString(in);
        assetId = readNullableString(in);
        stringData = readNullableString(in);
        bearer = readNullableString(in);
        numericData = in.readLong();
        hasNumericData = in.readInt() != 0;
        custom = in.readInt() != 0;
        userId = readNullableString(in);
    }

    /**
     * Turns the text "null", in any letter case, back into null, so a real value spelled that way
     * also reads back as null.
     */
    public String readNullableString(Parcel in) {
        String s = in.readString();
        if(s != null && s.equalsIgnoreCase("null")) {
            s = null;
        }
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcels null as the text "null", which readNullableString maps back to null.
     */
    public void writeNullableString(Parcel dest, String s) {
        if(s == null) {
            s = "null";
        }
        dest.writeString(s);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        writeNullableString(dest, eventName);
        writeNullableString(dest, assetId);
        writeNullableString(dest, stringData);
        writeNullableString(dest, bearer);
        dest.writeLong(numericData);
        dest.writeInt(hasNumericData ? 1 : 0);
        dest.writeInt(custom ? 1 : 0);
        writeNullableString(dest, userId);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public String getEventName()
    {
        return eventName;
    }

}
