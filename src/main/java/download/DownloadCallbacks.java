package download;

import download.service.SdkFactory;

/**
 * The callbacks an application gives the download SDK; installed through SdkConfig.applyFactory,
 * so it is an {@link SdkFactory}. EmptyImplementation is the default that adds nothing.
 */
public interface DownloadCallbacks extends SdkFactory {
}
