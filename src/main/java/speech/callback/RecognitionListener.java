package speech.callback;

import java.util.List;

/**
 * Name and key callbacks each carry a StatusCallback for reporting a confirmation result back.
 */
public interface RecognitionListener  {
    public void onStart();

    /**
     * Provides audio data together with volume levels.
     *
     * @param pcm16BitAudio The raw audio data
     * @param volumes The volume levels
     */
    public void onAudioData(byte[] pcm16BitAudio, List volumes);

    public void onNameReceived(String name, StatusCallback confirmationStatus);

    /**
     * Same parameters as onKeyReceived, with the error code passed as a short.
     */
    public void onKeyRejected(StatusCallback confirmationStatus, short externalErrorCode);

    public void onKeyReceived(StatusCallback confirmationStatus, short externalErrorCode);

}
