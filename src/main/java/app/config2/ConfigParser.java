/*
 * Turns loosely typed argument maps into configuration objects: parseSettings reads five string
 * keys into a ViperConfiguration and parseSessionConfig reads two into a ViperStartConfig. A
 * non-map argument yields null, while a missing or non-string value for any key becomes an empty
 * string. Callers therefore get either null or a fully populated object.
 */
package app.config2;

import app.viper.ViperConfiguration;
import app.viper.ViperStartConfig;

import java.util.Map;

public final class ConfigParser {
    /**
     * Returns the value only when it is a String; any other type, and null, give null.
     */
    public final String asString(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    public final ViperConfiguration parseSettings(Object arguments) {
        // The raw Map accepts any key and value types; each value is looked up by its exact key
        // name and type-checked on its own.
        Map map = arguments instanceof Map ? (Map) arguments : null;
        if (map == null) {
            return null;
        }
        Object serviceUrlValue = map.get("serviceUrl");
        String serviceUrl = serviceUrlValue instanceof String ? (String) serviceUrlValue : null;
        if (serviceUrl == null) {
            serviceUrl = "";
        }
        Object apiKeyValue = map.get("apiKey");
        String apiKey = apiKeyValue instanceof String ? (String) apiKeyValue : null;
        if (apiKey == null) {
            apiKey = "";
        }
        Object tenantValue = map.get("tenant");
        String tenant = tenantValue instanceof String ? (String) tenantValue : null;
        if (tenant == null) {
            tenant = "";
        }
        Object secretValue = map.get("secret");
        String secret = secretValue instanceof String ? (String) secretValue : null;
        if (secret == null) {
            secret = "";
        }
        Object originValue = map.get("origin");
        String origin = originValue instanceof String ? (String) originValue : null;
        if (origin == null) {
            origin = "";
        }
        // Arguments follow the constructor order; for example, a map holding only serviceUrl
        // yields that URL with the other four fields empty.
        return new ViperConfiguration(serviceUrl, apiKey, tenant, secret, origin);
    }

    public final ViperStartConfig parseSessionConfig(Object arguments) {
        Map map = arguments instanceof Map ? (Map) arguments : null;
        if (map == null) {
            return null;
        }
        Object tokenValue = map.get("token");
        String token = tokenValue instanceof String ? (String) tokenValue : null;
        if (token == null) {
            token = "";
        }
        Object cacheValue = map.get("cache");
        String cache = cacheValue instanceof String ? (String) cacheValue : null;
        if (cache == null) {
            cache = "";
        }
        // A map with neither key still produces a config with two empty strings.
        return new ViperStartConfig(token, cache);
    }
}
