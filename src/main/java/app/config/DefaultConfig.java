/*
 * Holds one shared DefaultConfig, created when the class loads and returned by getInstance.
 */
package app.config;

import app.settings.BaseConfig;

public class DefaultConfig extends BaseConfig {
    public static final DefaultConfig config = new DefaultConfig();
    public static DefaultConfig getInstance(){
        return config;
    }
}
