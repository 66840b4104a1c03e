/*
 * Fluent builder whose setters each return a builder for chaining and whose build yields the
 * Recognizer; every step may throw the engine's checked exception.
 */
package speech.session;

public interface RecognizerBuilder {
    RecognizerBuilder setNumber(String key, int value) throws com.nuance.a.a.a.b.a.a.b_2;

    RecognizerBuilder setParam(String key, String value) throws com.nuance.a.a.a.b.a.a.b_2;

    RecognizerBuilder setFlag(String key, boolean value) throws com.nuance.a.a.a.b.a.a.b_2;

    RecognizerBuilder setLanguage(String language) throws com.nuance.a.a.a.b.a.a.b_2;

    Recognizer build() throws com.nuance.a.a.a.b.a.a.b_2;
}
