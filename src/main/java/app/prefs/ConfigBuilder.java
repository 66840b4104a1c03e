/*
 * Declares a chained builder: each setter returns a ConfigBuilder so calls can be strung together,
 * each may throw b_2, and getParent leads back to a ConfigSection.
 */
package app.prefs;

public interface ConfigBuilder {
    ConfigSection getParent();

    ConfigBuilder setText(String text) throws com.nuance.a.b.a.b.a.a.b_2;

    ConfigBuilder setStringValue(String key, String value) throws com.nuance.a.b.a.b.a.a.b_2;

    ConfigBuilder setInteger(String key, int value) throws com.nuance.a.b.a.b.a.a.b_2;

    ConfigBuilder setFlag(String key, boolean value) throws com.nuance.a.b.a.b.a.a.b_2;
}
