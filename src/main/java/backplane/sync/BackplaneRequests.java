/*
 * Reports locally stored viewed-asset and download events to the backplane server, and clears
 * those rows once the server accepts them. For viewed assets, finished downloads and removed
 * downloads, a static send method asks the shared instance to read every outstanding row from its
 * content provider. It gets back the rows plus the highest _id seen, sends them in one request,
 * and on a zero response code deletes rows with _id up to that maximum. When nothing is
 * outstanding, no request is made and a placeholder response is returned. The download-start
 * method talks to the server directly and, except on acceptance or specific error codes, returns a
 * response whose body has been replaced.
 */
package backplane.sync;

import android.content.Context;
import android.database.Cursor;

import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.backplane.data.AssetData;
import com.briridor.virtuososdk.backplane.data.AssetPermissionResponse;
import com.briridor.virtuososdk.backplane.data.DownloadEndData;
import com.briridor.virtuososdk.backplane.data.DownloadRemovedData;
import com.briridor.virtuososdk.backplane.internal.AssetsViewedRequest;
import com.briridor.virtuososdk.backplane.internal.DownloadEndPermissionRequest;
import com.briridor.virtuososdk.backplane.internal.DownloadRemovedRequest;
import com.briridor.virtuososdk.backplane.internal.DownloadStartPermissionRequest;
import com.briridor.virtuososdk.utility.CommonUtil;

import kotlin.Pair;


import backplane2.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import ads.store.AssetViewedColumns;
import ads.store.DendContract;
import ads.store.RemovedContract;

/**
 * This class encapsulates the requests that send backplane
 * messages to the server. It does not interface with WorkManager.
 */
public final class BackplaneRequests {

    public static final ServerResponse sendAssetsViewedRequest(Context context) {
        // The pair holds the rows read and the largest _id among them, or -1 when none were read.
        Pair<List<AssetData>, Integer> res = instance.queryOutstandingAssetsViewed(context);
        List<AssetData> assets = res.component1();
        int max_id = res.component2();
        if(assets.isEmpty()) {
            Logger.Companion.info("Skipping assets viewed request - no viewed assets");
            // Placeholder response for the empty case. By the argument order used in the rebuilt
            // responses elsewhere here, it has no body, is flagged cancelled and is not
            // request-ok, so callers can tell that no request was sent.
            return new ServerResponse(null, null, false, true, false, false, null, 0, 0 , 0,null);
        }
        ServerResponse response = new AssetsViewedRequest(assets).executeServerRequest(context);
        // Success requires both a transport-level ok and a response code of 0 inside the
        // server-error response data. Any null along that chain counts as failure, and the stored
        // rows are kept for a later attempt.
        if(response.isRequestOk() && (response.getServerError() != null && response.getServerError().getResponseData() != null && response.getServerError().getResponseData().getResponseCode() == 0)) {
            // remove all entries up to the highest reported id
            if(max_id > -1) {
                try {
                    // Deleting by _id up to the maximum read, rather than clearing the table,
                    // keeps rows inserted after the query. For example, if ids 3, 5 and 9 were
                    // sent, rows with _id 9 or less are removed and a new row 10 stays. A failed
                    // delete only logs, so the same rows are sent again next time.
                    int removed = context.getContentResolver().delete(AssetViewedColumns.assetViewedUri(SdkConfig.INSTANCE.getManifestPackage()), "_id<= ?", new String[]{""+max_id});
                    Logger.Companion.info("Removed "+ removed +" outstanding assets viewed");
                }catch(Exception e) {
                    Logger.Companion.error("Could not remove assets viewed", e);
                }
            }
        }else {
            // The logged message is null when the server error or its data is absent.
            Logger.Companion.error("Assets Viewed Request failed. Error : "+(response.getServerError() != null && response.getServerError().getResponseData() != null ? response.getServerError().getResponseData().getMessage() : null));
        }
        return response;
    }
    /**
     * Same flow as the viewed-asset send, against the download-end store.
     */
    public static final ServerResponse sendDownloadEndRequest(Context context) {
        Pair<List<DownloadEndData>, Integer> res = instance.queryOutstandingDownloadsEnd(context);
        List<DownloadEndData> assets = res.component1();
        int max_id = res.component2();
        if(assets.isEmpty()) {
            Logger.Companion.info("Skipping download complete request - no assets");
            return new ServerResponse(null, null, false, true, false, false, null, 0, 0 , 0,null);
        }
        // All outstanding download-end rows go in a single request.
        ServerResponse response = new DownloadEndPermissionRequest(assets).executeServerRequest(context);
        if(response.isRequestOk() && (response.getServerError() != null && response.getServerError().getResponseData() != null && response.getServerError().getResponseData().getResponseCode() == 0)) {
            // remove all entries up to the highest reported id
            if(max_id > -1) {
                try {
                    int removed = context.getContentResolver().delete(DendContract.dendUri(SdkConfig.INSTANCE.getManifestPackage()), "_id<= ?", new String[]{""+max_id});
                    Logger.Companion.info("Removed "+ removed +" outstanding assets");
                }catch(Exception e){
                    Logger.Companion.error("Could not remove assets", e);
                }
            }
        }else {
            Logger.Companion.error("Download Complete Error : "+(response.getServerError() != null && response.getServerError().getResponseData() != null ? response.getServerError().getResponseData().getMessage() : null));
            // On failure the original response fields are kept, but the body is swapped for that
            // of an AssetPermissionResponse created with -10000, and the stored rows are left in
            // place.
            AssetPermissionResponse perm = new AssetPermissionResponse(-10000);
            response = new ServerResponse(response.getResponse(), perm.getResponseBody(), response.isUntrustedClock(), response.isCancelled(), response.isNotStartedUp(), response.isRequestOk(), response.getServerError(), response.getRequestTime(), response.getResponseTime(), response.getReceiveTicks(),null);

        }
        return response;
    }
    /**
     * Same flow against the removed-download store, preceded by a row count.
     */
    public static final ServerResponse sendDownloadRemovedRequest(Context context) {
        // A count with an _id-only projection lets the method return before reading full rows when
        // the table is empty or unreadable.
        int count = instance.countOutstandingDownloadsRemoved(context);
        if (count <= 0) {
            // nothing to do
            return new ServerResponse(null, null, false, true, false, false, null, 0, 0, 0,null);
        }

        Pair<DownloadRemovedData, Integer> res = instance.queryOutstandingDownloadsRemoved(context);
        DownloadRemovedData data = res.component1();
        int max_id = res.component2();
        // The full query can still come back empty, for example if it failed after the count
        // succeeded, so emptiness is checked again.
        if (data.getAssets().isEmpty() && data.getDetailedAssets().isEmpty()) {
            Logger.Companion.info("Skipping download removed request - no assets");
            return new ServerResponse(null, null, false, true, false, false, null, 0, 0, 0,null);
        }

        // The request carries both the plain asset-id list and the asset-id/uuid pairs built from
        // the same rows.
        ServerResponse response = new DownloadRemovedRequest(data.getAssets(), data.getDetailedAssets()).executeServerRequest(context);
        if(response.isRequestOk() && (response.getServerError() != null && response.getServerError().getResponseData() != null && response.getServerError().getResponseData().getResponseCode() == 0)) {
            if(max_id > -1) {
                try {
                    int removed = context.getContentResolver().delete(RemovedContract.removedUri(SdkConfig.INSTANCE.getManifestPackage()), "_id<= ?", new String[]{""+max_id});
                    Logger.Companion.info("Removed "+ removed +" outstanding assets");
                }catch(Exception e){
                    Logger.Companion.error("Could not remove assets", e);
                }
            }
        }else {
            Logger.Companion.error("Download Remove Error : "+(response.getServerError() != null && response.getServerError().getResponseData() != null ? response.getServerError().getResponseData().getMessage() : null));
            AssetPermissionResponse perm = new AssetPermissionResponse(-10000);
            // Same body replacement as for download end, keeping every other field of the server's
            // response.
            response = new ServerResponse(response.getResponse(), perm.getResponseBody(), response.isUntrustedClock(), response.isCancelled(), response.isNotStartedUp(), response.isRequestOk(), response.getServerError(), response.getRequestTime(), response.getResponseTime(), response.getReceiveTicks(), null);

        }
        return response;
    }
    /**
     * Asks the server for permission to start downloading one asset; nothing is read from or
     * removed from local storage.
     */
    public static final ServerResponse sendDownloadStartRequest(Context context, String asset_id, String uuid, int playlist_position) {
        ServerResponse response = new DownloadStartPermissionRequest(asset_id, uuid, playlist_position).executeServerRequest(context);
        if(response.isRequestOk() && (response.getServerError() != null && response.getServerError().getResponseData() != null && response.getServerError().getResponseData().getResponseCode() == 0)) {
            return response;
        }else {
            if(response.isRequestOk()) {
                if(response.getServerError() != null
                        && response.getServerError().getResponseData() != null) {
                    int code = response.getServerError().getResponseData().getResponseCode();
                    // codes from -64 up to (not including) -60 are middleware errors
                    boolean isMiddlewareError = code >= -64 && code < -60;
                    // Middleware errors and positive codes are returned unchanged, for example -62
                    // or 5. Other non-zero codes such as -1, and missing response data, fall
                    // through to the body replacement below.
                    if (isMiddlewareError || code > 0) {
                        Logger.Companion.info("Download Start Permission Request failed. Error : " + (response.getServerError() != null && response.getServerError().getResponseData() != null ? response.getServerError().getResponseData().getMessage() : null));
                        return response;
                    }
                }
            }else {
                // A failed request logs the code and message, each null if the server error data
                // is missing, and then also gets the replaced body.
                Logger.Companion.error("Unknown Error with code: "+(response.getServerError() != null && response.getServerError().getResponseData() != null ? response.getServerError().getResponseData().getResponseCode() : null)+" : "+(response.getServerError() != null && response.getServerError().getResponseData() != null ? response.getServerError().getResponseData().getMessage() : null));
            }
            AssetPermissionResponse assetResp = new AssetPermissionResponse(-10000);
            response = new ServerResponse(response.getResponse(), assetResp.getResponseBody(), response.isUntrustedClock(), response.isCancelled(), response.isNotStartedUp(), response.isRequestOk(), response.getServerError(), response.getRequestTime(), response.getResponseTime(), response.getReceiveTicks(),null);
        }
        return response;
    }
    /**
     * Reads every viewed-asset row with its id, asset id, uuid and timestamp. An exception,
     * including one from a null cursor, is logged and ends reading, so the rows read so far and
     * their max id are returned; the caller deletes only up to that id.
     */
    public final Pair<List<AssetData>, Integer> queryOutstandingAssetsViewed(Context context) {
        List<AssetData> assets = new ArrayList<>();
        int idx_id;
        int idx_asset;
        int idx_uuid;
        int idx_timestamp;
        int max_id = -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(AssetViewedColumns.assetViewedUri(SdkConfig.INSTANCE.getManifestPackage()), null, null, null, null);
            idx_id = cursor.getColumnIndex("_id");
            idx_asset = cursor.getColumnIndex("assetId");
            idx_uuid = cursor.getColumnIndex("uuid");
            idx_timestamp = cursor.getColumnIndex("timestamp");
            // Tracking the maximum rather than the last id keeps the delete bound correct whatever
            // order the provider returns rows in.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idx_id);
                String asset_id = cursor.getString(idx_asset);
                String uuid = cursor.getString(idx_uuid);
                if (id > max_id) {
                    max_id = id;
                }
                long datetime = cursor.getLong(idx_timestamp);
                assets.add(new AssetData(asset_id, uuid, datetime));
            }
        }catch(Exception e) {
            Logger.Companion.error("Could not process outstanding assets viewed.",e);
        }finally {
            // Closing in finally releases the cursor on both normal and exceptional exit.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        List<AssetData> copy = new java.util.ArrayList<>(assets);
        Logger.Companion.info("Retrieved "+assets.size()+" outstanding assets viewed");
        return new Pair<>(copy, max_id);
    }
    /** The number of stored download-removed rows not yet reported (0 when the store cannot be read). */
    public final int countOutstandingDownloadsRemoved(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(RemovedContract.removedUri(SdkConfig.INSTANCE.getManifestPackage()), new String[]{"_id"}, null, null, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            Logger.Companion.error("Could not count outstanding downloads removed.", e);
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }
    /**
     * Reads removed-download rows into two parallel lists, asset ids alone and asset-id/uuid
     * pairs; the returned data object wraps these same lists. Failure handling matches the
     * viewed-asset query, so a partial read returns the rows gathered so far with their max id.
     */
    public final Pair<DownloadRemovedData, Integer> queryOutstandingDownloadsRemoved(Context context) {
        List<String> assets = new ArrayList<>();
        List<AssetData> detailedAssets = new ArrayList<>();
        DownloadRemovedData data = new DownloadRemovedData(assets, detailedAssets);
        int idx_id;
        int idx_asset;
        int idx_uuid;
        int max_id = -1;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(RemovedContract.removedUri(SdkConfig.INSTANCE.getManifestPackage()), null, null, null, null);
            idx_id = cursor.getColumnIndex("_id");
            idx_asset = cursor.getColumnIndex("assetId");
            idx_uuid = cursor.getColumnIndex("uuid");
            while(cursor.moveToNext()){
                int id = cursor.getInt(idx_id);
                String asset_id = cursor.getString(idx_asset);
                String uuid = cursor.getString(idx_uuid);
                if(id > max_id){
                    max_id = id;
                }
                assets.add(asset_id);
                detailedAssets.add(new AssetData(asset_id, uuid));
                data = new DownloadRemovedData(assets, detailedAssets);
            }
        }catch(Exception e){
            Logger.Companion.error("Could not process outstanding downloads removed.",e);
        }finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        Logger.Companion.info("Retrieved "+assets.size()+" outstanding assets");

        return new Pair<>(data, max_id);
    }
    /**
     * Reads finished-download rows with asset id, uuid and reason. Unlike the other queries, a
     * null cursor is checked explicitly and yields an empty list with max id -1.
     */
    public final Pair<List<DownloadEndData>, Integer> queryOutstandingDownloadsEnd(Context context) {
        List<DownloadEndData> assets = new ArrayList<>();

        int max_id = -1;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(DendContract.dendUri(SdkConfig.INSTANCE.getManifestPackage()), null, null, null, null);
            if(c != null) {
                int asset_idx = c.getColumnIndex("assetId");
                int uuid_idx = c.getColumnIndex("uuid");
                int reason_idx = c.getColumnIndex("reason");
                int id_idx = c.getColumnIndex("_id");
                while (c.moveToNext()) {
                    DownloadEndData data = new DownloadEndData(c.getString(asset_idx), c.getString(uuid_idx), c.getString(reason_idx));
                    int id = c.getInt(id_idx);
                    if(id > max_id) {
                        max_id = id;
                    }
                    assets.add(data);
                }
            }
        }catch(Exception e) {
            Logger.Companion.error("Could not process outstanding downloads end.",e);
        }finally {
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }

        Logger.Companion.info("Retrieved "+assets.size()+" outstanding assets");

        return new Pair<>(assets, max_id);
    }

    /**
     * Shared instance whose query methods the static send methods call.
     */
    public static final BackplaneRequests instance = new BackplaneRequests();
}
