/*
 * Registers this client with an authorization server and hands out OAuth sessions for it. One
 * registration is kept per identity, device, platform, host and port, both in the static
 * registrations table and as an encrypted cache file. createRegistration first reuses a live
 * entry, then the decrypted cache file, and only then posts to the /oauth/client endpoint. Callers
 * that arrive for the same key while a request is pending queue on the entry and are all answered
 * by notifyRegistrationSucceeded or notifyRegistrationFailed. Each success raises _refCount, which
 * release2 lowers again. getSession2 then fetches or reuses the anonymous token session over the
 * registration's connection; static state is guarded by registrationLock and per-registration
 * state by _lock.
 */
package oauth.session;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

import app.json2.SafeJsonObject;
import cache.manager.AssetFileManager;
import cache.manager.CacheFactory;
import cache.manager.FileContext;
import cache.manager.HttpRequest;
import android.oem.OemLog;
import cache.manager.TaskExecutor;
import codec.Base64Codec;
import codec.StringCodec;
import tasks.DefaultTaskExecutor;

public class ClientRegistration {

	/**
	* The listener interface for receiving registration events.
	*/
	public interface RegistrationListener {
		
		/**
		 * On succeeded.
		 */
		void onSucceeded(ClientRegistration reg);
		
		/**
		 * On failed.
		 */
		void onFailed(ApiError error);

		/**
		 * Called from the connection completion callbacks built in createRegistration, and only
		 * when a non-null listener was passed there.
		 */
		void onCancelled();
	}
	
	/**
	 * Instantiates a new client registration.
	 */
	public ClientRegistration(String key, String nmaId, String deviceId, String platform, String clientId, String clientSecret, String asHost, int asPort, HttpRequest connection){
		_key = key;
		_nmaId = nmaId;
		_clientId = clientId;
		_clientSecret = clientSecret;
		_deviceId = deviceId;
		_platform = platform;
		_asHost = asHost;
		_asPort = asPort;
		// _connection is the only field that can change; fromJson leaves it null, so a cached
		// registration gets its connection assigned before it is handed out.
		_connection = connection;
	}
	
	/**
	 * The Class RegistrationEntry.
	 */
	public static class RegistrationEntry {

		/**
		 * Instantiates a new registration entry.
		 */
		public RegistrationEntry(RegistrationRequest req) {
			// An entry built from a request stands for a server registration in flight:
			// _registration stays null until notifyRegistrationSucceeded sets it.
			_requests = new LinkedList<RegistrationRequest>();
			_requests.add(req);
		}

		/**
		 * Instantiates a new registration entry.
		 */
		public RegistrationEntry(ClientRegistration reg) {
			// An entry built from a registration is already complete and has no waiting requests,
			// as for a registration read from the cache file.
			_requests = new LinkedList<RegistrationRequest>();
			_registration = reg;
		}

		/** The _registration. */
		public ClientRegistration _registration = null;
		
		/** The _requests. */
		public List<RegistrationRequest> _requests;
		
		/**
		 * The Class RegistrationRequest.
		 */
		public static class RegistrationRequest {

			/** The _listener. */
			public final RegistrationListener _listener;
			
			/** The _executor. */
			public final TaskExecutor _executor;

			/**
			 * Instantiates a new registration request.
			 */
			public RegistrationRequest(RegistrationListener listener, TaskExecutor executor) {
				// The executor is where this caller's callback is posted, so each waiting caller
				// is answered on the executor it supplied.
				_listener = listener;
				_executor = executor;
			}
		}
	}
	
	/**
	 * The Class SessionEntry.
	 */
	public static class SessionEntry {

		/**
		 * Instantiates a new session entry.
		 */
		public SessionEntry(SessionRequest req) {
			// The entry starts with its first waiting caller and no session; a parsed token
			// response later fills _session.
			_requests = new LinkedList<SessionRequest>();
			_session = null;
			_requests.add(req);
		}

		/** The _session. */
		public OAuthSession _session;

		/** The _requests. */
		public List<SessionRequest> _requests;
		
		/**
		 * The Class SessionRequest.
		 */
		public static class SessionRequest {

			/** The _listener. */
			public final OAuthSession.SessionListener _listener;
			
			/** The _executor. */
			public final TaskExecutor _executor;

			/**
			 * Instantiates a new session request.
			 */
			public SessionRequest(OAuthSession.SessionListener listener, TaskExecutor executor) {
				_listener = listener;
				_executor = executor;
			}
		}
	}

	/** The registrations. */
	public final static Hashtable<String, RegistrationEntry> registrations = new Hashtable<String, RegistrationEntry>();
	
	/** The registration lock. */
	public final static Object registrationLock = new Object();
	
	/** The _connection. */
	public HttpRequest _connection;

	/** The _key. */
	public final String _key;
	
	/** The _nma id. */
	public final String _nmaId;

	/** The _client id. */
	public final String _clientId;
	
	/** The _client secret. */
	public final String _clientSecret;
	
	/** The _device id. */
	public final String _deviceId;
	
	/** The _platform. */
	public final String _platform;

	/** The _as host. */
	public final String _asHost;

	/** The _as port. */
	public final int _asPort;

	/** The _lock. */
	public final Object _lock = new Object();

	/** The _ref count. */
	public volatile int _refCount = 0;

	/** The _sessions. */
	public final Hashtable<String, SessionEntry> _sessions = new Hashtable<String, SessionEntry>();
	
	/**
	 * New registration: reuses a pending or existing one, else a matching cached one, else registers with the server.
	 */
	public static void createRegistration(String nmaId, String nmaPassword, SecretKey secretKey, String deviceId, String platform, String asHost, int asPort, RegistrationListener listener, boolean reset,
											AssetFileManager fileManager, boolean proxySet, String proxyHost, String proxyPort, FileContext context){

		// The lookup, cache read and request dispatch all run under registrationLock, so two
		// callers with the same key cannot both start a server registration; the network reply
		// itself arrives later, outside this block.
		synchronized(registrationLock) {
			OemLog.info(ClientRegistration.class, "newRegistration("+nmaId+", "+deviceId+", "+platform+", "+asHost+", "+asPort+", "+reset+")");
			// A fresh executor per call carries this caller's callbacks; it is also stored in the
			// request when the caller has to wait.
			final TaskExecutor executor = new DefaultTaskExecutor();

			// The key is the decimal string of the String hash of the joined fields, so it may be
			// negative: a hash of -42 gives key "-42" and cache file "-42.reg".
			final String key = ""+(nmaId+"_"+deviceId+"_"+platform+"_"+asHost+"_"+asPort).hashCode();
			final String fileName = key+".reg";
			
			// Reset drops both the in-memory entry and the cache file, forcing a new server
			// registration below; a file that survives deletion is only logged.
			if(reset) {
				OemLog.info(ClientRegistration.class, "newRegistration() resetting");
				registrations.remove(key);
				
				fileManager.delete2(fileName);
				if (fileManager.exists2(fileName))
					OemLog.warn(ClientRegistration.class, "newRegistration(): reset failed - deleting old cached registration failed!!! ("+fileName+")");
			}
	
			RegistrationEntry re = registrations.get(key);
			OemLog.info(ClientRegistration.class, "newRegistration() re:"+re+((re==null)?"":", re._requests.size():"+re._requests.size()+", re._reg:"+re._registration));

			// A fresh attempt starts when there is no entry, or when an entry has neither waiting
			// requests nor a registration, which is the state notifyRegistrationFailed leaves
			// behind, so a failed key is retried on the next call.
			if (re == null || (re._requests.size()== 0 && re._registration== null)){
								

				if(fileManager.exists2(fileName)) {
					OemLog.info(ClientRegistration.class, "newRegistration() "+fileName+" exists");
					
					// The whole file is read into a buffer sized by the file manager and decrypted
					// with the caller's key, using the key's own algorithm name as the cipher
					// transformation.
					int size = fileManager.getSize(fileName);
					FileInputStream is = fileManager.openInputStream(fileName);
					byte[] data = new byte[size];

					try {
						is.read(data);
						is.close();
						Cipher cipher = Cipher.getInstance(secretKey.getAlgorithm());
						cipher.init(Cipher.DECRYPT_MODE, secretKey);					
						data = cipher.doFinal(data);

						// The decrypted bytes are UTF-8 JSON in the shape written by toJson.
						final ClientRegistration cachedReg = fromJson(new JSONObject(new String(data, "UTF-8")));
						String cachedNmaId = cachedReg._nmaId;
						String cachedDeviceId = cachedReg._deviceId;
						String cachedPlatform = cachedReg._platform;
						String cachedAsHost = cachedReg._asHost;
						int cachedAsPort = cachedReg._asPort;
						OemLog.info(ClientRegistration.class, "newRegistration() cachedReg: ("+cachedNmaId+", "+cachedDeviceId+", "+cachedPlatform+", "+cachedAsHost+", "+cachedAsPort+")");
						
						// All five identity fields must match the request; if any differs, the
						// cached file is left in place and the code falls through to a server
						// registration.
						if (cachedReg._nmaId.equals(nmaId) && cachedReg._deviceId.equals(deviceId) && cachedReg._platform.equals(platform) && cachedReg._asHost.equals(asHost) && cachedReg._asPort == asPort) {
							OemLog.info(ClientRegistration.class, "newRegistration() cachedReg is equal to the requested");
							HttpRequest.Callback2 callback2 = new HttpRequest.Callback2() {
								public void onComplete() {
									if (listener != null)
										listener.onCancelled();
								}
							};
							
							// fromJson leaves the connection null, so a connection is created here
							// before the registration is shared.
							cachedReg._connection = CacheFactory.createConnection(proxySet, proxyHost, proxyPort, context, callback2);
							
							ClientRegistration.RegistrationEntry cre = new ClientRegistration.RegistrationEntry(cachedReg);
							// The cached registration becomes the ready entry for this key and
							// counts this caller as its first holder, so one release2 brings the
							// count back to zero.
							registrations.put(key, cre);
							cachedReg._refCount++;
							// The success callback is posted to the executor rather than run
							// inside registrationLock.
							executor.offer(new Runnable() {public void run() {
								OemLog.info(ClientRegistration.class, "newRegistration() onNewRegistrationSucceeded("+cachedReg+") on cachedReg");
								listener.onSucceeded(cachedReg);
							}});
					
							return;
						}
					} catch (Exception e) {
						// Any failure to read, decrypt or parse the file is treated as a corrupt
						// cache: the stream is closed, the file deleted, and a server registration
						// follows.
						OemLog.warn(ClientRegistration.class, "Exception thrown while retrieving cached registration:"+e);
						try {
							is.close();
						}catch(IOException abc){}
						
						fileManager.delete2(fileName);
						if (fileManager.exists2(fileName))
							OemLog.warn(ClientRegistration.class, "newRegistration(): cleaning up inaccessible/unparsable cached registration failed!!! ("+fileName+")");
					}
				}
				
				// The registration request goes over HTTPS to the /oauth/client path on the given
				// host and port.
				String urlString = "https://" + asHost + ":" + asPort + "/oauth/client";
				OemLog.info(ClientRegistration.class, "newRegistration() url" +urlString);
				// The entry is published with this caller as its only waiting request before the
				// request is sent, so callers arriving meanwhile are queued by the last branch
				// below.
				re = new ClientRegistration.RegistrationEntry(new RegistrationEntry.RegistrationRequest(listener, executor));
				ClientRegistration.registrations.put(key, re);
				
				HttpRequest.Callback2 cb2 = new HttpRequest.Callback2() {
					public void onComplete() {
						if (listener != null)
							listener.onCancelled();		
					}
				};
				
				// This connection is later stored in the new registration and reused for its token
				// requests.
				final HttpRequest connection = CacheFactory.createConnection(proxySet, proxyHost, proxyPort, context, cb2);
				
				// The body carries the identity fields, and the request is authenticated with the
				// caller's identity and password as Basic credentials.
				connection.execute(1, urlString, HttpRequest.JSON_CONTENT_TYPE, buildRegistrationBody(nmaId, deviceId, platform), 
				new HttpRequest.ResponseListener() {					
					// This callback treats the response text as the registration JSON: it needs
					// non-empty clientId and clientSecret, builds the registration on the same
					// connection, and caches it encrypted before any caller is told.
					@Override
					public void onError(String response) {
							OemLog.info(ClientRegistration.class, "newRegistration() okCallback(): response");
							String clientId;
							String clientSecret;
							ClientRegistration clientRegistration = null;
							ApiError regError = null;
							try {
								JSONObject regJson = new JSONObject(response);
								clientId = regJson.getString("clientId");
								clientSecret = regJson.getString("clientSecret");
								// Empty credentials become error 1, the same code used for
								// unparsable JSON.
								if (clientId.length() == 0 || clientSecret.length() == 0) {
									OemLog.error(ClientRegistration.class, "newRegistration() okCallback(): clientId/clientSecret is empty");
									regError = new ApiError((short)1);
								}

								if(regError == null) {
									clientRegistration = new ClientRegistration(key, nmaId, deviceId, platform, clientId, clientSecret, asHost, asPort, connection);
									
									// The cache file is written with the same cipher setup used
									// when reading it, so a later call with the same key and
									// secret key can decrypt it.
									FileOutputStream os = fileManager.openOutputStream(fileName);
									try {
										Cipher cipher = Cipher.getInstance(secretKey.getAlgorithm());
										cipher.init(Cipher.ENCRYPT_MODE, secretKey);	
										byte[] encryptedCachedReg = cipher.doFinal(StringCodec.toBytes(clientRegistration.toJson().toString()));
										os.write(encryptedCachedReg);
										os.close();
									} catch (Exception e) {
										// If caching fails, the partly written file is removed and
										// the registration is reported as error 3 even though the
										// server returned credentials.
										OemLog.error(ClientRegistration.class, "newRegistration(): caching registration failed!!! e:"+e);
										try {
											os.close();
										}catch(IOException abc){}
										
										fileManager.delete2(fileName);
										if (fileManager.exists2(fileName))
											OemLog.warn(ClientRegistration.class, "newRegistration(): cleaning up unsuccessfully-cached-registration failed!!! ("+fileName+")");
										regError = new ApiError((short)3);
									}
								}								
								
							} catch (JSONException e) {
								OemLog.error(ClientRegistration.class, "newRegistration(): json parsing error!!!");
								regError = new ApiError((short)1);
							}

							// The notify methods take registrationLock themselves, so this
							// callback calls them without holding it.
							if (regError == null){
								notifyRegistrationSucceeded(key, clientRegistration);
							} else {
								// A registration object exists here only when caching failed, and
								// only then is the connection cancelled before reporting.
								if (clientRegistration != null)
									connection.cancel();
								notifyRegistrationFailed(key, regError);
							}	
					}									
					// This callback maps the remaining outcomes to a failure: binary content gives
					// code 4 with the response text, stream content gives code 5, and anything
					// else carries the HTTP status and body, e.g. status 401 yields ApiError(401,
					// body).
					@Override
					public void onResponse(HttpRequest.ContentKind kind, int responseCode, String response) {
						ApiError regError = null;
						if (kind == HttpRequest.ContentKind.BINARY) {
							regError = new ApiError(4, response);
						} else if (kind == HttpRequest.ContentKind.STREAM) {
							regError = new ApiError((short)5);
						} else {
							regError = new ApiError(responseCode, response);
						}	
						
						// The connection is cancelled before the waiting callers learn of the
						// failure.
						connection.cancel();
						notifyRegistrationFailed(key, regError);
					}
				},
				authHeaders(nmaId, nmaPassword));
	
			} else if(re._requests.size() == 0) {						
				// A completed entry with no waiters is shared: the count grows by one for this
				// caller, and that caller's release2 takes it back.
				final ClientRegistration reg = re._registration;
				reg._refCount++;
				executor.offer(new Runnable() {public void run() {
					OemLog.info(ClientRegistration.class, "newRegistration() onNewRegistrationSucceeded("+reg+") on reuse");
					listener.onSucceeded(reg);
				}});

			} else {
				OemLog.info(ClientRegistration.class, "newRegistration() add listener");
				// A registration is already in flight for this key, so this caller only waits;
				// notifyRegistrationSucceeded or notifyRegistrationFailed will answer it through
				// its own executor.
				re._requests.add(new ClientRegistration.RegistrationEntry.RegistrationRequest(listener, executor));
			}
		}
	}
	
	/**
	 * Builds the registration body.
	 */
	public static String buildRegistrationBody(String nmaId, String deviceId, String platform){
		// The body holds nmaid, deviceId and platform, the same field names toJson uses for these
		// values.
		SafeJsonObject putBody = new SafeJsonObject();
		putBody.putSafe("nmaid", nmaId);
		putBody.putSafe("deviceId", deviceId);
		putBody.putSafe("platform", platform);
		
		return putBody.toString();		
	}
	
	/**
	 * Builds the basic authorization headers.
	 *
	 * @return the headers
	 */
	public static Map<String, String> authHeaders(String user, String password) {
		// Credentials are joined as user:password before encoding, so user "u" with password "p"
		// gives Basic followed by the encoding of the bytes of "u:p".
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Basic " + Base64Codec.encode(StringCodec.toBytes(String.format(
				"%s:%s", user, password))));
		return headers;
	}
	
	/**
	 * Notify new registration failed.
	 * @param key the registration key
	 * @param error the error
	 */
	public static void notifyRegistrationFailed(final String key, final ApiError error) {
		
		List<ClientRegistration.RegistrationEntry.RegistrationRequest> notifyList = null;
		// The waiting requests are copied and cleared under registrationLock, while the entry
		// stays in the table with no registration, which lets createRegistration retry later.
		synchronized(registrationLock) {
			ClientRegistration.RegistrationEntry re = registrations.get(key);
			notifyList = new LinkedList<ClientRegistration.RegistrationEntry.RegistrationRequest>(re._requests);
			re._requests.clear();
		}
		
		// Callbacks are posted outside the lock, one per waiting caller, each to the executor that
		// caller supplied.
		for(final ClientRegistration.RegistrationEntry.RegistrationRequest request: notifyList)
			request._executor.offer(new Runnable() {
				@Override
				public void run() {
					OemLog.info(ClientRegistration.class, "handleNewRegistrationFailed() onNewRegistrationFailed("+error+")");
					request._listener.onFailed(error);
				}
			});
	}
	
	/**
	 * Notify new registration succeeded.
	 * @param key the registration key
	 * @param registration the registration
	 */
	public static void notifyRegistrationSucceeded(final String key, final ClientRegistration registration) {

		List<ClientRegistration.RegistrationEntry.RegistrationRequest> notifyList = null;
		synchronized(registrationLock) {
			ClientRegistration.RegistrationEntry re = registrations.get(key);
			// Storing the registration marks the entry complete, so later createRegistration calls
			// take the reuse branch.
			re._registration = registration;
			notifyList = new LinkedList<ClientRegistration.RegistrationEntry.RegistrationRequest>(re._requests);
			// Each waiting caller becomes a holder: three waiters raise _refCount from 0 to 3, and
			// three release2 calls are then needed before the connection is cancelled.
			registration._refCount += notifyList.size();
			re._requests.clear();
		}
		
		for(final ClientRegistration.RegistrationEntry.RegistrationRequest request: notifyList)
			request._executor.offer(new Runnable() {
				@Override
				public void run() {
					OemLog.info(ClientRegistration.class, "handleNewRegistrationSucceeded() onNewRegistrationSucceeded("+registration+") on new");
					request._listener.onSucceeded(registration);
				}
			});
	}
	
	/**
	 * Release.
	 */
	public void release2(){
		// Lock order here is _lock then registrationLock; no other method in this class takes both
		// locks.
		synchronized(_lock) {
			synchronized(registrationLock) {
				OemLog.info(this, "release() _refCount:"+_refCount);
				
				// Each call lowers the count by one; when it reaches zero the shared connection is
				// cancelled.
				if(--_refCount == 0)
				{
					OemLog.info(this, "release() releasing");
					_connection.cancel();
					RegistrationEntry re = registrations.get(_key);
					// The entry is removed only if it still refers to this instance, so a newer
					// registration stored under the same key after a reset is left alone.
					if (re != null && re._registration == this)
						registrations.remove(_key);
				}
			}
		}
	}
	
	/**
	 * Gets a session, reusing the cached one while it is not expired.
	 */
	public void getSession2(final LoginInfo loginInfo, final OAuthSession.SessionListener listener) {
		
		// Session state is guarded by this registration's _lock, separate from the static
		// registrationLock.
		synchronized(_lock) {			
			OemLog.info(this, "getSession("+loginInfo+")");
			final TaskExecutor executor =CacheFactory.getExecutor();
			
			// Only the anonymous session slot is used; loginInfo is passed on to the grant body
			// builder but does not choose the slot.
			SessionEntry se = _sessions.get(OAuthSession.ANONYMOUS_SESSION_KEY);
			OAuthSession sess = (se == null)?null:se._session;
			OemLog.info(this, "getSession() se:"+se+", sess:"+sess);

			OemLog.info(this, "getSession() (sess != null):"+(sess != null));

			boolean reuseSess = false;
			boolean renewSess = false;
			if (sess != null){
				OemLog.info(this, "getSession() (login != null):"+false+" 1");
				OemLog.info(this, "getSession() (sess._login == null):"+true);
				OemLog.info(this, "getSession() !sess.isExpired():"+!sess.isExpired2()+" 2");

				// An unexpired session is handed back as is; an expired one is renewed with its
				// refresh token.
				if(!sess.isExpired2())
					reuseSess = true;
				else
					renewSess = true;
			}
			OemLog.info(this, "getSession() reuseSess:"+reuseSess+", renewSess:"+renewSess);

			if(reuseSess) {
				final OAuthSession session = sess;
				executor.offer(new Runnable() {public void run() {
					OemLog.info(ClientRegistration.this, "getSession() onGetSessionSucceeded() on reuse");
					listener.onSessionReceived(session);
				}});
				return;
			}
			
			// A missing entry is created with this caller as its first waiter, and a token request
			// is sent.
			if(se == null) {
				OemLog.info(this, "getSession() creating new SessionEntry");
				se = new SessionEntry(new SessionEntry.SessionRequest(listener, executor));
				_sessions.put(OAuthSession.ANONYMOUS_SESSION_KEY, se);
			}
			else {
				OemLog.info(this, "getSession() add listener");
				se._requests.add(new SessionEntry.SessionRequest(listener, executor));
				// More than one waiter means a token request is already in flight, so this caller
				// just waits for it; an entry holding an expired session and no waiters reaches
				// exactly one here and sends a renewal.
				if(se._requests.size() > 1)
				{
					OemLog.info(this, "getSession() (se._requests.size() > 1): "+(se._requests.size() > 1)+" so return");
					return;
				}
			}
			
			// Token requests use the /oauth/token path over the registration's own connection,
			// authenticated with the client id and secret.
			String url = "https://" + _asHost + ":" + _asPort + "/oauth/token";
			OemLog.info(this, "getSession() url:"+url);
			
			final boolean _renewSess = renewSess;
			// With renewSess the body is a refresh grant, e.g. refresh token r1 gives
			// grant_type=refresh_token&refresh_token=r1; otherwise it is grant_type=anonymous.
			_connection.execute(1, url, HttpRequest.FORM_CONTENT_TYPE, 
					OAuthSession.buildGrantBody((renewSess) ? sess.refreshToken : null, loginInfo, (sess != null)?sess.userId:null),
										new HttpRequest.ResponseListener() {
			// This callback reports a failure to every waiter while holding _lock, calling each
			// listener directly rather than through its executor.
			@Override
			public void onResponse(HttpRequest.ContentKind kind, int responseCode, String response) {
				synchronized(ClientRegistration.this._lock) {
					OemLog.info(ClientRegistration.this, "getSession() errorCallback() status:"+kind+", responseCode:"+responseCode+", response:"+response);
					ApiError sessionError = null;
					
					SessionEntry re = _sessions.get(OAuthSession.ANONYMOUS_SESSION_KEY);
					if (kind == HttpRequest.ContentKind.BINARY) {
						sessionError = new ApiError((short)4);
					} else if (kind == HttpRequest.ContentKind.STREAM) {
						sessionError = new ApiError((short)5);
					} else {
						sessionError = new ApiError(responseCode, response);
						// Only for a status reply is the session entry dropped, so the next call
						// starts fresh; after binary or stream content the entry and any earlier
						// session remain, with no waiters.
						_sessions.remove(OAuthSession.ANONYMOUS_SESSION_KEY);
					}
					
					List<SessionEntry.SessionRequest> reqs = new LinkedList<SessionEntry.SessionRequest>(re._requests);
					re._requests.clear();
	
					ApiError notifySessionError = sessionError;
					for(SessionEntry.SessionRequest request: reqs) {					
						final OAuthSession.SessionListener listener = request._listener;
						OemLog.info(ClientRegistration.this, "getSession() errorCallback() onGetSessionFailed("+notifySessionError+") on "+(_renewSess?"renew":"new"));
						listener.onSessionFailed(sessionError);
					}
				}
			}
			
			// This callback parses the response as the token JSON and stores the session in the
			// entry, so later calls reuse it until it expires.
			@Override
			public void onError(String response) {
				ApiError sessionError = null;
				OAuthSession s = null;
				List<SessionEntry.SessionRequest> reqs;
				synchronized(ClientRegistration.this._lock) {
					OemLog.info(ClientRegistration.this, "getSession() okCallback() response");
	
					SessionEntry re = _sessions.get(OAuthSession.ANONYMOUS_SESSION_KEY);
					try {
						// If parsing throws, the assignment does not happen and the entry keeps
						// its previous session; the waiters then receive error 1.
						re._session = OAuthSession.fromJson(new JSONObject(response));
						Objects.requireNonNull(re._session);
						s = re._session;
					} catch (JSONException e) {
						OemLog.error(ClientRegistration.this, "getSession(): json parsing error!!! ("+response+")");
						sessionError = new ApiError((short)1);
					}	
											
					// Waiters are snapshotted and cleared under the lock, and their callbacks are
					// posted after the lock is released.
					reqs = new LinkedList<SessionEntry.SessionRequest>(re._requests);
					re._requests.clear();
				}
	
				for(SessionEntry.SessionRequest request: reqs) {
					final OAuthSession.SessionListener listener = request._listener;
					final TaskExecutor executor = request._executor;
			
					final OAuthSession session = s;
					final ApiError notifySessionError = sessionError;
					executor.offer(new Runnable() {public void run() {
						if (notifySessionError == null) {
							OemLog.info(ClientRegistration.this, "getSession() okCallback() onGetSessionSucceeded() on "+(_renewSess?"renew":"new"));
							listener.onSessionReceived(session);
						} else {
							OemLog.info(ClientRegistration.this, "getSession() okCallback() onGetSessionFailed("+notifySessionError+") on "+(_renewSess?"renew":"new"));
							listener.onSessionFailed(notifySessionError);
						}
					}});
				}	
			}
			},
			authHeaders(_clientId, _clientSecret));
		}

	}

	/**
	 * From json.
	 *
	 * @param reg the reg
	 * @return the client registration
	 * @throws JSONException the JSON exception
	 */
	public static ClientRegistration fromJson(JSONObject reg) throws JSONException
	{
		// Reads the keys written by toJson; any missing key throws JSONException, which
		// createRegistration treats as a corrupt cache file.
		String key = reg.getString("key"); 
	
		String nmaId = reg.getString("nmaid");
		String deviceId = reg.getString("deviceId");
		String platform = reg.getString("platform");
		
		String clientId = reg.getString("clientId");
		String clientSecret = reg.getString("clientSecret");
		String asHost = reg.getString("asHost");
		int asPort = reg.getInt("asPort");
	 
		// The connection is left null, so the caller has to assign one before the registration
		// makes requests.
		return new ClientRegistration(key, nmaId, deviceId, platform, clientId, clientSecret, asHost, asPort, null);
	}

	/**
	 * To json.
	 *
	 * @return the safe json object
	 */
	public SafeJsonObject toJson()
	{
		// Stores the key, identity fields, client credentials and server address, but not the
		// connection or counters, so a restored registration starts with _refCount at 0.
		SafeJsonObject reg = new SafeJsonObject();
		
		reg.putSafe("key", _key);
	
		reg.putSafe("nmaid", _nmaId);
		reg.putSafe("deviceId", _deviceId);
		reg.putSafe("platform", _platform);
		
		reg.putSafe("clientId", _clientId);
		reg.putSafe("clientSecret", _clientSecret);
		reg.putSafe("asHost", _asHost);
		reg.putSafe("asPort", _asPort);
		
		return reg;
	}
}
