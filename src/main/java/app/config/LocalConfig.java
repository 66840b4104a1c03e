/*
 * Holds one shared LocalConfig, created when the class loads and returned by getInstance.
 */
package app.config;

import app.settings.BaseConfig;

public class LocalConfig extends BaseConfig {
    public static final LocalConfig config = new LocalConfig();
    public static LocalConfig getInstance(){
        return config;
    }
}
