/*
 * Lists four processing stages for a stream item; all() returns a new array of them in declaration
 * order.
 */
package com.briridor.virtuososdk.internal.impl.manifeststream;

public enum StreamItemProcessingStatus {
    Continuing,
    ParseComplete,
    SelectionComplete,
    Stored;

    public static final StreamItemProcessingStatus[] all(){
        return new StreamItemProcessingStatus[]{Continuing, ParseComplete, SelectionComplete, Stored};
    }
}
