/*
 * Reports a VAST parsing failure, carrying the failing element's name and a numeric error code
 * with the cause.
 */
package com.briridor.virtuososdk.ads.vast.parser;

@SuppressWarnings("serial")
public class VastParserException extends Exception {
    public String element;
    
    public VastParserException(String element, int code, Throwable cause) {
        super(cause);
        this.errorCode = code;
        this.element = element;
    }
    
    public int errorCode;
    
    @Override
    public String getMessage() {
        // Prefixes the element name to the message taken from the cause.
        return "Error at element " + element + "\n" + super.getMessage();
    }
}
