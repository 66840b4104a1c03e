/*
 * Queues asset parse requests onto a background thread and reports their outcomes to client
 * Messengers. enqueue posts AssetParams as message 1 to ParseHandler, which dispatches by params
 * type to populateMpd or populateHls. Those look up the stored asset by its metadata uuid and,
 * only for flag values -3 or -2, hand params with observers attached to the MpdManifestSink.
 * Clients register on a separate ClientMessageHandler thread, and ParserObserver and
 * PermissionObserver then broadcast results as messages 2 and 3 to each registered Messenger,
 * under a lock on the shared list. checkOutstandingParses rebuilds parameters from rows left in
 * the provider's parsing queue and feeds them back through enqueue.
 */
package app.delete;

import android.util.Log;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.manifest.HlsAssetContext;
import app.manifest.MpdManifestSink;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;
import com.briridor.virtuososdk.client.builders.AssetParams;
import com.briridor.virtuososdk.client.builders.HLSAssetBuilder;
import com.briridor.virtuososdk.client.builders.MPDAssetBuilder;
import com.briridor.virtuososdk.interfaces.toolkit.IdentifierFactory;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.utility.CommonUtil;

import services.AssetParseService;
import fs.AssetStore;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import parsing.ParamsWithObservers;

/**
 * Manages parsing of assets
 *
 */
// Clients register a Messenger through the client message handler and are notified
// of parse results and permission changes.
public class AssetParseManager implements AssetParseService {

    /**
     * Context whose content resolver runs the queue query in checkOutstandingParses.
     */
    public Context context;

    public String authority;

    /**
     * Created on the first getParseHandler call and nulled by cleanup, so a later enqueue starts a
     * fresh thread and handler.
     */
    public ParseHandler parseHandler;

    public HandlerThread parseThread;

    /**
     * Created lazily by getMessageHandler and not cleared by cleanup, so client registration keeps
     * working after parsing stops.
     */
    public ClientMessageHandler clientHandler;

    public HandlerThread clientThread;

    // Messengers of the registered clients
    public ArrayList<Messenger> clientMessengers = new ArrayList<>();

    /**
     * Receives prepareAsset calls for HLS assets and onAssetCreated calls for MPD assets.
     */
    public MpdManifestSink assetPopulator;

    // shared asset store, created lazily
    public AssetStore assetStore = null;

    // Handler that parses assets on its own thread.
    public static class ParseHandler extends Handler {

        /**
         * Set once by cancel and never reset; because cleanup then drops the handler, a later
         * getParseHandler builds a new, uncancelled one.
         */
        public boolean cancelled = false;

        public final AssetParseManager owner;

        public ParseHandler(Looper looper, AssetParseManager owner) {
            super(looper);
            this.owner = owner;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages still queued when cancel runs are dropped here without being parsed or
            // reported.
            if (cancelled) {
                return;
            }
            if (msg.what == 1) {
                // parse the asset
                TrafficStats.setThreadStatsTag(TAG_SPARSER);
                // In the shown code parse messages come only from enqueue, which fills assetStore
                // before posting, so the store lookups below have a store to use.
                AssetParams params = (AssetParams) msg.obj;
                try {
                    // A type other than MPDASH or HLS matches no case, so nothing is parsed and no
                    // result goes to clients.
                    switch (params.getType()) {
                        case MPDASH:
                            populateMpdAsset(owner, (MPDAssetBuilder.MPDAssetParams) params);
                            break;
                        case HLS:
                            populateHlsAsset(owner, (HLSAssetBuilder.HLSAssetParams) params);
                            break;
                    }
                } catch (Exception e) {
                    Logger.error("Issue parsing asset", e);
                    // report the error for this asset to the registered clients
                    IEngVSegmentedFile asset = null;
                    try {
                        // If the lookup fails, asset stays null and clients are still sent result
                        // code 8 with a null asset.
                        asset = (IEngVSegmentedFile) getAssetStore(owner).findAsset(params.metadata);
                    } catch (Exception e2) {
                        //not found
                        if (Logger.isLoggable(Log.DEBUG))
                            Logger.debug("Asset not found in generating error for observer");
                    }
                    // Errors travel through the same ParserObserver broadcast as normal results,
                    // with queued false.
                    getIntegrityManager(owner).complete(asset, 8, false);
                }
            } else {
                Logger.error("Parsing: Wrong message " + msg.what);
                // unexpected message: still try to report an error for its asset
                IEngVSegmentedFile asset = null;
                try {
                    // The cast throws if obj is not AssetParams; the catch then leaves asset null
                    // and the error is still broadcast.
                    AssetParams params = (AssetParams) msg.obj;
                    asset = (IEngVSegmentedFile) getAssetStore(owner).findAsset(params.metadata);
                } catch (Exception e2) {
                    //not found
                    if (Logger.isLoggable(Log.DEBUG))
                        Logger.debug("Asset not found in generating error for observer");
                }
                getIntegrityManager(owner).complete(asset, 8, false);
            }
        }
    }

    // Handles registration messages from clients.
    public static class ClientMessageHandler extends Handler {

        public final AssetParseManager owner;

        public ClientMessageHandler(Looper looper, AssetParseManager owner) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Both register and deregister lock the list because the observers walk it from other
            // threads. ArrayList keeps duplicates, so a messenger registered twice gets every
            // message twice, and one deregistration removes only its first entry.
            switch (msg.what) {
                case 1 :
                    // register to receive parse result messages
                    synchronized (getClientMessengers(owner)) { getClientMessengers(owner).add(msg.replyTo); }
                    break;
                case 2 :
                    // deregister from that array
                    synchronized (getClientMessengers(owner)) { getClientMessengers(owner).remove(msg.replyTo); }
                    break;
                case 3 :
                    // register a permission observer with a given uuid
                    Bundle bundle = msg.getData();
                    // The class loader is set before reading so the bundle can unparcel values
                    // whose classes belong to this app.
                    bundle.setClassLoader(getClass().getClassLoader());
                    String uuid = bundle.getString("uuid", null);
                    if (uuid != null) {
                        if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Registering a permission observer");
                        // The uuid is only consulted when a later population of that asset runs
                        // withPermissionObserver, and it is dropped once that population
                        // completes.
                        registerPermissionUuid(owner, uuid);
                    } else {
                        Logger.warn("Register permission missing uuid");
                    }
                    break;
                default:
                    // this message type is in error
                    Logger.warn("Unhandled message in client message handler: " + msg.what);
            }
        }
    }

    /**
     * One shared observer, attached to every parameter set sent to the sink and also used by
     * ParseHandler to report errors.
     */
    public ParserObserver integrityManager;

    /**
     * Single instance, attached only to parameters whose uuid is in pendingPermissionUuids.
     */
    public PermissionObserver permissionObserver;

    /**
     * Standard constructor
     * @param ctx     Context.
     * @param populator Callback to use to make asset population calls.
     */
    public AssetParseManager(Context ctx, String auth, MpdManifestSink populator) {
        this.context = ctx;
        this.authority = auth;
        this.assetPopulator = populator;
        // Synchronized because uuids are added on the client thread but checked and removed on the
        // parse thread.
        this.pendingPermissionUuids = Collections.synchronizedSet(new HashSet<String>());
        this.integrityManager = new ParserObserver(this);
        this.permissionObserver = new PermissionObserver(this);
        this.outstandingChecked = false;
    }

    @Override
    public Handler getMessageHandler() {
        // Thread and handler are made once per manager and returned again on every later call.
        if (clientHandler == null) {
            clientThread = new HandlerThread("ClientMessageThread");
            try {
                clientThread.start();
            } catch (IllegalStateException e) {
                Logger.critical("Failed to start parsing handler thread. Nothing will be parsed.");
            }
            clientHandler = new ClientMessageHandler(clientThread.getLooper(), this);
        }
        return clientHandler;
    }

    @Override
    public void enqueue(AssetParams assetParams) {
        // The store is fetched from the service helper on first use and kept for the manager's
        // lifetime.
        if (assetStore == null) {
            // lazily construct the asset store
            assetStore = CommonUtil.getServiceHelper().getAssetStore();
        }
        ParseHandler handler = getParseHandler();
        // A cancelled handler drops the request rather than queueing it.
        if (!handler.isCancelled()) {
            handler.sendMessage(handler.obtainMessage(1, assetParams));
        }
    }

    /**
     * check if we have any outstanding parse events to handle.
     * @param force true to force re-check.
     */
    @Override
    public void checkOutstandingParses(boolean force) {
        // only checked once unless forced
        if (outstandingChecked && !force) {
            if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Not checking outstanding parse tasks, already checked");
            return;
        }

        // The flag is set before the background query starts, so a second unforced call returns at
        // once even if the first query has not finished or has failed.
        outstandingChecked = true;

        if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Checking outstanding parse tasks ");

        // query and reschedule off the calling thread
        new Thread(new Runnable() {
            @Override
            public void run () {
                // reschedule parsing for assets still waiting in the parsing queue
                Cursor c = null;
                // A new plain thread per call keeps the provider query and URL building off the
                // caller's thread.
                ContentResolver resolver = getContext(AssetParseManager.this).getContentResolver();
                try {
                    if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Checking for existing items to parse");
                    c = resolver.query(Uri.parse("content://" + getAuthority(AssetParseManager.this) + "/internal/queueParsing"), null, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                try {
                                AssetParams p = null;
                                // Each queue row is read back as a segmented file; its segment
                                // count selects the params type, 6 giving HLS and 8 giving MPD,
                                // and other fields fill the builder as written.
                                VirtuosoSegmentedFile file = (VirtuosoSegmentedFile) IdentifierFactory.segmentedFromCursor(c);
                                int type = file.getSegmentCount();
                                switch (type) {
                                    case 6 :
                                        // new URL can throw. The per-row catch logs it and the
                                        // loop moves on to the next row.
                                        HLSAssetBuilder.HLSAssetParams param = new HLSAssetBuilder().setAssetId(file.getMimeType()).setRequiresWifi(file.isEnabled()).setSegmentDuration((int) file.getLastModified()).setPreserveContent(file.isComplete()).setUrl(new URL(file.getLocalPath())).setPreload(file.isPaused()).build();
                                        p = param;
                                        break;
                                    case 8 :
                                        // MPD params take a segment count from the row's maximum
                                        // segment size; the HLS branch sets preserve-content
                                        // instead.
                                        MPDAssetBuilder.MPDAssetParams paramMp = new MPDAssetBuilder().setAssetId(file.getMimeType()).setRequiresWifi(file.isEnabled()).setSegmentDuration((int) file.getLastModified()).setSegmentCount((int) file.getMaxSegmentSize()).setUrl(new URL(file.getLocalPath())).setPreload(file.isPaused()).build();
                                        p = paramMp;
                                        break;
                                    default:
                                        Logger.warn("Could not reschedule parse for unrecognised asset type: " + file.getSegmentCount() + " with url " + file.getLocalPath());
                                }
                                if (p != null) {
                                    // The identifier string becomes metadata so populateHls or
                                    // populateMpd can find the stored asset by it.
                                    p.metadata = file.getIdentifierString();
                                    // Rescheduled items go through enqueue and are parsed on the
                                    // parse thread like fresh requests.
                                    enqueue(p);
                                    if (Logger.isLoggable(Log.DEBUG))
                                        Logger.debug("Adding item with uuid: " + file.getIdentifierString());
                                }
                                } catch (Exception e) {
                                    Logger.warn("Could not reschedule parse for a stored row: " + e.getMessage());
                                }
                            } while (c.moveToNext());
                        }
                    }
                } catch (Exception e) {
                        Logger.warn("Issue while checking for outstanding parsing tasks:" + e.getMessage());
                } finally {
                    // Closing in finally releases the cursor whether the loop ends normally or by
                    // an exception outside the per-row catch.
                    if (c!=null) c.close();
                }
            }}).start();
    }

    /**
     * Stops the parse handler and quits its thread.
     */
    @Override
    public void cleanup() {
        // Does nothing if no parse handler was made; the client thread is not stopped here.
        if (parseHandler != null) {
            parseHandler.cancel();
            // A parse already running on the thread is not interrupted; it finishes and its result
            // is still broadcast.
            parseHandler.removeMessages(1);
            parseThread.quit();
            parseHandler = null;
            parseThread = null;
        }
    }

    /**
     * Attaches the parser observer, and the permission observer if one was registered for
     * the asset's uuid, to the parameters given.
     * @param assetParams   Parameters to update.
     * @return  Parameters with observers attached.
     */
    public final AssetParams withPermissionObserver(final AssetParams assetParams) {
        // pull up any queued permission observable that exists for us, and set it as an observer
        String uuid = assetParams.metadata;
        PermissionObserver perm;
        // The permission observer is attached only if a client registered this uuid beforehand;
        // the parser observer is always attached.
        if (pendingPermissionUuids.contains(uuid)) {
            perm = permissionObserver;
            if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Registering a permission observer for " + uuid);
        } else {
            if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Not registering a permission observer for " + uuid);
            perm = null;
        }
        AssetParams p = ParamsWithObservers.attach(assetParams, integrityManager, perm);

        // Metadata is set again on the returned params so they carry the asset's uuid to the sink.
        p.metadata = uuid;

        return p;
    }

    public static class PermissionObserver implements IQueue.IQueuedAssetPermissionObserver {
        public final AssetParseManager owner;

        public PermissionObserver(AssetParseManager owner) {
            this.owner = owner;
        }
        @Override
        public void onPermissionChanged(boolean queued, boolean permitted, IAsset asset, int error) {
            // One Bundle is built per event and shared by every message sent in the loop.
            Bundle b = new Bundle();
            b.setClassLoader(getClass().getClassLoader());
            b.putBoolean("queued", queued);
            b.putBoolean("permitted", permitted);
            b.putInt("code", error);
            b.putParcelable("asset", asset);
            // notify the client messengers
            synchronized (getClientMessengers(owner)) {
            // Walking from the end lets a dead messenger be removed by index without skipping any
            // other. Example: with three messengers, if index 2 fails it is removed and the loop
            // moves on to index 1.
            for (int i=getClientMessengers(owner).size()-1; i>=0; i--) {
                try {
                    // What value 3 marks permission changes, while ParserObserver sends 2 for
                    // parse results.
                    Message msg = Message.obtain(null, 3);
                    msg.setData(b);
                    ((Messenger) getClientMessengers(owner).get(i)).send(msg);
                } catch (RemoteException e) {
                    // dead messenger probably; remove it
                    getClientMessengers(owner).remove(i);
                }
            }
            }
        }
    }

    // Forwards parse results to the registered clients.
    public static class ParserObserver implements ISegmentedAssetFromParserObserver {

        public final AssetParseManager owner;

        public ParserObserver(AssetParseManager owner) {
            this.owner = owner;
        }

        @Override
        public void complete(ISegmentedAsset asset, int result, boolean queued) {
            Bundle b = new Bundle();
            b.setClassLoader(getClass().getClassLoader());
            b.putParcelable("asset", asset);
            b.putBoolean("queued", queued);
            b.putInt("code", result);
            // notify the client messengers
            synchronized (getClientMessengers(owner)) {
            // Same reverse walk as in PermissionObserver; a RemoteException removes that client
            // from the list.
            for (int i=getClientMessengers(owner).size()-1; i>=0; i--) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.setData(b);
                    ((Messenger) getClientMessengers(owner).get(i)).send(msg);
                } catch (RemoteException e) {
                    // dead messenger probably; remove it
                    getClientMessengers(owner).remove(i);
                }
            }
            }
        }

    }

    /*
     * Convenience method to return our content resolver context.
     */
    public static Context getContext(AssetParseManager owner) {
        return owner.context;
    }

    /**
     * Static forwarders let the nested static handler and observer classes reach the owner's
     * instance members.
     */
    public static void populateHlsAsset(AssetParseManager owner, HLSAssetBuilder.HLSAssetParams params) {
        owner.populateHls(params);
    }

    public static void populateMpdAsset(AssetParseManager owner, MPDAssetBuilder.MPDAssetParams params) {
        owner.populateMpd(params);
    }

    public static void registerPermissionUuid(AssetParseManager owner, String uuid) {
        owner.trackPermissionUuid(uuid);
    }

    /*
     * Convenience method to return the content authority.
     */
    public static String getAuthority(AssetParseManager owner) {
        return owner.authority;
    }

    /**
     * Returns the live list itself; callers lock on it before reading or changing it.
     */
    public static ArrayList getClientMessengers(AssetParseManager owner) {
        return owner.clientMessengers;
    }

    public static AssetStore getAssetStore(AssetParseManager owner) {
        return owner.assetStore;
    }

    public static ParserObserver getIntegrityManager(AssetParseManager owner) {
        return owner.integrityManager;
    }

    public final void trackPermissionUuid(String uuid) {
        pendingPermissionUuids.add(uuid);
    }

    public final void populateHls(HLSAssetBuilder.HLSAssetParams params) {

        // Throws IllegalArgumentException for an unknown uuid; ParseHandler catches it and reports
        // code 8 with a null asset.
        IEngVSegmentedFile file = (IEngVSegmentedFile) assetStore.findAsset(params.metadata);

        if (file == null) throw new IllegalArgumentException("Asset unavailable for population with uuid: " + params.metadata);

        // only calls prepare if necessary
        int flags = file.getFlags();
        // Preparation is requested only for flag values -3 and -2; other flags skip the sink but
        // still clear the pending uuid.
        if (flags == -3 ||
            flags == -2) {
            // request asset prepare with parameters carrying the observers
            HlsAssetContext context = new HlsAssetContext((HLSAssetBuilder.HLSAssetParams) withPermissionObserver(params));
            assetPopulator.prepareAsset(file, context, params.getUrl());
        }
        // Reached only if nothing above threw, so a failed population leaves the uuid pending for
        // a later attempt.
        pendingPermissionUuids.remove(params.metadata);
    }

    public final void populateMpd(MPDAssetBuilder.MPDAssetParams params) {
        IEngVSegmentedFile file = (IEngVSegmentedFile) assetStore.findAsset(params.metadata);
        if (file == null) throw new IllegalArgumentException("Asset unavailable for population with uuid: " + params.metadata);
        // only calls assetCreated if necessary
        int flags = file.getFlags();
        if (flags == -3 ||
            flags == -2) {
            // Same lookup and flag check as populateHls, but the sink gets the params and file
            // through onAssetCreated.
            assetPopulator.onAssetCreated((MPDAssetBuilder.MPDAssetParams) withPermissionObserver(params), file);
        }
        pendingPermissionUuids.remove(params.metadata);
    }

    public Set<String> pendingPermissionUuids;

    /**
     * Makes checkOutstandingParses query only once per manager unless forced.
     */
    public boolean outstandingChecked;

    /**
     * Synchronized so concurrent enqueue calls, such as one from the outstanding-parse thread and
     * one from a caller, create only one thread and handler.
     */
    public final synchronized ParseHandler getParseHandler() {
        if (parseHandler == null) {
            parseThread = new HandlerThread("ParseThread");
            try {
                parseThread.start();
            } catch (IllegalStateException e) {
                Logger.critical("Failed to start parsing handler thread. Nothing will be parsed.");
            }
            parseHandler = new ParseHandler(parseThread.getLooper(), this);
        }
        return parseHandler;
    }

    /**
     * Applied with TrafficStats.setThreadStatsTag at the start of each parse so the parse thread's
     * network traffic carries this tag.
     */
    private static final int TAG_SPARSER = -301989888; // 0xEE000000
}
