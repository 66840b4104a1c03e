package com.briridor.virtuososdk.internal.interfaces;

import android.content.Context;
import android.os.Parcelable;

/**
 * Events are Parcelable so they can travel in Intents and Bundles. Implementations must write and
 * read every field in the same order, or unparceled events get shifted fields.
 */
public interface IVirtuosoEvent extends Parcelable {

    /**
     * Test if the event can handle the send. Only call this within the context of the event table
     * so that it will always be within the context of a transaction.
     * @return true, if the event can handle the send, and false if it can't
     */
    boolean canSend(Context c);

    /**
     * @return the name of the event.
     */
    String name();

    /**
     * @return the type of the event.
     */
    String getType();

    /**
     * @return an id that uniquely identifies the event. Event name is required to be set.
     */
    String getEventId();

    /**
     * @return the tag that describes how we should store the event data.
     */
    String getTag();

    /**
     * @return time stamp for when the event was created.
     */
    long getCreatedTime();

    /**
     * @return time stamp set when the event was sent.
     */
    long getSentTime();

    /**
     * @return the url of the Server endpoint for the event.
     */
    String getUrl();

    /**
     * @return an optional description of the event
     */
    String getDescription();

    /**
     * @return the payload data to be sent with the event
     */
    String getPayload();

    String getSessionId();

    /**
     * @return true if the event and all its dependencies are complete, i.e. no more mark convert calls.
     */
    boolean isComplete();

    /**
     * @return true if the event is meant to be retried on failure, false otherwise
     */
    boolean isRetryable();

    String getBearer();

    boolean isCustom();

    String getAssetUuid();

    long getEventTimestamp();
}
