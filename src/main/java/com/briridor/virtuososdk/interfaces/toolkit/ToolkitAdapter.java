package com.briridor.virtuososdk.interfaces.toolkit;

/**
 * Null class for asset provider
 */
public class ToolkitAdapter extends ContentProviderAssetStore.NullAssetProvider {

	
	/**
	 * Protected, so instances come only from subclasses or this package.
	 */
	protected ToolkitAdapter()
	{
		super();
	}

}
