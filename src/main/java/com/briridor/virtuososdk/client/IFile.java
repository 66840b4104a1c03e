package com.briridor.virtuososdk.client;

/**
 * The IFile interface represents a single file.  Files extend assets.
 *
 */
public interface IFile extends IAsset
{	
	/**
	 * Get the file name for the asset.
	 * @return The file name for the asset.
	 */
	String getFileName2();

    /**
     * Returns the path of the file.
     * @return The path of this file
     */
    String getFilePath();

}
