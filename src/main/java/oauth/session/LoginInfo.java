package oauth.session;

/**
 * The login that a session is requested for. The callers name no member of it.
 */
public class LoginInfo {
}
