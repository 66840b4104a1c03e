package com.briridor.virtuososdk.utility;

/**
 * The SDK's logging defaults: the level used until one has been stored in the logging
 * preferences (warnings and above).
 */
public final class LoggingDefaults {

    public static final CommonUtil.CnCLogLevel DEFAULT_LEVEL = CommonUtil.CnCLogLevel.WARN;

    private LoggingDefaults() {
    }
}
