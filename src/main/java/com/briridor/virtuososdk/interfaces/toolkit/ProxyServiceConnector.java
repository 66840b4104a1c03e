package com.briridor.virtuososdk.interfaces.toolkit;

import android.util.Log;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.service.VirtuosoClientHTTPService;

import app.ipc.ClientHttpService;

/**
 * Handles the binding and unbinding of the proxy http service.
 *
 */
public class ProxyServiceConnector {
	
	/**
	 * Set by the connection callbacks and by bind/unbind. bind starts a new binding whenever
	 * either of these is unset.
	 */
	public ClientHttpService proxyService = null;
	public boolean bound = false;

	/**
	 * Whether a bindService call on this connection has succeeded and not been unbound yet.
	 */
	private boolean bindRequested = false;

	/**
	 * Connection to the proxy http service.
	 */
	public final ServiceConnection connection = new ServiceConnection() {

    	/**
        	When the proxy service connects, the proxy address is fetched on a new thread.
    	*/
    	@Override
    	public synchronized void onServiceConnected(ComponentName className, IBinder service) {
            // We are communicating with our service through an IDL interface,
            // so get a client-side representation of that from the raw service object.
           
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Proxy Service Connected: " + className.getClassName());
            }
            
            // Only the HTTP service's component is accepted. A connection reported for any other
            // class name leaves both fields unchanged.
            if (VirtuosoClientHTTPService.class.getName().equals(className.getClassName())) {
                // asInterface can return null, and that case is treated as not bound.
                proxyService = ClientHttpService.ClientHttpServiceStub.asInterface((IBinder) service);
                if (proxyService == null) {
                    Logger.error("Proxy service null");
                    bound = false;
                }
                else {
                    bound = true;
               	
                    // getServiceInfo is a remote call, so it runs off the callback thread. The
                    // thread re-checks bound and proxyService when it runs.
                    new ProxyUrlThread().start();
                }
            }
    	}

   	 	/**
        	When the proxy service disconnects, the proxy address is cleared.
     	*/
    	@Override
    	public synchronized void onServiceDisconnected(ComponentName className) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Proxy Service Disconnected: " + className.getClassName());
            }
            proxyService = null;
            bound = false;
            // Clears the package info set by ProxyUrlThread so it does not outlive the connection.
            SdkConfig.applySdkPackage(null);
    	}
   	 
    	@Override
    	public synchronized void onBindingDied(ComponentName name) {
            Logger.warn("Proxy binding dead");
    	    proxyService = null;
    	    bound = false;
            SdkConfig.applySdkPackage(null);
    	}
   };

  /**
   * Binds the HTTP proxy service
   * @param context A context
   */
  public synchronized void bind(Context context){
      // Binds when no package is known yet or the binding is not live. A live binding with a known
      // package is left alone, so repeated calls do nothing.
      if(TextUtils.isEmpty(SdkConfig.getPackageName()) || !bound || proxyService == null) {
      	Intent intent = null;

        try {
          intent = new Intent(context, VirtuosoClientHTTPService.class);
          intent.setAction("virtuoso.intent.action.START_VIRTUOSO_CLIENT_HTTP_SERVICE");
          // The service is started before binding so it runs independently of this binding. The
          // returned component is then set explicitly on the bind intent.
          ComponentName componentName = context.startService(intent);
          intent.setComponent(componentName);
          bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
          if(bound)
              bindRequested = true;
          if(!bound)
              Logger.warn("Could not bind proxy service");
        }
        catch (IllegalStateException e){
            // startService throws this when the app may not start services. The bind is skipped
            // and bound keeps its previous value.
            Logger.error("Attempt to start HTTP proxy while app is not in foreground. Is onResume() being called in the wrong place?");
        }
      }
   }
  
   /**
  	*  UnBinds the HTTP proxy service
  	* @param context A context
    */
   public synchronized void unbind(Context context){
      // Unbinds whenever a bind succeeded, whether or not the service has connected or has
      // since disconnected.
      if(bindRequested) {
      	context.unbindService(connection);
      	bindRequested = false;
      	proxyService = null;
      	bound = false;
      }
   }
	
   /**
    * 	 Thread created by onServiceConnected used to retrieve the proxy server 
    * 	 address from the bound service.
    */
   public class ProxyUrlThread extends Thread{
	   	@Override
       public void run(){
	       try {
              // A disconnect can happen between start() and run(), so the state is checked again
              // at run time.
              if(bound && proxyService!=null)
              {
                  if(Logger.isLoggable(Log.DEBUG))
                      Logger.debug("setting proxy url");
                  SdkConfig.applySdkPackage(proxyService.getServiceInfo());
              }
              else{
                  if(Logger.isLoggable(Log.DEBUG))
                      Logger.debug("Cannot set proxy url, service not bound");
              }
          }
            catch(RemoteException e){
             Logger.warn("Remote exception on fetching proxy address ", e);
          }
         catch(Exception e){
             // Other failures are logged at debug level only, and the package info stays as it
             // was.
             if(Logger.isLoggable(Log.DEBUG))
                 Logger.debug("Exception in getting proxy url on http service binding " + e.getMessage());
         }
       }
   }

}
