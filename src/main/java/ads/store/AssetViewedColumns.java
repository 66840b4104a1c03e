package ads.store;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AssetViewedColumns implements BaseColumns {
	
	/**
	 * AssetViewed Content URI
	 * 
	 * @param packageName the package name of the content provider used with this uri.
	 * @return Uri 
	 */
	public static final Uri assetViewedUri(String packageName) {
		return Uri.parse("content://" + packageName + "/assetviewed");
	}

}
