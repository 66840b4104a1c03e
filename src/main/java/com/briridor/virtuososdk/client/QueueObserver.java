package com.briridor.virtuososdk.client;

/**
 * Observer with empty implementations of the methods in the IQueueObserver interface.
 * Subclasses override only the callbacks they need.
 */
public class QueueObserver implements Observers.IQueueObserver{

	/**
	 * Every callback is empty, so subclasses only override the queue events they need.
	 */
	@Override
	public void engineUpdatedQueue() {
		// default empty implementation
	}

	@Override
	public void engineStartedDownloadingAsset(IIdentifier id) {
		// default empty implementation
	}

	@Override
	public void engineCompletedDownloadingAsset(IIdentifier id) {
		// default empty implementation
	}

	@Override
	public void engineEncounteredErrorParsingAsset(String message) {
		// default empty implementation
	}

	@Override
	public void engineEncounteredErrorDownloadingAsset(IIdentifier id) {
		// default empty implementation
	}

	@Override
	public void enginePerformedProgressUpdateDuringDownload(IIdentifier id) {
		// default empty implementation
	}

}
