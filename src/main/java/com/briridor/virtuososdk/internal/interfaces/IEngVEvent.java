/*
 * Adds setters and fluent builders to the event contract it extends, for filling in an event's
 * name, count, category, source, timestamp and map data, and for tracking or resetting whether it
 * was sent.
 */
package com.briridor.virtuososdk.internal.interfaces;

import android.content.Context;

import java.util.Map;

public interface IEngVEvent extends IVirtuosoEvent{

    boolean isEventSent(Context c, String name);

    void setCustomData(Map<String, String> data);

    /**
     * @param name the event name.
     * @return the same event object.
     */
    IEngVEvent withName(String name);

    void reset();

    void setSource(String source);

    void markSent();

    void setCategory(String eventCategory);

    void setTimestamp(long sentTime);

    IEngVEvent withCount(int count);

    void setExtras(Map<String, String> extras);
}
