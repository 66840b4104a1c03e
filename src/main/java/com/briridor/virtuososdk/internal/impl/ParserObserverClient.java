package com.briridor.virtuososdk.internal.impl;

import android.util.Log;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;
import com.briridor.virtuososdk.client.builders.AssetParams;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.service.VirtuosoService;

import fs.SyncEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Used internally for background asset parsing. Starts {@link VirtuosoService} to parse a
 * manifest and relays the parser and permission callbacks it sends back to the
 * {@link ISegmentedAssetFromParserObserver} and {@link IQueue.IQueuedAssetPermissionObserver}
 * registered for each asset uuid.
 */
public class ParserObserverClient implements SyncEventListener, ISegmentedAssetFromParserObserver, IQueue.IQueuedAssetPermissionObserver
{
    /**
     * Class used for marshalling and dispatching parse observer messages received from {@link VirtuosoService}
     */
    public static class IncomingHandler extends Handler {

        public final ISegmentedAssetFromParserObserver parserObserver;
        public final IQueue.IQueuedAssetPermissionObserver permissionObserver;
        public IncomingHandler(Looper looper, ISegmentedAssetFromParserObserver parserObserver, IQueue.IQueuedAssetPermissionObserver permissionObserver)
        {
            super(looper);
            this.parserObserver = parserObserver;
            this.permissionObserver = permissionObserver;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Inbound "what" values: 2 is a parser completion and 3 is a permission change.
            // Anything else is only logged. Outbound, this client sends 1 to register
            // replyMessenger and 3 to register a uuid.
            switch (msg.what) {
                case 2:
                {
                    Bundle data = msg.getData();
                    // The class loader must be set before getParcelable, or the asset classes of
                    // this package cannot be found when the bundle is unmarshalled.
                    data.setClassLoader(getClass().getClassLoader());

                    // -99 marks a missing "code". A message with no asset or no code is dropped
                    // with a warning, and "queued" defaults to false.
                    int status = data.getInt("code", -99);
                    boolean success = data.getBoolean("queued", false);
                    ISegmentedAsset theAsset = data.getParcelable("asset");
                    if (theAsset != null && status != -99)
                    {
                        parserObserver.complete(theAsset, status, success);
                    }
                    else
                    {
                        Logger.warn("Could not marshall parser observer notification, missing values");
                    }
                    break;
                }
                case 3:
                {
                    // Same marshalling rules as case 2. "permitted" also defaults to false when
                    // absent.
                    Bundle data = msg.getData();
                    data.setClassLoader(getClass().getClassLoader());

                    int status = data.getInt("code", -99);
                    boolean success = data.getBoolean("queued", false);
                    boolean hasRequired = data.getBoolean("permitted", false);
                    IAsset theAsset = data.getParcelable("asset");
                    if (theAsset != null && status != -99)
                    {
                        permissionObserver.onPermissionChanged(success, hasRequired, theAsset, status);
                    }
                    else
                    {
                        Logger.warn("Could not marshall permission observer notification, missing values");
                    }
                    break;
                }
                default:
                    Logger.warn("Received message for unhandled type");
            }
        }
    }

    /**
     *  Flag as to whether a bind to {@link VirtuosoService} has been requested
     */
    public boolean bound;
    /**
     *  Map of object to parser status callbacks indexed by the uuid of parsed files
     */
    public ConcurrentMap<String, ISegmentedAssetFromParserObserver> parserObservers;
    /**
     * Map of object to permission callbacks indexed by the uuid of parsed files
     */
    public ConcurrentMap<String, IQueue.IQueuedAssetPermissionObserver> permissionObservers;

    /**
     * Instance of Android context used for binding and starting the service
     */
    public Context context;

    /**
     * Messenger used to dispatch all messages from client to service process
     */
    public Messenger serviceMessenger = null;

    /** Parse requests whose permission uuid waits for the connection's replay. */
    public final List<Intent> waitingParses = new ArrayList<>();

    /**
     * Messenger used for receiving replies from service process
     */
    public Messenger replyMessenger = null;

    /**
     * Constructor
     * @param context the running context
     */
    public ParserObserverClient(Context context)
    {
        this.context = context;
        parserObservers = new ConcurrentHashMap<String, ISegmentedAssetFromParserObserver>();
        permissionObservers = new ConcurrentHashMap<String, IQueue.IQueuedAssetPermissionObserver>();
    }

    /////////////////////////////////////////////////////////////
    //
    // SyncEventListener
    //
    /////////////////////////////////////////////////////////////

    /**
     * Registers the observers from the params for the file and starts the service to parse it
     * @param parserFile segmented asset to parse
     * @param params assetParams for parsing
     */
    @Override
    public void startParsing(IEngVSegmentedFile parserFile, AssetParams params)
    {
        // Bind first so that replyMessenger exists. If the service is not connected yet,
        // sendUuidMessageFor returns false, and onServiceConnected later replays every key in
        // permissionObservers.
        bindObserverService();

        boolean registered = true;
        if (params.permissionObserver != null)
        {
            // Put before sending so the replay in onServiceConnected also sees this uuid. A second
            // registration for the same uuid replaces the first, and nothing in this class removes
            // entries.
            permissionObservers.put(parserFile.getIdentifierString(), params.permissionObserver);
            registered = sendUuidMessageFor(parserFile.getIdentifierString());
        }

        // Parser observers are only stored. Unlike permission observers, they send no uuid
        // registration.
        if (params.parserObserver != null)
        {
            parserObservers.put(parserFile.getIdentifierString(), params.parserObserver);
        }

        //Build and send the intent to parse the manifest
        try
        {
            // The service is named by explicit component in this package. If starting it throws,
            // the failure is logged and swallowed, and the observers stay registered but get no
            // callback.
            Intent launchIntent = new Intent(Common.startServiceAction);
            Bundle parserBundle = new Bundle();
            parserBundle.putBoolean("manifest_parsing", true);
            parserBundle.putParcelable("asset_params", params);
            launchIntent.setComponent(new ComponentName(context.getPackageName(), VirtuosoService.class.getName()));
            launchIntent.putExtras(parserBundle);
            synchronized (this)
            {
                // The service attaches the permission observer when the parse starts: a parse whose
                // uuid waits for the replay starts after it, in onServiceConnected.
                if (!registered && serviceMessenger == null)
                {
                    waitingParses.add(launchIntent);
                    return;
                }
            }
            context.startService(launchIntent);
        }
        catch (SecurityException security)
        {
            Logger.error("Service could not be started for parsing due to security exception. Parsing will not progress", security);
        }
        catch (IllegalStateException stateException)
        {
            Logger.error("Service could not be started for parsing as app not in foreground. Parsing will not progress", stateException);
        }
    }

    ////////////////////////////////////
    //
    // ISegmentedAssetFromParserObserver
    //
    //////////////////////////////////////


    @Override
    public void complete(ISegmentedAsset asset, int status, boolean success)
    {
        // The null check on cb covers an entry disappearing between containsKey and get. An
        // exception from the observer is dropped so that it cannot escape into the main-looper
        // handler.
        if (parserObservers.containsKey(asset.getIdentifierString()))
        {
            try
            {
                ISegmentedAssetFromParserObserver cb = parserObservers.get(asset.getIdentifierString());
                if(cb != null)
                {
                    cb.complete(asset, status, success);
                }
            }
            catch (Exception e)
            {
                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.info("Caught and dropped exception in parser observer complete callback");
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////
    //
    // IQueuedAssetPermissionObserver
    //
    /////////////////////////////////////////////////////////////

    @Override
    public void onPermissionChanged(boolean success, boolean hasRequiredPermissions, IAsset asset, int errorCode)
    {
        // Same lookup and exception rules as complete().
        if (permissionObservers.containsKey(asset.getIdentifierString()))
        {
            try
            {
                IQueue.IQueuedAssetPermissionObserver cb = permissionObservers.get(asset.getIdentifierString());
                if(cb != null)
                {
                    cb.onPermissionChanged(success, hasRequiredPermissions, asset, errorCode);
                }
            }
            catch (Exception e)
            {
                if (Logger.isLoggable(Log.INFO))
                {
                    Logger.info("Caught and dropped exception in permission observer queuedPermission callback");
                }
            }
        }
    }

    /**
     * Binds observer to {@link VirtuosoService}
     */
    public final void bindObserverService()
    {
        if (replyMessenger == null)
        {
            // Created once and reused across binds. Its handler runs on the main looper, so
            // callbacks arrive on the main thread. Both observers are this client, which fans each
            // callback out to the observer registered for the asset's uuid.
            replyMessenger = new Messenger(new IncomingHandler(Looper.getMainLooper(), this, this));
        }
        if(!bound)
        {
            // bound is set as soon as the bind is requested, whatever bindService returns.
            // onServiceDisconnected does not clear it, so after a disconnect this method does not
            // bind again.
            Intent intent = new Intent("com.briridor.virtuososdk.intent.action.OBSERVE_PARSER");
            intent.setComponent(new ComponentName(context.getPackageName(), VirtuosoService.class.getName()));
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use
            // We want to monitor the service for as long as we are
            // connected to it.
            synchronized (ParserObserverClient.this) {
                serviceMessenger = new Messenger(service);

                try {
                    // Gives the service replyMessenger (what 1) before the uuid registrations are
                    // replayed below.
                    Message msg = Message.obtain(null, 1);
                    msg.replyTo = replyMessenger;
                    serviceMessenger.send(msg);

                    // register any perm observers
                    if (permissionObservers.size() > 0)
                    {
                        // Replays uuids registered while there was no connection. keySet is a live
                        // view of the concurrent map, so iterating it tolerates puts from other
                        // threads.
                        Set<String> uuids = permissionObservers.keySet();
                        for (String uuid : uuids)
                        {
                           sendUuidMessageFor(uuid);
                        }

                    }
                    for (Intent parse : waitingParses)
                    {
                        context.startService(parse);
                    }
                    waitingParses.clear();

                } catch (RemoteException err) {
                    // In this case the service has crashed before we could even
                    // do anything with it
                }
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Until the next onServiceConnected, sendUuidMessageFor returns false and
            // registrations wait for the replay.
            serviceMessenger = null;
        }
    };

    /**
     * Sends a uuid registration {@link android.os.Message} to the {@link VirtuosoService}
     * @param uuid the uuid to be registered
     * @return true if the message was sent
     */
    public final boolean sendUuidMessageFor(String uuid)
    {
        // Sends nothing and returns false unless a bind was requested and a connection exists. A
        // RemoteException also yields false.
        Messenger messenger = serviceMessenger;
        if (bound && messenger != null)
        {
            try {
                Message msg = Message.obtain(null, 3);
                Bundle bundle = new Bundle();
                bundle.putString("uuid", uuid);
                msg.setData(bundle);

                messenger.send(msg);

                return true;

            } catch (RemoteException err) {
                // In this case the service has crashed before
            }
        }
        return false;
    }
}
