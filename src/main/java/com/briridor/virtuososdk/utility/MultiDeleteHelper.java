package com.briridor.virtuososdk.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class to help manage keeping track of asset deletions, and whether they have been
 * initiated by a multi-delete request.
 *
 */

public class MultiDeleteHelper {

    public enum Status { NO_PENDING_MULTIDELETES, ASSET_ID_NOT_MULTIDELETE, ASSET_ID_FOUND, MULTIDELETE_COMPLETE }
    public static class MultiDeleteResult {
        public final Status status;
        public final int count;
        public final String assetId;

        public MultiDeleteResult(Status stat, int ct, String baseId) {
            status = stat;
            count = ct;
            assetId = baseId;
        }

        public static MultiDeleteResult foundResult(int ct, String baseId) {
            return new MultiDeleteResult(Status.ASSET_ID_FOUND, ct, baseId);
        }

        public static MultiDeleteResult completeResult(String baseId) {
            return new MultiDeleteResult(Status.MULTIDELETE_COMPLETE, 0, baseId);
        }

        public static MultiDeleteResult noPendingResult() {
            return new MultiDeleteResult(Status.NO_PENDING_MULTIDELETES, 0, null);
        }

        public static MultiDeleteResult notMultiDeleteResult(String baseId) {
            return new MultiDeleteResult(Status.ASSET_ID_NOT_MULTIDELETE, 0, baseId);
        }
    }

    /**
     * The file name is spelled as stored. Renaming it would orphan the pending sets already saved.
     */
    public static String PREF_FILE_NAME = "mutlidete_pref_file";
    public static String UUID_KEYS_NAME = "multidelete_uuid_keys";

    /**
     * Checks a given asset ID to determine if it is part of a multi-delete operation.  If it is, it removes
     * it from the stored set and returns a MultiDeleteResult indicating this this
     * asset was, in fact, part of a multi-delete operation, and whether or not the operation is now complete or not.
     * If the operation is complete, the resulting structure will contain the UUID that was used in the operation.
     * @param context the Context to use when accessing native shared preferences
     * @param assetId the ID of the asset being deleted
     * @return  a structure containing the status of whether this is a multi-delete operation and if so, whether it is
     * complete and the UUID of the request
     */
    @SuppressLint("ApplySharedPref")
    public static MultiDeleteResult resolveMultiDelete(Context context, String assetId) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences c = context.getSharedPreferences(PREF_FILE_NAME, 0);
        // Android requires sets returned by getStringSet to stay unmodified, which is why the code
        // copies them before removing entries.
        Set<String> uvids = c.getStringSet(UUID_KEYS_NAME, new HashSet<>());
        if(uvids.isEmpty()) {
            return MultiDeleteResult.noPendingResult();
        } else {
            Set<String> newUuids = new HashSet<>(uvids);
            // The first uuid whose set contains the asset wins. Other sets holding the same asset
            // are left as they are.
            for (String uuid : uvids) {
                Set<String> ids = c.getStringSet("MD_" + uuid, new HashSet<>());
                if (ids.contains(assetId)) {
                    if (ids.size() == 1) {
                        newUuids.remove(uuid);
                        // The last asset drops both its "MD_" set and its uuid. commit() is
                        // synchronous, so the next call sees the change.
                        c.edit().remove("MD_" + uuid).putStringSet(UUID_KEYS_NAME, newUuids).commit();
                        return MultiDeleteResult.completeResult(uuid);
                    } else {
                        ids = new HashSet<>(ids);
                        ids.remove(assetId);
                        c.edit().putStringSet("MD_" + uuid, ids).commit();
                        // count is the number of assets still pending. For example, a set of 3
                        // gives count 2.
                        return MultiDeleteResult.foundResult(ids.size(), uuid);
                    }
                }
            }
            // In this result assetId holds the asset ID, not a uuid.
            return MultiDeleteResult.notMultiDeleteResult(assetId);
        }
    }
}
