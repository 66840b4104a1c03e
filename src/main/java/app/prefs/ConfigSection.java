/*
 * Declares a named section with a raw property map, whose getSection returns a ConfigBuilder
 * looked up by name.
 */
package app.prefs;

import java.util.Map;

public interface ConfigSection {
    String getName();

    Map getProperties();

    ConfigBuilder getSection(String sectionName);
}
