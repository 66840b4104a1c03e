package com.briridor.common.utility;

import java.io.IOException;

import download.error.ErrorCode;
import error.RenditionInfo;
import download.error.ManifestError;

/**
 * OS specific error factory to create OS agnostic errors.
 */
public final class ErrorFactory {
    /**
     * Shared instance for toIOSubErrorCode, the only non-static method.
     */
    public static final ErrorFactory instance = new ErrorFactory();

    /**
     * Construct a ManifestError from an IO Exception.
     *
     * @param ioexception the source IOException
     * @param remoteService whether the error may be retried
     * @param sourceFile  A string the represents the source code file that raised the error (may be null).
     * @param sourceLine An integer that represents the source code line number that raised the error (may be null).
     *
     * @return a ManifestError wrapping the IOException in a standard Virtuoso error.
     */
    public static final ManifestError fromIOException(IOException ioexception, boolean remoteService, String sourceFile, Integer sourceLine) {
        // If either part of the location is missing, both are replaced from frame 0, where the
        // exception was created.
        if (sourceFile == null || sourceLine == null) {
            try {
                // An empty stack trace throws here, and the location stays as passed in.
                StackTraceElement trace = ioexception.getStackTrace()[0];
                sourceFile = trace.getFileName();
                sourceLine = trace.getLineNumber();
            } catch (IndexOutOfBoundsException e) {
                // Just eat this one
            }
        }
        String message = ioexception.getMessage();
        // A null message skips the mapping and leaves the sub code null.
        RenditionInfo error = message != null ? fromReachabilityMessage(message) : null;
        // The message may be null and is passed on unchanged.
        return new ManifestError.IoError(sourceFile, sourceLine, null, error, ioexception.getMessage(), remoteService);
    }

    /**
     * Construct a ManifestError from a general HLS error.
     *
     * @param eventType an integer representing the type of error.
     * @param retriable whether the error may be retried.
     * @param message an optional description of the error.
     * @param subCode an integer to represent the sub code of the error (may be null).
     * @param extra an optional additional detail of the error.
     * @param sourceFile  A string the represents the source code file that raised the error (may be null).
     * @param sourceLine An integer that represents the source code line number that raised the error (may be null).
     */
    public static final ManifestError fromManifestError(int eventType, boolean retriable, String message, Integer subCode,
            String extra, String sourceFile, Integer sourceLine) {
        if (sourceFile == null || sourceLine == null) {
            try {
                // Frame 0 of a new Throwable is the frame that created it, here this method.
                StackTraceElement trace = new Throwable().getStackTrace()[0];
                sourceFile = trace.getFileName();
                sourceLine = trace.getLineNumber();
            } catch (IndexOutOfBoundsException e) {
                // Just eat this one
            }
        }
        ManifestError error;
        switch (eventType) {
            case 2: {
                Logger.logger.error("Network error handled in wrong error event handler");
                // The sub code comes from extra, not message. A null extra gives
                // CONNECTION_UNKNOWN.
                RenditionInfo errorCode = extra != null ? fromReachabilityMessage(extra) : null;
                error = new ManifestError.NetworkReachabilityError(sourceFile, sourceLine, message,
                        errorCode == null ? RenditionInfo.CONNECTION_UNKNOWN : errorCode, extra, retriable);
                break;
            }
            case 3:
            case 17:
                // Types 3 and 17 both become HttpError. A null message becomes an empty string and
                // a null subCode becomes 0.
                error = new ManifestError.HttpError(sourceFile, sourceLine, message == null ? "" : message,
                        subCode != null ? subCode.intValue() : 0, retriable);
                break;
            case 4: {
                Logger.logger.error("IO error handled in wrong error event handler");
                // A null extra yields a null code.
                ErrorCode errorCode = extra != null ? instance.toIOSubErrorCode(extra) : null;
                error = new ManifestError.IoError(sourceFile, sourceLine, null, errorCode, extra, retriable);
                break;
            }
            case 5:
                error = new ManifestError.ManifestFormatError(sourceFile, sourceLine, message == null ? "" : message, retriable);
                break;
            case 6:
                error = new ManifestError.NoSegmentsError(sourceFile, sourceLine, message == null ? "" : message, retriable);
                break;
            case 7:
                error = new ManifestError.UrlInvalidError(sourceFile, sourceLine, message == null ? "" : message, retriable);
                break;
            case 10:
            case 11:
            case 13:
            case 14:
                // Types 10, 11, 13 and 14 report CODEC_NOT_FOUND, and 12 and 15 report
                // RESOLUTION_NOT_FOUND. Message and extra are dropped.
                error = new ManifestError.ConfigurationError(sourceFile, sourceLine,
                        ManifestError.AssetErrorCode.CODEC_NOT_FOUND, retriable);
                break;
            case 12:
            case 15:
                error = new ManifestError.ConfigurationError(sourceFile, sourceLine,
                        ManifestError.AssetErrorCode.RESOLUTION_NOT_FOUND, retriable);
                break;
            case 16: {
                // See if it's an enum value
                ManifestError.AssetErrorCode errorCode = null;
                // Linear search for the AssetErrorCode whose value equals subCode. A null subCode
                // matches nothing and yields UnknownError.
                for (ManifestError.AssetErrorCode e : ManifestError.AssetErrorCode.values()) {
                    if (subCode != null && e.getValue() == subCode.intValue()) {
                        errorCode = e;
                        break;
                    }
                }
                if (errorCode == null) {
                    Logger.logger.error("Manifest Configuration Error was raised with no valid value! Reported value was " + subCode);
                }
                error = errorCode != null
                        ? new ManifestError.ConfigurationError(sourceFile, sourceLine, errorCode, retriable)
                        : new ManifestError.UnknownError(sourceFile, sourceLine, extra != null ? extra : message, retriable);
                break;
            }
            default:
                // Type 8 also becomes UnknownError, just without the log line.
                if (eventType != 8) {
                    Logger.logger.error("Unrecognized error encountered parsing a HLS manifest: " + eventType
                            + ". Creating a unknown manifest parsing error.");
                }
                // extra is preferred over message as the description.
                error = new ManifestError.UnknownError(sourceFile, sourceLine, extra != null ? extra : message, retriable);
                break;
        }
        return error;
    }

    /**
     * Construct a ManifestError from an IO Exception with additional detail.
     *
     * @param ioexception the source IOException
     * @param remoteService whether the error may be retried
     * @param description an optional description of the error.
     * @param sourceFile  A string the represents the source code file that raised the error (may be null).
     * @param sourceLine An integer that represents the source code line number that raised the error (may be null).
     *
     * @return a ManifestError wrapping the IOException in a standard Virtuoso error.
     */
    public static final ManifestError fromIOExceptionDetailed(IOException ioexception, boolean remoteService, String description,
            String sourceFile, Integer sourceLine) {
        // Same location fallback as fromIOException.
        if (sourceFile == null || sourceLine == null) {
            try {
                StackTraceElement trace = ioexception.getStackTrace()[0];
                sourceFile = trace.getFileName();
                sourceLine = trace.getLineNumber();
            } catch (IndexOutOfBoundsException e) {
                // Just eat this one
            }
        }

        String message = ioexception.getMessage();
        RenditionInfo errorSubCode = message != null ? fromReachabilityMessage(message) : null;

        boolean background = false;
        boolean io = false;
        if (errorSubCode != null) {
            background = errorSubCode.getValue() == RenditionInfo.BACKGROUND_SESSION_DISCONNECTED.getValue();
            // This range test assumes every file IO sub code has a value between
            // FILE_IO_CANNOT_CREATE_FILE and FILE_IO_CANNOT_MOVE_FILE. A code outside it falls
            // through to a reachability error.
            io = errorSubCode.getValue() >= RenditionInfo.FILE_IO_CANNOT_CREATE_FILE.getValue()
                    && errorSubCode.getValue() <= RenditionInfo.FILE_IO_CANNOT_MOVE_FILE.getValue();
        }

        // Parse errors raise a manifest format error
        if (background) {
            // "Failed to populate" and "Failed to parse" messages map to
            // BACKGROUND_SESSION_DISCONNECTED, which is why this gives a format error.
            return new ManifestError.ManifestFormatError(sourceFile, sourceLine, description == null ? "" : description, remoteService);
        }

        // File IO related errors raise an IO error
        if (io) {
            String ioMessage = ioexception.getMessage();
            ErrorCode ioCode;
            if (ioMessage != null) {
                // The same message is mapped again with the IO table, so text containing "ENOSPC"
                // gives FILE_IO_CANNOT_WRITE_FILE.
                ioCode = instance.toIOSubErrorCode(ioMessage);
            } else {
                ioCode = null;
                ioMessage = "";
            }
            return new ManifestError.IoError(sourceFile, sourceLine, null, ioCode, ioMessage, remoteService);
        }

        // All other detailed errors are flagged as network reachability related.
        return new ManifestError.NetworkReachabilityError(sourceFile, sourceLine, description,
                errorSubCode == null ? RenditionInfo.CONNECTION_UNKNOWN : errorSubCode, ioexception.getMessage(), remoteService);
    }

    // Maps the message of a connection exception to a reachability sub error code
    public static final RenditionInfo fromReachabilityMessage(String exceptionDescription) {
        RenditionInfo errorSubCode;
        // Checks run in order and the first match wins. A message holding both "Failed to write"
        // and "SSL" maps to FILE_IO_CANNOT_CREATE_FILE.
        if (exceptionDescription.contains("Failed to write")) {
            errorSubCode = RenditionInfo.FILE_IO_CANNOT_CREATE_FILE;
        } else if (exceptionDescription.contains("Unable to resolve host")) {
            errorSubCode = RenditionInfo.DNS_UNKNOWN_HOST;
        } else if (exceptionDescription.contains("SSL")) {
            errorSubCode = RenditionInfo.SSL_SECURE_CONNECTION_FAILED;
        } else if (exceptionDescription.contains("Failed to populate") || exceptionDescription.contains("Failed to parse")) {
            errorSubCode = RenditionInfo.BACKGROUND_SESSION_DISCONNECTED;
        } else if (exceptionDescription.contains("Could not open url")) {
            errorSubCode = RenditionInfo.CONNECTION_BAD_URL;
        } else if (exceptionDescription.contains("Manifest not available from http connection")
                || exceptionDescription.contains("Source missing from connection")) {
            errorSubCode = RenditionInfo.CONNECTION_REQUEST_BODY_STREAM_EXHAUSTED;
        } else {
            // "Cannot parse url" maps to CONNECTION_UNKNOWN without the warning. The ENOENT and
            // ENOSPC checks come only after all connection phrases have failed.
            if (!exceptionDescription.contains("Cannot parse url")) {
                if (exceptionDescription.contains("No such file or directory")
                        || exceptionDescription.contains("open failed: ENOENT")) {
                    return RenditionInfo.FILE_IO_CANNOT_OPEN_FILE;
                }
                if (exceptionDescription.contains("ENOSPC")) {
                    return RenditionInfo.FILE_IO_CANNOT_WRITE_FILE;
                }
                Logger.logger.warn("Unrecognised message in reachabilitySubErrorCode: " + exceptionDescription);
            }
            errorSubCode = RenditionInfo.CONNECTION_UNKNOWN;
        }
        return errorSubCode;
    }

    /**
     * Matches the same file IO phrases as fromReachabilityMessage, with "Failed to write" tested
     * first. Anything else logs a warning and returns null.
     */
    public final ErrorCode toIOSubErrorCode(String exceptionDescription) {
        RenditionInfo errorSubCode = null;
        if (exceptionDescription.contains("Failed to write")) {
            errorSubCode = RenditionInfo.FILE_IO_CANNOT_CREATE_FILE;
        } else if (exceptionDescription.contains("No such file or directory")
                || exceptionDescription.contains("open failed: ENOENT")) {
            errorSubCode = RenditionInfo.FILE_IO_CANNOT_OPEN_FILE;
        } else if (exceptionDescription.contains("ENOSPC")) {
            errorSubCode = RenditionInfo.FILE_IO_CANNOT_WRITE_FILE;
        } else {
            Logger.logger.warn("Unrecognised message in IOSubErrorCode: " + exceptionDescription);
        }
        return errorSubCode;
    }
}
