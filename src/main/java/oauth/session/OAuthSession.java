package oauth.session;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import android.oem.OemLog;

/**
 * An OAuth access token with its refresh token and absolute expiry time.
 */
public class OAuthSession {

	/** Key under which the anonymous session entry is stored. */
	public final static String ANONYMOUS_SESSION_KEY = "N_U_A_N_C_E_ANONY_KEY";

	/**
	 * Instantiates a new o auth session.
	 *
	 * @param accessToken the access token
	 * @param tokenType the token type
	 * @param refreshToken the refresh token
	 * @param expiresAt the expires at
	 * @param scope the scope
	 * @param userId the user id
	 */
	public OAuthSession(LoginInfo login, String accessToken, String tokenType, String refreshToken, Date expiresAt, String scope, String userId) {
		this.accessToken = accessToken;
		this.tokenType = tokenType;
		this.refreshToken = refreshToken;
		this.expiresAt = expiresAt;
		this.scope = scope;
		this.userId = userId;
	}
	
	/**
	 * Parses an OAuth session from JSON.
	 *
	 * @param sess the session, as {@link JSONObject}
	 * @return the {@link OAuthSession} object
	 * @throws JSONException the JSON exception
	 */
	public static OAuthSession fromJson(JSONObject sess) throws JSONException{
		String accessToken = sess.getString("access_token"); 
		String tokenType = sess.getString("token_type"); 
		String refreshToken = sess.getString("refresh_token"); 
		long expiresIn = sess.getLong("expires_in"); 
		// expires_in is in seconds from parse time. For example, 3600 gives an expiry one hour
		// after this line runs.
		Date expiresAt = new Date(System.currentTimeMillis() + (expiresIn * 1000)); 
		String scope = sess.getString("scope"); 
		String userId = sess.getString("nuanceUserId"); 
	 
		return new OAuthSession(null, accessToken, tokenType, refreshToken, expiresAt, scope, userId);
	}

	/**
	 * Builds the grant body.
	 * @param refreshToken the refresh token
	 * @param loginInfo Login info
	 * @param userId user Id
	 * @return grant body
	 */
	public static String buildGrantBody(String refreshToken, LoginInfo loginInfo, String userId) {
		// With a refresh token "xyz" the body is "grant_type=refresh_token&refresh_token=xyz";
		// with null it is "grant_type=anonymous". The token is appended as given.
		StringBuffer grantBody = new StringBuffer();
		grantBody.append("grant_type=");
		if(refreshToken != null){
			grantBody.append("refresh_token&refresh_token=");
		}else{
			refreshToken = "anonymous";
		}
		grantBody.append(refreshToken);
		
		return grantBody.toString();
	}
	
	/**
	 * Checks if is expired, with a margin of ten seconds before the expiry time.
	 *
	 * @return true, if is expired
	 */
	public boolean isExpired2() {
		long curTime = System.currentTimeMillis();
		long expTime = this.expiresAt.getTime();
		// The session counts as expired from ten seconds before expiresAt. For expiry at time T
		// ms, it is expired once the clock passes T - 10000.
		boolean ret = curTime > (expTime - 10000);
		OemLog.info(OAuthSession.class, "isExpired() ret:"+ret+" (curTime:"+curTime+", expTime:"+expTime+")");
		return ret;
	}

	public interface SessionListener {
		/**
		 * On succeeded.
		 */
		public void onSessionReceived(OAuthSession session);
		
		/**
		 * On failed.
		 */
		public void onSessionFailed(ApiError error);
	}
	
	/** The access token. */
	public final String accessToken;
	
	/** The token type. */
	public final String tokenType;
	
	/** The refresh token. */
	public final String refreshToken;
	
	/** The expires at. */
	public final Date expiresAt;
	
	/** The scope. */
	public final String scope;
	
	/** The user id. */
	public final String userId;
}
