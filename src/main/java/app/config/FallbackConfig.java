/*
 * Holds one shared FallbackConfig, created when the class loads and returned by getInstance.
 */
package app.config;

import app.settings.BaseConfig;

public class FallbackConfig extends BaseConfig {
    public static final FallbackConfig config = new FallbackConfig();
    public static FallbackConfig getInstance(){
        return config;
    }
}
