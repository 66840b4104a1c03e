package com.briridor.virtuososdk.client;

import android.os.Parcelable;

/**
 * Define an Event for use in the SDK
 */
public interface IEvent extends Parcelable {

    /**
     * Get the event name
     * @return String
     */
    String getEventName();

    /**
     * Get the id of the asset the event concerns
     * @return String
     */
    String getDescription();

}
