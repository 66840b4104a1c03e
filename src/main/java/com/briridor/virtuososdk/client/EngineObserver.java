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
	public void assetLicenseRetrieved(IIdentifier id, boolean secondaryProvider) {
		// dummy implementation.
	}

	@Override
	public void proxyPortUpdated() {
		// dummy implementation.
	}

	@Override
	public void engineStatusChanged(int status) {
		// dummy implementation.
	}

	/**
	 * Engine errors are dropped unless a subclass overrides this method.
	 */
	@Override
	public void settingsError(int errorCode) {
		// dummy implementation.
	}

	@Override
	public void assetExpired(IIdentifier id) {
		// dummy implementation.
	}

	@Override
	public void engineDidNotStart(String message) {
		// dummy implementation.
	}

	@Override
	public void settingChanged(int progress) {
		// dummy implementation.
	}

	@Override
	public void assetDeleted(String alertTitle, String alertMessage) {
		// dummy implementation.
	}

	@Override
	public void backplaneSettingChanged(int connectivity) {
		// dummy implementation.
	}
}
