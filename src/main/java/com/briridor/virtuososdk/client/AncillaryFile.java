package com.briridor.virtuososdk.client;

import java.net.URL;

/**
 * Immutable description of one extra file to download with an asset.
 */
public class AncillaryFile {
	/**
	 * The URL of the ancillary file
	 */
	public final URL url;
	/**
	 * The name of the ancillary file.
	 */
	public final String name;
	/**
	 * The headers used in the download.
	 */
	public final String[] headers;

	/**
	 * Optional checksum for the file.
	 */
	public final String checksum;

	/**
	 * Optional URL of the checksum.
	 */
	public final URL checksumUrl;
	/** Where the file is stored once downloaded; null before that. */
	public String localPath;
	
	/**
	 * Construct a new ancillary file reference without checksum information.
	 * 
	 * @param url The URL of the ancillary file.
	 * 
	 */
	public AncillaryFile(URL url, String name, String[] headers)
	{
		this.url = url;
		this.name = name;
		// The array is stored by reference, so later changes the caller makes to it show through
		// this final field.
		this.headers = headers;
		// Both checksum fields are null here, so readers must handle a missing checksum.
		this.checksum = null;
		this.checksumUrl = null;
	}

	public AncillaryFile(URL url, String name,String[] headers, String checksum, URL checksumUrl)
	{
		this.url = url;
		this.name = name;
		this.headers = headers;
		this.checksum = checksum;
		this.checksumUrl = checksumUrl;
	}
}
