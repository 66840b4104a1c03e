/*
 * Runs one recognition: the constructor opens a microphone or file source, builds the server
 * request, and either queues a start prompt or starts recording at once. initRecognizers chains
 * the audio through a SpeechDetector and a GrammarDetector, and start connects the
 * RecognitionClient to that chain, deferring if it does not exist yet. Server replies arrive in
 * onResponse and onError, which parse text or binary transcripts, forward results and stop
 * recording on a final reply. Prompts are queued on a pooled AudioStreamer through sendAudio, and
 * each finished prompt releases that streamer in onSpeechFinished.
 */
package speech.recognition;

import com.nuance.speechkit.AudioException;
import com.nuance.speechkit.RecognitionException;
import com.nuance.speechkit.ServerException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio.ControlledAudioSource;
import app.audio.MicrophoneSource;
import app.json.JsonValue;
import app.json.JsonValue.JsonArray;
import app.json.JsonValue.JsonBytes;
import app.json.JsonValue.JsonObject;
import audio.pipeline.AudioStateListener;
import audio.pipeline.AudioType;
import audio.pipeline.LevelAudioChunk;
import audio.pipeline.LevelListener;
import cache.manager.Logger;
import client.ClientError;
import client.ClientRequest;
import client.ClientResponse;
import client.RecognitionClient;
import detection.GrammarDetector;
import detection.SourceAdapter;
import detection.SpeechDetector;
import media.track.Representation;
import media.track.SegmentInfo;
import media.track.TrackGroup;
import media.track.TrackParser;
import oauth.session.RequestInfo;

/**
 * A speech recognition session
 */
public class SpeechRecognitionSession implements RecognitionClient.Listener, LevelListener, ControlledAudioSource.Listener<LevelAudioChunk>, AudioStateListener, SpeechCallback.Listener, RecognitionSession {

    public final int shortSize = 25;

    public final int longSize = 50;

    /**
     * Server timeout given to the ClientRequest built by buildRequest.
     */
    public final int timeoutMs = 60000;

    public SpeechCallback.Listener listener;

    public ControlledAudioSource<LevelAudioChunk> audioStream;

    public SourceAdapter audioSource;

    public RecognitionClient transcriber;

    public ClientRequest requestInfo;

    public ClientContext context;

    public RecognitionSession.Options options;

    public RecognitionSession.Listener callback;

    public SpeechDetector dictationRecognizer;

    public GrammarDetector grammarRecognizer;

    public ResponseParser parser;

    public AudioStreamer audioWorker = null;

    public Object workerLock = new Object();

    /**
     * Set by start when the recognizers do not exist yet, and consumed by initRecognizers under
     * workerLock.
     */
    private boolean startPending = false;

    public String contextTag;

    public JSONObject appServerData;

    public float volume;

    public boolean started;

    /**
     * Set when a status-0 error has subcode 0; later prompts then use the ready audio instead of
     * the error audio, and the stop prompt is skipped.
     */
    public boolean failed;

    /**
     * Cleared by initRecognizers for speech lengths other than Short and Long; stopIfEnabled then
     * does nothing.
     */
    public boolean enabled;

    /**
     * Constructor
     * @param clientContext The client context
     * @param options The RecognitionOptions
     * @param callback The listener to notify about the recognition
     * @param contextTag The context tag
     * @param appServerData Optional data to include with the recognition request
     * @param audioRequest The AudioRequest (may be null)
     */
    public SpeechRecognitionSession(ClientContext clientContext, RecognitionSession.Options options, RecognitionSession.Listener callback, String contextTag, JSONObject appServerData, AudioRequest audioRequest) throws RecognitionException {
        transcriber = new RecognitionClient(clientContext.getConfig());
        context = clientContext;
        this.callback = callback;
        this.contextTag = contextTag;
        this.appServerData = appServerData;
        volume = 0.0f;
        started = false;
        failed = false;
        enabled = true;
        parser = new ResponseParser();
        this.options = options;
        // Without an AudioRequest the microphone is used; otherwise the request supplies its own
        // source.
        if (audioRequest == null) {
            audioStream = new MicrophoneSource(AudioType.PCM_16_16K);
        } else {
            try {
                audioStream = audioRequest.openSource();
            } catch (FileNotFoundException e) {
                Logger.logError(this, "Could not load Audio file for recognition");
                // The error prompt is queued and the error reported, and the constructor returns
                // with audioSource, requestInfo and the recognizers unset.
                playErrorPrompt();
                if (this.callback != null) {
                    this.callback.onError(this, "Could not load Audio file for recognition", new ServerException(e.getMessage()));
                }
                return;
            }
        }
        audioSource = new SourceAdapter(this);
        audioSource.setSource(audioStream);
        requestInfo = buildRequest(options);
        // With a start prompt, recording waits: onSpeechFinished calls initRecognizers once that
        // exact prompt has finished streaming.
        if (options.getStartAudio() != null) {
            playStartPrompt();
        } else {
            initRecognizers();
        }
    }

    /**
     * Queue the ready audio of the options
     */
    public final void playReadyPrompt() {
        sendAudio(options.getReadyAudio());
    }

    /**
     * Start listening for speech
     */
    @Override
    public void start() {
        // grammarRecognizer is created in initRecognizers, so while a start prompt is playing it
        // is still null here and the connection is made once initRecognizers has run.
        synchronized (workerLock) {
            if (grammarRecognizer == null) {
                startPending = true;
                return;
            }
        }
        transcriber.connect(requestInfo, grammarRecognizer, this);
        transcriber.start();
    }

    @Override
    public void stopIfEnabled() {
        if(enabled) {
            stopAudio();
        }
    }

    @Override
    public void onText(String s) {}


    @Override
    public void cancel() {
        audioStream.stop();
        transcriber.disconnect();
    }

    @Override
    public void onDataAvailable(ControlledAudioSource<LevelAudioChunk> audioSource) {
        // This notification is treated as recording done: started is cleared, the stop prompt
        // queued and the listener told.
        started = false;
        playStopPrompt();
        if (callback != null) {
            callback.onRecordingDone(this);
        }
    }

    @Override
    public void onSpeechFinished(SpeechCallback callback, AudioRequest source) {
        SpeechCallback.Listener listener = this.listener;
        if (listener != null) {
            listener.onSpeechFinished(callback, source);
        }
        // Identity comparison, so only the start-prompt request starts recording; other prompts
        // finishing do not.
        if (source == options.getStartAudio()) {
            initRecognizers();
        }
        // The streamer is released after every finished prompt, and the next sendAudio acquires
        // one again.
        releaseWorker();
    }

    @Override
    public String getAppKey() {
        return context.getConfig().getAppKey();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onSourceStopped(ControlledAudioSource<LevelAudioChunk> audioSource) {
        // Treated as a failed recorder start: the error prompt is queued and an AudioException
        // reported.
        started = false;
        playErrorPrompt();
        if (callback != null) {
            callback.onError(this, "Try restarting the recorder", new AudioException("Recorder failed to start!"));
        }
    }

    @Override
    public void stopAudio() {
        audioStream.stop();
        // Each stop also releases one ResourceCounter count, which frees all resources when it
        // reaches zero with keepAlive set.
        ResourceCounter.getInstance().release();
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void onSourceClosed(ControlledAudioSource<LevelAudioChunk> audioSource) {
        // This notification marks recording as started.
        started = true;
        if (callback != null) {
            callback.onRecordingStarted(this);
        }
    }

    @Override
    public void onResponse(ClientResponse response) {
        JsonObject json = response.getJson();
        // Transcripts are reported before the interpretation parse, so results reach the callback
        // even if that parse throws.
        Transcript results = parseResponse(response);
        if (results != null && callback != null) {
            callback.onResults(this, results);
        }
        JsonProvider j = null;

        try {
            j = parser.parse(json);
        } catch (com.nuance.speechkit.a.a.a_2 e) {
            if (!response.isFinal()) {
                Logger.logError(this, "Intepretation error on a response which is not the final response.");
            }
            playErrorPrompt();
            if (callback != null) {
                callback.onError(this, "Check your request parameters", new ServerException(e.getMessage()));
                return;
            }
            return;
        }

        if (j != null && callback != null) {
            callback.onJson(this, j);
        }
        JSONObject appData = parser.getAppData(json);

        if (appData != null && callback != null) {
            callback.onAppData(this, appData);
        }

        // Only a final response stops recording and ends the recognition; type
        // empty_final_response is reported as not recognized instead of complete.
        if (response.isFinal()) {
            if (started) {
                stopAudio();
            }
            if (callback != null) {
                if (response.getType().equals("empty_final_response")) {
                    callback.onError(this, "Sorry, speech not recognized. Please try again.", new RecognitionException("Sorry, speech not recognized. Please try again.", 1, 2));
                } else {
                    callback.onRecognitionComplete(this, null);
                }
            }
        }
    }

    @Override
    public void onLevel(float volume, boolean speech) {
        this.volume = volume;
    }

    @Override
    public void onError(ClientError error) {
        if (callback != null) {
            String errorMessage = "";
            // Defaults used for any status other than 0: empty message, error code 4 and a generic
            // hint.
            int errorCode = 4;
            int subcode = error.getDetail().getCode();
            String hint = "Verify network connection and that your parameters are set properly";
            switch(error.getStatus()) {
                // Status 0 has no break: it fills message, code and hint from the error detail and
                // then runs the default handling too. Example: status 0 with subcode 0 sets
                // failed, queues the ready prompt and reports a RecognitionException with code 0.
                case 0 :
                    errorCode = error.getDetail().getSubcode();
                    if (errorCode == 0) {
                        failed = true;
                    }
                    errorMessage = error.getDetail().getMessage();
                    if (errorMessage == null) {
                        errorMessage = "";
                    }
                    hint = error.getDetail().getHint();
                    if (hint == null) {
                        hint = "Verify network connection and that your parameters are set properly";
                    }
                default :
                    if (started) {
                        stopAudio();
                    }
                    if (failed) {
                        playReadyPrompt();
                    } else {
                        playErrorPrompt();
                    }
                    callback.onError(this, hint, new RecognitionException(errorMessage, subcode, errorCode));
            }
        }
    }

    @Override
    public void onPartial(SpeechCallback callback, AudioRequest source) {
        SpeechCallback.Listener listener = this.listener;
        if (listener != null) {
            listener.onPartial(callback, source);
        }
    }

    /**
     * Provide additional parameters for the connection
     */
    public JsonObject buildParams(RecognitionSession.Options options) {
        JsonObject params = new JsonObject();
        params.putInt("start", 0);
        params.putInt("end", 0);
        params.putString("text", "");
        if (contextTag == null) {
            // binary_results is requested only when there is no context tag; parseResponse handles
            // both binary and text result types.
            params.putInt("binary_results", 1);
        }
        if (appServerData != null) {
            JsonObject j = new JsonObject();
            // Each value must be a String: a ClassCastException from the cast is not caught here,
            // while a JSONException skips only that key.
            Iterator<String> ids = appServerData.keys();
            while (ids.hasNext()) {
                String key = ids.next();
                try {
                    j.put(key, new JsonValue.JsonString((String) appServerData.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("appserver_data", j);
        }
        ResponseMode policy = options.getResponseMode();
        // Any non-null mode other than DEFAULT asks the server for partial results.
        if (policy != null && policy != ResponseMode.DEFAULT) {
            params.putString("intermediate_response_mode", "NoUtteranceDetectionWithPartialRecognition");
        }
        List<GrammarSpec> grammars = options.getGrammars();
        if (grammars != null) {
            JsonArray list = new JsonArray();
            for (GrammarSpec g : grammars) {
                list.add(g.getJson());
            }
            params.put("grammar_list", list);
        }
        // A fixed contacts checksum entry is sent with every request.
        JsonArray lm = new JsonArray();
        JsonObject entry = new JsonObject();
        entry.putString("id", "name");
        entry.putString("type", "contacts");
        entry.putString("checksum", "0");
        lm.add(entry);
        params.put("checksum_list", lm);
        return params;
    }


    /**
     * Build a Transcription object from text-based response data
     * @param j The JSON object containing transcription results
     * @return A Transcription from the "transcription" section of the given JSON
     */
    public final Transcript parseTextResults(JsonObject j) {
        // All three arrays must exist or null is returned; words and confidences are read by the
        // transcription index, so each needs at least as many entries.
        JsonArray t = j.getArray("transcriptions");
        if (t == null) {
            return null;
        }
        JsonArray words = j.getArray("words");
        if (words == null) {
            return null;
        }
        JsonArray confidences = j.getArray("confidences");
        if (confidences == null) {
            return null;
        }

        RecognitionResult r = new RecognitionResult();
        int n = t.size();

        // Parse the JSON contents of the results
        List<TextSpan> results = new ArrayList<TextSpan>();

        for (int i = 0; i < n; i++) {
            JsonArray w = words.getArray(i);
            List<Word> wordList = new ArrayList<Word>();

            int m = w.size();

            for (int k = 0; k < m; k++) {
                JsonObject word = w.getMap(k);
                Word wordObject = new Word();
                String text = word.getStringValue("word").value;
                // The regex matches a literal backslash followed by an asterisk:
                // "it\*no-space-before" gives text "it" and sets noSpaceBefore, and unknown tags
                // are ignored.
                String[] pieces = text.split("\\\\\\*");
                wordObject.text = pieces[0];

                // Optional tags
                if (pieces.length > 1) {
                    String marker = pieces[1];
                    if (marker.equals("no-space-before")) {
                        wordObject.noSpaceBefore = true;
                    } else if (marker.equals("no-space-after")) {
                        wordObject.noSpaceAfter = true;
                    }
                }

                // The confidence arrives as a string and is scaled by 100: "0.87" becomes 87.0.
                wordObject.confidence = Float.parseFloat(word.getStringValue("confidence").value) * 100.0f;
                wordList.add(wordObject);
            }

            Segment segment = new Segment();
            segment.text = t.getStringValue(i).value;
            // Segment confidence is taken unscaled, unlike word confidence.
            segment.confidence = confidences.getObject(i).value;
            segment.addAll(wordList);
            results.add(segment);
        }

        r.segments = results;
        return r;
    }


    /**
     * Build a Transcription object from binary response data
     * @param bytes The raw data containing transcription results
     * @return A Transcription built from the given data, or null if it cannot be parsed
     */
    public final Transcript parseBinaryResults(byte[] bytes) {
        // A null parse yields null, which onResponse treats as no results.
        TrackGroup parsed = TrackParser.parse(bytes);
        if (parsed == null) {
            return null;
        }
        RecognitionResult transcription = new RecognitionResult();

        int count = parsed.getTrackCount();

        for (int i = 0; i < count; i++) {
            Representation track = parsed.getTrack(i);

            Segment segment = new Segment();
            int n = track.getCount();
            for (int k = 0; k < n; k++) {
                SegmentInfo t = track.getSegment(k);
                Word w = new Word();
                // Word fields are filled one-to-one from the SegmentInfo accessors as written,
                // with no conversion.
                w.text = t.getId();
                w.startTime = t.getSize();
                w.endTime = t.getLength();
                w.noSpaceBefore = t.isLive();
                w.noSpaceAfter = t.isEncrypted();
                w.confidence = t.getStartTime();
                segment.add(w);
            }
            // Segment text comes from the track's toString and its confidence from getDuration.
            segment.text = track.toString();
            segment.confidence = track.getDuration();
            transcription.segments.add(segment);
        }

        return transcription;
    }

    /**
     * Queue an audio request for processing
     * @param audio The AudioRequest to process
     */
    public final void sendAudio(AudioRequest audio) {
        // A null prompt is ignored, so prompts left unset in the options queue nothing.
        if (audio != null) {
            synchronized (workerLock) {
                // Acquiring and enqueueing under workerLock keeps releaseWorker from dropping the
                // streamer between the two calls.
                acquireWorker();
                audioWorker.enqueue(audio);
            }
        }
    }

    /**
     * Construct a ClientRequest describing this request
     * @param options The RecognitionOptions objects containing the request parameters
     * @return A ClientRequest for the given options
     * @throws RecognitionException If invalid parameters are encountered
     */
    public final ClientRequest buildRequest(RecognitionSession.Options options) throws RecognitionException {
        // Variable describing the transcription parameters to be sent to the server.
        JsonObject params = new JsonObject();
        String commandName;
        // If there is context present, use "NDSP_ASR_APP_CMD"
        if (contextTag == null) {
            commandName = "NCS_ASR_CMD";
            // Without a context tag a dictation type is required, and its absence throws.
            DictationType dictationType = options.getDictationType();
            if (dictationType == null) {
                throw new RecognitionException("Missing RecognitionType option");
            }
            params.putString("dictation_type", dictationType.toString());
        } else {
            commandName = "NDSP_ASR_APP_CMD";
            if (appServerData == null) {
                // Guarantees buildParams emits an appserver_data object, possibly empty, for
                // context-tag requests.
                appServerData = new JSONObject();
            }
            params.putString("context_tag", contextTag);
        }

        // If provided, include the subscriberId included in the RecognitionOptions object
        if (options.getSubscriberId() != null) {
            params.putString("subscriber_id", options.getSubscriberId());
        }

        // Write the instance data to the parameters
        params.putString("dictation_language", options.getLanguage().toString());
        params.putString("nmt_version_build", "SpeechKit 2.2.4");

        // Build the ClientRequest
        ClientRequest request = new ClientRequest(commandName, params, "AUDIO_INFO", timeoutMs);

        // Write the ClientRequest parameters
        request.addInfo(new RequestInfo("REQUEST_INFO", buildParams(options)));
        return request;
    }

    /**
     * Extract transcription results from a ClientResponse object
     * @param response A ClientResponse containing partial or full transcription results
     * @return A Transcription containing the transcription results from the given ClientResponse data
     */
    public final Transcript parseResponse(ClientResponse response) {
        if (response == null) {
            return null;
        }
        Transcript transcription = null;

        JsonObject j = response.getJson();

        String type = response.getType();
        // Only these two result types produce a transcript; any other type returns null.
        if (type.equals("rec_binary_results")) {

            // Obtain a JsonBytes object from the json data of the response
            JsonBytes bytes = (JsonBytes) j.get("transcription");
            // The transcription entry is cast to JsonBytes; a missing entry returns null.
            if (bytes == null) {
                return null;
            }
            transcription = parseBinaryResults(bytes.bytes);
        }
        else if (type.equals("rec_text_results")) {
            transcription = parseTextResults(j);
        }
        return transcription;
    }

    /**
     * Start recording and set up the speech detectors
     */
    public final void initRecognizers() {
        // Short gives a size of 25 and Long keeps 50; any other value, null included, keeps 50 but
        // disables stopIfEnabled.
        started = true;
        audioStream.startRecording(this);
        SpeechLength speechLength = options.getSpeechLength();
        int size = 50;
        if (speechLength == SpeechLength.Short) {
            size = 25;
        } else if (speechLength != SpeechLength.Long) {
            enabled = false;
        }
        // Audio flows from audioSource into dictationRecognizer and then grammarRecognizer, and
        // start connects the client to the end of that chain.
        dictationRecognizer = new SpeechDetector(1, 0, 50, 15, 7, 0, size, 5, 35);
        grammarRecognizer = new GrammarDetector(this);
        dictationRecognizer.setSource(audioSource);
        grammarRecognizer.setSource(dictationRecognizer);
        boolean pending;
        synchronized (workerLock) {
            // Reading and clearing the flag under workerLock pairs with start's check, so a start
            // made before the chain existed is carried out here.
            pending = startPending;
            startPending = false;
        }
        if (pending) {
            transcriber.connect(requestInfo, grammarRecognizer, this);
            transcriber.start();
        }
    }

    /**
     * Retrieve an AudioStreamer object for this session to use
     */
    public final void acquireWorker() {
        synchronized (workerLock) {
            if (audioWorker == null) {
                // StreamerPool supplies the streamer; scheduleFinish starts its loop, and the
                // session becomes its listener for finished prompts.
                audioWorker = (AudioStreamer) StreamerPool.getInstance().acquire();
                audioWorker.setListener(this);
                audioWorker.scheduleFinish();
            }
        }
    }

    /**
     * Release the AudioStreamer object used by this session
     */
    public final void releaseWorker() {
        synchronized (workerLock) {
            AudioStreamer worker = audioWorker;
            if (worker != null) {
                // resetPending stops the streamer's loop once its queue is empty, either now or
                // after its current item ends.
                worker.resetPending();
                audioWorker = null;
            }
        }
    }

    /**
     * Queue the start audio of the options
     */
    public final void playStartPrompt() {
        sendAudio(options.getStartAudio());
    }

    /**
     * Queue the stop audio of the options unless the session has failed
     */
    public final void playStopPrompt() {
        // A failed session skips the stop prompt.
        if (!failed) {
            sendAudio(options.getStopAudio());
        }
    }

    /**
     * Queue the error audio of the options
     */
    public final void playErrorPrompt() {
        sendAudio(options.getErrorAudio());
    }

}
