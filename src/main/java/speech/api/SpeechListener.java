/*
 * Attaches an EngineEventListener or cancels; either call may throw the engine's checked
 * exceptions.
 */
package speech.api;

public interface SpeechListener {
    void setListener(EngineEventListener listener) throws com.nuance.a.b.a.b.b.e_2, com.nuance.a.b.a.b.b.f_2;

    void cancel() throws com.nuance.a.b.a.b.b.e_2, com.nuance.a.b.a.b.b.f_2;

    class Transcript {
        public String text;

        public Transcript() {
        }

        @Override
        public String toString() {
            // Returns null when text was never set.
            return this.text;
        }
    }
}
