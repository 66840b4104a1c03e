/*
 * Answers a player's GET and HEAD requests for downloaded HLS and DASH assets: it serves stored
 * files, generates playlists and manifests that point back at this server, and fetches missing
 * content from the origin. handleRequest routes each request by path and file name to the manifest
 * builders, the key server, the file server or the ad endpoints. The static currentAsset,
 * segmentMap and remoteUrls are shared across requests: an asset is made current first, loaders
 * then index its segments by local path, and later segment requests resolve through that index.
 * Fetched content is streamed to the player while a background task appends it to disk.
 */
package com.briridor.virtuososdk.service;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.backplane.ScheduledRequestWorker;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.ads.IVideoAdPackage;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoFile;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.manager.ExpiryWorker;
import com.briridor.virtuososdk.utility.CommonUtil;

import app.download3.DownloadStore;
import app.delete.ExpiryCalculator;
import app.pelvara.PelvaRaEventTracker;
import httpserver.HttpRequest;
import httpserver.HttpResponse;
import httpserver.HttpServer;
import httpserver.ResponseParser;
import httputil.NamedTask;
import httputil.RangeRequest;
import download.service.DownloadAsset;
import download.service.Monitor;
import download.service.Segment;
import model.SegmentRecord;
import stream.StreamUtil;
import cache.Cache;
import ads.store.AssetViewedColumns;
import ads.store.ContentColumns;
import ads.store.FragmentColumns;
import ads.store.ManifestContract;
import fs.AssetStore;
import fs.ConnectivityMonitor;
import fs.DownloadMonitor;
import fs.KeyValueStore;
import engine.SegmentCursor;
import engine.SegmentIterator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileLock;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.OverlappingFileLockException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import okio.Sink;
import okio.Source;

public class ProxyRequestHandler extends HttpServer {

    /**
     * Segmented asset whose segments are being served. It is static, so every handler instance and
     * every background task reads the same value. initialiseAsset and servePelvaRaManifest replace
     * it, and serveFileContent sets it to null when the requested file name is an asset uuid.
     */
    public static IEngVSegmentedFile currentAsset;
    /**
     * Lookup from request path forms to segment records. The keys are local paths, paths with the
     * remote query appended, and paths with the numeric file prefix stripped. initialiseAsset
     * rebuilds it, servePelvaRaManifest clears it, and the mapping, indexing, playlist and lookup
     * methods fill it. It is synchronized because background indexing tasks write to it while
     * requests read it.
     */
    public static Map<String, SegmentRecord> segmentMap = Collections.synchronizedMap(new HashMap<String, SegmentRecord>());
    /**
     * Maps local pelvara paths to the remote URLs they came from. servePelvaRaManifest fills it,
     * and handleRequest and serveFileContent read it when a pelvara file is absent so that the
     * file can be passed through from the origin.
     */
    public static final Map<String, String> remoteUrls = new HashMap<String, String>();
    /**
     * Tracks listed in the manifest table for the current asset. The list is null until
     * serveMasterManifest loads it for a new asset, and initialiseAsset resets it to null on every
     * switch of asset.
     */
    public static List<TrackInfo> subtitleTracks = null;
    /**
     * initialiseAsset sets this from its playFast argument. serveMasterManifest overwrites it with
     * the asset's paused state, servePelvaRaManifest sets it true, and single-file uuid playback
     * sets it false. While it is true, serveFileContent skips first-play tracking.
     */
    public static boolean pelvaRaActive = false;
    /**
     * Holds assetId:id keys for assets whose first play was already recorded in this process.
     * serveFileContent also synchronizes on this map, so that recording happens once per key.
     */
    public static final Map<String, Date> fetchTimestamps = new HashMap<String, Date>();

    /**
     * Port and localAddress together form the base URL written into every generated manifest;
     * setPort and setAddress republish it once both are known.
     */
    public int port = 0;
    public InetAddress localAddress = null;
    public ContentResolver contentResolver = null;
    public boolean useLocalhostUrls = false;
    public final AssetStore assetStore;
    public Context context;
    public final DownloadMonitor errorResponder;
    public final KeyValueStore settings;
    public final DownloadStore eventReporter;
    public ConnectivityMonitor adTracker;
    public Cache playbackTracker;
    public final Monitor clock;
    public PelvaRaEventTracker bandwidthTracker;

    /**
     * Stores the collaborators. The content resolver is taken from the context here, and the
     * bandwidth tracker is built from the same reporter and time manager instances held in
     * eventReporter and clock.
     */
    public ProxyRequestHandler(AssetStore iAssetStore, Context ctx, Monitor timeManager,
                               DownloadMonitor errorResp, KeyValueStore s, DownloadStore reporter, ConnectivityMonitor tracker, Cache cache) {
        assetStore = iAssetStore;
        context = ctx;
        contentResolver = ctx.getContentResolver();
        errorResponder = errorResp;
        settings = s;
        eventReporter = reporter;
        adTracker = tracker;
        playbackTracker = cache;
        clock = timeManager;
        bandwidthTracker = new PelvaRaEventTracker(reporter, timeManager);
    }

    /**
     * Reads a whole file as UTF-8. It returns null when the file is absent or cannot be read, and
     * callers treat null as the signal to build the manifest from the database instead.
     */
    public static String readTextFile(String fileName) {
        okio.BufferedSource source = null;
        String manifest = null;
        File file = new File(fileName);
        if (file.exists()) {
            try {
                source = okio.Okio.buffer(okio.Okio.source(file));
                manifest = source.readUtf8();
            } catch (FileNotFoundException e) {
                //If file missing return null to use default manifest build
            } catch (IOException e) {
            } finally {
                // Closing in finally releases the file handle on both paths. A failure to close is
                // ignored because the text has already been read by then.
                if (source != null) {
                    try {
                        source.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return manifest;
    }

    /**
     * Fetch the path of a segment
     *
     * @param segment to be examined
     * @return path of the file represented by the segment
     */
    public static String getSegmentPath(Segment segment) {
        String path;

        path = segment.getFilePath();

        // A segment with no stored path has one generated first, so the result is null only if
        // generation also leaves the path unset.
        if (path == null)
        {
            segment.generateFilePath();
            path = segment.getFilePath();
        }

        return path;
    }


    /**
     * Builds a DASH manifest from the stored segment tree. It finds the root row, which is raw
     * with rawId 0, and renders it recursively through appendSegmentXml. With no root, the builder
     * is returned unchanged, so the caller ends up with only the XML prolog it passed in.
     */
    public static StringBuilder buildManifest(Context context, StringBuilder mpdString, IEngVSegmentedFile asset, String localHostPath) {

        if (mpdString == null)
        {
            mpdString = new StringBuilder();
        }

        SegmentIterator cursor = null;
        Segment root = null;

        try {
            // Only the first matching row is taken as root, and the cursor is closed in finally
            // even if iteration throws.
            cursor = asset.createRequest(context, "isRaw=1 AND rawId=0", null);
            if (cursor.hasNext()) {
                root = (Segment) cursor.next();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (root != null)
        {
            mpdString = appendSegmentXml(context, mpdString, asset, null, root, localHostPath);
        }

        return mpdString;
    }


    /**
     * append the xml for the given segment and its data sources and depending on the rawID append
     * the next level segments by calling recursively
     *
     * @param context
     * @param mpdString
     * @param asset
     * @param parent the segment types parent type
     * @param segment the segments type from which to determine the xml tag start and end
     * @param localHostPath the proxy base URL put in front of local paths
     * @return the xml node for the given segment and recursive following data
     */
    public static StringBuilder appendSegmentXml(Context context, StringBuilder mpdString, IEngVSegmentedFile asset, Segment parent, Segment segment, String localHostPath) {

        String type = segment.getTagName();
        StringBuilder xml = mpdString;

        // The manifest URL is the asset's local base directory. It is removed from SegmentBase
        // child paths to make them relative, and it is appended to the MPD BaseURL, so relative
        // paths resolve back to the same files.
        String masterDashUrlPath = asset.getManifestUrl();

        //SegmentBase and SegmentTemplate take their BaseURL from the downloaded children

        boolean findSegments = true;

        // For SegmentBase, each non-raw child adds a BaseURL holding its local path made relative.
        // For SegmentTemplate, only the first non-raw child's sub folder is written, with a
        // trailing slash. These BaseURL elements are appended before this segment's opening tag,
        // so they land inside the enclosing element.
        if ("SegmentBase".equals(type) || "SegmentTemplate".equals(type)) {

            SegmentIterator cursor = null;
            try {
                cursor = asset.openSegmentStream(context, segment.getRawId(), false);

                while (cursor.hasNext()) {

                    Segment child = (Segment) cursor.next();

                    if (child == null) {
                        break;
                    }

                    if (child.isRaw()) {
                        continue;
                    }

                    if ("SegmentTemplate".equals(type)) {
                        String template = child.getSubFolder();
                        mpdString.append("<BaseURL>");
                        mpdString.append(template);
                        mpdString.append("/");
                        mpdString.append("</BaseURL>");
                        mpdString.append("\r\n");
                        break;
                    } else if ("SegmentBase".equals(type)) {
                        String uri = getSegmentPath(child);
                        mpdString.append("<BaseURL>");
                        // Every occurrence of the manifest URL is removed. For example, manifest
                        // URL /d/a/ and child path /d/a/video/0-init.mp4 give BaseURL
                        // video/0-init.mp4.
                        mpdString.append(uri.replace(masterDashUrlPath, ""));
                        mpdString.append("</BaseURL>");
                        mpdString.append("\r\n");
                    }

                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        xml.append("<");
        xml.append(type);

        String attributes = segment.getAttributes();

        if (!TextUtils.isEmpty(attributes)) {
            xml.append(attributes);
        }

        // An Initialization element gets a sourceURL attribute with the proxy base and the local
        // path for each non-raw child. If there is more than one such child, the attribute is
        // written once per child.
        if (type.equals("Initialization")) {
            SegmentIterator cursor = null;
            try {
                cursor = asset.openSegmentStream(context, segment.getRawId(), false);
                while (cursor.hasNext()) {

                    Segment child = (Segment) cursor.next();

                    if (child == null) {
                        break;
                    }

                    if (child.isRaw()) {
                        continue;
                    }

                    xml.append(" sourceURL=\"");
                    xml.append(localHostPath + getSegmentPath(child));
                    xml.append("\"");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        String media = segment.getTagValue();

        // A SegmentURL inside a SegmentList is matched to its downloaded sibling by comparing the
        // tag value with each sibling's remote URL. The first match gets a media attribute holding
        // the proxied local path. findSegments is cleared so the remote tag value is not also
        // written as text.
        if (parent != null && "SegmentList".equals(parent.getTagName()) && "SegmentURL".equals(type)) {

            findSegments = false;

            SegmentIterator cursor = null;
            try {
                cursor = asset.openSegmentStream(context, parent.getRawId(), false);

                while (cursor.hasNext()) {

                    Segment child = (Segment) cursor.next();

                    if (child == null) {
                        break;
                    }

                    if (child.isRaw()) {
                        continue;
                    }


                    if (media.equals(child.getRemoteUrl())) {

                        xml.append(" media=\"");
                        xml.append(localHostPath + getSegmentPath(child));
                        xml.append("\"");
                        break;

                    }

                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        xml.append(">");
        xml.append("\r\n");

        // Other elements keep their tag value as text content, followed by any extra data, each on
        // its own line.
        if (findSegments && !TextUtils.isEmpty(media)) {
            xml.append(media);
            xml.append("\r\n");
        }


        String source = segment.getExtraData();

        if (!TextUtils.isEmpty(source)) {
            xml.append(source);
            xml.append("\r\n");
        }

        // The MPD root gets a BaseURL made of the proxy base plus the manifest URL, so every
        // relative path in the document resolves through this server.
        if (type.equals("MPD")) {
            xml.append("<BaseURL>");
            xml.append(localHostPath + masterDashUrlPath);
            xml.append("</BaseURL>");
            xml.append("\r\n");

        }

        SegmentIterator cursor = null;
        try {
            // Raw children are rendered recursively with this segment as their parent. The row for
            // the segment itself is skipped by id, and non-raw rows are skipped because they were
            // only used for the URLs above.
            cursor = asset.openSegmentStream(context, segment.getRawId(), true);

            while (cursor.hasNext()) {

                Segment child = (Segment) cursor.next();

                if (child == null) {
                    break;
                }

                if (child.getId() == segment.getId()) {
                    continue;
                }

                // necessary to ignore a sub type that is an initialization segment
                if (child.isRaw() && child.getType() != 7) {
                    xml = appendSegmentXml(context, xml, asset, segment, child, localHostPath);
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The closing tag is written after all children, so nested elements stay balanced even
        // when some children are skipped.
        xml.append("</");
        xml.append(type);
        xml.append(">");
        xml.append("\r\n");

        return xml;
    }

    /**
     * Static hook that lets the anonymous background task in loadTrackSegments index through the
     * outer handler instance.
     */
    public static void addSegmentsToMap(ProxyRequestHandler handler, SegmentCursor cursor) {
        handler.indexSegments(cursor);
    }


    /**
     * Serves an HLS master playlist from disk and prepares segment lookup for its tracks. For a
     * new asset, the manifest table rows for the uuid, ordered by type descending, become
     * subtitleTracks, and a track whose sub folder equals the uuid is indexed at once. While
     * pelvaRaActive is set, every track is indexed unless that parent track was found, and a
     * progress snapshot goes to the bandwidth tracker. initialiseAsset must have set currentAsset
     * beforehand.
     */
    public void serveMasterManifest(HttpResponse response, File manifestFile, String uuid, boolean newAsset, Executor exec) {
        if (contentResolver == null) {
            response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
            return;
        }

        boolean hasParent = false;
        // This is refreshed on each master request from the asset's paused state, replacing the
        // value initialiseAsset stored from its playFast argument.
        pelvaRaActive = currentAsset.isPaused();

        TrackInfo track = null;

        if (newAsset)
        {
            Cursor cursor = null;
            try {
                // The list is replaced before the query runs. A failing query therefore leaves an
                // empty or partial list, and the method returns 500 without serving the file.
                subtitleTracks = new ArrayList<TrackInfo>();
                cursor = contentResolver.query(ManifestContract.manifestUri(CommonUtil.getAuthority(context)), new String[]{"lang", "sub_folder"}, "uuid=?", new String[]{uuid}, "type DESC");
                if (cursor != null && cursor.getCount() > 0) {
                    int lcol = cursor.getColumnIndex("lang");
                    int c = cursor.getColumnIndex("sub_folder");
                    while (cursor.moveToNext()) {

                        String lang = cursor.getString(lcol);
                        String uui = cursor.getString(c);
                        TrackInfo tracki = new TrackInfo(uui, lang);
                        subtitleTracks.add(tracki);
                        // The uuid comparison ignores case. The matching row becomes the parent
                        // track, which is indexed immediately below.
                        if (uuid.equalsIgnoreCase(uui)) {
                            track = tracki;
                            hasParent = true;
                        }
                    }
                }
            } catch (Exception e) {
                response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
                Logger.error("problem retrieving root cursor manifests", e);
                return;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (hasParent)
        {
            //The requested uuid is itself one of the tracks, so its segments are loaded now
            loadTrackSegments(track, exec);
        }

        if (pelvaRaActive) {
            if (!hasParent)
            {
                for (TrackInfo trackning : subtitleTracks)
                {
                    loadTrackSegments(trackning, exec);
                }
            }
            // canOmitInit is only consulted when an init map exists and is already downloaded;
            // otherwise omitInit is false.
            boolean hasInit = currentAsset.hasInitMap() && currentAsset.isInitMapDownloaded();
            boolean omitInit = hasInit ? currentAsset.canOmitInit(context) : false;
            IEngVSegmentedFile file = currentAsset;
            PelvaRaEventTracker.SegmentState stat = new PelvaRaEventTracker.SegmentState(file, file.getSegmentCount(),
                    (long) currentAsset.getTotalBytes(), currentAsset.getDownloadedSegments(),
                    (long) currentAsset.getDownloadRate(), hasInit, omitInit);
            bandwidthTracker.setPendingSegment(stat);
        }


        // The whole playlist is copied into memory before replying. Any failure here, including a
        // missing file, yields 404 rather than the 500 used for setup errors.
        try {
            okio.Buffer sink = new okio.Buffer();
            Source source = okio.Okio.source(manifestFile);
            sink.writeAll(source);
            response.setStatus("HTTP/1.1 200 OK").addHeader("content-type", "application/x-mpegURL").setBufferBody(sink);
            source.close();
            sink.close();
        } catch (Exception e) {
            response.setStatus("HTTP/1.1 404 NOT FOUND");
        }
    }

    /**
     * Serves a nested playlist file after checking that it belongs to the current asset. If its
     * track's segments have not been indexed yet, that is done first.
     */
    public void serveSubManifest(HttpResponse response, File manifestFile, Executor exec) {
        if (contentResolver == null) {
            response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
            return;
        }
        //walk up the tree to the first two folders named by uuids: the nearer one is the track,
        //the outer one the asset

        String trackUuid = null;
        String assetUuid = null;
        File walker = manifestFile.getParentFile();

        // For example, with /x/A/T/media/sub.m3u8, where A and T are uuid-named folders, the walk
        // passes media, records T as the track, then records A as the asset and stops. walker
        // stays non-null only when the loop broke on finding the second uuid.
        while (walker != null)
        {
            String name = walker.getName();
            if (CommonUtil.isUuid(name))
            {
                if (trackUuid != null)
                {
                    assetUuid = name;
                    break;
                }
                else
                {
                    trackUuid = name;
                }
            }
            walker = walker.getParentFile();
        }

        if (walker == null || assetUuid == null || trackUuid == null)
        {
            response.setStatus("HTTP/1.1 404 NOT FOUND");
            Logger.error("Incorrectly formatted sub manifest path: " + manifestFile.toString());
            return;
        }

        // With no current asset, the outer uuid is used to initialise one. A request for a
        // different asset than the current one is refused with 404 rather than switching assets.
        if (currentAsset == null)
        {
            if (!initialiseAsset(response, assetUuid, manifestFile, false))
            {
                response.setStatus("HTTP/1.1 404 NOT FOUND");
                Logger.error("Sub manifest request for alternate asset uuid, parent asset not found: " + manifestFile.toString());
                return;

            }
        }
        else if (!currentAsset.getUuid().equalsIgnoreCase(assetUuid))
        {
            response.setStatus("HTTP/1.1 404 NOT FOUND");
            Logger.error("Sub manifest request for alternate asset uuid: " + manifestFile.toString());
            return;
        }


        // Indexing happens here only when the asset is not paused and tracks are known. The track
        // uuid is compared ignoring case, as the tracks were recorded.
        if (!currentAsset.isPaused() && subtitleTracks != null)
        {
            //load the track data in case it wasn't loaded yet
            for (TrackInfo trek : subtitleTracks)
            {
                if (trek.uuid.equalsIgnoreCase(trackUuid))
                {
                    if (!trek.loaded)
                    {
                        loadTrackSegments(trek, exec);
                    }
                    break;
                }
            }
        }

        try
        {
            okio.Buffer sink = new okio.Buffer();
            Source source = okio.Okio.source(manifestFile);
            sink.writeAll(source);
            response.setStatus("HTTP/1.1 200 OK").addHeader("content-type", "application/x-mpegURL").setBufferBody(sink);
            source.close();
            sink.close();

        }
        catch (Exception e)
        {
            response.setStatus("HTTP/1.1 404 NOT FOUND");
        }
    }

    /**
     * Serves the DASH manifest for currentAsset. Unless the request is HEAD, non-raw segments with
     * pelvara other than 2 are mapped into segmentMap first. The text comes from the stored
     * generated_manifest with its markers replaced by the proxy base, or is built from the segment
     * tree when that file is absent.
     */
    public void serveDashManifest(HttpResponse response, String localHostPath, boolean isHead, boolean newAsset, Executor exec)
    {

        if (contentResolver == null) {
            response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
            return;
        }

        if (!isHead)
        {
            if (newAsset && Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Additional request for current playing asset. Not clearing caches");
            }
            // For example, 2400 segments give count 500, so the first cursor is limited to 500
            // rows. 800 segments keep count at -1, and everything is mapped in one pass.
            int count = -1;
            if (currentAsset.getSegmentCount() > 1000)
            {
                count = 500;
            }

            SegmentCursor cursor = null;
            try {
                cursor = currentAsset.findSegmentRecord(context, "isRaw=0 AND pelvara!=2", null);
                if (count > 0)
                    cursor.setLimit(count);

                mapPlaybackSegments(cursor);

            } catch (Exception e) {
                Logger.error("exception getting segments for uuid: " + currentAsset.getUuid(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Background mapping from offset 500 starts only for a new asset. A repeat request for
            // the same large asset maps just the first 500 rows again.
            if (count > 0 && newAsset)
            {
                // the remaining records are mapped in the background
                exec.execute(new NamedTask("ProcessMap_%d", currentAsset.getId()){

                    @Override
                    public void runTask() {
                        // currentAsset is read when the task runs, not when it is scheduled. If
                        // another asset was initialised in between, that asset's segments are
                        // mapped.
                        IEngVSegmentedFile asset = currentAsset;
                        asset.getId();
                        SegmentCursor remainingCursor = null;
                        try {
                            remainingCursor = asset.findSegmentRecord(context, "isRaw=0 AND pelvara!=2", null);
                            remainingCursor.setOffset(500);

                            mapPlaybackSegments(remainingCursor);

                        } catch (Exception e) {
                            Logger.error("exception getting segments for uuid: " + asset.getUuid(), e);
                        } finally {
                            if (remainingCursor != null) {
                                remainingCursor.close();
                            }
                        }
                    }
                });
            }
        }
        // The path is the manifest URL with generated_manifest appended directly, with no
        // separator added.
        String localDashUrlPath = currentAsset.getManifestUrl() + "generated_manifest";
        String manifestswag = null;
        String manifest = readTextFile(localDashUrlPath);
        if (manifest != null) {
            manifestswag = manifest.replaceAll("..REPLACE_W(I|T)(I|T)H_LOCALHOST_PATH..", localHostPath);
        }
        else
        {
            StringBuilder mpdString = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            mpdString.append("\r\n");
            mpdString = buildManifest(context, mpdString, currentAsset, localHostPath);
            manifestswag = mpdString.toString();
        }

        response.setStatus("HTTP/1.1 200 OK");

        byte[] bytes = manifestswag.getBytes();
        okio.Buffer sink = new okio.Buffer();
        sink.write(bytes);
        response.setBufferBody(sink);
        response.addHeader("content-type", "application/dash+xml");

    }



    /**
     * Returns true as soon as any candidate is a key in segmentMap. Unlike findSegmentForLookup,
     * it never queries the database, so handleRequest answers 404 for paths not yet indexed.
     */
    public boolean isInPlaybackMap(List<String> pathList) {
        for (String path : pathList) {
            if (segmentMap.containsKey(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serves a single-file asset whose local copy is incomplete by requesting the URL that
     * asset.getLocalPath() returns. The response is streamed to the player while a
     * SegmentStoreTask appends the same body to the local file. Returns true when a body is being
     * streamed. Every failure except a malformed URL falls back to passThroughRemote, and its
     * result is returned instead.
     */
    public final boolean fetchMissingAsset(HttpResponse httpResponse, File file, String fileName, String requestPath, IAsset asset, RangeRequest.Range rangeRequest, Executor threadPoolExecutor) throws Exception {

        boolean result = false;

        if (!(asset instanceof DownloadAsset))
        {
            Logger.warn("fetchMissingAsset method called for an object which is not IEngVAsset");
            return false;
        }

        // required in the case of pass through and store when we fail
        boolean passThrough = false;
        boolean close = false;
        FileOutputStream fos = null;
        FileLock lock = null;
        okio.BufferedSink buffer = null;
        HttpURLConnection connection = null;
        try {

            // For example, with 1000 bytes on disk, a range starting at 1001 is stored, since 1000
            // is not greater than 1000. A range starting at 1002 goes straight to pass through
            // because it cannot extend the file contiguously.
            if (rangeRequest != null && rangeRequest.start - 1L > file.length()) {
                // If the start point is beyond the current size of the file, we will do a direct pass through
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Playback range does not overlap existing file");
                }
                passThrough = true;
            } else {
                // Existing bytes are kept by opening the file in append mode; an empty file is
                // opened for overwrite.
                if (file.length() > 0L) {
                    fos = new FileOutputStream(file, true);
                } else {
                    fos = new FileOutputStream(file);
                }
                // An exclusive lock stops two fetches from writing the same file at once. On
                // success the lock is not released here: it lasts until the store task closes the
                // file sink.
                lock = fos.getChannel().lock();

                connection = SdkConfig.HttpConnectionFactory.openConnection(new URL(asset.getLocalPath()));

                // The Range header is bytes=start- with the end added only when it is positive.
                // For example, start 500 and end 999 send bytes=500-999, while start 500 and end 0
                // send bytes=500-.
                if (rangeRequest != null) {
                    StringBuffer sb = new StringBuffer("bytes=");
                    sb.append(rangeRequest.start);
                    sb.append("-");
                    long end = rangeRequest.end;
                    if (end > 0L) {
                        sb.append(end);
                    }
                    connection.setRequestProperty("Range", sb.toString());
                }

                Sink sink = okio.Okio.sink(fos);
                buffer = okio.Okio.buffer(sink);

                // get the response code from the connection and return it and its content to the initial caller
                long len;
                // The remote status code is copied to the player's response before the method
                // decides whether to stream or fall back.
                int code = StreamUtil.getResponseCode(connection);
                httpResponse.setStatusCode(code);
                if (code >= 200 && code < 300) {
                    // Before Android N the connection's own content length is used; from N onward
                    // the length comes through HttpConnectionWrapper.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        len = connection.getContentLength();
                    } else {
                        len = new HttpConnectionWrapper(connection).getContentLength();
                    }
                    if (len > 0L) {
                        // The parser yields two sources over the one connection stream. One
                        // becomes the response body and the other feeds the store task, so the
                        // body is downloaded only once.
                        ResponseParser parser = new ResponseParser(okio.Okio.source(StreamUtil.getInputStream(connection)));
                        httpResponse.setStreamBody(okio.Okio.buffer(parser.getResponseSource()), len, connection);
                        okio.BufferedSource source = okio.Okio.buffer(parser.getStoreSource());
                        long start = rangeRequest != null ? rangeRequest.start : 0L;
                        // The store task receives the range start, the content length and the
                        // current file size, so it can discard bytes already on disk before
                        // appending.
                        threadPoolExecutor.execute(new SegmentStoreTask(context, clock, (DownloadAsset) asset, buffer, sink, source, start, len, file.length()));
                        // The content type falls back from the remote header, to a guess from the
                        // URL's file name, then to application/octet-stream.
                        httpResponse.addHeader("content-type",
                                connection.getContentType() != null ? connection.getContentType()
                                : URLConnection.guessContentTypeFromName(asset.getLocalPath()) != null
                                ? URLConnection.guessContentTypeFromName(asset.getLocalPath())
                                : "application/octet-stream");
                        result = true;
                    }
                    else
                    {
                        if (Logger.isLoggable(Log.INFO))
                        {
                            Logger.info("Length reported as zero on remote request, cannot passthrough and store: " + requestPath);
                        }
                        // A 2xx reply without a positive length cannot be stored, so resources are
                        // released and the request is passed through instead.
                        close = true;
                        passThrough = true;
                    }

                } else {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info("Response code results in not returning body content: " + code + " for: " + requestPath);
                    }
                    close = true;
                    passThrough = true;
                }
            }

        } catch (MalformedURLException e) {
            Logger.warn("Original URL in segment is malformed while attempting playback on missing download: " + asset.getLocalPath());
            if (fos != null)
            {
                try {
                    fos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Logger.warn("problem closing fos");
                }
            }
        } catch (OverlappingFileLockException | NonWritableChannelException e3) {
            close = true;
            passThrough = true;
        } catch (IOException e1) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("Failure to passthrough and store missing segment during playback: " + e1.getMessage());
            }
            close = true;
            passThrough = true;
        }
        // Cleanup runs only on the fallback paths. On success, the lock, buffer and connection
        // stay open for the streaming response and the store task.
        if (close) {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                    Logger.warn("problem releasing lock", e);
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception e) {
                    Logger.warn("problem buffered File sync lock", e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }

        }
        // if storing fails, pass through to the remote url
        if (passThrough) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("Falling back to pass through request for: " + requestPath);
            }
            result = passThroughRemote(httpResponse, asset.getLocalPath(), rangeRequest);
        }

        return result;
    }



    /**
     * Segment counterpart of fetchMissingAsset. It resolves the request to a segment record,
     * requests the record's remote URL, and streams the reply while a SegmentDownloadTask stores
     * it. Key files are handled inline instead: the clear key is read in full, stored encrypted,
     * and returned from memory. Returns false when no record matches, leaving the caller to choose
     * the error status.
     */
    public boolean fetchMissingSegment(HttpResponse httpResponse, File file, String fileName, String requestPath, RangeRequest.Range rangeRequest, Executor threadPoolExecutor) {
        boolean result = false;

        // Candidates are tried in order: request path, file name, absolute path. The second
        // candidate, the file name, also drives the database fallback.
        SegmentRecord record = findSegmentForLookup(Arrays.asList(requestPath, fileName, file.getAbsolutePath()));
        if (record == null) return result;

        // When the asset's flags equal 10 and the record's state is not 10, a non-key request gets
        // the status code from errorResponder.getConcurrentLimit() and no body. Returning true
        // stops callers from overwriting that status.
        if (currentAsset.getFlags() == 10 && !fileName.endsWith(".key") && record.state != 10)
        {
            int val = errorResponder.getConcurrentLimit();
            if (Logger.isLoggable(Log.DEBUG))
            {
                Logger.debug("Complete with errored segment returning " + val);
            }
            httpResponse.setStatusCode(val);
            return true;
        }

        // required in the case of pass through and store when we fail
        boolean passThrough = false;
        boolean close = false;
        FileOutputStream fos = null;
        FileLock lock = null;

        okio.BufferedSink buffer = null;
        HttpURLConnection connection = null;
        try {

            if (rangeRequest != null && rangeRequest.start - 1L > file.length()) {
                // If the start point is beyond the current size of the file, we will do a direct pass through
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Playback range does not overlap existing file");
                }
                passThrough = true;
            } else {
                // A key file is always rewritten from the start, because its stored form is the
                // encrypted key, not a copy that can be appended to.
                if (file.length() > 0L && !fileName.endsWith(".key")) {
                    fos = new FileOutputStream(file, true);
                } else {
                    fos = new FileOutputStream(file);
                }
                lock = fos.getChannel().lock();

                connection = SdkConfig.HttpConnectionFactory.openConnection(new URL(record.remoteUrl));

                if (rangeRequest != null) {
                    StringBuffer sb = new StringBuffer("bytes=");
                    sb.append(rangeRequest.start);
                    sb.append("-");
                    long end = rangeRequest.end;
                    if (end > 0L) {
                        sb.append(end);
                    }
                    connection.setRequestProperty("Range", sb.toString());
                }

                Sink sink = okio.Okio.sink(fos);
                buffer = okio.Okio.buffer(sink);

                // get the response code from the connection and return it and its content to the initial caller
                long len;
                int code = StreamUtil.getResponseCode(connection);
                httpResponse.setStatusCode(code);
                if (code >= 200 && code < 300) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        len = connection.getContentLength();
                    } else {
                        len = new HttpConnectionWrapper(connection).getContentLength();
                    }
                    if (len > 0L) {

                        // The full segment is loaded so that its sizes can be updated after
                        // storing. If it no longer exists, the open resources are released and
                        // false is returned without pass through.
                        Segment ded = (Segment) currentAsset.getSegment(context, record.segmentId);
                        if (ded == null)
                        {
                            lock.release();
                            buffer.close();
                            connection.disconnect();
                            return false;
                        }

                        if (fileName.endsWith(".key")) {

                            // keys are stored encrypted and the clear key is returned to the player
                            okio.Buffer b = new okio.Buffer();

                            // The whole key body is read into buffer b, then drained into manager,
                            // which leaves b empty. b is refilled with the clear key at the end
                            // for the response.
                            okio.BufferedSource cont = okio.Okio.buffer(okio.Okio.source(StreamUtil.getInputStream(connection)));
                            byte[] manager = new byte[(int) cont.readAll(b)];
                            b.read(manager);
                            cont.close();
                            connection.disconnect();

                            // skip ends up holding the encrypted length, which becomes the
                            // segment's expected and current size and the broadcast segment size.
                            // It stays 0 if encryption fails.
                            int skip = 0;
                            boolean seggg;
                            try {
                                CryptoUtil.KeyParams hgm = CryptoUtil.getKeyParams(settings);
                                // The stored form is the output of encrypt, which is a random
                                // 12-byte IV followed by the ciphertext, so the file is longer
                                // than the clear key.
                                byte[] baa = CryptoUtil.encrypt(hgm, manager);
                                skip = baa.length;
                                buffer.write(baa);
                                if (Logger.isLoggable(Log.DEBUG)) {
                                    Logger.debug("Stored encrypted key to disk file: " + fileName);
                                }
                                buffer.flush();
                                seggg = true;

                            } catch (Exception e) {
                                Logger.error("Error encrypting HLS encryption key in HTTP Server: " + e.toString(), e);
                                seggg = false;
                            }

                            buffer.close();
                            if (seggg) {
                                double size = skip;
                                ded.setExpectedSize(size);
                                ded.setCurrentSize(size);
                                ded.save(CommonUtil.getContext(), false);
                            }

                            // The broadcast reports the key segment to the service. complete is
                            // true only if the key was encrypted and stored.
                            Bundle passedData = new Bundle();
                            passedData.putLong("virtuoso_file_segment_size", skip);
                            passedData.putParcelable("virtuoso_file_group", currentAsset);
                            passedData.putInt("virtuoso_file_segment", ded.getId());
                            passedData.putBoolean("virtuoso_file_complete", seggg);
                            SdkConfig.BroadcastHelper.sendBroadcast(CommonUtil.getAuthority(CommonUtil.getContext())
                                    + ".virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE",
                                    passedData, VirtuosoService.ServiceMessageReceiver.class);
                            // The player gets the clear key even when storing it failed.
                            b.write(manager);
                            httpResponse.setBufferBody(b);

                        } else {
                            ResponseParser parser = new ResponseParser(okio.Okio.source(StreamUtil.getInputStream(connection)));
                            httpResponse.setStreamBody(okio.Okio.buffer(parser.getResponseSource()), len, connection);
                            okio.BufferedSource source = okio.Okio.buffer(parser.getStoreSource());
                            long start = rangeRequest != null ? rangeRequest.start : 0L;
                            // The argument order differs from SegmentStoreTask: here the existing
                            // file length comes before the range start.
                            threadPoolExecutor.execute(new SegmentDownloadTask(ded, buffer, sink, source, len,
                                    file.length(), start));
                        }
                        httpResponse.addHeader("content-type",
                                connection.getContentType() != null ? connection.getContentType()
                                : URLConnection.guessContentTypeFromName(record.remoteUrl) != null
                                ? URLConnection.guessContentTypeFromName(record.remoteUrl)
                                : "application/octet-stream");
                        result = true;
                    }
                    else
                    {
                        if (Logger.isLoggable(Log.INFO))
                        {
                            Logger.info("Length reported as zero on remote request, cannot passthrough and store: " + requestPath);
                        }
                        close = true;
                        passThrough = true;
                    }

                } else {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info("Response code results in not returning body content: " + code + " for: " + requestPath);
                    }
                    close = true;
                    passThrough = true;
                }
            }

        } catch (MalformedURLException e) {
            Logger.warn("Original URL in segment is malformed while attempting playback on missing download: " + record.remoteUrl);
            if (fos != null)
            {
                try {
                    fos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Logger.warn("problem closing fos");
                }
            }
            // As in fetchMissingAsset, a malformed URL does not fall back to pass through.
            result = false;
        } catch (IOException e1) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("Failure to passthrough and store missing segment during playback: " + e1.getMessage());
            }
            close = true;
            passThrough = true;
        } catch (Exception e5) {
            close = true;
            passThrough = true;
        }
        if (close) {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                    Logger.warn("problem releasing lock", e);
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception e) {
                    Logger.warn("problem buffered File sync lock", e);
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Logger.warn("problem buffered url connection disconnect", e);
                }
            }
        }

        // if storing fails, pass through to the remote url
        if (passThrough) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("Falling back to pass through request for: " + requestPath);
            }
            result = passThroughRemote(httpResponse, record.remoteUrl, rangeRequest);
        }

        return result;
    }

    /**
     * Makes the asset with the given uuid current, unless it already is. The lookup must yield an
     * identifier of type 4; otherwise 404 is set and false is returned. Switching resets
     * subtitleTracks and replaces segmentMap with a new synchronized map, so records of the
     * previous asset are dropped.
     */
    public final boolean initialiseAsset(HttpResponse info, String parentUuid, File file, boolean playFast)
    {
        IIdentifier current = currentAsset;
        // This comparison is case-sensitive, unlike the uuid checks in serveSubManifest and
        // loadTrackSegments.
        if (current != null && current.getUuid().equals(parentUuid))
        {
            if (Logger.isLoggable(Log.INFO))
            {
                Logger.info("Not initialising asset - current asset matches uuid");
            }
            return true;
        }

        IIdentifier asset = assetStore.getIdentifierByCid(parentUuid);
        if (asset == null || asset.getType() != 4) {
            info.setStatus("HTTP/1.1 404 NOT FOUND");
            Logger.error("Parent HLS for File " + file.getPath() + " not found");
            return false;
        }

        currentAsset = (IEngVSegmentedFile) (ISegmentedAsset) asset;
        pelvaRaActive = playFast;
        subtitleTracks = null;
        int count = currentAsset.countSegments(context, "pelvara!=2", null);
        // Capacity is count divided by 0.75, rounded up, so that count entries fit under the
        // default load factor. For example, 300 segments give a capacity of 400.
        segmentMap = Collections.synchronizedMap(new HashMap<String, SegmentRecord>((int) Math.ceil(count / .75)));

        return true;
    }
    /**
     * Passes the remote resource through to the response without saving it to disk.
     *
     * @param info the HttpResponse object
     * @param u the url of the remote resource
     * @param rangeRequest the requested range, or null
     * @return true if the pass through is successful
     */
    public final boolean passThroughRemote(HttpResponse info, String u, RangeRequest.Range rangeRequest)
    {
        // result becomes true only when a non-empty 2xx body is streamed. An empty 2xx gets an
        // empty body and false, so callers may still add a redirect.
        boolean result = false;
        HttpURLConnection connection = null;
        // handleManually stays true while this method still owns the connection. It becomes false
        // once the streamed body takes the connection over, or when the URL was malformed and no
        // connection exists.
        boolean handleManually = true;

        try {
            connection = SdkConfig.HttpConnectionFactory.openConnection(new URL(u));

            // Unlike the fetch methods, a range is forwarded only when its length is positive.
            if (rangeRequest != null && rangeRequest.length() > 0L) {
                StringBuffer sb = new StringBuffer("bytes=");
                sb.append(rangeRequest.start);
                sb.append("-");
                long end = rangeRequest.end;
                if (end > 0L) {
                    sb.append(end);
                }
                connection.setRequestProperty("Range", sb.toString());
            }

            // get the response code from the connection and return it and its content to the initial caller
            long len;
            int code = StreamUtil.getResponseCode(connection);
            info.setStatusCode(code);
            if (code >= 200 && code < 300) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    len = connection.getContentLength();
                } else {
                    len = new HttpConnectionWrapper(connection).getContentLength();
                }
                // Content-Range from the origin is copied so that a partial reply carries the
                // range its body actually covers.
                String range = connection.getHeaderField("Content-Range");
                if (!TextUtils.isEmpty(range)) {
                    info.setHeader("Content-Range", range);
                }
                if (len <= 0L) {
                    info.setEmptyBody();
                } else {
                    info.setStreamBody(okio.Okio.buffer(okio.Okio.source(StreamUtil.getInputStream(connection))), len, connection);
                    result = true;
                    handleManually = false;
                }
            } else if (Logger.isLoggable(Log.INFO)) {
                Logger.info("Response code results in not returning body content: " + code + " for: " + u);
            }
        } catch (MalformedURLException e) {
            Logger.warn("Original URL in segment is malformed while attempting playback on missing download: " + u);
            handleManually = false;
        } catch (IOException e) {
            Logger.warn("IOException handled in pass through from original source: " + e.getMessage());
        }
        if (handleManually && connection != null) {
            connection.disconnect();
        }

        return result;

    }

    /**
     * Finds the nearest uuid-named ancestor folder of the file and refuses access with 403 unless
     * ExpiryCalculator reports that uuid as VALID. When no uuid folder exists, resolveParentUuid
     * has already set 404, and the invalid info is returned unchanged.
     */
    public final ParentInfo checkParentAccess(HttpResponse res, File f)
    {
        ParentInfo info = resolveParentUuid(res, f);
        if (info.valid)
        {
            ExpiryCalculator calc = new ExpiryCalculator();
            if (calc.getExpiryState(info.uuid) != ExpiryCalculator.VALID) {
                res.setStatus("HTTP/1.1 403 FORBIDDEN");
                info.valid = false;
                return info;
            }
            info.valid = true;
        }

        return info;
    }


    /**
     * Maps a request to the stored file of its segment record, building and caching the record's
     * path when needed. Returns null when no record matches or the path is empty. Through
     * findSegmentForLookup this may query the database, using the list's second entry.
     */
    public File getLocalFile(List<String> pathList) {
        File file = null;
        SegmentRecord record = findSegmentForLookup(pathList);
        if (record != null) {
            String filePath = record.filePath;
            if (filePath == null && currentAsset != null) {
                filePath = resolveSegmentPath(record, currentAsset);
            }
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }
        }
        return file;
    }

    /**
     * Handles ad tracking requests. The path must have exactly three segments. Type adtracking,
     * impression or error, compared ignoring case, selects tracking code 2, 1 or 3, and the
     * numeric id is scheduled with adTracker. Any other shape, an unknown type or a non-integer id
     * gives 500; success returns an empty 200.
     */
    public final HttpResponse handleAdDispatch(Uri playbackUri) {

        List<String> pathSegments = playbackUri.getPathSegments();
        int pathSegmentSize = pathSegments.size();

        if (pathSegmentSize != 3) {
            Logger.warn("Unrecognised ad dispatch: " + playbackUri.getPath());
            return new HttpResponse().setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
        }

        int trackingType;

        String adType = pathSegments.get(1);
        String adIdString = pathSegments.get(2);

        try {
            int adId = Integer.parseInt(adIdString);
            if ("adtracking".equalsIgnoreCase(adType)) {
                trackingType = 2;
            } else if ("impression".equalsIgnoreCase(adType)) {
                trackingType = 1;
            } else if ("error".equalsIgnoreCase(adType)) {
                trackingType = 3;
            } else {
                Logger.warn("Unrecognised ad type: " + adType);
                return new HttpResponse().setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
            }
            adTracker.scheduleAdRequest(trackingType, adId);
        } catch (NumberFormatException e) {
            Logger.warn("Unrecognised ad id: " + adIdString);
            return new HttpResponse().setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
        }

        return new HttpResponse().setStatus("HTTP/1.1 200 OK");
    }


    /**
     * Go through the cursor and add all the segments needed to the given map
     * @param cursor a cursor containing all the segments to be added into the map
     */
    public void mapPlaybackSegments(SegmentCursor cursor){

        while(cursor.hasNext()){
            SegmentRecord s = cursor.next();

            if (s == null)
                break;

            String path = s.filePath;

            // A record without a stored path gets one built, and that path is cached on the
            // record.
            if(path == null)
                path = resolveSegmentPath(s, currentAsset);

            // The key is the directory plus the file name with everything up to the first dash
            // removed. For example, /d/v/12-seg5.ts gives /d/v/seg5.ts, and a name without a dash
            // is kept whole.
            String host = path.substring(0, path.lastIndexOf("/") + 1);
            String file = path.substring(path.lastIndexOf("/") + 1);
            // files contain filename "0-fileName" so strip begining to capture just the file name
            if (file.contains("-"))
            {
                file = file.substring(file.indexOf("-") + 1);
            }
            String key = host + file;

            // A key already held by a different record is removed, so an ambiguous name never
            // resolves to the wrong segment. Because the key is then gone, a later record with the
            // same key is added again.
            if(segmentMap.containsKey(key)){
                if(!segmentMap.get(key).equals(s)){
                    // the path matched to multiple segments - remove from map
                    Logger.debug("Playback Map path matched to multiple segments - removed: " + key);
                    segmentMap.remove(key);
                }
            }else{
                segmentMap.put(key, s);
            }

            // When the remote URL has a query, the record is also stored under the key plus that
            // query, so requests that keep the original query string still match. For example,
            // remote .../seg5.ts?t=1 adds /d/v/seg5.ts?t=1.
            if (s.remoteUrl.contains("?"))
            {
                int len = s.remoteUrl.indexOf('?');
                String sub = s.remoteUrl.substring(len);
                String add = key + sub;
                segmentMap.put(add, s);
            }
        }
    }

    /**
     * Searches segmentMap first. Only for assets of content type 8 with a non-empty second
     * candidate does it query the database for rows whose asset URL ends with a slash and that
     * name. Those rows are mapped under their stripped keys, and the map is searched again.
     */
    public SegmentRecord findSegmentForLookup(List<String> lookup) {
        SegmentRecord result = findSegmentInMap(lookup);
        if (result != null) {
            return result;
        }
        IEngVSegmentedFile asset = currentAsset;
        if (asset != null && asset.getContentType() == 8 && !TextUtils.isEmpty(lookup.get(1))) {
            // The identifiers may not have resolved to a segment, so look the segment up by its remote url
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Performing lookup on missing segment");
            }
            SegmentCursor cursor = null;
            try {
                cursor = currentAsset.findSegmentRecord(context, "assetUrl LIKE ?", new String[]{"%/" + lookup.get(1)});
                boolean fallback2Part = false;
                Matcher m;
                // For example, the name 3-seg5.ts finds no row but matches digits, dash and rest,
                // so the second query looks for seg5.ts. fallback2Part then also maps the
                // unstripped directory and file name.
                if (cursor != null && cursor.getCount() <= 0
                        && (m = Pattern.compile("(\\d+)(-)(.+)").matcher(lookup.get(1))).matches()) {
                    String part2 = m.group(3);
                    cursor.close();
                    cursor = currentAsset.findSegmentRecord(context, "assetUrl LIKE ?", new String[]{"%/" + part2});
                    fallback2Part = true;
                }
                while (cursor.hasNext()) {
                    SegmentRecord s = cursor.next();

                    if (s == null)
                        break;

                    String path = s.filePath;

                    if (path == null)
                        path = resolveSegmentPath(s, currentAsset);

                    String host = path.substring(0, path.lastIndexOf("/") + 1);
                    String file = path.substring(path.lastIndexOf("/") + 1);

                    // the secondary path matches the underlying files, so add it to allow the following search on the map to succeed
                    if (fallback2Part)
                    {
                        // Keeps the numeric prefix in this extra key, so a request using the
                        // prefixed name also resolves.
                        segmentMap.put(host + file, s);
                    }

                    // files contain filename "0-fileName" so strip begining to capture just the file name
                    if (file.contains("-")) {
                        file = file.substring(file.indexOf("-") + 1);
                    }
                    String key = host + file;
                    segmentMap.put(key, s);
                }
            } catch (Exception e) {
                Logger.warn("Failed to complete lookup on missing segment: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Now try to get the segment from the playback map that should just have it at the key
            result = findSegmentInMap(lookup);
        }
        return result;
    }

    /**
     * Returns the record of the first candidate found in segmentMap, so candidate order decides
     * which record wins when several match; null if none match.
     */
    public SegmentRecord findSegmentInMap(List<String> lookup) {
        SegmentRecord result = null;

        for (String pathItem : lookup){
            if (segmentMap.containsKey(pathItem)) {
                result = segmentMap.get(pathItem);
                break;
            }
        }
        return result;
    }

    /**
     * Entry point called by HttpServer; all routing is done in handleRequest.
     */
    @Override
    public HttpResponse handle(HttpRequest httpRequest, Executor threadPoolExecutor) {
        return handleRequest(httpRequest, threadPoolExecutor);
    }

    /**
     * Walks up from the file's folder to the nearest folder whose name passes CommonUtil.isUuid,
     * and returns that folder and its name. If none exists, 404 is set on the response and valid
     * is false, so callers must check valid before using directory or uuid.
     */
    public final ParentInfo resolveParentUuid(HttpResponse res, File f)
    {
        ParentInfo info = new ParentInfo();
        info.valid = true;
        info.directory = f.getParentFile();
        info.uuid = null;

        while (info.directory != null) {

            String name = info.directory.getName();

            if (CommonUtil.isUuid(name)) {
                info.uuid = name;
                break;
            }

            info.directory = info.directory.getParentFile();
        }

        if ((info.directory == null || info.uuid == null))
        {
            res.setStatus("HTTP/1.1 404 NOT FOUND");
            Logger.error("Parent uuid for File " + f.getPath() + " not found");
            info.valid = false;
        }


        return info;
    }

    public final String resolveSegmentPath(SegmentRecord s, IEngVSegmentedFile asset)
    {
        // Builds the segment's file path and stores it on the record, so later lookups of the same
        // record skip the rebuild.
        return s.filePath = VirtuosoSegmentedFile.buildSegmentPath(s, asset);
    }

    /**
     * Writes the cursor's current row as an HTML table row. A null value is shown as the text
     * null, and a column that cannot be read as a string as NSV.
     */
    public final StringBuilder appendCursorRow(StringBuilder sb, Cursor c)
    {
        StringBuilder toReturn = sb != null ? sb : new StringBuilder();
        toReturn.append("<tr>");
        int total = c.getColumnCount();
        for(int x=0; x<total; ++x)
        {
            toReturn.append("<td>");
            String val;
            try
            {
                val = c.getString(x);
                if (val == null)
                {
                    val = "null";
                }
            }catch (Exception e)
            {
                val = "NSV";
            }

            toReturn.append(val);
            toReturn.append("</td>");
        }
        toReturn.append("</tr>");
        return toReturn;
    }

    /**
     * Writes the column names as one row, using th cells when all is true and td cells otherwise.
     */
    public final StringBuilder appendCursorHeader(StringBuilder sb, Cursor c, boolean all)
    {
        StringBuilder toReturn = sb != null ? sb : new StringBuilder();
        toReturn.append("<tr>");
        String[] cols = c.getColumnNames();
        String tag = all ? "th" : "td";
        for(int x=0; x<cols.length; ++x)
        {
            toReturn.append("<");
            toReturn.append(tag);
            toReturn.append(">");
            toReturn.append(cols[x]);
            toReturn.append("</");
            toReturn.append(tag);
            toReturn.append(">");
        }
        toReturn.append("</tr>");
        return toReturn;
    }

    /**
     * Renders a content provider table as HTML for the ext pages, in queries of 250 rows ordered
     * by _id. With list_fields, only the header from a one-row query is written. Otherwise, the
     * fields and uuid parameters restrict columns and rows, and the table decides which column the
     * uuid filter uses.
     */
    public final StringBuilder appendTableRows(StringBuilder original, Uri u, Uri request)
    {
        StringBuilder toReturn = original != null ? original : new StringBuilder();

        boolean listFields = request.getQueryParameterNames().contains("list_fields");

        // The paging is passed inside the sort order as a LIMIT offset, count clause. For example,
        // the first query uses 0, 250 and the third uses 500, 250.
        String paging = 0 + ", " + 250;
        String[] columns = null;
        String[] args = null;
        String where = null;

        if (listFields)
        {
            //return all fields
            paging = "0, 1";
        }
        else
        {
            String fields = request.getQueryParameter("fields");
            String uuid = request.getQueryParameter("uuid");

            if (!TextUtils.isEmpty(fields))
            {
                columns = fields.split(",");
            }

            if (!TextUtils.isEmpty(uuid))
            {
                if ("manifest".equals(u.getLastPathSegment()) || "content".equals(u.getLastPathSegment()))
                {
                    where = "uuid=?";
                }
                else if ("fragment".equals(u.getLastPathSegment()))
                {
                    where = "parentUuid=?";
                }

                args = new String[]{uuid};
            }
        }

        toReturn.append("<table>");

        Cursor cursor = null;
        try
        {
            cursor = contentResolver.query(u, columns, where, args, "_id ASC LIMIT " + paging);
            int offset = 0;
            boolean headerWritten = false;
            // The loop ends when a query returns no rows, or after the single list_fields query,
            // either of which closes and clears the cursor. The header comes from the first cursor
            // only.
            while (cursor != null)
            {
                if (!headerWritten)
                {
                    toReturn = appendCursorHeader(toReturn, cursor, listFields);
                    headerWritten = true;
                }

                if (cursor.getCount() <= 0 || listFields)
                {
                    cursor.close();
                    cursor = null;
                    continue;
                }

                if (cursor.moveToFirst())
                {
                    do
                    {
                        toReturn = appendCursorRow(toReturn, cursor);
                    }
                    while (cursor.moveToNext());
                }

                offset += 250;
                String laps = offset + ", 250";
                cursor.close();
                cursor = contentResolver.query(u, columns, where, args, "_id ASC LIMIT " + laps);
            }
        }
        catch (Exception e)
        {
            // a failed query ends the table
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return toReturn.append("</table>");
    }

    /**
     * Returns the ad package text for the asset named by the third path segment, with 200. A path
     * without exactly three segments gives 500; an unknown asset or a package with no content
     * gives 404.
     */
    public final HttpResponse serveAdPackage(Uri playbackUri) {
        HttpResponse toReport;
        List<String> pathSegments = playbackUri.getPathSegments();
        int pathSegmentSize = pathSegments.size();

        if (pathSegmentSize != 3) {
            Logger.warn("Unrecognised ad package request: " + playbackUri.getPath());
            return new HttpResponse().setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
        }

        String uuid = pathSegments.get(2);
        IAsset fileWithAds = (IAsset) assetStore.getIdentifierByCid(uuid);
        if (fileWithAds == null) {
            Logger.warn("Unrecognised uuid: " + uuid + "  for ad package request: " + playbackUri.getPath());
            return new HttpResponse().setStatus("HTTP/1.1 404 NOT FOUND");
        }

        IVideoAdPackage adPackage = adTracker.getVideoAdPackage(fileWithAds);
        String adPackageString = adPackage.getContent();
        if (adPackageString == null) {
            Logger.warn("Unrecognised uuid for ad package request: " + playbackUri.getPath());
            return new HttpResponse().setStatus("HTTP/1.1 404 NOT FOUND");
        }
        toReport = new HttpResponse();
        toReport.setStatus("HTTP/1.1 200 OK");
        toReport.setTextBody(adPackageString);

        return toReport;
    }

    /**
     * HTML pages under ext, answered only when the provider authority equals the expected
     * reference value, otherwise 404. list links each asset of content type 4 whose playlist
     * contains .m3u8. toggle_emulator flips useLocalhostUrls. db_file, db_root and db_frag dump
     * provider tables. Any other name is treated as an asset uuid and rendered as a video element.
     */
    public final HttpResponse serveExtPage(Uri playbackUri, String localHostPath, String fname)
    {
        HttpResponse toReturn = new HttpResponse();
        String pack = CommonUtil.getAuthority(context);

        if (pack.equals("com.briridor.virtuososdk.provider.reference"))
        {

            StringBuilder answer = new StringBuilder();
            answer.append("<!DOCTYPE html>");
            answer.append("<html><body>");

            if (fname.equalsIgnoreCase("list"))
            {

                Cursor assets = null;
                try
                {
                    assets = assetStore.getPrimaryProvider().queryFiltered(
                            new String[]{"uuid", "playlist", "description", "assetId"},
                            "contentType=?",
                            new String[]{"4"}
                    );
                    if (assets != null)
                    {
                        int urlcol = assets.getColumnIndex("playlist");
                        int ncol = assets.getColumnIndex("description");
                        int ucol = assets.getColumnIndex("uuid");
                        int tcol = assets.getColumnIndex("assetId");
                        while (assets.moveToNext())
                        {
                            String checkUrl = assets.getString(urlcol);
                            if (checkUrl.contains(".m3u8"))
                            {
                                answer.append("<a href=\"");
                                answer.append(localHostPath);
                                answer.append("/ext/");
                                answer.append(assets.getString(ucol));
                                answer.append("\">");
                                answer.append(assets.getString(ncol) + " - " + assets.getString(tcol));
                                answer.append("</a>");
                                answer.append("<br />");
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    // the listing is left partial
                }
                finally
                {
                    if(assets != null && !assets.isClosed())
                    {
                        assets.close();
                    }
                }
            }
            else if (fname.equalsIgnoreCase("toggle_emulator"))
            {
                useLocalhostUrls = !useLocalhostUrls;
                answer.append("Proxy Server using localhost urls = ");
                answer.append(useLocalhostUrls);
            }
            else if (fname.equalsIgnoreCase("db_file"))
            {
                answer = appendTableRows(answer, ContentColumns.ContentUris2.contentUri(pack), playbackUri);
            }
            else if (fname.equalsIgnoreCase("db_root"))
            {
                answer = appendTableRows(answer, ManifestContract.manifestUri(pack), playbackUri);
            }
            else if (fname.equalsIgnoreCase("db_frag"))
            {
                answer = appendTableRows(answer, FragmentColumns.fragmentUri(pack), playbackUri);
            }
            else
            {

                IEngVSegmentedFile parent = (IEngVSegmentedFile) assetStore.getIdentifierByCid(fname);
                if (parent == null)
                {
                    toReturn.setStatus("HTTP/1.1 404 NOT FOUND");
                    return toReturn;
                }

                int width = parent.getWidth();
                int height = parent.getHeight();

                // A width of -1 falls back to 640 by 480 for both dimensions.
                if (width == -1)
                {
                    width = 640;
                    height = 480;
                }

                String dashUrlPath = null;

                try
                {
                    dashUrlPath = parent.getUrl().getPath();
                }
                catch(Exception e)
                {
                    // no video element without a path
                }

                // The video source is the proxy base plus the asset URL's path, so playback of the
                // page goes back through handleRequest.
                if (dashUrlPath != null)
                {

                    answer.append("<video id=\"video\" width=\"" + width + "\" height=\""+ height + "\" autoplay controls>");
                    answer.append("<source src=\"");
                    answer.append(localHostPath);
                    answer.append(dashUrlPath);
                    answer.append("\" ");
                    answer.append("type=\"application/x-mpegURL\" />");
                    answer.append("</video>");
                }
            }

            answer.append("</body></html>");
            toReturn.setStatus("HTTP/1.1 200 OK").addHeader("content-type", "text/html").setTextBody(answer.toString());
        }
        else
        {
            toReturn.setStatus("HTTP/1.1 404 NOT FOUND");
            Logger.error("Cannot use external browser unless through reference app.");
        }

        return toReturn;
    }

    /**
     * Routes one request; only GET and HEAD are served, and any other method gets 501. Ad and ext
     * paths go to their own handlers. Otherwise, the branch depends on whether the local file
     * exists, whether the path has an fp folder, and whether the name is an HLS master, an HLS
     * variant, a DASH manifest, a key, or other media.
     */
    public final HttpResponse handleRequest(HttpRequest request, Executor threadPoolExecutor) {

        HttpResponse response;

        File file;
        // This base URL is written into generated playlists and built from the bound address and
        // port, so localAddress must be set before any request arrives.
        String localHostPath = "http://" + localAddress.getHostAddress() + ":" + port;
        if (useLocalhostUrls)
        {
            localHostPath = "http://127.0.0.1:5000";
        }

        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("Handling Request");
        }

        String requestType = request.getMethod().toUpperCase(Locale.ENGLISH);

        boolean isHead = requestType.equals("HEAD");
        if (!requestType.equals("GET") && !isHead) {
            response = new HttpResponse().setStatus("HTTP/1.1 501 Not Implemented");
            return response;
        }

        String destUri = request.getUri();

        Uri playbackUri;

        try {
            //decode so that tokens such as %24 for $ are replaced (no decoding happens in an Android URI)
            playbackUri = Uri.parse(URLDecoder.decode(destUri, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            // If UTF-8 is reported as unsupported, decoding falls back to the platform default
            // charset.
            playbackUri = Uri.parse(URLDecoder.decode(destUri));
        }

        String dest = playbackUri.getPath();
        // extendedDest keeps the query, because segmentMap can hold keys with the remote query
        // appended.
        String extendedDest = dest;
        String query = playbackUri.getQuery();
        if (query != null)
        {
            extendedDest += "?" + query;
        }

        // Ad endpoints return before any file logic. Paths containing adpackage get the package,
        // and all others are tracking dispatches.
        if (dest.startsWith("/ads/")) {
            if (playbackUri.getPathSegments().contains("adpackage")) {
                return serveAdPackage(playbackUri);
            }
            return handleAdDispatch(playbackUri);
        }

        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("THEPROXYREQUEST INT received request: " + destUri);
            Logger.debug(("THEPROXYREQUEST INT HEADERS: " + request.getHeaders().toString()));
        }

        file = new File(dest);
        String initialFileName = file.getName();
        // The extension tests use the name as sent and are case-sensitive, while the
        // crossdomain.xml and fp tests use lower-cased copies.
        String fileName = initialFileName.toLowerCase(Locale.US);
        String filePath = file.getAbsolutePath().toLowerCase(Locale.US);

        boolean isM3U8 = initialFileName.endsWith(".m3u8");
        boolean isMPD = initialFileName.endsWith(".mpd");
        boolean pelvaRa = filePath.contains("/fp/");
        boolean isHlsVariant = false;
        boolean isMasterPlaylist = false;
        if (isM3U8) {
            // A master is master_manifest.m3u8, or any playlist whose query contains vuid. A
            // variant is playlist.m3u8 or master_manifest.m3u8, so master_manifest.m3u8 counts as
            // both.
            isMasterPlaylist = (initialFileName.equalsIgnoreCase("master_manifest.m3u8") || (query != null && query.contains("vuid")));
            isHlsVariant = (initialFileName.equalsIgnoreCase("playlist.m3u8") || initialFileName.equalsIgnoreCase("master_manifest.m3u8"));
        }

        if (dest.startsWith("/ext/"))
        {
            return serveExtPage(playbackUri, localHostPath, initialFileName);
        }

        response = new HttpResponse();

        // The response is marked head-only, but the same serve methods still run below.
        if (isHead) {
            response.setHeadOnly();
        }

        // An empty or absent non-manifest file is replaced by the stored file of its segment
        // record, so a request using remote-style paths still reaches the local copy.
        if (file.length() == 0L && !isM3U8 && !isMPD) {
            File localFile = getLocalFile(Arrays.asList(extendedDest, dest, initialFileName, file.getAbsolutePath()));
            if (localFile != null)
            {
                file = localFile;
            }
        }

        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("requesting file " + file.getName());

        }

        // The cross-domain policy allows requests from any domain with any headers and is returned
        // as text/html.
        if (fileName.equals("crossdomain.xml")) {
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" ?>");
            sb.append("<cross-domain-policy>");
            sb.append("<site-control permitted-cross-domain-policies=\"master-only\"/>");
            sb.append("<allow-access-from domain=\"*\"/>");
            sb.append("<allow-http-request-headers-from domain=\"*\" headers=\"*\"/>");
            sb.append("</cross-domain-policy>");
            response.setStatus("HTTP/1.1 200 OK").addHeader("content-type", "text/html").setTextBody(sb.toString());
        } else if (!file.exists() && pelvaRa) {
            if (remoteUrls.containsKey(dest)) {
                //fast play segment that is not stored: pass it through from its remote url
                String range = request.getHeader("Range");
                if (range == null) {
                    range = "";
                }
                RangeRequest.Range pendingPlaybackRange = new RangeRequest(range, file.length()).getRange();
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Delivering pelvara file via passthrough: " + initialFileName);
                }
                if (!passThroughRemote(response, remoteUrls.get(dest), pendingPlaybackRange))
                {
                    response.addHeader("Location", remoteUrls.get(dest));
                    response.setStatus("HTTP/1.1 301 Moved Permanently");
                }

                // The bandwidth timer starts whether pass through succeeded or the player was
                // redirected.
                bandwidthTracker.startTimer();
                return response;
            }

            ParentInfo pinfo = checkParentAccess(response, file);
            if (!pinfo.valid) {
                return response;
            }

            String baseName = fileName;
            if (isHlsVariant || initialFileName.equalsIgnoreCase("playlist.mpd")) {
                baseName = "pelvara_manifest";
            }
            servePelvaRaManifest(response, pinfo.directory, pinfo.uuid, localHostPath, baseName);

        } else if (!file.exists() && ((!isMPD && !isM3U8) || (isHlsVariant && !isMasterPlaylist))) {
            if (isHlsVariant)
            {
                ParentInfo pinfo = checkParentAccess(response, file);
                if (!pinfo.valid) {
                    return response;
                }

                if (!initialiseAsset(response, pinfo.uuid, file, false)) {
                    return response;
                }

                serveMediaPlaylist(response, pinfo.directory, pinfo.uuid, localHostPath);
            }
            else if (!isInPlaybackMap(Arrays.asList(dest, initialFileName, file.getAbsolutePath())))
            {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("NOT IN MAP");
                }
                response.setStatus("HTTP/1.1 404 NOT FOUND");
                Logger.error("File " + file.getPath() + " not found");
            }
            else
            {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("File missing - request remote and store");
                }
                if (!fetchMissingSegment(response, file, initialFileName, dest, null, threadPoolExecutor)) {
                    Logger.error("Failed to fetch any remote content for: " + dest);
                    response.setStatus("HTTP/1.1 404 NOT FOUND");
                }
            }

        } else {
            // A directory, or a non-manifest file that cannot be read, is refused with 403;
            // manifest names skip the canRead test.
            if ((!isMPD && !isM3U8 && !file.canRead()) || file.isDirectory()) {
                response.setStatus("HTTP/1.1 403 FORBIDDEN");
                Logger.error("Cannot read file " + file.getPath());
            } else if (isHlsVariant) {
                ParentInfo pinfo = checkParentAccess(response, file);
                if (!pinfo.valid)
                {
                    return response;
                }
                // replay is true when there is no current asset or a different one, which makes
                // serveMasterManifest reload tracks. It must be computed before initialiseAsset
                // changes currentAsset.
                boolean replay = currentAsset == null || !currentAsset.getUuid().equals(pinfo.uuid);

                if (!initialiseAsset(response, pinfo.uuid, file, pelvaRa)) {
                    return response;
                }
                serveMasterManifest(response, file, pinfo.uuid, replay, threadPoolExecutor);

            } else if (!isM3U8 && !isMPD) {

                // Key files are decrypted from storage. All other media goes through
                // serveFileContent with the request's Range header.
                if (initialFileName.endsWith(".key")) {
                    serveKeyFile(response, file, initialFileName, dest, threadPoolExecutor);
                } else {
                    serveFileContent(response, file, initialFileName, extendedDest, dest, request.getHeader("Range"), isHead, pelvaRa, threadPoolExecutor);
                }

            } else if (isMPD) {
                ParentInfo pinfo = checkParentAccess(response, file);
                if (!pinfo.valid) {
                    return response;
                }

                // As with HLS, replay is false only when this asset is already current, so repeat
                // manifest requests do not rebuild the background mapping.
                boolean replay = true;

                if (currentAsset != null && currentAsset.getUuid().equals(pinfo.uuid)) {
                    replay = false;
                }

                if (!initialiseAsset(response, pinfo.uuid, file, pelvaRa)) {
                    return response;
                }
                serveDashManifest(response, localHostPath, isHead, replay, threadPoolExecutor);
            } else if (isMasterPlaylist) {
                serveSubManifest(response, file, threadPoolExecutor);
            } else if (resolveParentUuid(response, file).valid) {
                serveHlsManifest(response, playbackUri, localHostPath);
            }

        }
        return response;
    }

    public void resetStatistics(){
        // Flushes the bandwidth tracker's timer; no other state changes.
        bandwidthTracker.flushTimer();
    }

    /**
     * Publishes the base URL through SdkConfig only once an address is known. setAddress does the
     * same once a port is set, so whichever of the two runs second publishes the full URL.
     */
    public void setPort(int port) {
        this.port = port;
        if (localAddress != null) {
            SdkConfig.applySdkPackage("http://" + localAddress.getHostAddress() + ":" + this.port + "/");
        }
    }

    /**
     * Indexes the non-raw segments of one track into segmentMap, once per TrackInfo. The parent
     * track, whose uuid equals the asset's, takes all non-raw rows, while other tracks filter on
     * fileSubtype. loaded is set as soon as the inline pass finishes, before any background task
     * completes.
     */
    public final void loadTrackSegments(final TrackInfo track, Executor executor)
    {
        if (track.loaded)
        {
            //already fetched
            if (Logger.isLoggable(Log.DEBUG))
            {
                Logger.debug("Records already fetched for UUID, skipping re-fetch: " + track.uuid);
            }
            return;
        }

        // For example, 1500 segments give count 500, so rows 0 to 499 are indexed now and rows
        // from 500 on in the background. With 1000 or fewer, count stays 0 and all rows are
        // indexed inline.
        int count = 0;
        if (currentAsset.getSegmentCount() > 1000)
        {
            count = 500;
        }

        SegmentCursor cursor = null;

        try {
            if (currentAsset.getUuid().equalsIgnoreCase(track.uuid))
            {
                //fetching parent so we don't grab isRaw too
                cursor = currentAsset.findSegmentRecord(context, "isRaw=0", null);
            }
            else
            {
                cursor = currentAsset.findSegmentRecord(context, "fileSubtype=? AND isRaw=0", new String[]{track.uuid});
            }
            if (count > 0)
                cursor.setLimit(count);

            indexSegments(cursor);

        } catch (Exception e) {
            Logger.error("exception getting segments for uuid: " + currentAsset.getUuid(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (count > 0)
        {
            // the remaining records are indexed in the background
            executor.execute(new NamedTask("ProcessMap_%d", currentAsset.getId()) {
                @Override
                public void runTask() {
                    IEngVSegmentedFile asset = currentAsset;
                    asset.getId();
                    SegmentCursor remainingCursor = null;
                    try {
                        if (asset.getUuid().equalsIgnoreCase(track.uuid))
                            remainingCursor = asset.findSegmentRecord(context, "isRaw=0", null);
                        else
                            remainingCursor = asset.findSegmentRecord(context, "fileSubtype=? AND isRaw=0", new String[]{track.uuid});
                        remainingCursor.setOffset(500);

                        addSegmentsToMap(ProxyRequestHandler.this, remainingCursor);

                    } catch (Exception e) {
                        Logger.error("exception getting segments for uuid: " + asset.getUuid(), e);
                    } finally {
                        if (remainingCursor != null) {
                            remainingCursor.close();
                        }
                    }
                }
            });
        }
        track.loaded = true;
    }

    /**
     * Works like mapPlaybackSegments but keys on the full local path without stripping the numeric
     * file prefix. A key shared by two different records is removed the same way, and a remote
     * query is added as a second key.
     */
    public final void indexSegments(SegmentCursor segmentCursor) {

        while (segmentCursor.hasNext()) {
            SegmentRecord s = segmentCursor.next();
            if (s == null)
                break;

            String path = s.filePath;
            if (path == null) {
                path = resolveSegmentPath(s, currentAsset);
            }

            if (segmentMap.containsKey(path)) {
                if (!segmentMap.get(path).equals(s)) {
                    Logger.debug("Playback Map path matched to multiple segments - removed: " + path);
                    segmentMap.remove(path);
                }
            } else {
                segmentMap.put(path, s);
            }

            if (s.remoteUrl.contains("?")) {
                int len = s.remoteUrl.indexOf('?');
                String sub = s.remoteUrl.substring(len);
                String add = path + sub;
                segmentMap.put(add, s);
            }
        }
    }

    public void setAddress(InetAddress address) {
        // Counterpart to setPort: the URL is published only if the port is already known.
        this.localAddress = address;
        if (port > 0) {
            SdkConfig.applySdkPackage("http://" + localAddress.getHostAddress() + ":" + port + "/");
        }
    }

    /**
     * Serve HLS playlist
     *
     * @param info the HttpResponse object
     * @param query the request uri holding the type and sub parameters
     * @param localHostPath the proxy base URL
     */
    public void serveHlsManifest(HttpResponse info, Uri query, String localHostPath) {

        // A missing type defaults to 2. type and sub are passed to createFileRequest, which
        // chooses the segment rows listed.
        String type = query.getQueryParameter("type");
        if (TextUtils.isEmpty(type)) {
            type = "2";
        }

        String sub = query.getQueryParameter("sub");

        if (contentResolver == null) {
            info.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
            return;
        }


        StringBuilder sb = new StringBuilder();
        SegmentIterator cursor = null;
        int count = 0;
        // initKey collects raw tag lines and key holds the latest key line. Both are written just
        // before the next media segment, so tags precede the segment they apply to, and tags with
        // no following segment are not written.
        StringBuilder initKey = null;
        StringBuilder key = null;
        Segment map = null;

        try {
            cursor = currentAsset.createFileRequest(context, type, sub);
            while (cursor.hasNext()) {
                ISegment createdFile = cursor.next();
                if (createdFile == null) {
                    break;
                }
                count++;
                Segment seg = (Segment) createdFile;

                // Excluded and skipped segments are left out of the playlist but still counted in
                // the logged total.
                if (seg.isExcluded()) {
                    continue;
                }

                if (seg.isSkipped()) {
                    continue;
                }

                if (seg.isRaw()) {
                    // raw segments carry playlist tags; an #EXT-X-MAP waits for the segment it refers to
                    if (seg.getTagName().equals("#EXT-X-MAP") && seg.getTagValue() != null) {
                        map = seg;
                        continue;
                    }
                    // A tag is written as NAME or NAME:VALUE, and a value equal to the text null
                    // is treated as absent.
                    if (initKey == null) {
                        initKey = new StringBuilder();
                    }
                    initKey.append(seg.getTagName());
                    if (!TextUtils.isEmpty(seg.getTagValue()) && !"null".equalsIgnoreCase(seg.getTagValue())) {
                        initKey.append(":");
                        initKey.append(seg.getTagValue());
                    }
                    initKey.append("\r\n");
                    continue;
                }

                // A pending map tag is checked against each following segment. substring drops the
                // first five characters and the last one, so URI="init.mp4" becomes init.mp4. A
                // relative name is compared with the last path part of the segment URL, and an
                // absolute one with the whole URL. The match becomes the map URI and is not listed
                // as media.
                if (map != null) {
                    String foundInit = map.getTagValue().substring(5, map.getTagValue().length() - 1);
                    String segmentUrl = seg.getRemoteUrl();
                    int i = foundInit.contains("http")? 0: seg.getRemoteUrl().lastIndexOf("/") + 1;
                    String segFileName = segmentUrl.substring(i);
                    if (segFileName.equals(foundInit)) {
                        if (initKey == null) {
                            initKey = new StringBuilder();
                        }

                        initKey.append(map.getTagName());
                        initKey.append(" URI=\"");
                        initKey.append( localHostPath + getSegmentPath(seg));
                        initKey.append("\"");
                        initKey.append("\r\n");
                        map = null;
                        continue;
                    }
                }

                // A key line points at this proxy when the asset uses local keys, and the key
                // segment is added to segmentMap so that its request resolves. Otherwise the
                // remote key URL is kept.
                if (seg.isEncryptionKey()) {
                    key = new StringBuilder();
                    key.append("#EXT-X-KEY:METHOD=");
                    key.append(seg.getEncryptionMethod());
                    key.append(",URI=\"");
                    if (currentAsset.usesLocalKeys())
                    {
                        String path = getSegmentPath(seg);
                        key.append(localHostPath + path);
                        segmentMap.put(path, seg.toRecord());
                    }
                    else
                    {
                        key.append(seg.getRemoteUrl());
                    }

                    key.append("\"");

                    // Extra data carries the remaining key attributes. An IV is expected to be 34
                    // characters, 0x plus 32 hex digits. For example, IV=0x1234 is 6 bytes, diff
                    // is 28, and 28 zeros are inserted after 0x.
                    String encKey = seg.getExtraData();
                    if (encKey != null) {
                        key.append(",");
                        String iv = "IV=";
                        int startKeyIndex = encKey.indexOf(iv);
                        if (startKeyIndex > -1 && encKey.length() > startKeyIndex + iv.length()) {
                            String ivValue = encKey.substring(startKeyIndex + iv.length());
                            int endKeyIndex = ivValue.indexOf(",");
                            if (endKeyIndex > -1) {
                                ivValue = ivValue.substring(0, endKeyIndex);
                            }
                            int bytecount = ivValue.getBytes().length;
                            if(bytecount != 34){
                                Logger.warn("encryption IV size is incorrect: " + bytecount);
                            }
                            int diff = 34 - bytecount;
                            if(diff  > 0){
                                Logger.warn("encryption IV size = " + bytecount + " less than 34 , diff = " + diff);
                                Logger.warn("original encryption data = " + encKey + " will padd.");

                                StringBuilder adjustedIvString = new StringBuilder();
                                //keep 0x and fill in the rest
                                adjustedIvString.append(encKey.substring(0, iv.length() + startKeyIndex + 2));
                                for (int i = 0; i < diff; i++) {
                                    adjustedIvString.append("0");
                                }
                                adjustedIvString.append(encKey.substring(iv.length() + startKeyIndex + 2));
                                encKey = adjustedIvString.toString();
                                Logger.warn("padded encryption data = " + encKey);
                            }
                        }
                        key.append(encKey);
                    }

                    key.append("\r\n");
                    continue;
                }

                if (initKey != null) {
                    sb.append(initKey);
                    initKey = null;
                }

                if (key != null) {
                    sb.append(key);
                    key = null;
                }

                // Each media line is the proxy base plus the local path, and that path is
                // registered in segmentMap so the player's request for it resolves to this record.
                String newPath = getSegmentPath(seg);
                sb.append(localHostPath + newPath);
                segmentMap.put(newPath, seg.toRecord());

                sb.append("\r\n");

            }
        } catch (Exception e) {
            Logger.error("exception getting segments for uuid: " + currentAsset.getUuid(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("Getting segments for  " + type + " and " + sub + " retrieved " + count + " records");
        }

        // The end tag is appended even when the query failed part way, so the playlist is always
        // closed.
        sb.append("#EXT-X-ENDLIST");
        sb.append("\r\n");

        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("New Manifest For Playback");
            StringTokenizer tokens = new StringTokenizer(sb.toString(), "\r\n");
            while (tokens.hasMoreTokens()) {
                Logger.debug(".m3u8 %s", tokens.nextToken());
            }
        }

        info.setStatus("HTTP/1.1 200 OK");
        info.setTextBody(sb.toString());
        info.addHeader("content-type", "application/x-mpegURL");
    }

    /**
     * Serve the variant playlist for an HLS asset
     *
     * @param info the HttpResponse object
     * @param directory the local directory where the file is stored
     * @param uuid the parent asset uuid
     * @param localHostPath the value for localhost path
     */
    public final void serveMediaPlaylist(HttpResponse info, File directory, String uuid, String localHostPath) {

        Context appContext = context;

        // These defaults are used only by the fallback playlist: bandwidth is Integer.MAX_VALUE
        // unless the asset row holds a positive bitrate, and codecs are included only if stored.
        long bandwidth = Integer.MAX_VALUE;
        String codecs = null;
        Cursor cursor = null;
        try {
            cursor = assetStore.getPrimaryProvider().queryFiltered(new String[]{"bitrate", "hlsCodecs"}, "uuid=?", new String[]{uuid});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long temp = cursor.getLong(0);
                    if (temp > 0) {
                        bandwidth = temp;
                    }
                    codecs = cursor.getString(1);
                }
            }

        } catch (Exception e) {
            Logger.error("problem retrieving asset", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // locationUri is the proxy base plus the directory, with one slash between them and a
        // trailing slash. For example, base B with /d/a or with d/a gives B/d/a/.
        String dashUrlPath = directory.getPath();

        String locationUri;

        if(!dashUrlPath.startsWith("/")){
            locationUri = localHostPath + "/";
        } else {
            locationUri = localHostPath;
        }

        if (!dashUrlPath.endsWith("/")) {
            locationUri = locationUri + dashUrlPath + "/";
        } else {
            locationUri = locationUri + dashUrlPath;
        }

        String content = readTextFile(currentAsset.getManifestUrl() + "generated_manifest");
        if (content != null) {
            // The stored manifest's markers are replaced with the directory URL plus sub, using
            // the same marker pattern as serveDashManifest.
            content = content.replaceAll("..REPLACE_W(I|T)(I|T)H_LOCALHOST_PATH..", locationUri + "sub") + "\r\n";
        }

        cursor = null;


        // Without a stored manifest, one is built from the manifest table rows for the uuid,
        // ordered by type descending.
        if (content == null || content.length() == 0) {
            StringBuilder sb =  new StringBuilder();
            try
            {
                cursor = appContext.getContentResolver().query(
                            ManifestContract.manifestUri(CommonUtil.getAuthority(appContext)),
                            new String[]{"line", "lang", "type", "sub_folder"},
                            "uuid=?",
                            new String[]{uuid},
                            "type DESC"
                            );
                if (cursor != null && cursor.getCount() > 0)	{
                    sb.append("#EXTM3U");
                    sb.append("\r\n");
                    String langValue;
                    while (cursor.moveToNext()) {
                        String line = cursor.getString(0);
                        //media lines get their uri built from the track type, language and subfolder
                        if (line.startsWith("#EXT-X-MEDIA:"))
                        {
                            langValue = cursor.getString(1);
                            if (langValue == null)
                            {
                                langValue = "";
                            }
                            String subfolder = cursor.getString(3);
                            if (subfolder == null) {
                                subfolder = "";
                            }
                            String subfolderPath = subfolder;
                            if (!subfolderPath.endsWith("/"))
                            {
                                subfolderPath += "/";
                            }
                            // URI_TAG becomes the URL-encoded relative link
                            // subfolder/sub.m3u8?type=T&lang=L&sub=S. For example, sub folder en,
                            // type 3 and language en give en/sub.m3u8?type=3&lang=en&sub=en before
                            // encoding.
                            line = line.replace("URI_TAG", URLEncoder.encode(subfolderPath + "sub.m3u8?type=" +
                                    cursor.getInt(2) + "&lang=" + langValue +"&sub=" + subfolder , "UTF-8"));
                        }
                        sb.append(line);
                        sb.append("\r\n");
                        // Each stream info line is followed by its variant URL, locationUri plus
                        // sub.m3u8 with the row's type.
                        if (line.startsWith("#EXT-X-STREAM-INF:"))
                        {
                            sb.append(locationUri);
                            sb.append("sub.m3u8?type=" + cursor.getInt(2));
                            sb.append("\r\n");
                        }

                    }
                }
            }
            catch (Exception e)
            {
                Logger.error("problem retrieving root cursor", e);
            }
            finally
            {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            //if we never populated any content just add a basic media file to this sub.m3u8
            if (sb.length() == 0)
            {
                sb.append("#EXTM3U");
                sb.append("\r\n");
                sb.append("#EXT-X-STREAM-INF:");
                sb.append("PROGRAM-ID=1");
                sb.append(",");
                sb.append("BANDWIDTH=");
                sb.append(bandwidth);
                if (!TextUtils.isEmpty(codecs)) {
                    sb.append(",");
                    sb.append("CODECS=");
                    sb.append(codecs);
                }
                sb.append("\r\n");
                sb.append(locationUri);
                sb.append("sub.m3u8");
            }

            sb.append("\r\n");

            content = sb.toString();
        }

        info.setStatus("HTTP/1.1 200 OK");


        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug(content);
        }

        info.setTextBody(content).addHeader("content-type", "application/x-mpegURL");
    }

    /**
     * Serves the stored pelvara manifest and resets the shared state for that asset. currentAsset
     * switches to it, segmentMap and remoteUrls are cleared and refilled from segment rows with
     * pelvara not equal to 0, and pelvaRaActive is set. Segments with download status 10 have
     * their remote URL rewritten to a proxy URL in the manifest text; the rest stay remote.
     */
    public final void servePelvaRaManifest(HttpResponse info, File directory, String uuid, String localHostPath, String baseName) {

        Context appContext = context;

        IIdentifier asset = assetStore.getIdentifierByCid(uuid);
        Map<String, String> replacements = new HashMap<String, String>();
        String playbackUrlChanges;
        String dashUrlPath;

        if (asset != null && asset instanceof IEngVSegmentedFile) {

            dashUrlPath = directory.getPath();
            String locationUri;
            String playbackUrl;

            if(!dashUrlPath.startsWith("/")){
                locationUri = localHostPath + "/";
            } else {
                locationUri = localHostPath;
            }

            if (!dashUrlPath.endsWith("/")) {
                dashUrlPath = dashUrlPath + "/";
            }

            // Playback URLs use an fp folder under the asset directory, so requests for them match
            // the fp test in handleRequest. For example, directory /d/a gives playbackUrl
            // B/d/a/fp/ and key prefix /d/a/fp/.
            playbackUrl = locationUri + dashUrlPath + "fp/";
            playbackUrlChanges = dashUrlPath + "fp/";
            try {
                currentAsset = (IEngVSegmentedFile) asset;
                segmentMap.clear();
                replacements.clear();
                remoteUrls.clear();
                pelvaRaActive = true;

                // This is the length of the manifest URL, used to cut the asset's base directory
                // off each segment path.
                int skipLen = currentAsset.getManifestUrl().length();

                SegmentIterator cursor = null;

                // build the map for segments cursor for the requested parentUuid
                int raw = 0;
                int completed = 0;
                boolean hasInit = false;
                boolean omitInit = true;
                double size = 0;
                double total = 0;
                try {
                    cursor = currentAsset.createRequest(appContext, "pelvara!=0", null);
                    while (cursor.hasNext()) {
                        ISegment createdFile = cursor.next();
                        if (createdFile == null) {
                            break;
                        }

                        Segment seg = (Segment) createdFile;

                        String path = getSegmentPath(seg);

                        String segmentUrl = seg.getRemoteUrl();

                        // For content type 8, the path is rebuilt under the fp prefix. The base
                        // directory and any sub folder are removed, and the numeric prefix is
                        // stripped. For example, manifest URL /d/a/, sub folder v and path
                        // /d/a/v/x/3-s.ts give /d/a/fp/x/s.ts.
                        if (currentAsset.getContentType() == 8) {

                            String downloadUrl = seg.getSubFolder();
                            int start = skipLen;
                            if (downloadUrl != null)
                            {
                                start = skipLen + (downloadUrl.length() + 1);
                            }
                            String host = path.substring(start, path.lastIndexOf("/") + 1);
                            String file = path.substring(path.lastIndexOf("/") + 1);
                            String subfolder = playbackUrlChanges + host;
                            // files contain filename "0-fileName" so strip begining to capture just the file name
                            if (file.contains("-"))
                            {
                                file = file.substring(file.indexOf("-") + 1);
                            }
                            path = subfolder + file;
                        }

                        // Non-raw segments feed the progress snapshot: their count and expected
                        // bytes, plus, for those not pending download, the completed count and
                        // current bytes.
                        if (!seg.isRaw()) {
                            raw++;
                            size += seg.getExpectedSize();
                            if (!seg.isPendingDownload())
                            {
                                completed++;
                                total += seg.getCurrentSize();
                            }
                            segmentMap.put(path, seg.toRecord());
                            // Only segments with download status 10 are rewritten in the manifest
                            // to point at this server; all others keep their remote URL and
                            // resolve through remoteUrls.
                            if (seg.getDownloadStatus() == 10) {
                                replacements.put(segmentUrl, locationUri + path);
                            }
                            remoteUrls.put(path, seg.getRemoteUrl());
                        }
                        else
                        {
                            //need this for key filename in playlist
                            remoteUrls.put(path, seg.getRemoteUrl());
                            // A raw segment of type 7 sets hasInit. omitInit stays true only if
                            // none of those segments is still pending download.
                            if (seg.getType() == 7)
                            {
                                hasInit = true;
                                if (omitInit && seg.isPendingDownload())
                                {
                                    //an init map that is still to be downloaded must not be omitted
                                    omitInit = false;
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    Logger.error("exception getting segements for uuid: " + uuid);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                // For content type 8, non-raw fragments with pelvara 0 also get remoteUrls
                // entries. Each key is the fp prefix, then the part of the subtype after
                // TEMPLATED_CNC_SUBFOLDER as a folder, then the URL's file name, so requests for
                // these fragments pass through.
                if (currentAsset.getContentType() == 8) {
                    String[] columns = new String[]{"assetUrl", "fileSubtype"};
                    String authority = CommonUtil.getAuthority(appContext);
                    Cursor fragments = null;
                    try {
                        fragments = contentResolver.query(Uri.parse(FragmentColumns.fragmentUri(authority) + "/parent/" + currentAsset.getUuid()),
                                columns, "isRaw=0 AND pelvara=0", null, null);
                        if (fragments != null && fragments.getCount() > 0) {
                            int assetIndex = fragments.getColumnIndex("assetUrl");
                            int tindex = fragments.getColumnIndex("fileSubtype");
                            while (fragments.moveToNext()) {
                                String url = fragments.getString(assetIndex);
                                if (url != null)
                                {
                                    StringBuffer temp = new StringBuffer(playbackUrlChanges);
                                    String subfolder = fragments.getString(tindex);
                                    if (!TextUtils.isEmpty(subfolder))
                                    {
                                        String[] parts = subfolder.split("TEMPLATED_CNC_SUBFOLDER");
                                        if (parts.length > 1)
                                        {
                                            temp.append(parts[1]);
                                            temp.append("/");
                                        }
                                    }
                                    String path = new URL(url).getPath();
                                    int pathIndex = path.lastIndexOf("/") + 1;
                                    String fileName = "";
                                    if (pathIndex >= 0)
                                    {
                                        fileName = path.substring(pathIndex);
                                    }

                                    temp.append(fileName);
                                    remoteUrls.put(temp.toString(), url);
                                }
                            }
                        }
                    } finally {
                        if (fragments != null)
                            fragments.close();
                    }

                }

                PelvaRaEventTracker.SegmentState stat = new PelvaRaEventTracker.SegmentState(currentAsset, raw, (long) size,
                        completed, (long) total, hasInit, omitInit);
                bandwidthTracker.setPendingSegment(stat);
                // With no local replacements, every segment plays from remote, so the timer starts
                // now; otherwise a request served from remote starts it later.
                if (replacements.size() == 0)
                {
                    bandwidthTracker.startTimer();
                }

                String manifest = readTextFile(((ISegmentedAsset) asset).getManifestUrl() + baseName);
                if (manifest != null) {
                    // The slash-terminated marker is replaced first, so the playback URL's own
                    // trailing slash is not doubled.
                    manifest =  manifest.replace("{{REPLACE_WITH_LOCALHOST_PATH}}/", playbackUrl);
                    manifest =  manifest.replace("{{REPLACE_WITH_LOCALHOST_PATH}}", playbackUrl);
                    for (Map.Entry<String, String> entry : replacements.entrySet()) {
                        manifest = manifest.replace(entry.getKey(), entry.getValue());
                    }
                    manifest = manifest + "\r\n";
                    info.setStatus("HTTP/1.1 200 OK");
                    info.setTextBody(manifest).addHeader("content-type", "application/x-mpegURL");
                    return;
                }
                // This 500 is reached only when the stored manifest file is missing.
                info.setStatus("HTTP/1.1 500 SERVER ERROR");
            } catch (Exception e) {
                Logger.warn("" + e.getMessage());
            }
        }
    }


    /**
     * Serve file content like mp4 or ts file
     *
     * @param httpResponse the response object
     * @param filePath the local file
     * @param namePath the requested file name
     * @param path the request path including its query
     * @param pathPath the request path
     * @param range the Range header of the request, or null
     * @param isHeadRequest is the request a HEAD request
     * @param pelvaRaBandwidth is the request for a fast play file
     * @param threadPoolExecutor executor for storing passed through content
     */
    public void serveFileContent(HttpResponse httpResponse, File filePath, String namePath, String path, String pathPath, String range, boolean isHeadRequest, boolean pelvaRaBandwidth, Executor threadPoolExecutor) {

        RangeRequest requestRange;
        RangeRequest.Range pendingPlaybackRange;
        okio.BufferedSource source = null;
        // The current asset and the clock time are published to CommonUtil before anything is
        // served.
        CommonUtil.segmentedFile = currentAsset;
        CommonUtil.timestamp = CommonUtil.getServiceHelper().getClock().currentTime();

        int loc = namePath.lastIndexOf(".");
        IAsset a = null;
        // A file named by a uuid of version 1 to 5 before its extension is a single-file asset.
        // The current segmented asset is dropped, and the asset is looked up by that uuid.
        boolean isGuid = loc > 0
                ? namePath.substring(0, loc).toLowerCase().matches("[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}")
                : false;

        if (isGuid)
        {
            //the file is named by an asset uuid, so this is playback of a single file asset
            currentAsset = null;
            pelvaRaActive = false;
            IIdentifier iden = assetStore.getIdentifierByCid(namePath.substring(0, loc));
            a = iden != null? (IAsset) iden : null;
        }
        if (currentAsset != null)
        {
            a = currentAsset;
        }

        long bytesRead = 0;

        // The first non-HEAD, non-pelvara playback per key in this process is recorded. It sets
        // the first-play time if unset and reschedules expiry, removes a download record when the
        // time difference is 20 or less, stores the playback date, and inserts and schedules an
        // asset-viewed row.
        if (a != null && !isHeadRequest)
        {
            synchronized (fetchTimestamps) {
                IAsset asset = a;

                if (!pelvaRaBandwidth && !pelvaRaActive && !fetchTimestamps.containsKey(asset.getAssetId() + ":" + asset.getId())) {
                    String mime = asset.getAssetId();
                    int assetId = asset.getId();
                    String uuid = asset.getUuid();
                    AssetStore assets = CommonUtil.getServiceHelper().getAssetStore();
                    DownloadAsset trackedAsset = null;
                    // The tracked asset is looked up by numeric id, then by uuid, then as the
                    // first asset sharing the asset id.
                    if (assetId > 0) {
                        IIdentifier newadd = assets.get(assetId);
                        trackedAsset = newadd == null ? null : (DownloadAsset) newadd;
                    } else if (uuid != null) {
                        IIdentifier newadd = assets.getIdentifierByCid(uuid);
                        trackedAsset = newadd == null ? null : (DownloadAsset) newadd;
                    }

                    if (trackedAsset == null) {
                        List<IIdentifier> list = assets.getByAssetId(mime);
                        if (!list.isEmpty()) {
                            trackedAsset = (DownloadAsset) list.get(0);
                        }
                    }

                    if (trackedAsset != null) {
                        long virtualNow = CommonUtil.getServiceHelper().getClock().getPrevious().getMark();
                        if (trackedAsset.getTimeStamp() <= 0) {
                            trackedAsset.setTimeStamp(virtualNow);
                            assets.updateFirstPlayTime(trackedAsset);
                            ExpiryWorker.scheduleWithSettings(context);
                        }
                        long timeDiff = Math.abs(virtualNow - trackedAsset.getTimeStamp());
                        if (timeDiff <= 20) {
                            eventReporter.removeRecord(a.getAssetId(), a.getUuid());
                        }

                    }

                    playbackTracker.setPlaybackDate(a.getAssetId(), clock.currentTimeMillis());

                    fetchTimestamps.put(a.getAssetId() + ":" + a.getId(), new Date(clock.currentTimeMillis()));
                    ContentValues stuff = new ContentValues();
                    stuff.put("assetId", a.getAssetId());
                    stuff.put("uuid", a.getUuid());
                    stuff.put("timestamp", Long.valueOf(clock.currentTimeMillis()));
                    context.getContentResolver().insert(AssetViewedColumns.assetViewedUri(CommonUtil.getAuthority(context)), stuff);
                    ScheduledRequestWorker.scheduleAssetViewed(context);

                }
            }
        }

        SegmentRecord singleRecord = null;
        if (currentAsset != null)
        {
            // Segment lookups apply only while a segmented asset is current. An empty local file
            // is swapped for the record's stored file.
            singleRecord =  findSegmentInMap(Arrays.asList(path, pathPath, namePath, filePath.getAbsolutePath()));
            if(filePath.length() == 0 && singleRecord != null) {
                String filePathString = singleRecord.filePath;
                if (filePathString == null) {
                    filePathString = resolveSegmentPath(singleRecord, currentAsset);
                }
                filePath = new File(filePathString);
            }
        }

        try {

            if (range == null) {
                range = "";
            }
            // The Range header is parsed against the local file length; a null header is passed as
            // an empty string.
            requestRange = new RangeRequest(range, filePath.length());
            pendingPlaybackRange = requestRange.getRange();
            boolean satisfiable = requestRange.isSatisfiable();

            // When local bytes exist and the range fits, there are three cases. A partial range is
            // read from disk. An incomplete download, judged by flags or record state not equal to
            // 10, is fetched from remote and stored, with the local file as fallback. Otherwise
            // the whole file is streamed.
            if (satisfiable && filePath.length() > 0)
            {
                if (requestRange.isPartial())
                {
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.debug("Deliver partial range from local");
                    }
                    BufferedInputStream is = null;
                    try {
                        is = new BufferedInputStream(new FileInputStream(filePath));
                        is.skip(pendingPlaybackRange.start);
                        int rangeLength = (int) pendingPlaybackRange.length();
                        // The requested slice is read into a byte array of the range length and
                        // returned from memory.
                        byte[] pendingPlaybackData = new byte[rangeLength];
                        is.read(pendingPlaybackData);

                        okio.Buffer b = new okio.Buffer();
                        b.write(pendingPlaybackData);
                        httpResponse.setBufferBody(b);
                        bytesRead = rangeLength;
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                else if ((currentAsset == null && a.getFlags() != 10) || (singleRecord != null && singleRecord.state != 10))
                {
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.debug("No range requested. Starting point satisfiable but download incomplete");
                    }
                    boolean success;
                    if (currentAsset != null)
                        success = fetchMissingSegment(httpResponse, filePath, namePath, pathPath, null, threadPoolExecutor);
                    else
                        success = fetchMissingAsset(httpResponse, filePath, namePath, pathPath, a, null, threadPoolExecutor);

                    if (!success) {
                        if (filePath.length() > 0) {
                            bytesRead = filePath.length();
                            source = okio.Okio.buffer(okio.Okio.source(filePath));
                            httpResponse.setStreamBody(source, bytesRead, null);
                        } else {
                            httpResponse.setStatus("HTTP/1.1 404 NOT FOUND");
                            if (Logger.isLoggable(Log.INFO)) {
                                Logger.info("Could not send file which was not marked complete: " + namePath);
                            }
                        }
                    }
                }
                else
                {
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.debug("Deliver complete file from local");
                    }
                    source = okio.Okio.buffer(okio.Okio.source(filePath));
                    bytesRead = filePath.length();
                    httpResponse.setStreamBody(source, bytesRead, null);
                }

                if (a.isPaused()) {
                    bandwidthTracker.onSegmentDownloaded(path, bytesRead);
                }
                // if we've saved a segment record take its mime type
                if (currentAsset != null) {
                    // The content type comes from the segment record, or for ancillary paths from
                    // a database scan matching the file name, and defaults to video/MP2T.
                    String mime = "video/MP2T";
                    if (singleRecord != null)
                    {
                        if (singleRecord.mimeType != null) {
                            mime = singleRecord.mimeType;
                        }
                    }
                    else if (path.contains("ancillary"))
                    {

                        SegmentCursor cursor = null;
                        try {
                            cursor = currentAsset.findSegmentRecord(context, "fileSubtype=?", new String[]{"ancillary"});
                            while (cursor.hasNext()) {
                                SegmentRecord res = cursor.next();
                                if (res == null) {
                                    break;
                                }

                                if (res.filePath.endsWith(namePath))
                                {
                                    mime = res.mimeType;
                                    break;
                                }

                            }
                        } catch (Exception e) {
                            Logger.error("exception getting ancillary segments for uuid: " + currentAsset.getUuid(), e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    httpResponse.addHeader("content-type", mime);

                }
            }
            else if (pelvaRaBandwidth)
            {
                if (remoteUrls.containsKey(pathPath))
                {
                    if (Logger.isLoggable(Log.DEBUG))
                    {
                        Logger.debug("Delivering pelvara file from remote: " + namePath);
                    }
                    if (!passThroughRemote(httpResponse, remoteUrls.get(pathPath), pendingPlaybackRange))
                    {
                        httpResponse.addHeader("Location", remoteUrls.get(pathPath));
                        httpResponse.setStatus("HTTP/1.1 301 Moved Permanently");
                    }
                    return;
                }
                bandwidthTracker.startTimer();
            }
            else
            {
                // Otherwise, the remote URL and expected size come from the segment record, or
                // from the single-file asset.
                double fileSize;
                String destination;

                if (currentAsset != null)
                {
                    if (singleRecord != null)
                    {
                        destination = singleRecord.remoteUrl;
                        fileSize = singleRecord.expectedSize;
                    }
                    else
                    {
                        fileSize = -1;
                        destination = null;
                    }
                }
                else
                {
                    destination = a.getLocalPath();
                    fileSize = a.getDuration();
                }


                // An expected size larger than the local file replaces the file length in range
                // parsing. For example, with 1000 bytes stored, an expected 5000 and bytes=2000-,
                // the range is parsed against 5000.
                if (fileSize > 0 && fileSize > filePath.length())
                {
                    //we have a size estimate, use it
                    pendingPlaybackRange = new RangeRequest(range, (long) fileSize).getRange();
                }

                // A range starting within or just after the stored bytes is fetched and stored,
                // while one starting further on is passed through. For example, with 1000 stored,
                // start 1001 is stored and start 1002 is passed through.
                if (filePath.length() >= pendingPlaybackRange.start - 1) {
                    // The length supports the start point: download from the point of the request and store
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.debug("Range not available - request from remote and store");
                    }

                    boolean success;
                    if (currentAsset != null)
                        success = fetchMissingSegment(httpResponse, filePath, namePath, pathPath, pendingPlaybackRange, threadPoolExecutor);
                    else
                        success = fetchMissingAsset(httpResponse, filePath, namePath, pathPath, a, pendingPlaybackRange, threadPoolExecutor);

                    if (!success) {
                        httpResponse.setStatus("HTTP/1.1 404 NOT FOUND");
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info("Could not send file which did not contain a satisfiable range: " + namePath);
                        }
                    }
                } else {
                    // non-continuous range, so perform a pass through to the remote server
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.debug("Range not available and non-continuous range - request from remote");
                    }
                    if (!passThroughRemote(httpResponse, destination, pendingPlaybackRange))
                    {
                        httpResponse.addHeader("Location", destination);
                        httpResponse.setStatus("HTTP/1.1 301 Moved Permanently");
                    }
                }
                // The return skips the range status and headers below, since the fetch or pass
                // through has already set them.
                return;
            }

            // Installed headers from range request result
            httpResponse.setStatusCode(requestRange.getStatusCode());
            HashMap<String, String> headers = requestRange.getHeaders();
            if (headers.size() > 0) {
                for (String name : headers.keySet()) {
                    httpResponse.addHeader(name, headers.get(name));
                }
            }
        } catch (Exception e) {
            // Any failure closes an opened source and replaces the status with 500.
            if (source != null) {
                try {
                    source.close();
                } catch (Exception e1) {
                }
            }
            httpResponse.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
            Logger.error("Error sending file(fname): " + e);
        }
    }

    /**
     * Serve key file for apple HLS stream
     *
     * @param connectionInfo the response object
     * @param files the local file
     * @param namePath the requested file name
     * @param path the request path
     * @param threadPoolExecutor executor for storing fetched content
     */
    public void serveKeyFile(HttpResponse connectionInfo, File files, String namePath, String path, Executor threadPoolExecutor) {
        boolean encryptionResult = false;

        // A stored key is decrypted and returned in the clear. An empty file, or any failure,
        // fetches the key again through fetchMissingSegment, which also stores it afresh.
        if (files.length() > 0) {
            BufferedInputStream is = null;
            try {
                byte[] buffer = new byte[4096];
                is = new BufferedInputStream(new FileInputStream(files));

                // The stored form is taken from a single read into a 4096-byte buffer and trimmed
                // to the bytes read.
                int bytesRead = is.read(buffer);
                byte[] content = new byte[bytesRead];
                System.arraycopy(buffer, 0, content, 0, bytesRead);

                CryptoUtil.KeyParams keyInfo = CryptoUtil.getKeyParams(settings);
                byte[] decrypted = CryptoUtil.decrypt(keyInfo, content);

                // An empty plaintext counts as a failure, so the refetch path runs.
                if(decrypted == null || decrypted.length == 0){
                    throw new Exception("encryption key is empty after decryption");
                }

                okio.Buffer key = new okio.Buffer();
                key.write(decrypted);

                connectionInfo.setStatus("HTTP/1.1 200 OK").addHeader("content-type", "application/octet-stream").setBufferBody(key);
                encryptionResult = true;

            } catch (Exception e) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ee) {

                    }
                }
                Logger.error("Failed on decryption [" + e.getClass().getSimpleName() + "] " + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ee) {

                    }
                }
            }
        }

        if (!encryptionResult) {
            // If was unsuccessful in local decryption attempt a fetch from remote server and pass through response
            if (!fetchMissingSegment(connectionInfo, files, namePath, path, null, threadPoolExecutor)) {
                // After a failed refetch, the status is 500 when a local file existed but could
                // not be used, and 404 when nothing was stored.
                connectionInfo.setStatus(files.length() > 0 ? "HTTP/1.1 500 INTERNAL SERVER ERROR" : "HTTP/1.1 404 NOT FOUND");
            }
        }
    }

    /**
     * Utility class for holding cryptographic operations.
     */
    public static class CryptoUtil {
        /**
         * Upper-case hex digits, indexed by nibble value.
         */
        public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

        /**
         * Returns the first PBKDF2 key factory the platform provides, trying three algorithm names
         * in order, and rethrows the last NoSuchAlgorithmException if none exists. The algorithm
         * chosen affects the derived key, so stored keys decrypt only where the same name
         * resolves.
         */
        public static SecretKeyFactory getKeyFactory() throws Exception {
            SecretKeyFactory re;
            try
            {
                re = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                if (Logger.isLoggable(Log.DEBUG))
                {
                    Logger.debug("PBKDF2WithHmacSHA1");
                }

            }
            catch (NoSuchAlgorithmException e)
            {
                try
                {
                    re = SecretKeyFactory.getInstance("PBEWITHHMACSHA1");
                    if (Logger.isLoggable(Log.DEBUG))
                    {
                        Logger.debug("PBEWITHHMACSHA1");
                    }

                }
                catch (NoSuchAlgorithmException e1)
                {
                    try
                    {
                        re = SecretKeyFactory.getInstance("PBEWITHHMACSHA");
                        if (Logger.isLoggable(Log.DEBUG))
                        {
                            Logger.debug("PBEWITHHMACSHA");
                        }

                    }
                    catch (NoSuchAlgorithmException e2)
                    {
                        Logger.error("Exhausted algorithm attempts");
                        throw e2;
                    }
                }
            }
            return re;
        }

        /**
         * Splits the stored bytes into the leading 12-byte IV and the rest, then decrypts the rest
         * with the key derived from the seed and salt, which reverses the layout encrypt writes.
         * Input shorter than 12 bytes throws.
         */
        public static byte[] decrypt(KeyParams keyParams, byte[] encryptedBytes) throws Exception {

            ByteBuffer byteBuffer = ByteBuffer.wrap(encryptedBytes);

            byte[] iv = new byte[12];
            byteBuffer.get(iv);

            byte[] rawData = new byte[byteBuffer.remaining()];
            byteBuffer.get(rawData);

            return decryptBytes(deriveKey(keyParams.seed.toCharArray(), keyParams.salt), rawData, iv);
        }

        /**
         * The salt is a base64 value from the settings store, decoded without padding. A missing
         * or empty value throws, which fails the whole key operation.
         */
        public static byte[] getSalt(KeyValueStore settings)
        {
            String salt = settings.getRegistryValue("simpleWidgetTextLength");
            if (TextUtils.isEmpty(salt))
            {
                throw new RuntimeException("Invalid Salt");
            }

            return Base64.decode(salt, Base64.NO_PADDING);
        }

        /**
         * AES in GCM mode checks its authentication tag in doFinal, so a wrong key or altered data
         * throws instead of returning bytes.
         */
        public static byte[] decryptBytes(byte[] secret, byte[] encryptedMessage, byte[] iv) throws Exception {
            SecretKeySpec spec = new SecretKeySpec(secret, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
            return cipher.doFinal(encryptedMessage);
        }

        /**
         * PBKDF2 with 1000 iterations and a key length, in bits, of eight times the salt length,
         * so the key has as many bytes as the salt. For example, a 16-byte salt gives a 128-bit
         * AES key and a 32-byte salt a 256-bit one.
         */
        public static byte[] deriveKey(char[] pass, byte[] salt) throws Exception {

            int iterations = 1000;
            int outputKeyLength = salt.length * 8;

            PBEKeySpec keySpec = new PBEKeySpec(pass, salt, iterations, outputKeyLength);
            SecretKeyFactory keyFactory = getKeyFactory();
            try{
                return keyFactory.generateSecret(keySpec).getEncoded();
            }
            catch (InvalidKeySpecException e)
            {
                Logger.error("InvalidKeySpecException: " + e.getMessage());
                throw e;
            }
        }

        /**
         * The seed is used as the password for key derivation; a missing or empty value throws.
         */
        public static String getSeed(KeyValueStore settings)
        {
            String seed = settings.getRegistryValue("simpleWidgetLineLength");
            if (TextUtils.isEmpty(seed))
            {
                throw new RuntimeException("Invalid Seed");
            }
            return seed;
        }

        /**
         * Each call uses a fresh random 12-byte IV, stored in front of the ciphertext so decrypt
         * can recover it. Encrypting the same key twice therefore gives different bytes.
         */
        public static byte[] encrypt(KeyParams keyParams, byte[] rawData) throws Exception {

            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);

            byte[] encryptedData = encryptBytes(deriveKey(keyParams.seed.toCharArray(), keyParams.salt), rawData, iv);

            return ByteBuffer.allocate(encryptedData.length + 12).put(iv).put(encryptedData).array();
        }

        public static byte[] encryptBytes(byte[] secret, byte[] message, byte[] iv) throws Exception {
            SecretKeySpec spec = new SecretKeySpec(secret, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
            return cipher.doFinal(message);
        }

        /**
         * Reads the seed, then the salt; either read throws if its setting is empty.
         */
        public static KeyParams getKeyParams(KeyValueStore keyValueStore){
            KeyParams keyParams = new KeyParams();
            keyParams.seed = getSeed(keyValueStore);
            keyParams.salt = getSalt(keyValueStore);

            return keyParams;
        }

        public static class KeyParams {
            public String seed;
            public byte[] salt;

            public KeyParams() {}
        }
    }

    /**
     * Asynchronous task for storing segments being passed through
     */
    public static class SegmentDownloadTask extends NamedTask {

        public final Segment segment;
        public final okio.BufferedSink fileBuffer;
        public final okio.BufferedSource source;
        public final Sink fileSink;
        /**
         * contentLength is the body length the server reported, existingLength is the file size
         * when the request began, and startOffset is the range start, used as the first byte
         * position.
         */
        public final long contentLength;
        public final long existingLength;
        public final long startOffset;


        public SegmentDownloadTask(Segment segment, okio.BufferedSink fileBuffer, Sink fileSink, okio.BufferedSource source, long contentLength, long existingLength, long startOffset) {
            super("FileStore_%d", segment.getId());
            this.segment = segment;
            this.fileBuffer = fileBuffer;
            this.source = source;
            this.fileSink = fileSink;
            this.contentLength = contentLength;
            this.existingLength = existingLength;
            this.startOffset = startOffset;
        }

        /**
         * Copies the store source to the file in chunks of at most 8192 bytes. Positions below the
         * existing file length are read and discarded, because the append-mode file already holds
         * them. For example, with existing 1000, start 0 and length 5000, the first 1000 bytes are
         * dropped and 4000 are appended. Then the sizes are saved and a broadcast is sent.
         */
        @Override
        public void runTask() {
            long bytesRead = startOffset;
            try {
                while (!source.exhausted() && bytesRead < contentLength) {
                    okio.Buffer buffer = new okio.Buffer();
                    long len = contentLength - bytesRead;
                    // bytes before the end of the existing file are already stored
                    boolean discard = existingLength > 0 && bytesRead < existingLength;
                    if (discard) {
                        long toExisting = existingLength - bytesRead;
                        if (toExisting < len) {
                            len = toExisting;
                        }
                    }
                    if (len >= 8192L) {
                        len = 8192L;
                    }
                    long read = source.read(buffer, len);

                    if (!discard) {
                        fileSink.write(buffer, read);
                    }
                    bytesRead += read;
                    fileSink.flush();
                }

                // Closing the sink closes the file stream, which releases the file lock taken
                // before the task was scheduled.
                fileSink.close();
                segment.setExpectedSize(contentLength);
                segment.setCurrentSize(bytesRead);
                segment.save(CommonUtil.getContext(), false);

                Bundle passedData = new Bundle();

                passedData.putLong("virtuoso_file_segment_size", (int) bytesRead);
                passedData.putParcelable("virtuoso_file_group", currentAsset);
                passedData.putInt("virtuoso_file_segment", segment.getId());
                // complete is true only when the byte count reached the reported content length.
                passedData.putBoolean("virtuoso_file_complete", bytesRead == contentLength);
                passedData.putParcelable("virtuoso_file_group", currentAsset);
                SdkConfig.BroadcastHelper.sendBroadcast(CommonUtil.getAuthority(CommonUtil.getContext())
                        + ".virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE",
                        passedData, VirtuosoService.ServiceMessageReceiver.class);
            } catch (Exception e) {
                // On failure, only the buffered sink is closed: sizes are not saved and no
                // broadcast is sent.
                if (fileBuffer != null)
                {
                    try {
                        fileBuffer.close();
                    } catch (Exception e2) {
                        Logger.warn("problem buffered File sync lock", e2);
                    }
                }
            }
        }


    }

    /**
     * Asynchronous task for storing asset content being passed through
     */
    public static class SegmentStoreTask extends NamedTask {

        public final Context context;
        public final DownloadAsset asset;
        public final okio.BufferedSink fileBuffer;
        public final Sink fileSink;
        public final okio.BufferedSource source;
        public final long startOffset;
        public final long contentLength;
        public final long existingLength;
        public final Monitor clock;

        public SegmentStoreTask(Context context, Monitor clock, DownloadAsset asset, okio.BufferedSink fileBuffer, Sink fileSink, okio.BufferedSource source, long startOffset, long contentLength, long existingLength) {
            super("FileStore_%d", asset.getId());
            this.context = context;
            this.asset = asset;
            this.fileBuffer = fileBuffer;
            this.fileSink = fileSink;
            this.source = source;
            this.startOffset = startOffset;
            this.contentLength = contentLength;
            this.existingLength = existingLength;
            this.clock = clock;
        }

        /**
         * Performs the same chunked, skip-then-append copy as SegmentDownloadTask, but reports the
         * result on the asset. setRate receives the content length and setSpeed the bytes written.
         * A full read also sets the start count to 10, clears the deleted flag and, for a
         * VirtuosoFile, stamps the completion time from the clock mark. Only IOException is
         * caught.
         */
        @Override
        public void runTask() {
            long bytesRead = startOffset;
            try {
                while (!source.exhausted() && bytesRead < contentLength) {
                    okio.Buffer buffer = new okio.Buffer();
                    long len = contentLength - bytesRead;

                    // bytes before the end of the existing file are already stored
                    boolean discard = existingLength > 0 && bytesRead < existingLength;
                    if (discard) {
                        long toExisting = existingLength - bytesRead;
                        if (toExisting < len) {
                            len = toExisting;
                        }
                    }
                    long read = source.read(buffer, len < 8192L ? len : 8192L);
                    if (!discard) {
                        fileSink.write(buffer, read);
                    }
                    bytesRead += read;
                    Logger.verbose("Written file bytes so far/of/remaining: " + bytesRead + " / " + contentLength + " / " + len + " on " + fileSink.toString());
                    fileSink.flush();
                }

                fileSink.close();
                asset.setRate(contentLength);
                asset.setSpeed(bytesRead);
                if (bytesRead == contentLength) {

                    asset.setStartCount(10);
                    asset.setDeleted(false);
                    if (asset instanceof VirtuosoFile) ((VirtuosoFile) asset).setCompleteTime(clock.getPrevious().getMark());
                }

                Bundle passedData = new Bundle();

                passedData.putLong("virtuoso_file_segment_size", (int) bytesRead);
                passedData.putParcelable("virtuoso_file_group", asset);
                SdkConfig.BroadcastHelper.sendBroadcast(CommonUtil.getAuthority(context)
                        + ".virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE",
                        passedData, VirtuosoService.ServiceMessageReceiver.class);

            } catch (IOException e) {
                if (fileBuffer != null) {
                    try {
                        fileBuffer.close();
                    } catch (Exception e2) {
                        Logger.warn("problem buffered File sync lock", e2);
                    }
                }
            }
        }
    }

    /**
     * Result of resolveParentUuid: the nearest uuid-named ancestor folder, its name, and whether
     * the request may continue.
     */
    public class ParentInfo
    {
        public File directory;
        public String uuid;
        public boolean valid;
    }

    /**
     * One track row from the manifest table. uuid holds the row's sub folder, and loaded stops
     * loadTrackSegments from indexing the same track twice.
     */
    public class TrackInfo
    {
        public boolean loaded = false;
        public String uuid;
        public String language;

        public TrackInfo(String u, String l)
        {
            uuid = u;
            language = l;
        }
    }
}
