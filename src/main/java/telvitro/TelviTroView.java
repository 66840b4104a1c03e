/*
 * Runs a page script inside a transparent WebView that ignores touches, and drives it through a
 * queue of events. Setters such as setToken, setURL, setApiKey, setTenant, setSignature and
 * setCacheData check their input, store it where it has a field, and put a typed event on a
 * blocking queue. A background thread started in initialize waits until the page has loaded. It
 * then takes each event, turns it into a JavaScript call and posts that call to the UI thread. The
 * page calls back through the player_interface bridge, which hands errors, messages, cache data
 * and validation requests to the registered listener lists.
 */
package telvitro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nexguard.telvitro.CacheDataListener;
import com.nexguard.telvitro.ErrorID;
import com.nexguard.telvitro.ErrorListener;
import com.nexguard.telvitro.TlValidationListener;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TelviTroView extends WebView {
    public String token;
    public String apiKey;
    public String url;
    public String coreVersion;
    /**
     * Guarded by readyLock; set to true only after the page has loaded with a non-empty secret,
     * which releases the event thread.
     */
    public Boolean pageReady;
    public Vector<ErrorListener> errorListeners;
    public Vector<MessageListener> messageListeners;
    public Vector<CacheDataListener> cacheDataListeners;
    public Vector<TlValidationListener> tlValidationListeners;
    /**
     * Monitor on which the event thread waits until onPageFinished sets pageReady.
     */
    public final Object readyLock = new Object();
    /**
     * Events are taken in the order they were put, so the script receives commands in call order.
     */
    public BlockingQueue<Event> eventQueue;
    /**
     * Written by the page through the bridge, and set back to false when a stop event is
     * dispatched.
     */
    public boolean started;
    /**
     * Runs processEvents for the life of the view; destroy interrupts it.
     */
    private Thread eventThread;

    // Callbacks exposed to the page script as "player_interface".
    public class JsBridge {
        public TelviTroView owner;

        public JsBridge(TelviTroView swv) {
            owner = swv;
        }

        @JavascriptInterface
        public void error(int id, String message) {
            // The page sends a number that indexes ErrorID.values() directly, so the script's
            // numbering must match the enum's declaration order.
            owner.notifyError(ErrorID.values()[id], message);
        }

        @JavascriptInterface
        public void message(String message) {
            owner.notifyMessage(message);
        }

        @JavascriptInterface
        public void setCacheData(String message) {
            owner.notifyCacheData(message);
        }

        @JavascriptInterface
        public void setTlValidationData(String data, String cacheData) {
            owner.notifyTlValidation(data, cacheData);
        }

        @JavascriptInterface
        public void setCoreVersion(String version) {
            // Filled when the page answers the setCoreVersion call that onPageFinished evaluates.
            owner.coreVersion = version;
        }

        @JavascriptInterface
        public void setStarted(boolean started) {
            owner.started = started;
        }
    };

    /**
     * One queued command: type selects the JavaScript that processEvents builds, and data is its
     * argument, which start and stop leave empty.
     */
    public class Event {
        public String type;
        public String data;
        public Event(String t, String d) {
            type = t; data = d;
        }
    }

    /**
     * Listeners are called in the order they were added.
     */
    public void addErrorListener(ErrorListener l) {
        errorListeners.add(l);
    }

    public void addCacheDataListener(CacheDataListener l) {
        cacheDataListeners.add(l);
    }

    public void addTlValidationListener(TlValidationListener l) {
        tlValidationListeners.add(l);
    }

    /**
     * Construction at once loads the page and starts the event thread through initialize.
     */
    public TelviTroView(Context context, String secret, String baseURL) {
        super(context);
        initialize(secret, baseURL);
    }

    /**
     * Events queued before the page finishes loading are held until pageReady is set, so the
     * setters may be called right after construction.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initialize(String secret, String baseURL) {
        started = false;
        token = "";
        apiKey = "";
        url = "";
        tenant = "";
        coreVersion = "Unknown";
        errorListeners = new Vector();
        messageListeners = new Vector();
        cacheDataListeners = new Vector();
        tlValidationListeners = new Vector();
        eventQueue = new LinkedBlockingQueue<Event>();

        getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before the page loads, so the script can call player_interface
        // from its first run.
        addJavascriptInterface(new JsBridge(this), "player_interface");

        // A colour of zero is fully transparent, so only what the page draws covers the content
        // beneath.
        setBackgroundColor(0);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        loadDataWithBaseURL(baseURL, EngineListener.getHtml(), "text/html", "UTF-8", "");
        setElevation(1000.0f);
        pageReady = false;

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Without a secret, pageReady stays false, so the event thread keeps waiting and
                // no queued event is ever sent to the script.
                if (secret == null || secret.length() == 0) {
                    notifyError(ErrorID.InvalidSecret, "Secret not set, please create a TelviTroView with a valid secret");
                } else {
                    // The secret is escaped so that a quote or backslash cannot end the
                    // single-quoted literal early.
                    evaluateJavascript("createJswbw('"+escapeJs(secret)+"')", null);
                    evaluateJavascript("player_interface.setCoreVersion(marker.getVersion());", null);
                    // The flag is set under the lock and all waiters are notified, which wakes
                    // processEvents.
                    synchronized (readyLock) {
                        pageReady = true;
                        readyLock.notifyAll();
                    }
                }
            }
        });

        eventThread = new Thread(new Runnable() {
            @Override
            public void run() {
                processEvents();
            }
        });
        eventThread.start();
    }

    public String getVersion() {
        return "1.5.0";
    }

    /**
     * Listeners run on whichever thread reports the error, which may be the bridge's thread, the
     * UI thread or a setter's caller.
     */
    public void notifyError(ErrorID id, String msg) {
        for(ErrorListener l : errorListeners) {
            l.onTelviTroError(this, id, msg);
        }
    }

    public void notifyMessage(String msg) {
        for(MessageListener l : messageListeners) {
            l.onMessage(this, msg);
        }
    }

    // Decodes the hex data and queues each listener's signature for the script.
    public void notifyTlValidation(String data, String cacheData) {
        // Each pair of hex digits becomes one byte, so "0aff" gives {10, -1}; an odd final digit
        // is dropped by the integer division.
        byte[] d = new byte[data.length()/2];
        for(int i=0; i<d.length; i++) {
            d[i] = (byte)Integer.parseInt(data.substring(i*2, (i*2)+2), 16);
        }

        // Each listener's answer is queued on its own, so two listeners produce two set_signature
        // events, and a null answer reports an error instead.
        for(TlValidationListener l : tlValidationListeners) {
            setSignature(l.onTlValidation(this, d, cacheData));
        }
    }

    public void notifyCacheData(String data) {
        for(CacheDataListener l : cacheDataListeners) {
            l.onCacheDataReceive(this, data);
        }
    }

    /**
     * Gives two lowercase digits per byte; %02x prints a byte as unsigned, so -1 gives "ff".
     */
    public static String toHex(byte[] signature) {
        StringBuilder sb = new StringBuilder(signature.length * 2);
        for(byte b: signature)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Returns false if the signature is null or if the thread is interrupted while queueing;
     * otherwise the script gets the hex form.
     */
    public final boolean setSignature(byte[] signature) {
        if(signature == null) {
            notifyError(ErrorID.TlValidationError, "Invalid signature");
            return false;
        }
        try {
            eventQueue.put(new Event("set_signature", toHex(signature)));
            return true;
        }  catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The stored value that getToken returns is set at once, whether or not the script has handled
     * the queued event yet.
     */
    public boolean setToken(String token) {
        if(token == null) {
            notifyError(ErrorID.InvalidToken, "Wrong token given to setToken()");
            return false;
        } else {
            this.token = token;
            try {
                eventQueue.put(new Event("token", token));
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

    }

    /**
     * Same pattern as setToken: store the key, then queue it for the script's setApiKey.
     */
    public boolean setApiKey(String key) {
        if(key == null) {
            notifyError(ErrorID.InvalidURL, "Wrong ApiKey given to setApiKey()");
            return false;
        } else {
            this.apiKey = key;
            try {
                eventQueue.put(new Event("apikey", key));
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

    }

    /**
     * Nothing is stored here; the data goes straight to the script's loadCachedImage.
     */
    public boolean setCacheData(String data) {
        if(data == null) {
            notifyError(ErrorID.InvalidCacheData, "Wrong cache data provided to setCacheData()");
            return false;
        } else {
            try {
                eventQueue.put(new Event("set_cache_data", data));
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    public final boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * A null URL or one that is not http(s) is rejected before anything is stored or queued.
     */
    public boolean setURL(String url) {
        if(url == null || !isHttpUrl(url)) {
            notifyError(ErrorID.InvalidURL, "Wrong url given to setURL()");
            return false;
        } else {
            this.url = url;
            try {
                eventQueue.put(new Event("url", url));
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

    }

    public String getToken() {
        return token;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getURL() {
        return url;
    }

    public String getCoreVersion() {
        return coreVersion;
    }

    // Waits until the page has loaded, then forwards queued events to the marker script on the UI thread.
    public final void processEvents() {
        try {

            // Blocks until onPageFinished has run with a secret; the loop waits again after any
            // wakeup that finds the flag still false.
            synchronized (readyLock) {
                while (!pageReady) {
                    readyLock.wait();
                }
            }

            for(;;) {
                // take blocks while the queue is empty, so the thread sleeps between commands.
                Event event = eventQueue.take();
                new StringBuilder().append("New event '").append(event.type).append('"');
                String js = null;
                // An unknown type leaves js null, and the event is dropped.
                switch (event.type) {
                    case "apikey":
                        js = "marker.setApiKey('" + escapeJs(event.data) + "')";
                        break;
                    case "token":
                        js = "marker.setToken('" + escapeJs(event.data) + "')";
                        break;
                    case "url":
                        js = "marker.setURL('" + escapeJs(event.data) + "')";
                        break;
                    case "start":
                        js = "marker.start()";
                        break;
                    case "stop":
                        js = "marker.stop()";
                        // started is cleared on this thread when the stop is dispatched, not when
                        // stop() is called.
                        started = false;
                        break;
                    case "set_signature":
                        js = "marker.setTlSignature('" + escapeJs(event.data) + "')";
                        break;
                    case "set_cache_data":
                        js = "loadCachedImage('" + escapeJs(event.data) + "')";
                        break;
                    case "tenant":
                        js = "marker.setTenant('" + escapeJs(event.data) + "')";
                        break;
                }

                if(js != null) {
                    final String javascript = js;
                    // WebView calls must run on the UI thread, so each script call is posted
                    // there, and posting keeps the queue's order.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            evaluateJavascript(javascript, null);
                        }
                    });
                }
            }

        } catch (InterruptedException e) {
            // An interrupt, such as the one from destroy, ends the loop, and the thread exits.
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one validation listener and a non-empty URL before it queues start; if either
     * is missing it reports an error and returns false.
     */
    public boolean start() {
        if(tlValidationListeners.size() == 0) {
            notifyError(ErrorID.TlValidationError, "TlValidation listener not set, please call addOnTlValidationListener");
            return false;
        }
        if(token == null)
            return false;
        if(url == null || url.isEmpty()) {
            notifyError(ErrorID.InvalidURL, "Service URL not set, please call setURL");
            return false;
        } else {
            try {
                eventQueue.put(new Event("start", ""));
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

    }

    /**
     * Queues a stop without any checks; an interrupt is only printed.
     */
    public void stop() {
        try {
            eventQueue.put(new Event("stop", ""));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Interrupting first lets the event thread leave its wait or take before the WebView is torn
     * down.
     */
    @Override
    public void destroy() {
        if (eventThread != null) {
            eventThread.interrupt();
        }
        super.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unhandled, so views underneath can receive it.
        return false;
    }

    public String tenant;

    /**
     * Same pattern as setToken: store the tenant, then queue it for the script's setTenant.
     */
    public boolean setTenant(String tenant) {
        if(tenant == null) {
            notifyError(ErrorID.InvalidURL, "Wrong tenant given to setTenant()");
            return false;
        } else {
            this.tenant = tenant;
            try {
                eventQueue.put(new Event("tenant", tenant));
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }


    }

    public String getTenant() {
        return tenant;
    }
}
