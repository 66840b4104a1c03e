package app.viper.parsing;

import app.viper.ViperConfiguration;
import app.viper.ViperStartConfig;

import java.util.Map;

/**
 * Reads the arguments of the viper method-channel calls; a missing or mistyped argument gives
 * null.
 */
public final class ArgumentParser {

    private static String string(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : null;
    }

    /** The token: sent directly, or under "token". */
    public String parseToken(Object arguments) {
        if (arguments instanceof String) {
            return (String) arguments;
        }
        return arguments instanceof Map ? string((Map<?, ?>) arguments, "token") : null;
    }

    /** "token" and "cache", both required. */
    public ViperStartConfig parseStartConfig(Object arguments) {
        if (!(arguments instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) arguments;
        String token = string(map, "token");
        String cache = string(map, "cache");
        return token != null && cache != null ? new ViperStartConfig(token, cache) : null;
    }

    /** "serviceUrl", "apiKey", "tenant", "secret" and "origin"; each may be missing. */
    public ViperConfiguration parseConfiguration(Object arguments) {
        if (!(arguments instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) arguments;
        return new ViperConfiguration(string(map, "serviceUrl"), string(map, "apiKey"), string(map, "tenant"),
                string(map, "secret"), string(map, "origin"));
    }
}
