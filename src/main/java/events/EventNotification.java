package events;

import android.os.Parcel;
import android.os.Parcelable;

import com.briridor.common.data.events.serialized.ClientEvent;
import com.briridor.virtuososdk.client.IEvent;

/**
 * What the SDK broadcasts with an event it has logged (under the key "notification_event"): the
 * event's code and name, the broadcast name it went out under, the asset it concerns (the
 * description, which receivers use to find the asset) and the event's JSON.
 */
public final class EventNotification implements IEvent {

    public final int eventCode;
    public final String notificationEvent;
    public final String description;
    public final String json;
    public final String eventName;

    public EventNotification(ClientEvent event, String notificationEvent, String description, String json, String eventName) {
        this(event.getEvent(), notificationEvent, description, json, eventName);
    }

    private EventNotification(int eventCode, String notificationEvent, String description, String json, String eventName) {
        this.eventCode = eventCode;
        this.notificationEvent = notificationEvent;
        this.description = description;
        this.json = json;
        this.eventName = eventName;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    /** The asset the event concerns (its asset id), or null. */
    @Override
    public String getDescription() {
        return description;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getNotificationEvent() {
        return notificationEvent;
    }

    public String getJson() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventCode);
        dest.writeString(notificationEvent);
        dest.writeString(description);
        dest.writeString(json);
        dest.writeString(eventName);
    }

    public static final Parcelable.Creator<EventNotification> CREATOR = new Parcelable.Creator<EventNotification>() {
        @Override
        public EventNotification createFromParcel(Parcel in) {
            return new EventNotification(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public EventNotification[] newArray(int size) {
            return new EventNotification[size];
        }
    };

    @Override
    public String toString() {
        return "EventNotification(" + eventName + " " + eventCode + " " + notificationEvent + " " + description + ")";
    }
}
