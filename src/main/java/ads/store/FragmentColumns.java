package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provides record columns and uri definitions for POJO usage or database operations for
 * the fragment entity
 */
public final class FragmentColumns implements BaseColumns {

	/**
	 * Fragment content URI
	 *
	 * @param packageName
	 *            The package name for the content provider
	 * @return Uri fragment
	 */
	public static final Uri fragmentUri(String packageName) {
		return Uri.parse("content://" + packageName + "/fragment");
	}
	
	/**
	 * The counts, parent and sizeinfo URIs end with a slash, unlike fragmentUri and
	 * orphanedFragmentUri. Keep that difference when building URIs by string concatenation.
	 */
	public static final Uri fragmentCountsUri(String packageName) {
        return Uri.parse("content://" + packageName + "/fragment/counts/");
    }
	public static final Uri orphanedFragmentUri(String packageName) {
        return Uri.parse("content://" + packageName + "/fragment/orphaned");
    }
	
	public static final Uri fragmentParentUri(String packageName) {
        return Uri.parse("content://" + packageName + "/fragment/parent/");
    }

    public static final Uri fragmentSizeInfoUri(String packageName) {
        return Uri.parse("content://" + packageName + "/fragment/sizeinfo/");
    }

}
