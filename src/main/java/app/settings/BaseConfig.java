package app.settings;

/**
 * The common type of the app's configuration sets (default, fallback and local). The callers name
 * no member of it.
 */
public abstract class BaseConfig {
}
