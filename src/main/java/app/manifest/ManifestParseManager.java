/*
 * Turns an HLS or MPEG-DASH manifest URL into a stored segmented asset, saves the outcome on the
 * asset in the asset store, and reports it to observers. prepareAsset drives the HLS path: it
 * builds a track selector and a ParserCallbacks, runs HlsManifestParser, and the callbacks write
 * the original, master and per-playlist manifests and populate tracks. onAssetCreated drives the
 * DASH path: it parses, filters and selects tracks, maps a ParserException to a coded error,
 * populates an MpdSegmentedAsset and writes the generated manifest. Both paths mark the file as
 * parsing first and reset the cached codec allow-set. Both share the lazily built rendition
 * selectors, may queue the file and finish through notifyParseResult, which can fetch an ad before
 * the observer hears the result.
 */
package app.manifest;

import android.util.Log;
import android.content.Context;
import android.text.TextUtils;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import com.briridor.common.utility.ErrorFactory;
import com.briridor.common.utility.FileHelper;
import com.briridor.common.utility.Logger;
import com.briridor.common.utility.ManifestHashCalculator;
import com.briridor.dash.mpd.ParserException;
import com.briridor.virtuososdk.ads.AdRefreshWorker;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IBackgroundProcessingManager;
import com.briridor.virtuososdk.client.IDASHManifestRenditionSelector;
import com.briridor.virtuososdk.client.IHLSManifestRenditionSelector;
import com.briridor.virtuososdk.client.ILanguageSettings;
import com.briridor.virtuososdk.client.IManifestParserObserver;
import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;
import com.briridor.virtuososdk.client.builders.AssetParams;
import com.briridor.virtuososdk.client.builders.MPDAssetBuilder;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.manifestparsing.HlsManifestParser;
import com.briridor.virtuososdk.manifestparsing.ManifestIOException;
import com.briridor.virtuososdk.utility.CommonUtil;

import hls.stream.StreamItem;
import fs.AdDispatcher;
import fs.AssetStore;
import fs.DownloadMonitor;
import download.error.DrmError;
import download.error.ManifestError;
import dai.cue.CueManager;
import dai.cue.DaiPackage;
import download.service.DownloadAsset;
import ads.vast.AdFetcher;
import app.download3.DownloadStore;
import dash.MediaPresentation;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;


/**
 * Handles parsing of HLS and MPD manifests into segmented assets.
 */
public class ManifestParseManager implements MpdManifestSink, AssetFactory {

    public final AdDispatcher adDispatcher;
    public final DownloadStore errorReporter;
    public Context context;
    public String assetId;
    public DownloadMonitor config;
    public AssetStore assetStore;
    /**
     * Set after the first initRenditionSelectors call even when no manager or selectors were
     * found, so the lookup is attempted only once per instance.
     */
    public boolean initialized = false;
    /**
     * Null until first read from the SDK settings by prepareAsset or notifyParseResult, then
     * cached for this instance.
     */
    public Boolean adsEnabled = null;
    public IDASHManifestRenditionSelector dashSelector;
    public IHLSManifestRenditionSelector hlsSelector;

    /**
     * Replaced by prepareAsset with a FirstPassCallbacks over the current HLS context;
     * ParserCallbacks hands it to non-live populate tasks as their AssetFactory.
     */
    public AssetFactory nextCallbacks = null;

    /**
     * Coroutine dispatcher handed to HlsManifestParser; defaults to the IO dispatcher.
     */
    public CoroutineDispatcher parserFactory = Dispatchers.getIO();

    public ManifestParseManager(Context context, String assetId, DownloadMonitor config, AssetStore assetStore,
                                AdDispatcher adDispatcher, DownloadStore errorReporter) {
        this.context = context;
        this.assetId = assetId;
        this.config = config;
        this.assetStore = assetStore;
        this.adDispatcher = adDispatcher;
        this.errorReporter = errorReporter;
        // The parser observer is fetched once here; if the client's manager throws, the error is
        // logged and parserObserver stays null.
        IBackgroundProcessingManager mgr = CommonUtil.getBackgroundProcessingManager(context);
        if(mgr != null){
            try {
                parserObserver = mgr.getManifestParserObserver();
            } catch (Exception e) {
                Logger.error("Exception encountered when fetching manifest parser observer. Check your background processing manager: " + e.getMessage());

            }
        }
    }

    /**
     * Lower-cased codec names, built from config on the first isAttributeAllowed call; both parse
     * paths reset it to null so each parse reads the current codec list.
     */
    public Set<String> allowedTags = null;

    /**
     * Told through willAddToQueue before a file is queued and passed into populate tasks; may be
     * null.
     */
    public IManifestParserObserver parserObserver;

    /**
     * An empty allow-set accepts every attribute; otherwise the attribute is split on commas and
     * any one part matching case-insensitively allows it. Example: codecs {"avc1"} with
     * "AVC1,mp4a" gives true, with "hvc1" gives false. Parts are not trimmed, so in "hvc1, avc1"
     * the second part is " avc1" and does not match.
     */
    @Override
    public boolean isAttributeAllowed(String attribute) {
        if (allowedTags == null) {
            String[] tags = config.getCodecs();
            allowedTags = new HashSet<>();
            if (tags != null) {
                for (String t : tags) {
                    if (!TextUtils.isEmpty(t)) {
                        allowedTags.add(t.toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        // Covers a null codec array as well as one holding only empty strings.
        if (allowedTags.size() == 0) {
            return true;
        }
        String[] split = attribute.split(",");
        for (String s : split) {
            if (!TextUtils.isEmpty(s) && allowedTags.contains(s.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean getBooleanAttribute(String key, boolean allowAll) {
        ILanguageSettings sharedPrefs = this.config.getLanguageSettings();
        if (allowAll) {
            return sharedPrefs.isLanguageEnabled(key);
        } else {
            return sharedPrefs.isSubtitleEnabled(key);
        }
    }

    @Override
    public void prepareAsset(IEngVSegmentedFile file, HlsAssetContext assetContext, URL url) {
        allowedTags = null;

        // the rendition selectors are only fetched once
        initRenditionSelectors();

        // The cast relies on hlsSelector being the AssetRenditionSelector wrapper made by
        // initRenditionSelectors; setAsset binds it to the file being parsed.
        if (hlsSelector != null) {
            ((AssetRenditionSelector)hlsSelector).setAsset(file);
        }

        // mark as hls vod manifest
        file.addKeyValue("VOD", "U3");

        // The configured codecs both drive hasCodecsFilter below and are what
        // ParserCallbacks.getTags returns to the parser.
        assetContext.urls = config.getCodecs();
        assetContext.file = file;

        // Each parse gets its own FirstPassCallbacks, so only the first createAsset from this
        // parse's populate tasks reaches requestQueuePermission.
        nextCallbacks = new FirstPassCallbacks(assetContext, this);

        // Start count -2 is stored and persisted before any parsing work.
        markParsing(file);

        try {
            ParserCallbacks parserCallbacks = new ParserCallbacks(file, this, assetContext);
            // A filter counts only when it is non-null and non-empty.
            boolean hasResolutionFilter = assetContext.params.getResolutionFilter() != null && assetContext.params.getResolutionFilter().size() > 0;
            boolean hasCodecsFilter = assetContext.urls != null && assetContext.urls.length > 0;

            StreamSelector selector;
            // Secure params get the selector that also receives the config timeout; both selectors
            // share the callbacks, filter flags, start offset and HLS rendition selector.
            if (assetContext.params.isSecure()) {
                selector = new PelvaraTrackSelector(file, parserCallbacks, config.getTimeout(), hasResolutionFilter, hasCodecsFilter,
                        assetContext.params.getStartOffset(), hlsSelector);
            } else {
                selector = new DownloadTrackSelector(file, parserCallbacks, hasResolutionFilter, hasCodecsFilter,
                        assetContext.params.getStartOffset(), hlsSelector);
            }
            HlsManifestParser parser = new HlsManifestParser(url, file.getIdentifierString(), selector, parserCallbacks, parserFactory);
            // Parse failures come back as an ErrorResult with a code and optional typed error
            // rather than as an exception.
            ErrorResult error = parser.processHLSAssetFromManifest();
            int vssErrorCode = error.getCode();
            ManifestError manifestError = error.getError();
            if (!error.hasError()) {
                PopulateState populateState = new PopulateState();
                if (adsEnabled == null) {
                    adsEnabled = CommonUtil.getSdkSettings().adSupportEnabled;
                }
                // Only when ads are enabled and ParserCallbacks.setManifest supplied a package:
                // the file gets status 1, its segments go through CueManager, and the package's
                // cue set id is tied to the file id before refresh.
                if (adsEnabled == true) {
                    if (assetContext.manifest != null) {
                        file.setStatus(1);
                        CueManager cm = new CueManager();
                        cm.processManifestSegments(assetContext.manifest, file, context);
                        assetContext.manifest.setCueSetId(file.getId());
                        assetContext.manifest.refresh();
                    }
                }
                if (assetContext.params.isRequiresWifi()) {
                    populateState = assetContext.selectedRendition;
                    addToQueue(file);
                } else {
                    // we do want to change the state to be done with everything if it was queued
                    if (file.getFlags() < 0) {
                        file.setStartCount(0);
                        file.setDeleted(true);
                        assetStore.updateParsedAsset(file);
                    }
                }

                // Flags 19 are reported to the observer as code 18 with retryCount set to
                // Integer.MAX_VALUE.
                if(file.getFlags() == 19) {
                    vssErrorCode = 18;
                    populateState.asset = file;
                    populateState.retryCount = Integer.MAX_VALUE;
                }

                // Fallback: a status that is still negative here is stored as start count 21 with
                // deleted false.
                if (file.getFlags() < 0) {
                    // just in case for some reason we get here and the status is not updated correctly
                    Logger.warn("HLS Download status not updated correctly at completion of parsing");
                    file.setStartCount(21);
                    file.setDeleted(false);
                    assetStore.updateParsedAsset(file);
                }
                // Success needs Wi-Fi-required params plus either no recorded state or granted
                // permission. Example: requiresWifi false gives success false even on a clean
                // parse.
                boolean success = assetContext.params.isRequiresWifi() && (populateState == null || populateState.hasPopulated);
                notifyParseResult(assetContext.params.parserObserver, file, vssErrorCode, success);
                IQueue.IQueuedAssetPermissionObserver observer = assetContext.params.permissionObserver;
                // The permission observer is skipped when no populate state was recorded.
                if (observer != null && populateState != null) {
                    observer.onPermissionChanged(populateState.hasPopulated, populateState.isCancelled, populateState.asset, populateState.retryCount);
                }

            } else {
                String message = error.getMessage();
                // With no typed error, an UnknownError is built from the first stack frame of this
                // method, the message and the paused flag; code 8 is not logged as an error.
                if (manifestError == null) {
                    StackTraceElement[] elements = new Throwable().getStackTrace();
                    StackTraceElement element = elements[0];
                    ManifestError.UnknownError unknownError = new ManifestError.UnknownError(element.getFileName(), element.getLineNumber(), message, file.isPaused());
                    if (vssErrorCode != 8){
                        Logger.error("Unrecognized error encountered parsing a HLS manifest: " + vssErrorCode + ". Creating a unknown manifest parsing error.");
                    }
                    manifestError = unknownError;
                }
                errorReporter.savePermission(file.getMimeType(), file.getIdentifierString(), manifestError);
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Error on manifest parser - { error: " + vssErrorCode + ", msg:" + message + "}");
                }

                // Codes 4 and 7 store start count 20; every other code stores 21. Example: code 5
                // stores 21.
                if (vssErrorCode != 4 && vssErrorCode != 7) {
                    file.setStartCount(21);
                } else {
                    file.setStartCount(20);
                }
                assetStore.updateParsedAsset(file);
                notifyParseResult(assetContext.params.parserObserver, file, vssErrorCode, false);
            }
        } catch (Exception e) {
            // A start count already at 20 or 21 is left as set; anything else becomes 21 before
            // the exception propagates to the caller.
            if (file.getFlags() != 21 && file.getFlags() != 20) {
                file.setStartCount(21);
                CommonUtil.getServiceHelper().getAssetStore().updateParsedAsset(file);
            }
            throw e;
        }
    }

    @Override
    public PopulateState createAsset(IEngVSegmentedFile file, AssetParams params) {
        if (params.isRequiresWifi()) {
            return requestQueuePermission(file, params.permissionObserver);
        }
        return null;
    }

    /**
     * Blocks until the queue reports permission through the anonymous observer, then returns the
     * captured values. Only files with flags 0 or -2 are queued; any other flag returns a fresh
     * PopulateState immediately.
     */
    public final PopulateState requestQueuePermission(IEngVSegmentedFile file, final IQueue.IQueuedAssetPermissionObserver completionObserver) {
        final PopulateState state = new PopulateState();
        final CountDownLatch latch = new CountDownLatch(1);
        if (file.getFlags() == 0 || file.getFlags() == -2) {
            try {
                IManifestParserObserver observer = parserObserver;
                if (observer != null) {
                    // Client hook run before enqueueing; its exceptions are logged so they do not
                    // stop the queue request.
                    observer.willAddToQueue(file, assetStore, context);
                }
            } catch (Exception e) {
                Logger.warn("Exception thrown by client code in willAddToQueue: ", e);
            }

            // enqueueing reports the permission result, which releases the latch
            try {
                // The last argument is true only when the caller supplied its own completion
                // observer.
                assetStore.getAssetQueueSource().addWithObserver(file, new IQueue.IQueuedAssetPermissionObserver() {
                    @Override
                    public void onPermissionChanged(boolean hasPermission, boolean wasCancelled, IAsset asset, int retryCount) {
                        state.hasPopulated = hasPermission;
                        state.isCancelled = wasCancelled;
                        state.asset = asset;
                        state.retryCount = retryCount;
                        latch.countDown();
                    }
                }, completionObserver != null);
                // Waits with no timeout until onPermissionChanged counts the latch down.
                latch.await();
            } catch (Exception e) {
                // The interrupt flag is restored, and the returned state holds whatever values
                // were set before the wait ended.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Exception is gracefully handled.  Logging for tracking purposes.", e);
                }
            }
        }
        return state;
    }

    @Override
    public boolean matchesAnyValue(String value, Set<String> values) {
        return values.contains(value);
    }

    /**
     * Wraps the client's DASH and HLS selectors in AssetRenditionSelector2 and
     * AssetRenditionSelector so each can later be bound to a file; a null selector stays null.
     */
    public final void initRenditionSelectors() {
        if(!initialized) {
            IBackgroundProcessingManager mgr = CommonUtil.getBackgroundProcessingManager(context);
            if (mgr != null) {
                dashSelector = mgr.getDashRenditionSelector();
                if (dashSelector != null) {
                    dashSelector = new AssetRenditionSelector2(dashSelector);
                }
                hlsSelector = mgr.getHlsRenditionSelector();
                if (hlsSelector != null) {
                    hlsSelector = new AssetRenditionSelector(hlsSelector);
                }
            }
            initialized = true;
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public final void writeGeneratedManifest(Context context, MpdSegmentedAsset manifest, IEngVSegmentedFile file) throws ManifestIOException {
        StringBuilder manifestString = manifest.appendManifest(context, new StringBuilder()
                .append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("\r\n"), file, null);
        // The path is plain string concatenation, so the stored manifest URL acts as a prefix for
        // the file name.
        File f = new File(file.getManifestUrl() + "generated_manifest");
        try {
            FileHelper.makeDirectories(f.getParentFile()); // the asset's folder, as writeListToFile makes it
            if (!f.exists())
                f.createNewFile();
            try (okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(f))) {
                sink.writeUtf8(manifestString.toString());
                sink.flush();
            }
        } catch (IOException e) {
            throw new ManifestIOException(e.getMessage(), file.getLocalPath(), Integer.valueOf(828), "ManifestParseManager");
        }
    }


    @Override
    public void onAssetCreated(MPDAssetBuilder.MPDAssetParams parserParams, IEngVSegmentedFile file) {
        allowedTags = null;

        int state = 0;
        markParsing(file);

        // Parsing returns a result holding either a MediaPresentation or a code, message and
        // optional typed error.
        ManifestParser.ParsedManifestResult result = ManifestParser.parseManifest(parserParams.getUrl(), this.config.getManifestParsingContext(), parserParams.isSecure());
        if (result.hasError()) {
            ManifestError manifestError = result.getError();
            if (manifestError == null) {
                StackTraceElement[] elements = new Throwable().getStackTrace();
                StackTraceElement element = elements[0];
                ManifestError.UnknownError unknownError = new ManifestError.UnknownError(element.getFileName(), element.getLineNumber(), result.message, file.isPaused());
                if (result.code != 8) {
                    Logger.error("Unrecognized error encountered parsing a HLS manifest: " + result.message + ". Creating a unknown manifest parsing error.");
                }
                manifestError = unknownError;
            }
            errorReporter.savePermission(file.getMimeType(), file.getIdentifierString(), manifestError);
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Error on manifest parser - { error: " + result.getCode() + ", msg:" + result.getMessage() + "}");
            }

            // Same code-to-start-count rule as the HLS path: 4 and 7 store 20, others 21.
            if (result.code != 4 && result.code != 7) {
                file.setStartCount(21);
            } else {
                file.setStartCount(20);
            }
            assetStore.updateParsedAsset(file);
            notifyParseResult(parserParams.parserObserver, file, result.getCode(), false);
            return;
        }

        // has value
        MediaPresentation manifest = (MediaPresentation) result.getValue();
        MediaPresentation filteredManifest = null;
        try {
            // This manager is handed to the manifest as its sink, supplying the codec, language
            // and set-matching checks.
            manifest.setResolutionFilter(this);

            // A filtered copy is kept only for secure params; otherwise null is passed on to
            // MpdSegmentedAsset.
            if (parserParams.isSecure()) {
                filteredManifest = manifest.filterStreams(parserParams.getStartOffset(), parserParams.getEndOffset(), parserParams.getResolutionFilter(), this.config.getCodecs(), this.config.getLanguageSettings());
            }

            initRenditionSelectors();
            if (dashSelector != null) {
                ((AssetRenditionSelector2)dashSelector).setAsset(file);
            }

            // selectTracks returns the manifest reduced to the chosen tracks and can throw
            // ParserException when nothing matches.
            manifest = manifest.selectTracks(parserParams.getStartOffset(), parserParams.getEndOffset(), parserParams.getResolutionFilter(), this.config.getCodecs(), this.config.getLanguageSettings(), dashSelector);
        } catch (ParserException e) {
            int code;
            String message;
            boolean hasCodecFilter = this.config.getCodecs() != null && this.config.getCodecs().length > 0;
            boolean hasQualityFilter = parserParams.getResolutionFilter() != null && parserParams.getResolutionFilter().size() > 0;
            // work out why no stream matched so the app gets a detailed error
            if (hasQualityFilter && hasCodecFilter) {
                if (e.isFatal() && e.isMalformed()) {
                    message = "No streams match both desired resolutions and codecs";
                    code = 10;
                } else if (e.isMalformed()) {
                    message = "Streams matched desired resolutions but not the desired codecs";
                    code = 11;
                } else if (e.isFatal()) {
                    message = "Streams matched desired codecs but not the desired resolutions";
                    code = 12;
                } else {
                    message = "No streams matched either the desired codecs or resolutions";
                    code = 13;
                }
            } else if (hasQualityFilter && e.isUnsupported()) {
                message = "No streams match desired resolutions";
                code = 15;
            } else if (hasCodecFilter && e.isRetryable()) {
                message = "no streams match desired codecs: " + TextUtils.join(",", this.config.getCodecs());
                code = 14;
            } else {
                message = "Invalid MPEG-DASH manifest";
                code = 5;
            }

            // The exception's URL is used when present, else the class name; a negative exception
            // error code is passed as null.
            ManifestError manifestError = ErrorFactory.fromManifestError(code, file.isPaused(),
                    parserParams.getUrl().toString(), 0, e.getMessage(), e.getUrl() != null ? e.getUrl() : "ManifestParseManager",
                    e.getErrorCode() >= 0 ? Integer.valueOf(e.getErrorCode()) : null);
            errorReporter.savePermission(file.getMimeType(), file.getIdentifierString(), manifestError);
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Error on manifest parser - { error: " + code + ", msg:" + message + "}");
            }

            file.setStartCount(21);
            assetStore.updateParsedAsset(file);
            notifyParseResult(parserParams.parserObserver, file, code, false);
            return;
        }

        // creating the manifest that we will store the segments in and files that we will write to disk representing the track selection
        MpdSegmentedAsset segmentedAsset = new MpdSegmentedAsset(parserParams, file, manifest, filteredManifest);
        // The segmented asset shares this manager's collaborators and uses this manager as its
        // AssetFactory.
        segmentedAsset.initialize(adDispatcher, context, assetId, config, assetStore, "content://", "/content", this, parserObserver);

        // build file
        boolean shouldUpdateQueue = segmentedAsset.runPopulate();
        PopulateState populateState = new PopulateState();
        if (shouldUpdateQueue) {
            try {
                // note, we always write the generated manifest
                writeGeneratedManifest(context, segmentedAsset, file);
                // Secure assets are never queued here, even when Wi-Fi is required.
                if (parserParams.isRequiresWifi() && !parserParams.isSecure()) {
                    populateState = segmentedAsset.getPopulateState();
                    addToQueue(file);
                } else {
                    // we do want to change the state to be done with everything if it was queued
                    if (file.getFlags() < 0) {
                        file.setStartCount(0);
                        file.setDeleted(true);
                        assetStore.updateParsedAsset(file);
                    }
                }

                // store a hash of the manifest url
                ManifestHashCalculator calculator = new ManifestHashCalculator();
                String hash = calculator.calculateHashForManifestUrl(parserParams.getUrl().toString());
                if (!TextUtils.isEmpty(hash)) {
                    file.setFilePath(hash);
                    assetStore.updateParsedAsset(file);
                }
                // Flags 19 report state 18 and save an OsDrmError; any other flag value reports 0.
                if(file.getFlags() == 19) {
                    state = 18;
                    populateState.asset = file;
                    populateState.retryCount = Integer.MAX_VALUE;
                    DrmError.OsDrmError error = new DrmError.OsDrmError("ManifestParseManager", 578, null, null, file.isPaused());
                    errorReporter.savePermission(file.getMimeType(), file.getIdentifierString(), error);
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.debug("Error on manifest parser - { error: " + 18 + ", msg:" + "DRM Fail on parse" + "}");
                    }
                } else {
                    state = 0;
                }
            } catch (ManifestIOException e) {
                // A failed manifest write reports state 4; because the write comes first, queueing
                // and hashing are skipped.
                ManifestError error = ErrorFactory.fromIOException(e, file.isPaused(), "ManifestParseManager", 597);
                errorReporter.savePermission(file.getMimeType(), file.getIdentifierString(), error);
                state = 4;
            }
        }

        if (file.getFlags() < 0) {
            // just in case for some reason we get here and the status is not updated correctly
            Logger.warn("MPD Download status not updated correctly at completion of parsing");
            file.setStartCount(21);
            file.setDeleted(false);
            assetStore.updateParsedAsset(file);
        }

        // A populate state that was never replaced keeps its initial hasPopulated value.
        boolean success = parserParams.isRequiresWifi() && populateState.hasPopulated;
        notifyParseResult(parserParams.parserObserver, file, state, success);
        // The permission observer is told only when populate reported that the queue should be
        // updated.
        if (shouldUpdateQueue) {
            IQueue.IQueuedAssetPermissionObserver observer = parserParams.permissionObserver;
            if (observer != null) {
                observer.onPermissionChanged(populateState.hasPopulated, populateState.isCancelled, populateState.asset, populateState.retryCount);
            }
        }

    }

    /**
     * A negative flag is raised to start count 1 before queueing; queue exceptions are logged at
     * debug level only.
     */
    public final void addToQueue(IEngVSegmentedFile file) {
        try {
            if (file.getFlags() <= -1) {
                file.setStartCount(1);
            }
            assetStore.getQueue().addToQueue(file);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Exception is gracefully handled.  Logging for tracking purposes.", e);
            }
        }
    }

    /**
     * Reports a parse result, first rescheduling the ad refresh worker when the result is 0, flags
     * are at most 2 and the file state is 1. A completed result 0 for a file in state 2 with ads
     * enabled requests an ad first, and the observer is told from whichever ad callback runs.
     * Observer exceptions are logged and not rethrown.
     */
    public final void notifyParseResult(ISegmentedAssetFromParserObserver observer, IEngVSegmentedFile file, int state, boolean completed) {
        if (adsEnabled == null) {
            adsEnabled = CommonUtil.getSdkSettings().adSupportEnabled;
        }

        // refresh the ad refresh worker if needed
        if (file != null
                && state == 0
                && file.getFlags() <= 2
                && adsEnabled
                && file.getState() == 1) {
            AdRefreshWorker.rescheduleRefresh(context);
        }

        // ads are fetched before the observer is told about the result
        if (adsEnabled == true
                && state == 0
                && completed
                && file != null
                && file.getState() == 2) {
            AdFetcher.FetchObserver callback = new AdFetcher.FetchObserver() {
                @Override
                public void onError(int code, String s, DownloadAsset downloadAsset) {
                    adDispatcher.notifyAdParserObservers(file, code, s);
                    if (observer != null) {
                        try {
                            observer.complete(file, state, completed);
                        } catch (Exception e) {
                            Logger.error("unable to perform callback", e);
                        }
                    }
                    AdRefreshWorker.rescheduleRefresh(ManifestParseManager.this.context);
                }

                @Override
                public void onSuccess(URL url, DownloadAsset downloadAsset, List<Object> list) {
                    if (observer != null) {
                        try {
                            observer.complete(file, state, completed);
                        } catch (Exception e) {
                            Logger.error("unable to perform callback", e);
                        }
                    }
                    AdRefreshWorker.rescheduleRefresh(ManifestParseManager.this.context);
                }
            };
            adDispatcher.requestAd(file, callback);
            return;
        }
        if (observer != null) {
            try {
                observer.complete(file, state, completed);
            } catch (Exception e) {
                Logger.error("unable to perform callback", e);
            }
        }

    }

    /**
     * Writes each line followed by a newline, creating the file and its parent folders if needed.
     */
    public final boolean writeListToFile(File file, List<String> lines) {
        try {
            FileHelper.makeDirectories(file.getParentFile());
            if (!file.exists() && !file.createNewFile()) {
                throw new IOException("Could not create file for path: " + file.getAbsolutePath());
            }

            // Okio.sink opens without append, so existing file content is replaced.
            try (okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(file))) {
                for (String line : lines) {
                    sink.writeUtf8(line);
                    sink.writeUtf8("\n");
                }

                sink.flush();
            }

            return true;
        } catch (IOException e) {
            // Failures surface only through the false return and the printed stack trace.
            e.printStackTrace();
        }

        return false;
    }

    public final void markParsing(IEngVSegmentedFile file) {
        // Start count -2 marks the file as being parsed and is persisted at once.
        file.setStartCount(-2);
        assetStore.updateParsedAsset(file);
    }

    /**
     * Bridges HlsManifestParser to the manager and the per-parse HlsAssetContext; every file it
     * writes is named by appending to the file's manifest URL.
     */
    public static class ParserCallbacks implements HlsPlaylistSink {
        public IEngVSegmentedFile file;
        public ManifestParseManager manager;
        public HlsAssetContext assetContext;

        public ParserCallbacks(IEngVSegmentedFile file, ManifestParseManager manager, HlsAssetContext context) {
            this.file = file;
            this.manager = manager;
            this.assetContext = context;
        }
        @Override
        public boolean isTagAllowed(String attribute) {
            return manager.isAttributeAllowed(attribute);
        }

        @Override
        public boolean getBooleanAttribute(String key, boolean allowAll) {
            return manager.getBooleanAttribute(key, allowAll);
        }

        @Override
        public void setBaseUrl(String baseUrl) {
            file.setFilePath(baseUrl);
            manager.assetStore.updateParsedAsset(file);
        }

        @Override
        public void setPlaylists(List<? extends StreamItem> playlists) {
            assetContext.playlists = playlists;
        }

        @Override
        public void setCodecs(List<String> s) {
            File originalManifestFile = new File(file.getManifestUrl() + "original_manifest");
            if (!manager.writeListToFile(originalManifestFile, s)) {
                Logger.warn("Failed to write the original manifest to file");
            }
        }

        @Override
        public void writeTags(List<String> tags) throws IOException {
            File generatedManifestFile = new File(file.getManifestUrl() + "master_manifest.m3u8");
            if (!manager.writeListToFile(generatedManifestFile, tags)) {
                Logger.warn("Failed to write the generated manifest to file");
                throw new IOException("Failed to write generated manifest to file");
            }
        }

        @Override
        public List<String> getTags() {
            // Returns the codecs prepareAsset copied from config into the context.
            return Arrays.asList(assetContext.urls);
        }

        @Override
        public boolean hasTag(String tag) {
            Set<String> resolutionFilter = assetContext.params.getResolutionFilter();
            if (resolutionFilter != null && resolutionFilter.size() != 0) {
                return manager.matchesAnyValue(tag, assetContext.params.getResolutionFilter());
            }
            return true;
        }

        @Override
        public void setManifest(DaiPackage manifest) {
            assetContext.manifest = manifest;
        }

        @Override
        public void parsePlaylistTags(StreamItem streamItem, List<String> tags) throws ManifestIOException {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Populating manifest from " + streamItem.getSourceUrl());
            }
            // fetch resources for the tracks we want to download
            PopulateTask populateTask = new BitratePopulateTask((VirtuosoSegmentedFile) assetContext.file, streamItem, assetContext);
            // Live contexts pass no AssetFactory, so their populate tasks cannot request queue
            // permission through FirstPassCallbacks.
            populateTask.initialize(manager.adDispatcher, manager.context, manager.assetId, manager.config, manager.assetStore, "content://", "/content", assetContext.isLive ? null : manager.nextCallbacks, manager.parserObserver);
            boolean populated = populateTask.runPopulate();
            if (!populated) {
                throw new ManifestIOException("Failed to populate manifest", streamItem.getSourceUrl(), Integer.valueOf(720), "ManifestParseManager");
            }
            if (populated && assetContext.selectedRendition == null && populateTask.populateState != null) {
                assetContext.selectedRendition = populateTask.populateState;
            }
            if (!tags.isEmpty()) {
                // write sub manifest to disk
                File playlistFile = new File(file.getManifestUrl() + streamItem.getUuid() + "/manifest.m3u8");
                if (!manager.writeListToFile(playlistFile, tags)) {
                    Logger.warn("Failed to write the generated submanifest to file");
                    throw new ManifestIOException("Failed to write generated submanifest to file", streamItem.getSourceUrl(), Integer.valueOf(731), "ManifestParseManager");
                }
            }
        }
    }

    /**
     * Lets only the first createAsset call of an HLS parse reach the manager. Example: the first
     * call delegates and then sets isLive true, so a second call returns null. Because isLive is
     * shared with the context, later populate tasks of the same parse get no AssetFactory.
     */
    public static class FirstPassCallbacks implements AssetFactory {

        public HlsAssetContext assetContext;
        public ManifestParseManager manager;

        public FirstPassCallbacks(HlsAssetContext context, ManifestParseManager manager) {
            this.assetContext = context;
            this.manager = manager;
        }

        @Override
        public PopulateState createAsset(IEngVSegmentedFile file, AssetParams params) {
            if (!assetContext.isLive) {
                PopulateState state = manager.createAsset(file, params);
                assetContext.isLive = true;
                return state;
            }
            return null;
        }
    }
}
