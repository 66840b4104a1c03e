package com.briridor.common.internal.exceptions

/**
Exception used internally by the SDK that should not be exposed to client code.
 */
internal class ParseException(message: String = "") : Exception(message)
