package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.client.IIdentifier;

/**
 * Adds a setter for the identifier type to the client IIdentifier.
 */
public interface IEngVIdentifier extends IIdentifier {

    /**
     * Sets what kind of ID this is.
     *
     * @param identifierType
     *            The type of ID to set for this object
     */
    public void setIdentifierType(int identifierType);
}
