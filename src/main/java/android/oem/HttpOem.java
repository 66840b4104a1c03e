/*
 * Implements HttpRequest on top of a request queue. The constructor copies the SSL trust,
 * user-agent and language options into an HttpSettings, builds socket factories from them, and
 * creates the queue from the Android context. Each execute call wraps its arguments in a
 * StringRequestOem, which carries the content type, a UTF-8 body and extra headers, attaches
 * success and error callbacks that forward to the caller's ResponseListener, and adds the request
 * to the queue. cancel calls c() on the queue and then notifies the stored Callback2.
 */
package android.oem;

import android.content.Context;

import cache.manager.FileContext;
import cache.manager.HttpRequest;

import com.a.a.a_2;
import com.a.a.k_2;
import com.a.a.r_2;
import com.a.a.s_2;

import http.HttpSettings;
import http.SocketFactories;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;


import u5.g_2;
import u5.h_2;
import u5.i_2;
import u5.j_2;

public class HttpOem implements HttpRequest
{
    public Callback2 listener = null; 
    public i_2 queue;
    /**
     * Filled in by the constructor before SocketFactories.create reads it.
     */
    public HttpSettings settings = new HttpSettings();    
    
    public HttpOem(boolean trustAllSSL, String userAgent, String language, FileContext fileCtx, HttpRequest.Callback2 c)
    {
        Context ctx = (Context) fileCtx.getNativeContext();
        
        settings.trustAllSsl = trustAllSSL;
        settings.userAgent = userAgent;
        settings.language = language;
        listener = c;
        
        // All three settings must be assigned before this line, because
        // SocketFactories.create(settings) reads them when the queue is built.
        queue = v5.h_2.a(ctx, new v5.f_2(null, SocketFactories.create(settings)));        
    }
    
    /**
     * Request that sends a String body encoded as UTF-8, decodes response bytes into a String, and
     * lays its own headers over the parent's defaults.
     */
    public static class StringRequestOem extends h_2 
    {
        public final j_2.b_2<String> callback;
        public final Map<String, String> headers;
        public final String body;
        public final String contentType;
        
        public StringRequestOem(int method, 
                            String url,
                            String contentType,
                            String body,
                            Map<String, String> headers,
                            j_2.b_2<String> callback,
                            j_2.a_2 errorListener)
        {
            super(method, url, errorListener);
            this.callback = callback;
            this.body = body;
            this.contentType = contentType;
            this.headers = headers;
        }
        
        @Override
        public void n(Object t) 
        {
            // Casts the delivered object to String and passes it to callback.a.
            deliverResponse((String) t);            
        }  
        
        public void deliverResponse(String response) 
        {
            callback.a(response);
        }    
        
        @Override
        public j_2<String>
            j(g_2 response)
        {
            try 
            {
                // Decodes response.b using the charset name that v5.d_2.b returns for response.c;
                // an unsupported name is caught below and returned as a failed result built by
                // j_2.a.
                String parsed = new String(response.b,
                                           v5.d_2.b(response.c));
                return j_2.b(parsed, v5.d_2.c(response));
            } 
            catch (UnsupportedEncodingException e) 
            {
                return j_2.a(new k_2(e));
            }           
        }
        
        @Override
        public String M()
        {
            return this.contentType;
        }
        
        @Override
        public byte[] N()
        {
            try 
            {
                // A null body gives a null byte array, not an empty one.
                return body == null ? null : body.getBytes("utf-8");
            } 
            catch (UnsupportedEncodingException e) 
            {
                // Java guarantees UTF-8 support, so this branch is not expected to run.
                OemLog.error(this, "Unsupported Encoding while trying to get the bytes of " + body + " using " + "utf-8");
                return null;
            }
        }
        
        @Override
        public Map<String, String> F() throws a_2 
        {
            if (headers == null)
            {
                return super.F();
            }
            else
            {
                Map<String, String> defaultHeaders = super.F();
                Map<String, String> mergeHeaders = new HashMap<String, String>(); 
                // Defaults are copied first and the caller's headers second, so the caller wins on
                // a duplicate name; for example, default Accept: a plus given Accept: b yields
                // Accept: b.
                mergeHeaders.putAll(defaultHeaders);
                mergeHeaders.putAll(headers);
                return mergeHeaders;
            }
        }
    }

    @Override
    public void cancel()
    {
        // The queue's c() runs first, and onComplete runs afterwards only when a Callback2 was
        // supplied.
        queue.c();
        
        if (listener != null)
        {
            listener.onComplete();
        }
    }

    @Override
    public void execute(
            final int method,
            final String url,
            final String contentType,
            final String body,
            final ResponseListener responseListener,
            Map<String, String> headers)
    {
        j_2.b_2<String> listener = new j_2.b_2<String>() {
            @Override
            public void a(String response) {
                responseListener.onError(response); 
            }
        };
        
        j_2.a_2 errorListener = new j_2.a_2() {
            @Override
            public void c(s_2 error) {
                try {
                    // Errors are reported as TEXT by default, and as BINARY when they are r_2 or
                    // com.a.a.j_2 instances.
                    ContentKind kind = ContentKind.TEXT;
                    if ((error instanceof r_2) || (error instanceof com.a.a.j_2)) {
                        kind = ContentKind.BINARY;
                    };
                    
                    // The status is error.p.a, or 0 when p is null. The text is error.p.b decoded
                    // as UTF-8, or getMessage() when p or its bytes are null.
                    responseListener.onResponse(kind,
                                                error.p != null ? error.p.a : 0,
                                                error.p != null && error.p.b != null
                                                        ? new String(error.p.b, "utf-8")
                                                        : error.getMessage());
                                                        
                } catch (UnsupportedEncodingException e) {
                    OemLog.error(HttpOem.this, "Unsupported Encoding while trying to get the String of " + error.p.b + " using " + "utf-8");
                }
            }
        };
     
        // Method 0 stays 0 and any other value becomes 1; for example, 2 is sent as 1.
        StringRequestOem rStringRequest = new StringRequestOem((method == 0 ? 0 : 1), 
                        url, contentType, body, headers, listener, errorListener);     
        
        // Queuing is the last step, and results arrive later through the two listeners defined
        // above.
        queue.a(rStringRequest);    
    }
}
