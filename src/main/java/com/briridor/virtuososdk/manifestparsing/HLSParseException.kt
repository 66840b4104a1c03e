/*
 * Parse failure for an HLS manifest that records the numeric error code and the place in the input
 * where parsing stopped, alongside the message.
 */
package com.briridor.virtuososdk.manifestparsing

@Suppress("JavaIoSerializableObjectMustHaveReadResolve")
class HLSParseException(val errorCode: Int, message: String, val lineNumber: Int,
                        val subErrorMessage: String, val context: String? = null,
                        val position: Int?, val sourceLine: String? = null) : Exception(message)
