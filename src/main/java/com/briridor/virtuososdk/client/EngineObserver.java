package com.briridor.virtuososdk.client;

/**
 * Observer with empty implementations of the methods in the IEngineObserver interface.
 * Subclasses override only the callbacks they need.
 *
 */
public class EngineObserver implements Observers.IEngineObserver {

	/**
	 * Every callback here does nothing. An instance registered without overrides receives all
	 * engine events and ignores them.
	 */
	@Override
	public void onAssetStateChanged(IIdentifier id, boolean secondaryProvider) {
		// dummy implementation.
	}

	@Override
	public void onEngineStarted() {
		// dummy implementation.
	}

	@Override
	public void onEngineStatusChanged(int status) {
		// dummy implementation.
	}

	/**
	 * Engine errors are dropped unless a subclass overrides this method.
	 */
	@Override
	public void onEngineError(int errorCode) {
		// dummy implementation.
	}

	@Override
	public void onAssetDownloaded(IIdentifier id) {
		// dummy implementation.
	}

	@Override
	public void onEngineMessage(String message) {
		// dummy implementation.
	}

	@Override
	public void onProgress(int progress) {
		// dummy implementation.
	}

	@Override
	public void onEngineAlert(String alertTitle, String alertMessage) {
		// dummy implementation.
	}

	@Override
	public void onConnectivityChanged(int connectivity) {
		// dummy implementation.
	}
}
