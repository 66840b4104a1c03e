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
	public void onQueueChanged() {
		// default empty implementation
	}

	@Override
	public void onAssetQueued(IIdentifier id) {
		// default empty implementation
	}

	@Override
	public void onAssetDequeued(IIdentifier id) {
		// default empty implementation
	}

	@Override
	public void onQueueMessage(String message) {
		// default empty implementation
	}

}
