/*
 * Handles a start-download request from the Flutter method channel by parsing the raw arguments on
 * processingDispatcher and making sure the download engine is running. It then deletes stale
 * copies of the asset and builds an MPD asset with ancillary image files, while a license is
 * fetched in parallel. Two engine callbacks decide the outcome: ParserObserver runs when the
 * manifest parse ends, and PermissionObserver runs when download permission is decided. Each
 * callback either queues the asset with expiry and limit settings or removes it, and reports
 * errors to the asset-state and error streams. assetIdHolder's pending set and the start flag in
 * offlinePreferences are shared state, cleared through finishPending and endStart on most paths
 * that end an attempt.
 */
package app.offline.callhandlers

import android.content.Context
import app.expiry.AssetErrorType
import app.expiry.AssetExpirationUpdater
import app.expiry.AssetState
import app.expiry.AssetStateStreamHandler
import app.expiry.MetadataAssetWrapper
import app.offline.AssetMetadata
import app.offline.DebugInfo
import app.offline2.AssetIdHolder
import app.offline2.AssetStateMapper
import app.offline2.Startable
import app.offline2.UnregisterObserver
import app.offline2.VirtuosoHolder
import io.flutter.plugin.common.MethodChannel
import com.google.gson.Gson
import com.briridor.virtuososdk.client.AncillaryFile
import com.briridor.virtuososdk.client.EngineObserver
import com.briridor.virtuososdk.client.IAsset
import com.briridor.virtuososdk.client.IAssetManager
import com.briridor.virtuososdk.client.IAssetPermission
import com.briridor.virtuososdk.client.IDownloadDevice
import com.briridor.virtuososdk.client.IQueue
import com.briridor.virtuososdk.client.ISegmentedAsset
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver
import com.briridor.virtuososdk.client.Virtuoso
import com.briridor.virtuososdk.client.builders.MPDAssetBuilder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import license.DownloadLicenseResult
import license.LicenseManager2
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.preferences.OfflinePreferences
import java.net.URL

private const val TAG = "DownloadStartCallHandler"

/**
 * Every coroutine this class launches runs in coroutineScope on processingDispatcher, which
 * defaults to Dispatchers.Default, so engine callbacks hand their work off to it rather than
 * running it on the callback's thread.
 */
class DownloadStartCallHandler(
    private val context: Context,
    private val offlineChannel: MethodChannel,
    private val virtuosoProvider: VirtuosoHolder,
    private val offlinePreferences: OfflinePreferences,
    private val assetStateStreamHandler: AssetStateStreamHandler,
    private val errorStreamHandler: ErrorStreamHandler,
    private val assetIdHolder: AssetIdHolder,
    private val listOfAssetsStreamHandler: ListOfAssetsStreamHandler,
    private val coroutineScope: CoroutineScope,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.Default
) : KoinComponent {

    /**
     * Resolved through Koin on first use; its start() takes the stored engine config and reports
     * success through a callback.
     */
    private val permissionQueue: Startable by inject()

    /**
     * Reached from two places: after a successful parse and after permission is granted for a
     * queued asset, so the same asset can be updated twice with the same values.
     */
    private fun configureAndQueueAsset(assetManager: IAssetManager, asset: IAsset, args: DownloadArgs) {
        // Expiration values are applied before the asset is handed to update.
        AssetExpirationUpdater(asset).updateExpiration(
            args.expiryTime,
            args.availabilityStart,
            args.availabilityEnd
        )

        // A limit of zero or less is not applied, so the asset keeps whatever limit it already
        // had. The same check guards the builder's setDownloadLimit() call.
        if (args.assetDownloadLimit > 0) {
            logD(TAG) { "DownloadStartCallHandler assetDownloadLimit set  ${args.assetDownloadLimit} for asset = ${asset.assetId}" }
            asset.setFlags(args.assetDownloadLimit)
        }

        // The update must come last, after the expiry and flag changes, so that they are stored
        // with the asset.
        assetManager.update(asset)
    }

    private fun addAssetToVirtuoso(
        args: DownloadArgs,
        virtuoso: Virtuoso
    ) {
        // Runs once per attempt, either directly from startDownloadInternal or after a stale
        // copy's deletion is reported.
        logD(TAG) { "DownloadStartCallHandler. addAssetToVirtuoso with id: ${args.assetId}" }

        runCatching {
            val assetManager = virtuoso.getAssetManager()

            // The id is marked pending before any other work, so startDownloadInternal will not
            // add it again. Every failure path below calls finishPending to undo this.
            assetIdHolder.addPending(args.assetId)
            // The asset list stream hears about the asset being added now; every path that ends
            // the attempt sends onAssetAddedOrCanceled for the same args.
            listOfAssetsStreamHandler.onAssetBeingAdded(args)

            // The license request starts here and runs alongside parsing and permission; only
            // PermissionObserver awaits it.
            val licenseDeferred = buildDownloadLicenseAsync(args)

            val ancillaryFiles = createAncillaryFiles(args)
            val gson = Gson()

            val metadataWrapped = MetadataAssetWrapper(args.metadata)
            // The metadata is stored as JSON in the builder's group id, so it travels with the
            // asset inside the engine.
            val assetGroup = gson.toJson(metadataWrapped)

            val builder = MPDAssetBuilder().apply {
                setAssetId(args.assetId)
                // A malformed args.url makes URL throw MalformedURLException, which lands in the
                // onFailure block below.
                setUrl(URL(args.url))
                setParserObserver(ParserObserver(args, assetManager))
                // Downloads are always restricted to Wi-Fi here; no argument changes this.
                setRequiresWifi(true)
                setSegmentDuration(args.segmentDuration.toLong())
                setSegmentCount(args.segmentCount.toLong())
                setGroupId(assetGroup)
                setAncillaryFiles(ancillaryFiles)

                if (args.assetDownloadLimit > 0) {
                    logD(TAG) { "DownloadStartCallHandler withAssetDownloadLimit set  ${args.assetDownloadLimit} for asset = ${args.assetId}" }
                    setDownloadLimit(args.assetDownloadLimit)
                }
                val observer = PermissionObserver(virtuoso, licenseDeferred, assetManager, args)
                setPermissionObserver(observer)
            }

            // Adding returns at once; the result arrives later through ParserObserver.complete and
            // then PermissionObserver.onPermissionChanged.
            assetManager.addMpdAsset(builder.build())
        }.onFailure {
            // Undoes the pending mark and the list entry, then reports OTHER for the asset, a
            // GeneralError and the end of the start.
            assetIdHolder.finishPending(args.assetId)
            listOfAssetsStreamHandler.onAssetAddedOrCanceled(args)
            assetStateStreamHandler.onAssetError(
                errorType = AssetErrorType.OTHER,
                downloadingAssetId = args.assetId
            )
            errorStreamHandler.onError(EngineError.GeneralError)
            offlinePreferences.endStart()
        }
    }

    private inner class ParserObserver(
        private val args: DownloadArgs,
        private val assetManager: IAssetManager
    ) : ISegmentedAssetFromParserObserver {
        /**
         * completed with a non-null asset leads only to configureAndQueueAsset; the pending mark
         * stays until PermissionObserver clears it.
         */
        override fun complete(mapToUpdate: ISegmentedAsset?, responseCode: Int, completed: Boolean) {
            logD(TAG) {
                "DownloadStartCallHandler. ParserObserver.complete: ${mapToUpdate == null} " +
                        "error: $responseCode addedToQueue: $completed " +
                        "lastPermRespIsNull: ${mapToUpdate?.permission == null} " +
                        "responseCode: ${mapToUpdate?.permission?.responseCode} " +
                        "downloadStatus: ${mapToUpdate?.flags} " +
                        "for assetId: ${mapToUpdate?.assetId}"
            }
            coroutineScope.launch(processingDispatcher) {
                if (completed && mapToUpdate != null) {
                    configureAndQueueAsset(assetManager, mapToUpdate, args)
                } else {
                    assetIdHolder.finishPending(args.assetId)
                    listOfAssetsStreamHandler.onAssetAddedOrCanceled(args)

                    // For example, a permission code of 16 or -2 skips the ParsingError, while a
                    // null asset or any other code emits it with the parser's responseCode.
                    if (!hasPermissionError(mapToUpdate?.permission)) {
                        errorStreamHandler.onError(
                            EngineError.ParsingError(
                                responseCode,
                                args.metadata
                            )
                        )
                    }
                    offlinePreferences.endStart()
                    // Removal comes after the stream updates and endStart; a null asset means
                    // there is nothing to remove.
                    mapToUpdate?.let { assetManager.removeAsset(it) }
                }
            }
        }
    }

    private inner class PermissionObserver(
        private val virtuoso: Virtuoso,
        private val licenseDeferred: Deferred<DownloadLicenseResult>,
        private val assetManager: IAssetManager,
        private val args: DownloadArgs
    ) : IQueue.IQueuedAssetPermissionObserver {
        /**
         * Any result, including a null asset, ends the pending state, so a new start for the same
         * id is no longer blocked by isPending.
         */
        override fun onPermissionChanged(queued: Boolean, permitted: Boolean, changedAsset: IAsset?, responseCode: Int) {
            logD(TAG) {
                "DownloadStartCallHandler. withPermissionObserver(): queued: $queued " +
                        "downloadPermitted: $permitted error: $responseCode " +
                        "assetId: ${changedAsset?.assetId} " +
                        "downloadStatus: ${changedAsset?.flags} " +
                        "for assetId: ${changedAsset?.assetId}"
            }
            coroutineScope.launch(processingDispatcher) {
                assetIdHolder.finishPending(args.assetId)
                listOfAssetsStreamHandler.onAssetAddedOrCanceled(args)

                // A null asset is reported as a ParsingError with the engine's responseCode, and
                // no license or permission checks follow.
                if (changedAsset == null) {
                    errorStreamHandler.onError(EngineError.ParsingError(responseCode, args.metadata))
                    offlinePreferences.endStart()
                    return@launch
                }

                // Suspends only this coroutine until the license job finishes; an exception thrown
                // inside buildLicense is rethrown here by await.
                val licenseResult = licenseDeferred.await()
                if (licenseResult.isLicenseValid) {
                    logD(TAG) { "DownloadStartCallHandler license valid for  ${changedAsset.assetId}" }
                    handlePermission(virtuoso, changedAsset, queued)
                } else {
                    logD(TAG) { "DownloadStartCallHandler license IS NOT VALID for ${changedAsset.assetId} ${licenseResult.additionalParam}" }

                    // The id is recorded as active before the LICENSE error is sent for it.
                    assetIdHolder.addActive(args.assetId)
                    assetStateStreamHandler.onAssetError(
                        errorType = AssetErrorType.LICENSE,
                        downloadingAssetId = args.assetId
                    )

                    // The title is read from the asset before removeAsset is called on it below.
                    val movieName = AssetMetadata(changedAsset).title
                    errorStreamHandler.onError(
                        EngineError.LicenseAcqError(
                            licenseResult.additionalParam,
                            movieName
                        )
                    )

                    assetManager.removeAsset(changedAsset)
                    offlinePreferences.endStart()
                }
            }
        }

        /**
         * observeDevices delivers its result through the callback; only an exception thrown by the
         * call itself goes to finishWithError.
         */
        private fun requestDeviceList(
            virtuoso: Virtuoso,
            permission: IAssetPermission?,
            changedAsset: IAsset
        ) {
            runCatching {
                virtuoso.getServer().observeDevices { devices ->
                    processDeviceList(devices, virtuoso, permission, changedAsset)
                }
            }.onFailure {
                finishWithError(permission, changedAsset)
            }
        }

        /**
         * Example: code -2 with no start in progress asks for the device list; code -2 during a
         * start, or code 16, ends with an error. With no error, a queued asset is configured and a
         * not-queued one is removed, and endStart follows either way.
         */
        private fun handlePermission(virtuoso: Virtuoso, changedAsset: IAsset, queued: Boolean) {
            val permission = changedAsset.permission
            if (hasPermissionError(permission)) {
                if (permission?.permissionCode == -2 && !offlinePreferences.isStarting()) {
                    requestDeviceList(virtuoso, permission, changedAsset)
                } else {
                    finishWithError(permission, changedAsset)
                }
            } else {
                if (queued) {
                    configureAndQueueAsset(assetManager, changedAsset, args)
                } else {
                    assetManager.removeAsset(changedAsset)
                }
                offlinePreferences.endStart()
            }
        }

        /**
         * The device list may be null; it then counts as having no active device, the same as a
         * list with no active entry.
         */
        private fun processDeviceList(
            devices: Array<IDownloadDevice>?,
            virtuoso: Virtuoso,
            permission: IAssetPermission?,
            changedAsset: IAsset
        ) {
            coroutineScope.launch(processingDispatcher) {
                // Only the first device reporting isActive matters; the rest are ignored.
                val activeDevice = devices?.firstOrNull { it.isActive() }

                if (activeDevice == null) {
                    // No active device: restart the engine and retry the download once it is up.
                    assetManager.deleteAll()
                    // Clearing the holder matches deleteAll above, so no id stays pending or
                    // active for assets that no longer exist.
                    assetIdHolder.clearAll()
                    // The UnregisterObserver is registered before virtuoso.getServer().unregister() is called, so
                    // its callback cannot be missed. The callback marks a start in progress and
                    // runs the whole engine-start and queue path again for these args.
                    virtuoso.addObserver(UnregisterObserver(virtuoso) {
                        coroutineScope.launch(processingDispatcher) {
                            offlinePreferences.beginStart()
                            startEngineAndAddAssetToQueue(args)
                        }
                    })
                    virtuoso.getServer().unregister()
                } else {
                    finishWithError(permission, changedAsset)
                }
            }
        }

        /**
         * Shared error exit for handlePermission, requestDeviceList and processDeviceList.
         */
        private fun finishWithError(permission: IAssetPermission?, changedAsset: IAsset) {
            if (permission != null) {
                // Only code 16 carries the permission's responseCode to the caller. A -2 that reaches
                // this point, or a null permission, produces GeneralError. Every path then passes
                // the asset to removeAsset and calls endStart.
                if (permission.permissionCode == 16) {
                    errorStreamHandler.onError(EngineError.AssetPermissionError(permission.responseCode, args.metadata))
                } else {
                    errorStreamHandler.onError(EngineError.GeneralError)
                }
            } else {
                errorStreamHandler.onError(EngineError.GeneralError)
            }
            assetManager.removeAsset(changedAsset)
            offlinePreferences.endStart()
        }
    }

    /**
     * Each call builds a new LicenseManager2 with the channel; its asset id, license URL, DRM
     * token and device id all come from args.
     */
    private fun buildDownloadLicenseAsync(args: DownloadArgs): Deferred<DownloadLicenseResult> {
        return coroutineScope.async(processingDispatcher) {
            val licenseManager = LicenseManager2(context, offlineChannel)
            licenseManager.buildLicense(args.assetId, args.licenseUrl, args.drmToken, args.deviceId)
        }
    }

    private fun startDownload(args: DownloadArgs) {
        // An authenticated holder means the engine can take assets now; otherwise the engine is
        // started first and the download follows on success.
        if (virtuosoProvider.isAuthenticated) {
            startDownloadIfEngineReady(args)
        } else {
            startEngineAndAddAssetToQueue(args)
        }
    }

    /**
     * A null, empty or malformed URL is skipped without any error; a valid one becomes a file
     * whose name is also its single tag.
     */
    private fun addAncillaryFileIfValid(
        url: String?,
        urlName: String,
        list: MutableList<AncillaryFile>
    ) {
        if (!url.isNullOrEmpty()) {
            val validUrl = runCatching { URL(url) }.getOrNull()
            if (validUrl != null) {
                list.add(AncillaryFile(validUrl, urlName, arrayOf(urlName)))
            }
        }
    }

    /**
     * Builds up to four files in a fixed order: poster, high-res background, provider logo,
     * channel logo.
     */
    private fun createAncillaryFiles(args: DownloadArgs): List<AncillaryFile> {
        val posterUrl = args.posterUrl
        val highResBackground = args.highResBackground
        val providerLogo = args.providerLogo
        val channelLogo = args.channelLogo
        val listOfFiles: ArrayList<AncillaryFile> = arrayListOf()
        addAncillaryFileIfValid(posterUrl, "posterUrl", listOfFiles)
        // The file name here is all lower case, unlike the property it comes from.
        addAncillaryFileIfValid(highResBackground, "highresbackground", listOfFiles)
        addAncillaryFileIfValid(providerLogo, "providerLogo", listOfFiles)
        addAncillaryFileIfValid(channelLogo, "channelLogo", listOfFiles)
        logD(TAG) {
            "createAncillaryFiles() called " +
                    "listOfFiles:\n" +
                    " posterUrl: [$posterUrl]" + "\n" +
                    " highresbackground: [$highResBackground]" + "\n" +
                    " providerLogo: [$providerLogo]" + "\n" +
                    " channelLogo: [$channelLogo]" + "\n"
        }
        return listOfFiles
    }

    /**
     * True only for permission codes 16 and -2; a null permission counts as no error.
     */
    private fun hasPermissionError(assetPermission: IAssetPermission?): Boolean =
        assetPermission?.let { perm ->
            logD(TAG) { "DownloadStartCallHandler. hasPermissionError: ${perm.permissionCode}" }
            perm.permissionCode == 16
                    ||
                    perm.permissionCode == -2
        } ?: false

    fun onStartCalled(args: Any?) {
        // Null arguments are ignored; nothing is reported for them.
        args?.let { notNullArgs ->
            coroutineScope.launch(processingDispatcher) {
                val downloadArgs = runCatching { DownloadArgs(notNullArgs) }

                // On a parse failure, an ArgumentParseError is built from the raw arguments, and
                // its message goes to the asset stream only if that construction succeeds;
                // GeneralError is sent in both cases.
                if (downloadArgs.isFailure) {
                    runCatching {
                        ArgumentParseError(notNullArgs)
                    }.getOrNull()?.let {
                        assetStateStreamHandler.onAssetError(AssetErrorType.OTHER, it.message)
                    }
                    errorStreamHandler.onError(EngineError.GeneralError)
                }

                if (downloadArgs.isSuccess) {
                    val validDownloadArgs = downloadArgs.getOrThrow()
                    logD(TAG) { "DownloadStartCallHandler. onStartCalled for ${validDownloadArgs.assetId}" }
                    // The asset is shown as waiting before any engine work begins, so the UI
                    // reflects the request at once.
                    assetStateStreamHandler.markAssetWaiting(downloadingAssetId = validDownloadArgs.assetId)
                    startDownload(validDownloadArgs)
                }
            }
        }
    }

    private fun startDownloadIfEngineReady(args: DownloadArgs) {
        // If the holder has no engine instance, the request stops here with no error and no
        // endStart.
        val virtuoso = virtuosoProvider.getVirtuosoOrNull()

        virtuoso?.let { startDownloadInternal(args, it) }
    }

    // Stale assets with the same id are deleted first; the new asset is added once the deletion is reported.
    private fun startDownloadInternal(args: DownloadArgs, virtuoso: Virtuoso) {
        logD(TAG) { "DownloadStartCallHandler. startDownloadInternal() called with: args = $args ${DebugInfo.info()}" }

        val assetManager = virtuoso.getAssetManager()
        // Every asset the engine holds under this id is examined; assets in DEFAULT,
        // ERROR_FULLY_FAILED, EXPIRED or NOT_AVAILABLE state are deleted and dropped from this
        // list.
        val assetsByUrl = assetManager.getByAssetId(args.assetId)
        val iter = assetsByUrl.iterator()
        val mapper = AssetStateMapper()
        var firstOrDefault = true

        while (iter.hasNext()) {
            val virtuosoAsset = iter.next() as IAsset

            val state = mapper.mapState(virtuosoAsset)

            if (state == AssetState.DEFAULT
                || state == AssetState.ERROR_FULLY_FAILED
                || state == AssetState.EXPIRED
                || state == AssetState.NOT_AVAILABLE
            ) {
                logD(TAG) { "DownloadStartCallHandler. startDownloadInternal() remove asset with state = $state" }
                // Only the first matching asset registers the observer, and it waits for an
                // assetDeleted event whose arg equals that asset's assetId. Matches after the first
                // are passed to removeAsset but do not trigger a second add.
                if (firstOrDefault) {
                    firstOrDefault = false

                    virtuoso.addObserver(object : EngineObserver() {
                        override fun assetDeleted(errorType: String?, arg: String?) {
                            logD(TAG) { "DownloadStartCallHandler. startDownloadInternal() on assetDeleted called with = $arg $errorType" }
                            if (virtuosoAsset.assetId == arg) {
                                virtuoso.removeObserver(this)
                                addAssetToVirtuoso(args, virtuoso)
                            }
                        }
                    })
                }

                assetManager.removeAsset(virtuosoAsset)
                iter.remove()
            }
        }

        // Adds at once only when no add is pending for the id, every matching asset was stale and
        // dropped, and no deletion observer was registered. Example: one DOWNLOADING asset
        // remains, so the list is not empty and nothing is added; two stale assets register an
        // observer, so the add waits for the deletion event.
        if (!assetIdHolder.isPending(args.assetId) && assetsByUrl.isEmpty() && firstOrDefault) {
            addAssetToVirtuoso(args, virtuoso)
        }

    }

    private fun startEngineAndAddAssetToQueue(args: DownloadArgs) {
        // With no stored config, nothing is started and no error is reported.
        val conf = offlinePreferences.getOfflineConfig()

        if (conf != null) {
            permissionQueue.start(
                conf.virtuosoConfig
            ) { finalSuccess, _ ->

                coroutineScope.launch(processingDispatcher) {
                    // On success the download continues through the engine-ready path, which again
                    // checks for an engine instance and stale assets.
                    if (finalSuccess) {
                        startDownloadIfEngineReady(args)
                    } else {
                        assetStateStreamHandler.onAssetError(
                            errorType = AssetErrorType.ENGINE_START_FAILURE,
                            downloadingAssetId = args.assetId
                        )
                        // On failure the asset is marked with ENGINE_START_FAILURE,
                        // EngineStartFailError is sent, and the start flag is cleared.
                        errorStreamHandler.onError(EngineError.EngineStartFailError)
                        offlinePreferences.endStart()
                    }
                }
            }
        }
    }

}
