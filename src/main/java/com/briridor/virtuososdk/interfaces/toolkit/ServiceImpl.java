/*
 * Binds to the download service and forwards status, pause/resume and throughput queries to the
 * binder interface it gets back. bind() only asks for the binding; onServiceConnected later stores
 * the interface, sets mBound and notifies the observer, and onServiceDisconnected clears them
 * again. mBound and mService are shared between the synchronized bind/unbind/getStatus methods and
 * the connection callbacks, while mRegistered records that a bindService registration is held and
 * must be released. Query calls only reach the service after the connection callback; with no
 * interface they throw ServiceException instead.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.util.Log;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import ipc.ServiceInterface;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IService;
import com.briridor.virtuososdk.client.ServiceException;
import com.briridor.virtuososdk.service.VirtuosoService;

/**
 * Class ServiceImpl used by Virtuoso to bind to the {@link com.briridor.virtuososdk.service.VirtuosoService VirtuosoService}
 * and apply appropriate interactions.
 *
 * This class encapsulates three basic functionalities:
 *
 * <ol>
 * <li>Bind / Unbind Service</li>
 * <li>Get latest transfer statistics</li>
 * <li>Pause / Resume download</li>
 * </ol>
 *
 */
class ServiceImpl implements IService
{
	/**
	 * The application context to use.
	 */
	private final Context mContext;
	/**
	 * The IRemoteService interface provided by the service binder after binding completes.
	 */
	public ServiceInterface mService = null;
	/**
	 * Flag that tracks the binding state of the service.
	 */
	private boolean mBound;
	/**
	 * Flag that tracks whether a bindService registration is held and must be released.
	 */
	private boolean mRegistered;
	/**
	 * Observer notified when the service connects or disconnects.
	 */
	private IService.IConnectionObserver mObserver;

	/**
	 * Receives the connect and disconnect callbacks for every bind request; the same instance must
	 * be handed to unbindService.
	 */
	private final ServiceConnection mServiceConnection;

	/**
	 * Constructor.
	 *
	 * @param	aContext    The Context to use to bind.
	 */
	public ServiceImpl(Context aContext)
	{
		if (aContext==null)
			throw new IllegalArgumentException("Context is invalid");

		// Binding and unbinding go through the application context, so both calls use the same
		// context whichever component created this object.
		mContext = aContext.getApplicationContext();

		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder aService) {
				if (Logger.isLoggable(Log.DEBUG))
					Logger.debug("Service Connected: "+ className.getClassName());

				// Only a connection to the VirtuosoService component updates state; any other
				// component name is logged and otherwise ignored.
				if (VirtuosoService.class.getName().equals(className.getClassName())) {
					mService =  ServiceInterface.Stub.asInterface(aService);
					// If the binder cannot be converted, the error is logged, this callback leaves
					// mBound alone and the observer is not notified.
					if (mService==null) {
						Logger.error("service null");
					} else {
						mBound = true;
						if (mObserver!=null) {
							mObserver.connected();
						}
					}
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				if (Logger.isLoggable(Log.DEBUG))
					Logger.debug("Service Disconnected: "+ className.getClassName());

				// Clearing mService makes later query calls throw ServiceException, while
				// mRegistered stays set so unbind() still releases the registration.
				mService = null;
				mBound = false;
				if (mObserver!=null) {
					mObserver.disconnected();
				}
			}
		};
	}


	/* (non-Javadoc)
	 * @see com.briridor.virtuososdk.client.IService IService
	 */
	@Override
	public synchronized boolean bind()
	{
		// mBound can already be true before the callback has delivered mService, so the null check
		// allows binding again in that window.
		if ( !mBound || mService==null) {
			Intent serviceIntent = new Intent(mContext, VirtuosoService.class);
			serviceIntent.setAction(Common.startServiceAction);
			// The return value only says whether the bind request was accepted; the interface
			// arrives later through onServiceConnected.
			mBound = mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
			// The OR keeps mRegistered true once any bind succeeded, so a later failed attempt
			// does not drop a registration that still needs releasing.
			mRegistered |= mBound;
		}
		return mBound;
	}

	/* (non-Javadoc)
	 * @see com.briridor.virtuososdk.client.IService IService
	 */
	@Override
	public synchronized void unbind()
	{
		// Calling unbindService for a connection that is not registered throws
		// IllegalArgumentException, so the call is guarded.
		if (mRegistered) {
			mContext.unbindService(mServiceConnection);
			mRegistered = false;
			// State is cleared here because Android does not call onServiceDisconnected when the
			// client unbinds itself.
			mService = null;
			mBound = false;
		}
	}

	/* (non-Javadoc)
	 * @see com.briridor.virtuososdk.client.IService IService
	 */
	@Override
	public synchronized int getStatus() throws ServiceException
	{
		try {
			// When not bound, the remote call is skipped and the method falls through to return 1.
			if (mBound)
				return mService.getDownloaderState();

		} catch (RemoteException e) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("RPC failure on requesting status",e);

			throw new ServiceException(e.getMessage(), e);
		} catch (NullPointerException e) {
			// A null mService shows up as a NullPointerException and is reported as a
			// not-connected ServiceException.
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("Service null while requesting status");

			throw new ServiceException("Service is not connected",e);
		}
		return 1;
	}

	/* (non-Javadoc)
	 * @see com.briridor.virtuososdk.client.IService IService
	 */
	@Override
	public void pauseDownloads() throws ServiceException
	{
		try {
			// Runs without the lock, so mService is read as it is at that moment; if it is null,
			// the call ends in the not-connected ServiceException below.
			mService.pauseDownloads();
		} catch (RemoteException e) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("RPC failure on requesting pauseDownloads",e);

			throw new ServiceException(e.getMessage(), e);
		} catch (NullPointerException e) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("Service null while requesting pauseDownloads");

			throw new ServiceException("Service is not connected",e);
		}
	}

	/* (non-Javadoc)
	 * @see com.briridor.virtuososdk.client.IService IService
	 */
	@Override
	public void resumeDownloads()  throws ServiceException
	{
		try {
			mService.resumeDownloads();
		} catch (RemoteException e) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("RPC failure on requesting resumeDownloads",e);

			throw new ServiceException(e.getMessage(), e);
		} catch (NullPointerException e) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("Service null while requesting resumeDownloads");

			throw new ServiceException("Service is not connected",e);
		}
	}


	/* (non-Javadoc)
	 * @see com.briridor.virtuososdk.client.IService IService
	 */
	@Override
	public void setConnectionObserver(IService.IConnectionObserver aObserver)
	{
		// The observer is only called from the connection callbacks, so setting it after a
		// connection does not replay connected(); null turns off notifications.
		mObserver = aObserver;
	}

	/* (non-Javadoc)
	 * @see com.briridor.virtuososdk.client.IService IService
	 */
	@Override
	public boolean isBound()
	{
		// Reflects the last bindService result or callback, so it can be true while mService is
		// still null.
		return mBound;
	}

	/**
	 * Uses the same RemoteException and null mapping to ServiceException as pauseDownloads.
	 */
	public double getCurrentThroughput() throws ServiceException
	{
		try {
			return mService.getCurrentThroughput();
		} catch (RemoteException e) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("RPC failure on requesting throughput",e);

			throw new ServiceException(e.getMessage(), e);
		} catch (NullPointerException e) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("Service null while requesting throughput");

			throw new ServiceException("Service is not connected",e);
		}
	}

	public double getOverallThroughput() throws ServiceException
	{
		try {
			return mService.getOverallThroughput();
		} catch (RemoteException e) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("RPC failure on requesting throughput",e);

			throw new ServiceException(e.getMessage(), e);
		} catch (NullPointerException e) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("Service null while requesting throughput");

			throw new ServiceException("Service is not connected",e);
		}
	}

	public double getWindowedThroughput() throws ServiceException
	{
		try {
			return mService.getWindowedThroughput();
		} catch (RemoteException e) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("RPC failure on requesting throughput",e);

			throw new ServiceException(e.getMessage(), e);
		} catch (NullPointerException e) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.debug("Service null while requesting throughput");

			throw new ServiceException("Service is not connected",e);
		}
	}
}
