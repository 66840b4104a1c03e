package com.briridor.dash.mpd;

/** @exclude */
public class ParserException extends Exception {
	
	/**
	 * Keep this value stable so serialized instances still deserialize.
	 */
	private static final long serialVersionUID = -4380588994292540454L;

	/**
	 * Default constructor
	 */
	public ParserException()
	{
		// All four status flags stay false, errorCode stays -1 and url stays null.
		super();
	}
	
	/**
	 * Constructs an instance with a message, an error code and a url
	 * @param message the message as to why the exception was thrown
	 * @param errorCode the corresponding SDK download error code
	 * @param url the url of the document that failed
	 */
	public ParserException(String message, int errorCode, String url)
	{
		// The status flags stay false here; only the seven-argument constructor sets them.
		super(message);
		this.errorCode = errorCode;
		this.url = url;
	}
	
	/**
	 * Constructs an instance with a message, and also sets the fatal, malformed, retryable and unsupported status
	 * @param message The message detailing why the exception has been thrown
	 * @param fatal whether the error is fatal
	 * @param malformed whether the downloaded document was malformed
	 * @param retryable whether the download should be retried
	 * @param unsupported whether the document is not supported
	 * @param errorCode The error code
	 * @param url The url of the document being parsed
	 */
	public ParserException(String message, boolean fatal, boolean malformed, boolean retryable, boolean unsupported, int errorCode, String url)
	{
		super(message);
		this.fatal = fatal;
		this.malformed = malformed;
		this.retryable = retryable;
		this.unsupported = unsupported;
		this.errorCode = errorCode;
		this.url = url;
	}
	
	/**
	 * Constructs an instance with a cause
	 * @param cause The throwable which caused this exception
	 * @param errorCode The error code corresponding to the download SDK state
	 * @param url The url of the MPD
	 */
	public ParserException(Throwable cause, int errorCode, String url)
	{
		// cause must not be null because its message is read first. A cause with no message gives
		// a null message here.
		super(cause.getMessage());
		initCause(cause);
		fatal = false;
		malformed = false;
		retryable = false;
		unsupported = false;
		this.errorCode = errorCode;
		this.url = url;
	}
	
	
	public String getUrl()
	{
		return url;
	}
	
	
	public int getErrorCode()
	{
		return errorCode;
	}
	
	
	public boolean isFatal()
	{
		return fatal;
	}
	
	
	public boolean isRetryable()
	{
		return retryable;
	}
	
	
	public boolean isUnsupported()
	{
		return unsupported;
	}
	
	
	public boolean isMalformed()
	{
		return malformed;
	}
	
	
	
	
	/**
	 * These fields are public and writable, so the getters return whatever a caller last assigned.
	 */
	public boolean fatal;
	public boolean retryable;
	public boolean unsupported;
	public boolean malformed;
	
	/** The corresponding SDK state code for this error */
	public int errorCode = -1;
	public String url = null;
}
