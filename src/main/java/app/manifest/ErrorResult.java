package app.manifest;

import download.error.ManifestError;

/**
 * Represents the result of an operation that has potential ManifestError, StatusCode, or Message.
 */
public abstract class ErrorResult<T> {
    public ManifestError error;
    public int code = 0;
    public String message;
    public T value;

    /**
     * Tests if the object has an ManifestError or a non-zero code that implies an error
     */
    public boolean hasError() {
        return error != null || code != 0;
    }

    /**
     * Return the ManifestError if available or null
     */
    public ManifestError getError() {
        return error;
    }

    /**
     * Return the status code if available or 0
     */
    public int getCode() {
        return code;
    }

    /**
     * Return the message if available or null
     */
    public String getMessage() {
        return message;
    }

    /**
     * Return the object associated with the result.
     */
    public T getValue() {
        return value;
    }

    /**
     * Presets the error result based on a ManifestError
     */
    public void setFromError(ManifestError e) {
        setFields(e,e.getEventError().getErrorMessage(),e.getEventError().getErrorCode().value());
    }

    /**
     * Presets the error result based on a message and a error code.
     */
    public void setMessageAndCode(String message, int code) {
        setFields(null,message,code);
    }

    /**
     * Set internal fields of the result
     */
    public void setFields(ManifestError error, String message, int code) {
        this.error = error;
        this.code = code;
        this.message = message;
    }
}
