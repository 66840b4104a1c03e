package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provides record columns and uri definitions for POJO usage or database operations for
 * the feed entity
 */
public final class FeedColumns implements BaseColumns {

	/**
	 * Feed content URI
	 *
	 * @param packageName
	 *            The package name for the content provider
	 * @return Uri feed
	 */
	public static final Uri feedUri(String packageName) {
		return Uri.parse("content://" + packageName + "/feed");
	}
}
