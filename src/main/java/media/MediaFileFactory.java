package media;

import android.content.Context;
import android.net.Uri;

import com.briridor.virtuososdk.ads.vast.VirtuosoAdMediaFile;

import download.service.DownloadAsset;
import fs.DownloadMonitor;
import fs.KeyValueStore;

/**
 * Assigns local paths to downloads: ad media files go to the ad folder of the registry, every
 * other asset to a folder of its own (named after its uuid) under the download folder. The file
 * name is the last segment of the asset's URL.
 */
public final class MediaFileFactory {

    private MediaFileFactory() {
    }

    /**
     * The local path where the asset is stored: for an ad media file, the ad folder plus a file
     * name made of the file's uuid and the URL's extension; for other assets, the download folder,
     * the asset's own folder and the URL's last segment (for a segmented asset, its folder alone).
     */
    public static String createFilePath(DownloadAsset asset, DownloadMonitor settings, KeyValueStore registry, Context context) {
        String urlName = lastSegment(asset);
        String uuid = safeName(asset.getUuid());
        if (asset instanceof VirtuosoAdMediaFile) {
            String dir = withSlash(registry.getAdDestPath(context, settings));
            int dot = urlName == null ? -1 : urlName.lastIndexOf('.');
            return dir + uuid + (dot > 0 ? urlName.substring(dot) : "");
        }
        String dir = withSlash(registry.getBaseDestPath(context, settings)) + uuid + "/";
        if (asset.getType() == 4) return dir; // a segmented asset: its folder, which holds its manifests and segments
        return dir + (urlName == null || urlName.isEmpty() ? "content" : safeName(urlName));
    }

    private static String lastSegment(DownloadAsset asset) {
        try {
            java.net.URL url = asset.getUrl();
            if (url == null) return null;
            return Uri.parse(url.toString()).getLastPathSegment();
        } catch (java.net.MalformedURLException e) {
            return null;
        }
    }

    private static String withSlash(String dir) {
        if (dir == null) return "";
        return dir.endsWith("/") ? dir : dir + "/";
    }

    private static String safeName(String name) {
        if (name == null || name.isEmpty()) return "file";
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
