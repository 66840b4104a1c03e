package com.briridor.virtuososdk.internal.interfaces;

import android.content.Context;

import com.briridor.virtuososdk.client.IFile;

import download.service.DownloadAsset;

import fs.DownloadMonitor;
import fs.KeyValueStore;

/**
 * Both the client-facing file and a download-service asset; configure must supply the monitor,
 * store and context before the asset is driven.
 */
public interface IEngVFile extends IFile, DownloadAsset  {
	
	/**
	 * Configure the asset with required items.
	 * @param hub The DownloadMonitor which is controlling this asset
	 */
	public void configure (DownloadMonitor hub, KeyValueStore store, Context c);
	
	/**
	 * Get the file path
	 * @return the file path
	 */
	public String getFilePath2();
	
	/**
	 * Update the rate field 
	 * @param r
	 */
	@Override
	public void setRate(double r);
	
	/*
	 * Update the file name 
	 */
	public void setFileName(String fileName);
	
	public void setUrl(String url);
	
}
