/*
 * Maps 55 download failure kinds to fixed integer codes and human-readable messages through the
 * ErrorCode interface. Each constant stores its code when the enum is initialised; value() and
 * getValue() both return that code, and description() picks the message with a switch over the
 * constant. getAll() hands out all constants in declaration order, so callers can list or search
 * every code and message. There is no shared mutable state: each constant's code is final.
 */
package error;

import kotlin.NoWhenBranchMatchedException;

import download.error.ErrorCode;

/**
 * Constants fall into prefixed groups (DNS, HTTP, PAC, HTTPS, background session, connection, SSL,
 * file I/O, cookie, SOCKS), and codes run 1 to 55 with no gaps in declaration order, so each code
 * equals ordinal() + 1. For example, HTTP_BAD_URL is the eighth constant, with ordinal 7 and code
 * 8. Inserting a constant mid-list or renumbering one breaks that match and shifts every stored or
 * transmitted code that depends on it.
 */
public enum RenditionInfo implements ErrorCode {
    DNS_HOST_NOT_FOUND(1),
    DNS_UNKNOWN_HOST(2),
    HTTP_AUTHENTICATION_TYPE_NOT_SUPPORTED(3),
    HTTP_BAD_CREDENTIALS(4),
    HTTP_CONNECTION_LOST(5),
    HTTP_PARSE_FAILURE(6),
    HTTP_REDIRECTION_LOOP(7),
    HTTP_BAD_URL(8),
    HTTP_PROXY_CONNECTION_FAILURE(9),
    HTTP_BAD_PROXY_CREDENTIALS(10),
    PAC_FILE_ERROR(11),
    PAC_FILE_AUTH(12),
    HTTPS_PROXY_CONNECTION_ERROR(13),
    HTTPS_PROXY_FAILURE(14),
    BACKGROUND_SESSION_IN_USE(15),
    BACKGROUND_SESSION_DISCONNECTED(16),
    CONNECTION_UNKNOWN(17),
    CONNECTION_BAD_URL(18),
    CONNECTION_TIMEOUT(19),
    CONNECTION_UNSUPPORTED_URL(20),
    CONNECTION_CANNOT_FIND_HOST(21),
    CONNECTION_CANNOT_CONNECT_TO_HOST(22),
    CONNECTION_NETWORK_CONNECTION_LOST(23),
    CONNECTION_DNS_LOOKUP_FAILED(24),
    CONNECTION_HTTP_TOO_MANY_REDIRECTS(25),
    CONNECTION_RESOURCE_UNAVAILABLE(26),
    CONNECTION_REDIREST_TO_NONEXISTENT_LOCATION(27),
    CONNECTION_BAD_SERVER_RESPONSE(28),
    CONNECTION_USER_CANCELED_AUTH(29),
    CONNECTION_USER_AUTH_REQUIRED(30),
    CONNECTION_ZERO_BYTE_RESOURCE(31),
    CONNECTION_CANNOT_DECODE_RAW_DATA(32),
    CONNECTION_CANNOT_DECODE_CONTENT_DATA(33),
    CONNECTION_INTERNATIONAL_ROAMING_OFF(34),
    CONNECTION_CALL_IS_ACTIVE(35),
    CONNECTION_DATA_NOT_ALLOWED(36),
    CONNECTION_REQUEST_BODY_STREAM_EXHAUSTED(37),
    CONNECTION_APP_TRANSPORT_SECURITY_REQUIRES_SECURE_CONNECTION(38),
    SSL_SECURE_CONNECTION_FAILED(39),
    SSL_SERVER_CERTIFICATE_BAD_DATE(40),
    SSL_SERVER_CERTIFICATE_UNTRUSTED(41),
    SSL_SERVER_CERTIFICATE_UNKNOWN_ROOT(42),
    SSL_SERVER_CERTIFICATE_NOT_YET_VALID(43),
    SSL_CLIENT_CERTIFICATE_REJECTED(44),
    SSL_CLIENT_CERTIFICATE_REQUIRED(45),
    SSL_CANNOT_LOAD_FROM_NETWORK(46),
    FILE_IO_CANNOT_CREATE_FILE(47),
    FILE_IO_CANNOT_OPEN_FILE(48),
    FILE_IO_CANNOT_CLOSE_FILE(49),
    FILE_IO_CANNOT_WRITE_FILE(50),
    FILE_IO_CANNOT_REMOVE_FILE(51),
    FILE_IO_CANNOT_MOVE_FILE(52),
    COOKIE_PARSING_ERROR(53),
    SOCKS_PROXY_ERROR(54),
    /**
     * The semicolon ends the constant list; the field and methods below apply to every constant.
     */
    CONNECTION_NO_INTERNET_CONNECTION(55);

    /**
     * Set once by the constructor and never changed, so a constant's code is fixed for the life of
     * the program.
     */
    private final int value;

    /**
     * Enum constructors are implicitly private, so only the constant declarations above supply
     * codes; nothing checks that two constants get distinct values.
     */
    RenditionInfo(int value) {
        this.value = value;
    }

    /**
     * Returns the same field as value(), so the two methods always agree; final stops a constant
     * body from changing it.
     */
    public final int getValue() {
        return value;
    }

    /**
     * Implements the ErrorCode message lookup and builds no new string: each call returns the
     * literal attached to the matching case. Most messages start with a category prefix such as
     * "Connection: " or "SSL: ", but the background session and SOCKS messages have no colon
     * prefix.
     */
    @Override
    public String description() {
        // A plain switch statement over this enum has one case per constant and no default. Every
        // case returns, so control falls past the switch only for a constant that has no case.
        switch (this) {
            case DNS_HOST_NOT_FOUND:
                return "DNS: Host not found";
            case DNS_UNKNOWN_HOST:
                return "DNS: Unknown host";
            case HTTP_AUTHENTICATION_TYPE_NOT_SUPPORTED:
                return "HTTP: Authentication type not supported";
            case HTTP_BAD_CREDENTIALS:
                return "HTTP: Bad Credentials";
            case HTTP_CONNECTION_LOST:
                return "HTTP: Connection Lost";
            case HTTP_PARSE_FAILURE:
                return "HTTP: Parse Failure";
            case HTTP_REDIRECTION_LOOP:
                return "HTTP: Redirection Loop Detected";
            case HTTP_BAD_URL:
                return "HTTP: Bad URL";
            case HTTP_PROXY_CONNECTION_FAILURE:
                return "HTTP: Proxy Connection Failure";
            case HTTP_BAD_PROXY_CREDENTIALS:
                return "HTTP: Bad Proxy Credentials";
            case PAC_FILE_ERROR:
                return "PAC: File Error";
            case PAC_FILE_AUTH:
                return "PAC: File Auth";
            case HTTPS_PROXY_CONNECTION_ERROR:
                return "HTTPS: Proxy Connection Failure";
            case HTTPS_PROXY_FAILURE:
                return "HTTPS: Proxy Failure Unexpected Response To Connect";
            case BACKGROUND_SESSION_IN_USE:
                return "Background Session in use by another process";
            case BACKGROUND_SESSION_DISCONNECTED:
                return "Background session was disconnected";
            case CONNECTION_UNKNOWN:
                return "Connection: Unknown";
            case CONNECTION_BAD_URL:
                return "Connection: Bad URL";
            case CONNECTION_TIMEOUT:
                return "Connection: Timeout";
            case CONNECTION_UNSUPPORTED_URL:
                return "Connection: Unsupported URL";
            case CONNECTION_CANNOT_FIND_HOST:
                return "Connection: Cannot find host";
            case CONNECTION_CANNOT_CONNECT_TO_HOST:
                return "Connection: Cannot connect to host";
            case CONNECTION_NETWORK_CONNECTION_LOST:
                return "Connection: Network connection lost";
            case CONNECTION_DNS_LOOKUP_FAILED:
                return "Connection: DNS lookup failed";
            case CONNECTION_HTTP_TOO_MANY_REDIRECTS:
                return "Connection: HTTP Too many redirects";
            case CONNECTION_RESOURCE_UNAVAILABLE:
                return "Connection: Resource Unavailable";
            case CONNECTION_REDIREST_TO_NONEXISTENT_LOCATION:
                return "Connection: Redirect to nonexistent location";
            case CONNECTION_BAD_SERVER_RESPONSE:
                return "Connection: Bad server response";
            case CONNECTION_USER_CANCELED_AUTH:
                return "Connection: User canceled authentication";
            case CONNECTION_USER_AUTH_REQUIRED:
                return "Connection: User authentication required";
            case CONNECTION_ZERO_BYTE_RESOURCE:
                return "Connection: Zero byte resource";
            case CONNECTION_CANNOT_DECODE_RAW_DATA:
                return "Connection: Cannot decode raw data";
            case CONNECTION_CANNOT_DECODE_CONTENT_DATA:
                return "Connection: Cannot decode content data";
            case CONNECTION_INTERNATIONAL_ROAMING_OFF:
                return "Connection: International roaming off";
            case CONNECTION_CALL_IS_ACTIVE:
                return "Connection: Call is active";
            case CONNECTION_DATA_NOT_ALLOWED:
                return "Connection: Data not allowed";
            case CONNECTION_REQUEST_BODY_STREAM_EXHAUSTED:
                return "Connection: Request body stream exhausted";
            case CONNECTION_APP_TRANSPORT_SECURITY_REQUIRES_SECURE_CONNECTION:
                return "Connection: App transport security requires secure connection";
            case SSL_SECURE_CONNECTION_FAILED:
                return "SSL: Secure connection failed";
            case SSL_SERVER_CERTIFICATE_BAD_DATE:
                return "SSL: Server certificate has bad date";
            case SSL_SERVER_CERTIFICATE_UNTRUSTED:
                return "SSL: Server certificate untrusted";
            case SSL_SERVER_CERTIFICATE_UNKNOWN_ROOT:
                return "SSL: Server certificate has unknown root";
            case SSL_SERVER_CERTIFICATE_NOT_YET_VALID:
                return "SSL: Server certificate not yet valid";
            case SSL_CLIENT_CERTIFICATE_REJECTED:
                return "SSL: Client certificate rejected";
            case SSL_CLIENT_CERTIFICATE_REQUIRED:
                return "SSL: Client certificate required";
            case SSL_CANNOT_LOAD_FROM_NETWORK:
                return "SSL: Cannot load from network";
            case FILE_IO_CANNOT_CREATE_FILE:
                return "FileIO: Cannot create file";
            case FILE_IO_CANNOT_OPEN_FILE:
                return "FileIO: Cannot open file";
            case FILE_IO_CANNOT_CLOSE_FILE:
                return "FileIO: Cannot close file";
            case FILE_IO_CANNOT_WRITE_FILE:
                return "FileIO: Cannot write to file";
            case FILE_IO_CANNOT_REMOVE_FILE:
                return "FileIO: Cannot remove file";
            case FILE_IO_CANNOT_MOVE_FILE:
                return "FileIO: Cannot move file";
            case COOKIE_PARSING_ERROR:
                return "Cookie: Cannot parse cookie file";
            case SOCKS_PROXY_ERROR:
                return "SOCKS proxy error";
            case CONNECTION_NO_INTERNET_CONNECTION:
                return "Connection: Not connected to internet";
        }

        // Java still needs a statement after a non-default switch statement, because the compiler
        // does not treat it as covering every case. With all 55 constants handled, this line runs
        // only if a new constant is added without its own case. It then throws Kotlin's runtime
        // exception instead of returning null, so a forgotten message fails loudly. When adding a
        // constant, add a matching case above.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Builds a fresh array on every call. A caller can reorder or overwrite entries without
     * affecting other callers or the enum itself, but each call allocates a new array of 55
     * references.
     */
    public static final RenditionInfo[] getAll() {
        // The entries follow declaration order, so the array holds the same elements in the same
        // order as values(). Because codes are sequential from 1, the constant with code n sits at
        // index n - 1. For example, index 0 holds DNS_HOST_NOT_FOUND with code 1, and index 54
        // holds CONNECTION_NO_INTERNET_CONNECTION with code 55. A new constant must also be added
        // to this list, or getAll() will silently omit it.
        return new RenditionInfo[]{
                DNS_HOST_NOT_FOUND,
                DNS_UNKNOWN_HOST,
                HTTP_AUTHENTICATION_TYPE_NOT_SUPPORTED,
                HTTP_BAD_CREDENTIALS,
                HTTP_CONNECTION_LOST,
                HTTP_PARSE_FAILURE,
                HTTP_REDIRECTION_LOOP,
                HTTP_BAD_URL,
                HTTP_PROXY_CONNECTION_FAILURE,
                HTTP_BAD_PROXY_CREDENTIALS,
                PAC_FILE_ERROR,
                PAC_FILE_AUTH,
                HTTPS_PROXY_CONNECTION_ERROR,
                HTTPS_PROXY_FAILURE,
                BACKGROUND_SESSION_IN_USE,
                BACKGROUND_SESSION_DISCONNECTED,
                CONNECTION_UNKNOWN,
                CONNECTION_BAD_URL,
                CONNECTION_TIMEOUT,
                CONNECTION_UNSUPPORTED_URL,
                CONNECTION_CANNOT_FIND_HOST,
                CONNECTION_CANNOT_CONNECT_TO_HOST,
                CONNECTION_NETWORK_CONNECTION_LOST,
                CONNECTION_DNS_LOOKUP_FAILED,
                CONNECTION_HTTP_TOO_MANY_REDIRECTS,
                CONNECTION_RESOURCE_UNAVAILABLE,
                CONNECTION_REDIREST_TO_NONEXISTENT_LOCATION,
                CONNECTION_BAD_SERVER_RESPONSE,
                CONNECTION_USER_CANCELED_AUTH,
                CONNECTION_USER_AUTH_REQUIRED,
                CONNECTION_ZERO_BYTE_RESOURCE,
                CONNECTION_CANNOT_DECODE_RAW_DATA,
                CONNECTION_CANNOT_DECODE_CONTENT_DATA,
                CONNECTION_INTERNATIONAL_ROAMING_OFF,
                CONNECTION_CALL_IS_ACTIVE,
                CONNECTION_DATA_NOT_ALLOWED,
                CONNECTION_REQUEST_BODY_STREAM_EXHAUSTED,
                CONNECTION_APP_TRANSPORT_SECURITY_REQUIRES_SECURE_CONNECTION,
                SSL_SECURE_CONNECTION_FAILED,
                SSL_SERVER_CERTIFICATE_BAD_DATE,
                SSL_SERVER_CERTIFICATE_UNTRUSTED,
                SSL_SERVER_CERTIFICATE_UNKNOWN_ROOT,
                SSL_SERVER_CERTIFICATE_NOT_YET_VALID,
                SSL_CLIENT_CERTIFICATE_REJECTED,
                SSL_CLIENT_CERTIFICATE_REQUIRED,
                SSL_CANNOT_LOAD_FROM_NETWORK,
                FILE_IO_CANNOT_CREATE_FILE,
                FILE_IO_CANNOT_OPEN_FILE,
                FILE_IO_CANNOT_CLOSE_FILE,
                FILE_IO_CANNOT_WRITE_FILE,
                FILE_IO_CANNOT_REMOVE_FILE,
                FILE_IO_CANNOT_MOVE_FILE,
                COOKIE_PARSING_ERROR,
                SOCKS_PROXY_ERROR,
                CONNECTION_NO_INTERNET_CONNECTION
        };
    }

    /**
     * Satisfies the ErrorCode contract by returning the code given to the constructor. It is the
     * interface-facing twin of getValue(), so code that sees only ErrorCode still gets the same
     * number.
     */
    @Override
    public int value() {
        return this.value;
    }
}
