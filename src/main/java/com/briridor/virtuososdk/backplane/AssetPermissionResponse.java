package com.briridor.virtuososdk.backplane;

import com.briridor.virtuososdk.client.IAssetPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements download permission status
 */
public final class AssetPermissionResponse implements IAssetPermission
{
    /**
     * A code for the reason download permission was blocked, if blocked.
     */
    public int permissionCode;

    /**
     * Permission data gathered on the account.
     */
    public int accountTotal;

    /**
     * Permission data gathered on the asset.
     */
    public int assetTotal;

    /**
     * Permission data gathered on account downloads per device.
     */
    public final List<Object> accountDownloadsPerDevice;

    /**
     * Permission data gathered on asset downloads per device.
     */
    public final List<Object> assetDownloadsPerDevice;

    /**
     * Flag indicating whether or not alerts are suppressed.
     */
    public boolean suppressed = false;

    /**
     * Number of downloads allowed on the device.
     */
    public int downloadLimit = Integer.MIN_VALUE;

    /**
     * Account download limit
     */
    public int accountLimit = Integer.MIN_VALUE;

    /**
     * Account per device limit
     */
    public int deviceLimit = Integer.MIN_VALUE;

    /**
     * Asset device limit
     */
    public int assetLimit = Integer.MIN_VALUE;

    /**
     * message associated with the failure
     */
    public String message = null;

    /**
     * Construct an asset permission instance.
     */
    public AssetPermissionResponse() {

        // Integer.MIN_VALUE marks a code, count or limit that the response never set.
        permissionCode = Integer.MIN_VALUE;
        accountTotal = Integer.MIN_VALUE;
        assetTotal = Integer.MIN_VALUE;
        suppressed = false;
        downloadLimit = Integer.MIN_VALUE;
        accountLimit = Integer.MIN_VALUE;
        deviceLimit = Integer.MIN_VALUE;
        assetLimit = Integer.MIN_VALUE;
        message = null;
        accountDownloadsPerDevice = new ArrayList<>();
        assetDownloadsPerDevice = new ArrayList<>();
    }

    @Override
    public int getPermissionCategory() {
        // The category depends only on downloadLimit, never on permissionCode. An unset limit
        // (MIN_VALUE) or any unlisted negative falls through to 15, the same result as -1 and -63.
        if (downloadLimit == 0) {
            return 1;
        }else if (downloadLimit > 0)
        {
            return 16;
        }
        else
        {
            switch (this.downloadLimit)
            {
                case -1:
                case -63:
                    return 15;
                case -64:
                    return 17;
                case -62:
                    return 14;
                case -61:
                    return 13;

            }
        }
        return 15;
    }

    @Override
    public int getPermissionCode() {
        return permissionCode;
    }

    @Override
    public int getDownloadLimit() {
        return downloadLimit;
    }


    @Override
    public boolean isPermitted() {
        // Both -1 and 0 count as permitted. An unset code (MIN_VALUE) counts as denied.
        return permissionCode == -1
                || permissionCode == 0;
    }

    @Override
    public boolean isDenied() {
        return !isPermitted();
    }

    // Joins the list entries with commas
    public <T> String joinList(final List<T> strings) {

        // Example: [3, 7, 9] gives "3,7,9", and an empty list gives "". Elements go through
        // String.valueOf, so a null entry becomes "null".
        final StringBuffer table = new StringBuffer();
        int index = 0;
        for (int size = strings.size(); index < size; ++index) {
            table.append(strings.get(index));
            if (index < size - 1) {
                table.append(",");
            }
        }
        return table.toString();
    }


    private static final long serialVersionUID = 596208465066242890L;

    @Override
    public String toString() {
        // Only the two lists, the permission code and the two totals are written. Limits, message
        // and the suppressed flag are left out.
        StringBuilder builder = new StringBuilder("{");
        builder.append("AssetPermission");
        builder.append(":{");
        builder.append("\"" + "mAccountDownloadsPerDevice" + "\":");
        builder.append("["+ (joinList(this.accountDownloadsPerDevice))+"]");
        builder.append(",");
        builder.append("\" " + "mAssetDownloadsPerDevice" + "\":");
        builder.append("["+ (joinList(this.assetDownloadsPerDevice))+"]");
        builder.append(",");
        builder.append("\" " + "mPermissionCode" + "\":");
        builder.append(this.permissionCode);
        builder.append(",");
        builder.append("\" " + "mAccountTotal" + "\":");
        builder.append(this.accountTotal);
        builder.append(",");
        builder.append("\" " + "mAssetTotal" + "\":");
        builder.append(this.assetTotal);
        builder.append("}}");
        return builder.toString();
    }

    @Override
    public String getPermissionMessage() {
        // An explicit message takes precedence over the text looked up from the permission code.
        return this.message !=null?message:PermissionCode.getMessage(permissionCode);
    }


}
