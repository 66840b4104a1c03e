package com.briridor.virtuososdk.service;

import android.util.Log;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.IBinder;
import android.os.RemoteException;

import com.briridor.common.utility.SdkConfig.BroadcastHelper;
import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.CommonUtil;

import app.injection.VirtuosoInjector;
import app.ipc.ClientHttpService;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

import server.DownloadEngine;

/**
 * Bound service that runs a local HTTP proxy on a DownloadEngine and hands its base URL to clients
 * through the binder. The server is created at most once, on a background thread, while holding
 * lock.
 */
public class VirtuosoClientHTTPService extends Service {
	public volatile int port = 0;
	public int boundPort = 0;
	public volatile InetAddress localAddress = null;
	public InetAddress publicAddress = null;
    public Context context;

	public volatile DownloadEngine server;
	public ProxyRequestHandler localBox;
	public DownloadEngine publicServer;
	public ProxyRequestHandler publicBox;
	/**
	 * Guards the one-time server setup in ProxyStartThread, so start threads launched close
	 * together cannot both create and bind servers.
	 */
	public final Object lock = new Object();
    public VirtuosoInjector clientManager;

    @Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means the system will not call onRebind when clients bind again.
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
		if(Logger.isLoggable(Log.DEBUG))
		Logger.debug("onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(Logger.isLoggable(Log.VERBOSE))
		Logger.verbose("Entering the onCreate method");

		// Only sets the app context when none exists yet, so a context set earlier is kept.
		if (CommonUtil.getAppContext() == null)
            CommonUtil.setAppContext(getApplicationContext());

        clientManager = CommonUtil.getDiComponent();

        // Must run before handleStart, because the start thread and onDestroy use localBox and
        // publicBox without null checks.
        clientManager.injectHttpService(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleStart(intent);
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {

		handleStart(intent);

        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, and handleStart never reads it.
        return Service.START_STICKY;
    }
	
	/**
	 * Called from both onStart and onStartCommand. This null check is not synchronized, so
	 * repeated starts may each launch a thread. The thread checks again under lock, so only one
	 * server is built.
	 */
	public final void handleStart(Intent intent) {
		if (Logger.isLoggable(Log.DEBUG)) {
			Logger.debug("onStart(): Entering the onStart method");
		}
		if (server == null) {
			try {
				//start routine to set up sdk environment
	            CommonUtil.initializeSdk(getApplicationContext());
				new ProxyStartThread().start();
			}
			catch(IllegalThreadStateException e) {
				Logger.error("Exception starting http service start thread");
			}
		}

	}

	/**
	 * Binds the local server and, for harness client packages, a second server on a public
	 * interface. It does nothing if server is already set.
	 */
	public class ProxyStartThread extends Thread { 
		public void run() {
			synchronized(lock) {
				if(server == null) {
					TrafficStats.setThreadStatsTag(-301989886);
					server = new DownloadEngine();
					context = VirtuosoClientHTTPService.this.getApplicationContext();
					SharedPreferences prefs = context.getSharedPreferences("VirtuosoProxy", Context.MODE_PRIVATE);
			        // Port saved by an earlier run. It is 0 on the first run, and binding to 0
			        // lets the OS pick any free port.
			        int savedPort = prefs.getInt("port", 0);
			        String sPackage = CommonUtil.getClientPackage(context);
					server.setRequestHandler(localBox);
					Exception e = null;
				    try {
				    	// Prefers the local host address, then 127.0.0.1. If both fail, nothing is
				    	// bound and getServiceInfo returns null.
				    	localAddress = InetAddress.getLocalHost();
				    } catch (UnknownHostException e1) {
				    	// if we have no default host, we try to connect with loopback address
				    	try {
				    		localAddress = InetAddress.getByAddress(new byte[]{127,0,0,1});
				    	} catch (UnknownHostException e2) {
				    		// no address available, the local server is not bound
				    		localAddress = null;
				    	}
				    }
					if(localAddress != null) {
						try {
							if(Logger.isLoggable(Log.DEBUG))
							Logger.debug("Trying to bind");
                            try {
                                // Reuses the saved port so URLs clients already hold stay valid.
                                // If that bind fails, a new engine gets the handler again and
                                // binds to an OS-assigned port.
                                server.bind(localAddress,savedPort);
                            } catch(IOException ex){
                                if(Logger.isLoggable(Log.DEBUG))
                                    Logger.debug("Connection on port "+savedPort+" failed, trying OS assigned");
                                //There was an issue binding to specific port. Try again with OS assigned port.
                                server = new DownloadEngine();
                                server.setRequestHandler(localBox);
                                server.bind(localAddress, 0);
                            }
                            // This is the port actually bound. For example, saved port 0 can come
                            // back as 41234.
                            port = server.getLocalPort(); //Find out and store which port was bound

                            localBox.setPort(port);
                            localBox.setAddress(localAddress);
                            if (Logger.isLoggable(Log.DEBUG))
                                Logger.debug("port " + port + " obtained on " + localAddress.getHostAddress());
                            // Writes only when the port changed. Saved 0 and bound 41234 stores
                            // 41234.
                            if (savedPort != port) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("port", port).apply();
                            }
                            // A saved port of 0 means a first run, so no broadcast is sent. Saved
                            // 8080 and bound 41234 sends PROXY_PORT_UPDATE.
                            if (savedPort != 0 && savedPort != port) {
                                //This is not our first run and the port has changed, so send a broadcast to the client
                                //to notify them.

                                if (Logger.isLoggable(Log.DEBUG))
                                    Logger.debug("Sending broadcast for changed port");
                                BroadcastHelper.sendBroadcastNoExtras(sPackage + ".PROXY_PORT_UPDATE", VirtuosoContentBox.ClientMessageReceiver.class);
                            }
                            if (Logger.isLoggable(Log.DEBUG))
                                Logger.debug("Ready, Waiting for requests...");
                        } catch (IOException e3) {
                            // The error is logged after this block. server is cleared, so
                            // later starts retry the bind.
                            server = null;
                            e = e3;
                        }
                    }

				    if(e != null) Logger.error("Exception starting VirtuosoClientHttpService: " + e.toString());

				    //If installed as part of the Test Harness, set up an additional instance to serve on a public port.
					if(sPackage.startsWith("com.briridor.harness"))
					{
						e = null;
						try {

							// pick up the first non loopback, non virtual interface's IPv4 address
							Enumeration<?> ifaceEnum = NetworkInterface.getNetworkInterfaces();
							NetworkInterface iface;
							while(ifaceEnum.hasMoreElements()) {
								iface = (NetworkInterface) ifaceEnum.nextElement();
								if(
										iface.isUp()
										&& ! iface.isLoopback()
										&& ! iface.isVirtual()
								) {
									Enumeration <?> iaEnum = iface.getInetAddresses();
									InetAddress ia;
									while(iaEnum.hasMoreElements()) {
										ia = (InetAddress) iaEnum.nextElement();
										if(ia instanceof Inet4Address) {
											publicAddress = ia;
											break;
										}
									}
								}
								if(publicAddress != null) {
									break;
								}
							}
							
			                if(publicAddress != null) {
			                	// Create server to bind on the public address
			                	publicServer = new DownloadEngine();
			                	publicServer.setRequestHandler(publicBox);
			                	try {
			    					if(Logger.isLoggable(Log.DEBUG))
			    					Logger.debug("Trying to bind on public");
                                    try {
                                        // Tries the local port plus 2, so local 41234 gives public
                                        // 41236. If that fails, it falls back to an OS-assigned
                                        // port on a new engine.
                                        publicServer.bind(publicAddress, port+2);
                                    } catch(IOException ex){
                                        if(Logger.isLoggable(Log.DEBUG))
                                            Logger.debug("Connection on public port "+(port+2)+" failed, trying OS assigned");
                                        //There was an issue binding to specific port. Try again with OS assigned port.
                                        publicServer = new DownloadEngine();
                                        publicServer.setRequestHandler(publicBox);
                                        publicServer.bind(publicAddress, 0);
                                    }

			    					boundPort = publicServer.getLocalPort(); //Find out and store which port was bound
			    					publicBox.setPort(boundPort);
				    	    		publicBox.setAddress(publicAddress);
			    					if(Logger.isLoggable(Log.DEBUG))
			    					Logger.debug("port " + boundPort + " obtained on " + publicAddress.getHostAddress());
			    					if(Logger.isLoggable(Log.DEBUG))
			    					Logger.debug("Ready, Waiting for requests...");
        			    } catch (IOException e1) {
        			        e = e1;
        			    }
			    	}
					} catch (Exception e1) {
			    	    // Any failure, including during interface enumeration, leaves
			    	    // publicAddress null.
			    	    publicAddress = null;
			    	    e = e1;
					}
					if(e != null) Logger.error("Exception starting VirtuosoClientHttpService public interface: " + e.toString());					
				}
			}
		}
		}
	};
	
	@Override
    public void onDestroy() {
		if(Logger.isLoggable(Log.DEBUG))
		Logger.debug("Entering the onDestroy method");
		// Statistics are reset before the servers close. Close errors are ignored so
		// super.onDestroy always runs.
		localBox.resetStatistics();
		if(server != null) {
				try {
					server.close();
				} catch (IOException e) {} //Ignore any error
		}
		if(publicServer != null) {
				try {
					publicServer.close();
				} catch (IOException e) {} //Ignore any error
		}
		super.onDestroy();
	}
	
	@Override	
	public void onLowMemory () {
		Logger.warn("Service: OnLowMemory()");		
		super.onLowMemory();
	}

	
	public final ClientHttpService.ClientHttpServiceStub binder = new ClientHttpService.ClientHttpServiceStub()
    {
		@Override
		public String getServiceInfo() throws RemoteException {
			//ensure the service is initialized and we have an address prior to vending its local info
			if(server == null || localAddress == null || port<=0) {
				int i = 0;
				// Waits at most 50 × 100 ms = 5 s. The loop ends only when all three values are
				// set. Interrupts are swallowed.
				while((server == null || localAddress == null || port <=0) && i < 50) {
					if(Logger.isLoggable(Log.DEBUG))
						Logger.debug("WAITING FOR SERVICE THREAD TO START");
					 try {
						Thread.sleep(100);
					} catch (InterruptedException e) {}
					i++;
				}
			}
			
			if(localAddress == null || port <= 0)
				return null;
			else
				return "http://" + localAddress.getHostAddress() + ":" + port + "/";
		}
	}; //end ClientHttpServiceStub
}
