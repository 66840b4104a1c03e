/*
 * Receives transferred payload bytes with a list of callback strings, either whole or in chunks.
 */
package app.transfer;

import java.util.List;

public interface PayloadListener {

    @Deprecated
    void deliverPayload(byte[] payload, List<String> callbackList, boolean isCancelled);

    void deliverPayloadChunk(byte[] payload, List<String> callbackList, boolean lastChunk);
}
