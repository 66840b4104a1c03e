/*
 * Immutable event record holding an id, a message payload, and a start and an end time. It has
 * value equality over all four fields and a copy helper whose bit mask picks which fields to keep.
 */
package zaltador.dpg;

import kotlin.jvm.internal.Intrinsics;

public final class EventModel {
    public final long id;
    public final String messageData;
    public final long startTimeMs;
    public final long endTimeMs;

    public EventModel(long id, String messageData, long startTimeMs, long endTimeMs) {
        Intrinsics.checkNotNullParameter(messageData, "messageData");
        this.id = id;
        this.messageData = messageData;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }

    /**
     * Each set bit keeps the original's field over the argument: 1 for id, 2 for messageData, 4
     * for startTimeMs, 8 for endTimeMs. Mask 5 keeps id and startTimeMs and takes messageData and
     * endTimeMs from the arguments; mask 15 makes an equal copy.
     */
    public static EventModel copy(EventModel eventModel, long id, String messageData, long startTimeMs, long endTimeMs, int mask, Object marker) {

        if ((mask & 1) != 0) {
            id = eventModel.id;
        }
        if ((mask & 2) != 0) {
            messageData = eventModel.messageData;
        }
        if ((mask & 4) != 0) {
            startTimeMs = eventModel.startTimeMs;
        }
        if ((mask & 8) != 0) {
            endTimeMs = eventModel.endTimeMs;
        }
        return eventModel.copy(id, messageData, startTimeMs, endTimeMs);
    }

    public final long getEndTimeMs() {
        return endTimeMs;
    }

    public final String getMessageData() {
        return messageData;
    }

    public final long getStartTimeMs() {
        return startTimeMs;
    }

    /**
     * Always builds a new instance; a null messageData throws.
     */
    public final EventModel copy(long id, String messageData, long startTimeMs, long endTimeMs) {
        Intrinsics.checkNotNullParameter(messageData, "messageData");
        return new EventModel(id, messageData, startTimeMs, endTimeMs);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventModel)) {
            return false;
        }
        EventModel eventModel = (EventModel) obj;
        return this.id == eventModel.id && Intrinsics.areEqual(this.messageData, eventModel.messageData) && this.startTimeMs == eventModel.startTimeMs && this.endTimeMs == eventModel.endTimeMs;
    }

    @Override
    public int hashCode() {
        // Combines id, messageData, startTimeMs and endTimeMs in that order with the factor 31,
        // matching the fields equals compares.
        return ((((((Long.hashCode(this.id) * 31) + this.messageData.hashCode()) * 31) + Long.hashCode(this.startTimeMs)) * 31) + Long.hashCode(this.endTimeMs));
    }

    public String toString() {
        return "EventModel(id=" + this.id + ", messageData=" + this.messageData + ", startTimeMs=" + this.startTimeMs + ", endTimeMs=" + this.endTimeMs + ")";
    }
}
