/*
 * Turns speech-recognition results into calls on the VoiceResultListener methods that subclasses
 * implement. A station model with channels goes to deliverChannels, and otherwise an error is
 * chosen from the query. An NLU response is routed by its intent string to deliverChannelSet or
 * deliverMediaQuery. Every other case ends in a single deliverOutcome call.
 */
package app.voice;

import java.util.List;

import app.speech.NluResponse;
import app.speech.SpeechError;
import app.speech.VoiceErrorType;
import app.speech.VoiceStationModel;

/**
 * Both handlers are final, so subclasses only supply the delivery targets.
 */
public abstract class BaseVoiceResultHandler implements VoiceResultListener {

    /**
     * Processes the VoiceStationModel result
     */
    public final void handleStationModel(final VoiceStationModel voiceStationModel,
                                         final String logString) {
        final List<String> channelList = voiceStationModel.getChannelList();
        final CharSequence query = voiceStationModel.getQuery();
        final String mediaType = voiceStationModel.getMediaType();
        // A null or empty channel list counts as no match. For example, an empty list with query
        // "news" yields ChannelNotFound, and with query "" it yields CouldNotHear.
        final boolean isValidModel = channelList != null && !channelList.isEmpty();
        if (isValidModel) {
            deliverChannels(channelList, mediaType, logString);
        } else {
            final boolean isEmptyQuery = query == null || query.length() == 0;
            deliverOutcome(isEmptyQuery
                    ? new SpeechError(VoiceErrorType.CouldNotHear, null)
                    : new SpeechError(VoiceErrorType.ChannelNotFound, null));
        }
    }

    /**
     * Dispatches the NLU response by its intent; unknown or missing intents
     * are reported as errors.
     */
    public final void handleIntentResult(final NluResponse nluResponse,
                                         final String logString) {
        // A null response is treated like a missing intent and ends in CouldNotHear.
        final String nuanceIntent = nluResponse != null ? nluResponse.getIntentValue() : null;
        SpeechError outcome = null;

        if (nuanceIntent != null) {
            switch(nuanceIntent) {
                case "nuance_tv_channel_set": {
                    deliverChannelSet(nluResponse, logString);
                    return;
                }
                case "nuance_tv_media_search": {
                    // The three media intents behave alike: a non-null literal is delivered as the
                    // search query, otherwise TryAgain is reported.
                    if (nluResponse.getLiteral() != null) {
                        deliverMediaQuery(nluResponse.getLiteral(), logString);
                        return;
                    }
                    outcome = new SpeechError(VoiceErrorType.TryAgain, null);
                    break;
                }
                case "nuance_tv_media_na": {
                    if (nluResponse.getLiteral() != null) {
                        deliverMediaQuery(nluResponse.getLiteral(), logString);
                        return;
                    }
                    outcome = new SpeechError(VoiceErrorType.TryAgain, null);
                    break;
                }
                case "nuance_tv_media_recommend": {
                    if (nluResponse.getLiteral() != null) {
                        deliverMediaQuery(nluResponse.getLiteral(), logString);
                        return;
                    }
                    outcome = new SpeechError(VoiceErrorType.TryAgain, null);
                    break;
                }
                default: {
                    // NO_MATCH and NO_INTENT become LiteralNotRecognized, and any other unlisted
                    // intent falls back to CouldNotHear.
                    outcome = "NO_MATCH".equals(nuanceIntent)
                                    || "NO_INTENT".equals(nuanceIntent)
                                        ? new SpeechError(VoiceErrorType.LiteralNotRecognized, null)
                                        : new SpeechError(VoiceErrorType.CouldNotHear, null);
                }
            }
        } else {
            outcome = new SpeechError(VoiceErrorType.CouldNotHear, null);

        }
        // Reached only on the error paths, since each delivery branch returns first, so exactly
        // one listener method runs per response.
        deliverOutcome(outcome);
    }
    
}
