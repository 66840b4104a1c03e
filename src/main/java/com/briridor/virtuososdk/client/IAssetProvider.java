package com.briridor.virtuososdk.client;

import android.database.Cursor;
import android.net.Uri;

/**
 * The IAssetProvider interface represents a provider for accessing assets.
 */
public interface IAssetProvider {
	
	/**
	 * Queries the provider's assets.
	 * 
	 * @param  projection Columns that should be included in the returned cursor.
	 * @param  selection Filter on the returned data set.
	 * @param  selectionArgs Values substituted for the "?" characters in the "selection" parameter.
	 * @param  sortOrder Sort order.
	 * @return Returns a cursor containing the results of the query.
	 */
	Cursor queryAssets(String[] projection, String selection, String[] selectionArgs, String sortOrder);
	
	/**
	 * Queries all of the provider's assets.
	 * 
	 * @return Returns a cursor containing the results of the query.
	 */
	Cursor queryAll();
	
	/**
	 * Gets the URI for the Provider's table.
	 * @return The URI for the Provider's table.
	 */
	Uri getContentUri();
	
	/**
	 * Queries the provider's assets with a filter.
	 * 
	 * @param  projection Columns that should be included in the returned cursor.
	 * @param  selection Filter on the returned data set.
	 * @param  selectionArgs Values substituted for the "?" characters in the "selection" parameter.
	 * @return Returns a cursor containing the results of the query.
	 */
	Cursor queryFiltered(String[] projection, String selection, String[] selectionArgs);
}
