package com.briridor.virtuososdk.client;

import android.os.Parcelable;

/**
 * Unique ID for tracking assets and content.
 */
public interface IIdentifier extends Parcelable
{

    /**
     * Get the unique string for this Id.
     * @return The unique string for this Id.
     */
    String getIdentifierString();

    /**
     * Get the type of this Id.
     * @return The type
     */
    int getType();

    /**
     * Gets the internal id of the asset.
     * @return The internal id of the asset.
     */
    int getId();

    /**
     * The uuid of the asset: its unique string.
     * @return The uuid.
     */
    default String getUuid() {
        return getIdentifierString();
    }
}
