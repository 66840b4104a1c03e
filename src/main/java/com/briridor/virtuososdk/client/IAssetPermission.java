package com.briridor.virtuososdk.client;

import java.io.Serializable;

/**
 * The backplane's answer to a download-permission request for one asset.
 *
 * Two kinds of response implement it: the parsed server response
 * (backplane.data.AssetPermissionResponse) and the locally built one
 * (backplane.AssetPermissionResponse). They name the same values differently, so each pair of
 * names below forwards to the other; an implementation overrides one name of each pair.
 */
public interface IAssetPermission extends Serializable {

    /** The permission code (-1 and 0 permit the download; see {@link PermissionCode}). */
    default int getPermission() { return getPermissionCode(); }

    default int getPermissionCode() { return getPermission(); }

    default int getCode() { return getPermission(); }

    /** The server's response code; the permission code where no raw code is kept. */
    default int getResponseCode() { return getPermissionCode(); }

    default boolean isDownloadAllowed() { return isPermitted(); }

    default boolean isPermitted() { return isDownloadAllowed(); }

    default boolean isAllowed() { return isDownloadAllowed(); }

    default boolean isDownloadDenied() { return !isDownloadAllowed(); }

    default boolean isDenied() { return isDownloadDenied(); }

    /** The download status that this permission puts the asset in (1 allowed, 13-17 denied). */
    default int getHttpStatus() { return getPermissionCategory(); }

    default int getPermissionCategory() { return getHttpStatus(); }

    default String getFriendlyName() { return getPermissionMessage(); }

    default String getPermissionMessage() { return getFriendlyName(); }

    /** The download limit the server reported; Integer.MIN_VALUE when none was set. */
    default int getDownloadLimit() { return Integer.MIN_VALUE; }

    /** Retries left for the download; the response carries none, so none are granted. */
    default int getRetries() { return 0; }

    /** Names of the permission codes. */
    final class PermissionCode {
        public static final int PERMITTED_EARLY = -1;
        public static final int PERMITTED = 0;
        public static final int DENIED_REQUEST_FAILED = -2;
        public static final int DENIED_MAX_ACCOUNT_DOWNLOADS = 13;
        public static final int DENIED_MAX_ASSET_DOWNLOADS = 14;
        public static final int AWAITING_PERMISSION = 15;
        public static final int DENIED_EXTERNAL_POLICY = 16;
        public static final int DENIED_MAX_COPIES = 17;
        public static final int INVALID_RESPONSE = Integer.MAX_VALUE;

        private PermissionCode() {}

        public static String fromCode(int code) {
            switch (code) {
                case PERMITTED_EARLY: return "PERMITTED_EARLY";
                case PERMITTED: return "PERMITTED";
                case DENIED_REQUEST_FAILED: return "DENIED_REQUEST_FAILED";
                case DENIED_MAX_ACCOUNT_DOWNLOADS: return "DENIED_MAX_ACCOUNT_DOWNLOADS";
                case DENIED_MAX_ASSET_DOWNLOADS: return "DENIED_MAX_ASSET_DOWNLOADS";
                case AWAITING_PERMISSION: return "AWAITING_PERMISSION";
                case DENIED_EXTERNAL_POLICY: return "DENIED_EXTERNAL_POLICY";
                case DENIED_MAX_COPIES: return "DENIED_MAX_COPIES";
                case INVALID_RESPONSE: return "INVALID_RESPONSE";
                default: return "UNKNOWN(" + code + ")";
            }
        }

        public static String friendlyName(int code) {
            return fromCode(code);
        }

        public static String getMessage(int code) {
            switch (code) {
                case PERMITTED_EARLY:
                case PERMITTED: return "Download permitted";
                case DENIED_REQUEST_FAILED: return "Download permission request failed";
                case DENIED_MAX_ACCOUNT_DOWNLOADS: return "Maximum downloads for the account reached";
                case DENIED_MAX_ASSET_DOWNLOADS: return "Maximum downloads of this asset reached";
                case AWAITING_PERMISSION: return "Download blocked awaiting permission";
                case DENIED_EXTERNAL_POLICY: return "Download denied by external policy";
                case DENIED_MAX_COPIES: return "Maximum copies of this asset reached";
                case INVALID_RESPONSE: return "Invalid permission response";
                default: return "Unknown permission code " + code;
            }
        }
    }
}
