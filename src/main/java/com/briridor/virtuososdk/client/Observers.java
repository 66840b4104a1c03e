package com.briridor.virtuososdk.client;

/**
 * The observers that an application registers with {@link Virtuoso#addObserver(IObserver)}.
 * The content box dispatches each SDK broadcast to the observers of the matching kind; one object
 * may implement several kinds.
 */
public final class Observers {

    private Observers() {}

    /** Base of every observer kind. */
    public interface IObserver {}

    /** Download queue events. */
    public interface IQueueObserver extends IObserver {
        /** The queue changed (items added, removed or reordered). */
        void engineUpdatedQueue();

        void engineStartedDownloadingAsset(IIdentifier asset);

        void engineCompletedDownloadingAsset(IIdentifier asset);

        /** The download of the asset stopped with an error. */
        void engineEncounteredErrorDownloadingAsset(IIdentifier asset);

        void enginePerformedProgressUpdateDuringDownload(IIdentifier asset);

        /** The manifest of an asset could not be parsed; the argument names the asset. */
        void engineEncounteredErrorParsingAsset(String assetId);
    }

    /** Engine, settings and asset lifecycle events. */
    public interface IEngineObserver extends IObserver {
        /** The download engine changed status (see VirtuosoEngineStatus). */
        void engineStatusChanged(int status);

        void settingChanged(int flags);

        void settingsError(int flags);

        void backplaneSettingChanged(int flags);

        void assetDeleted(String uuid, String assetId);

        void assetExpired(IIdentifier asset);

        void assetLicenseRetrieved(IIdentifier asset, boolean success);

        void engineDidNotStart(String reason);

        /** The local playback proxy moved to another port; playback URLs must be rebuilt. */
        void proxyPortUpdated();
    }

    /** Results of backplane requests (registration, sync, ...). */
    public interface IBackplaneObserver extends IObserver {
        void requestComplete(int requestType, int result, String errorMessage);
    }

    /** Network changes. */
    public interface IConnectivityObserver extends IObserver {
        void onAvailable(INetworkCapabilities networkCapabilities);

        void onLost(INetworkCapabilities networkCapabilities);

        void onCapabilitiesChanged(INetworkCapabilities networkCapabilities);
    }

    /** The end of the SDK startup. */
    public interface IStartupObserver extends IObserver {
        void startupComplete();
    }
}
