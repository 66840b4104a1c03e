package app.manifest;

import download.error.ManifestError;

/**
 * String parse results
 */
public final class StringParseResult extends ErrorResult<String> {
    /**
     * Create a string parse result with or without an error result
     */
    public StringParseResult(ManifestError error, int code, String detail, String value) {
        // The detail and code are recorded only when code is non-negative. Otherwise the fields
        // come from the error itself, and with no error only the value is set.
        if (error != null && code >= 0) {
            setFields(error, detail, code);
        } else if (error != null) {
            setFromError(error);
        }
        this.setValue(value);
    }

    /**
     * Create a string parse result with or without an error result
     */
    public StringParseResult(ManifestError error, String value) {
        // Passing -1 selects the error's own fields.
        this(error, -1, null, value);
    }

    public void setValue(String value) {
        this.value = value;
    }
}
