/*
 * Receives backplane, engine, queue and connectivity callbacks from the SDK through one object,
 * and for each callback builds a text naming the callback and its arguments. It holds no state and
 * changes nothing in the SDK, so adding or removing it has no effect on downloads. Engine status
 * and backplane request codes are turned into names through ResultNames, while settings flags stay
 * raw numbers.
 */
package app.offline2;

import app.offline.DebugInfo;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.INetworkCapabilities;
import com.briridor.virtuososdk.client.Observers;

public final class LoggingObserver implements Observers.IBackplaneObserver, Observers.IEngineObserver, Observers.IQueueObserver, Observers.IConnectivityObserver {
    @Override
    public void enginePerformedProgressUpdateDuringDownload(IIdentifier asset) {
        // The IIdentifier is appended through its toString, so the text shows whatever that method
        // returns for the asset.
        new StringBuilder().append("LoggerObserver. enginePerformedProgressUpdateDuringDownload() called with: asset = ").append(asset);
    }

    /**
     * Left empty: proxy port changes produce no text.
     */
    @Override
    public void proxyPortUpdated() {
    }

    @Override
    public void engineEncounteredErrorParsingAsset(String assetId) {
        new StringBuilder().append("LoggerObserver. engineEncounteredErrorParsingAsset() called with: assetId = ").append(assetId);
    }

    /**
     * Left empty: queue updates produce no text, unlike the per-asset download callbacks.
     */
    @Override
    public void engineUpdatedQueue() {
    }

    @Override
    public void assetDeleted(String uuid, String assetId) {
        // Both identifiers are recorded because the deletion callback receives the uuid and the
        // asset id separately.
        new StringBuilder().append("LoggerObserver. assetDeleted() called with: uuid = ").append(uuid).append(", assetId = ").append(assetId);
    }

    @Override
    public void engineEncounteredErrorDownloadingAsset(IIdentifier asset) {
        new StringBuilder().append("LoggerObserver. engineEncounteredErrorDownloadingAsset() called with: asset = ").append(asset);
    }

    @Override
    public void engineStartedDownloadingAsset(IIdentifier asset) {
        new StringBuilder().append("LoggerObserver. engineStartedDownloadingAsset() called with: asset = ").append(asset);
    }

    @Override
    public void onAvailable(INetworkCapabilities networkCapabilities) {
        new StringBuilder().append("LoggerObserver. onAvailable() called with: networkCapabilities = ").append(networkCapabilities);
    }

    @Override
    public void assetLicenseRetrieved(IIdentifier item, boolean success) {
        // The success flag is appended as true or false, so a failed license fetch reads the same
        // way as a successful one apart from that word.
        new StringBuilder().append("LoggerObserver. assetLicenseRetrieved() called with: item = ").append(item).append(", success = ").append(success);
    }

    @Override
    public void engineStatusChanged(int status) {
        // The status is shown by name, so 2 reads PAUSED and any value outside 0 to 6 reads
        // UNKNOWN.
        new StringBuilder().append("LoggerObserver. EngineObserver.engineStatusChanged() called with: status = ").append(ResultNames.engineStatusName(status));
    }

    @Override
    public void requestComplete(int requestType, int result, String errorMessage) {
        // Type and result are shown by name, so type 2 with result 0 reads REGISTER SUCCESS. The
        // error message is bracketed, so an empty or null message still shows. isMainProcess tells
        // which process received the callback.
        new StringBuilder().append("LoggerObserver. BackplaneObserver requestComplete: ")
                .append(ResultNames.requestTypeName(requestType))
                .append(' ')
                .append(ResultNames.resultName(result))
                .append(" error: [")
                .append(errorMessage)
                .append("] isMain: ")
                .append(DebugInfo.isMainProcess());
    }

    @Override
    public void backplaneSettingChanged(int flags) {
        // Flags are appended as a raw number, with no name lookup.
        new StringBuilder().append("LoggerObserver. backplaneSettingChanged() called with: flags = ").append(flags);
    }

    @Override
    public void assetExpired(IIdentifier item) {
        new StringBuilder().append("LoggerObserver. assetExpired() called with: item = ").append(item);
    }

    @Override
    public void settingChanged(int status) {
        // This status does not go through engineStatusName, so it appears as a number, unlike
        // engineStatusChanged.
        new StringBuilder().append("LoggerObserver. EngineObserver.settingChanged() called with: status = ").append(status);
    }

    @Override
    public void settingsError(int flags) {
        new StringBuilder().append("LoggerObserver. settingsError() called with: flags = ").append(flags);
    }

    @Override
    public void engineDidNotStart(String reason) {
        new StringBuilder().append("LoggerObserver. engineDidNotStart() called with: reason = ").append(reason);
    }

    @Override
    public void onLost(INetworkCapabilities networkCapabilities) {
        new StringBuilder().append("LoggerObserver. onLost() called with: networkCapabilities = ").append(networkCapabilities);
    }

    @Override
    public void engineCompletedDownloadingAsset(IIdentifier asset) {
        new StringBuilder().append("LoggerObserver. engineCompletedDownloadingAsset() called with: asset = ").append(asset);
    }

    @Override
    public void onCapabilitiesChanged(INetworkCapabilities networkCapabilities) {
        new StringBuilder().append("LoggerObserver. onCapabilitiesChanged() called with: networkCapabilities = ").append(networkCapabilities);
    }
}
