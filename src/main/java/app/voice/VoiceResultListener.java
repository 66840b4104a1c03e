/*
 * Callback contract through which BaseVoiceResultHandler hands off each result as channel lists, a
 * media search query, a channel-set response or a SpeechError, calling exactly one of these per
 * result.
 */
package app.voice;

import java.util.List;

import app.speech.NluResponse;
import app.speech.SpeechError;

/**
 * A listener for speech recognition results
 */
public interface VoiceResultListener {

    public void deliverOutcome(final SpeechError error);
    
    public void deliverChannels(final List<String> channelList,
                                final String mediaType, 
                                final String logString);
    
    public void deliverMediaQuery(final String query, 
                                  final String logString);

    void deliverChannelSet(final NluResponse nluResponse, final String logString);

}
