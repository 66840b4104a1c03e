/*
 * Creates a segmented-file asset in an asset store on a worker thread, picking an HLS or MPEG-DASH
 * subclass from the type of the parameters. launch gets a processor from createProcessor and
 * starts it; run calls createAsset, which checks for a duplicate asset id, has the subclass create
 * the file in the store, saves the file's identifier string into params.metadata, attaches any
 * ancillary files and hands the file and params to the listener's startParsing. On failure,
 * params.parserObserver is told with code 8 for creation or argument errors and code 9 for
 * duplicates, and a file that was already created gets status 21 and is updated in the store. The
 * base class and both subclasses share the params, store and listener fields, which are set once
 * in the constructor.
 */
package com.briridor.virtuososdk.internal.impl;

import com.briridor.common.utility.Debug;
import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.builders.AssetParams;
import com.briridor.virtuososdk.client.builders.HLSAssetBuilder;
import com.briridor.virtuososdk.client.builders.MPDAssetBuilder;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.utility.CommonUtil;

import fs.AssetStore;
import fs.SyncEventListener;

import java.util.List;

/**
 * AddAssetProcessor is an abstract base thread that creates a segmented asset entry
 * in the asset store from the supplied asset parameters.
 */
public abstract class AddAssetProcessor extends Thread {

    public AssetParams params;
    public AssetStore catalog;
    public SyncEventListener assetHandler;

    public AddAssetProcessor(AssetParams params, AssetStore store, SyncEventListener assetHandler) {
        this.params = params;
        this.catalog = store;
        this.assetHandler = assetHandler;
    }

    /**
     * Builds the store entry from params. If params is the wrong subtype for the subclass, it
     * throws IllegalArgumentException, and createAsset catches that as code 8.
     */
    public abstract VirtuosoSegmentedFile createSegmentedFile() throws AssetCreationFailedException;

    /**
     * Returns null when the duplicate check or createSegmentedFile threw. It returns the file,
     * already marked, when one of the three caught exceptions came from a later step. Any other
     * exception propagates to the caller.
     */
    public IEngVSegmentedFile createAsset() {
        VirtuosoSegmentedFile file = null;
        try {
            // Runs before creation, so a DuplicateAssetException here leaves file null and the
            // observer gets a null file with code 9.
            checkDuplicate(params);
            file = createSegmentedFile();

            // Set the metadata value as a String form identifier
            params.metadata = file.getIdentifierString();

            // if any ancillary files specified, add them here
            if (params.ancillaryFiles != null && params.ancillaryFiles.size() > 0)
                file.addAncillaryFiles(params.ancillaryFiles);
            assetHandler.startParsing(file, params);
        } catch (AssetCreationFailedException e) {
            // A null file means nothing was written to the store yet, so only an entry that was
            // really created is marked and saved.
            if (file != null) {
                file.setStatusCode(21);
                catalog.updateAsset(file, true);
            }
            if (params != null && params.parserObserver != null) {
                // The observer may receive a null file here, because creation itself can be what
                // failed.
                params.parserObserver.complete(file, 8, false);
            }
        } catch (DuplicateAssetException e) {
            if (file != null) {
                file.setStatusCode(21);
                catalog.updateAsset(file, true);
            }
            if (params != null && params.parserObserver != null) {
                params.parserObserver.complete(file, 9, false);
            }
            Logger.error("Failed to create asset: " + e.getMessage());
        } catch(IllegalArgumentException iae) {
            if(file != null) {
                file.setStatusCode(21);
                catalog.updateAsset(file, true);
            }
            if (params != null && params.parserObserver != null) {
                params.parserObserver.complete(file, 8, false);
            }
            Logger.error("Failed to create asset: " + iae.getMessage());
        }
        return file;
    }

    @Override
    public void run() {
        // The returned file is dropped, so results reach callers only through the listener and the
        // observer.
        createAsset();
    }

    /**
     * Launches an AddAssetProcessor for the specified parameters and storage.
     * @param params the parameters to create the asset
     * @param store an asset store to use
     * @param assetHandler an event handler that will deal with the results
     * @throws IllegalArgumentException if the processor thread cannot be started
     */
    public static void launch(AssetParams params,
                                 AssetStore store,
                                 SyncEventListener assetHandler
                                         ) {
        // A null processor means createProcessor has already reported the unrecognised type, so
        // nothing is started. An IllegalThreadStateException from start is rethrown as
        // IllegalArgumentException with the same message.
        try {
            AddAssetProcessor processor = createProcessor(params, store, assetHandler);
            if (processor != null)
                processor.start();
        } catch(IllegalThreadStateException itse) {
            throw new IllegalArgumentException(itse.getMessage());
        }
    }

    /**
     * Returns null for an unrecognised type, after notifying the observer with code 8 and logging.
     * params must not be null, because getType is called on it outside the null check, and a
     * NullPointerException is not caught.
     */
    public static AddAssetProcessor createProcessor(AssetParams params,
                                                     AssetStore store,
                                                     SyncEventListener assetHandler
                                                  ) {
        AddAssetProcessor proc = null;
        try {
            switch (params.getType()) {
                case HLS:
                    proc = new HLSAssetProcessor(params, store, assetHandler);
                    break;
                case MPDASH:
                    proc = new MPDAssetProcessor(params, store, assetHandler);
                    break;
                default:
                    // This exception is caught just below, so callers see a null return instead of
                    // the exception.
                    throw new IllegalArgumentException("Unrecognised asset params type");
            }
        } catch(IllegalArgumentException iae) {
            if(params != null && params.parserObserver != null)
            {
                params.parserObserver.complete(null, 8, false);
            }
            Logger.error("Failed to create asset: " + iae.getMessage());
        }

        return proc;
    }

    /**
     * Checks that a duplicate of the segmented file being added does not already exists
     * @throws DuplicateAssetException if this is a duplicate segmented asset
     */
    public void checkDuplicate(AssetParams params)
    {
        // Duplicates are allowed in debug builds or when the SDK settings allow them. Otherwise,
        // and also when reading the settings throws, the store lookup below decides.
        boolean isDuplicateAssetAllowed = false;
        if(Debug.isDebug())
        {
            isDuplicateAssetAllowed = true;
        }
        else
        {
            try
            {
                if (CommonUtil.getSdkSettings().duplicateAssetsAllowed)
                {
                    isDuplicateAssetAllowed = true;
                }
            }
            catch (Exception ignored)
            {
                // Will result in duplicate asset check taking place below.
            }
        }

        if(!isDuplicateAssetAllowed) {
            // duplicate assets are not allowed unless override is set
            List<IIdentifier> existingItems = catalog.getByAssetId(params.getAssetId());
            // A null or empty result passes. Even one existing item with the same id, for example
            // a single entry for "a1", throws.
            if(existingItems != null && existingItems.size() > 0) {
                throw new DuplicateAssetException(params.getAssetId());
            }
        }
    }

    /**
     * Uses the store's HLS factory and passes the live flag but no end offset.
     */
    public static class HLSAssetProcessor extends AddAssetProcessor {

        public HLSAssetProcessor(AssetParams params, AssetStore store, SyncEventListener assetHandler) {
            super(params, store, assetHandler);
        }

        @Override
        public VirtuosoSegmentedFile createSegmentedFile() throws AssetCreationFailedException {
            VirtuosoSegmentedFile file = null;
            // The cast below needs the HLS subtype. Plain AssetParams typed as HLS fails here and
            // reports code 8.
            if (!(params instanceof HLSAssetBuilder.HLSAssetParams))
                throw new IllegalArgumentException("Incorrect asset parameters for HLSAssetProcessor");
            HLSAssetBuilder.HLSAssetParams hlsAssetParams = (HLSAssetBuilder.HLSAssetParams) params;
            // getUrl must be non-null, because toString is called on it directly.
            file = catalog.createHlsSegmentedFile(hlsAssetParams.getAssetId(),
                    hlsAssetParams.getUrl().toString(),
                    hlsAssetParams.groupId,
                    hlsAssetParams.isLive,
                    hlsAssetParams.isRequiresWifi(),
                    hlsAssetParams.isSecure(),
                    hlsAssetParams.getMaxBitrate(),
                    hlsAssetParams.getStartOffset(),
                    hlsAssetParams.getMinBytes(),
                    hlsAssetParams.getMaxBytes(),
                    hlsAssetParams.getTimeout(),
                    hlsAssetParams.getExpiry(),
                    hlsAssetParams.getPriority());
            return file;
        }
    }

    /**
     * Uses the store's general createSegmentedFile and passes an end offset but no live flag.
     */
    public static class MPDAssetProcessor extends AddAssetProcessor {

        public MPDAssetProcessor(AssetParams params, AssetStore store, SyncEventListener assetHandler) {
            super(params, store, assetHandler);
        }

        @Override
        public VirtuosoSegmentedFile createSegmentedFile() throws AssetCreationFailedException {
            VirtuosoSegmentedFile file = null;
            // The cast below needs the MPD subtype. A mismatch throws IllegalArgumentException,
            // which createAsset reports with code 8.
            if (!(params instanceof MPDAssetBuilder.MPDAssetParams))
                throw new IllegalArgumentException("Incorrect asset parameters for HLSAssetProcessor");
            MPDAssetBuilder.MPDAssetParams mpdAssetParams = (MPDAssetBuilder.MPDAssetParams) params;
            file = catalog.createSegmentedFile(mpdAssetParams.getAssetId(),
                    mpdAssetParams.getUrl().toString(),
                    mpdAssetParams.groupId,
                    mpdAssetParams.isRequiresWifi(),
                    mpdAssetParams.isSecure(),
                    mpdAssetParams.getMaxBitrate(),
                    mpdAssetParams.getStartOffset(),
                    mpdAssetParams.getEndOffset(),
                    mpdAssetParams.getMinBytes(),
                    mpdAssetParams.getMaxBytes(),
                    mpdAssetParams.getTimeout(),
                    mpdAssetParams.getExpiry(),
                    mpdAssetParams.getPriority());
            return file;
        }
    }

    /**
     * This is an exception to throw when a duplicate asset exists.
     */
    public static class DuplicateAssetException extends RuntimeException {
        /**
         * Keeps the offending id apart from the message, so catch blocks can read it without
         * parsing.
         */
        public final String assetId;
        public DuplicateAssetException(String assetId) {
            super(assetId + " already exists in Virtuoso catalog. Duplicate assets are not allowed");

            this.assetId = assetId;
        }
    }
}
