package download.service;

/**
 * The application's factory for components of the SDK, installed with SdkConfig.applyFactory and
 * read back with SdkConfig.getSdkFactory. No caller asks it for a component yet; the SDK installs
 * a default (EmptyImplementation) when the application gives none.
 */
public interface SdkFactory {
}
