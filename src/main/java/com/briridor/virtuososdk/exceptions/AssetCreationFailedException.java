/*
 * Checked exception carrying an error message plus an optional detail string, which stays null
 * with the one-argument constructor.
 */
package com.briridor.virtuososdk.exceptions;

public class AssetCreationFailedException extends Exception
{
	
	public final String detail;
	
	public AssetCreationFailedException(String error)
	{
		super(error);
		this.detail = null;
	}
	
	public AssetCreationFailedException(String detail, String error)
	{
		super(error);
		this.detail = detail;
	}
	
}
