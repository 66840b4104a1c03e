/*
 * IOException for manifest input or output failures that also records the nullable path and status
 * code involved.
 */
package com.briridor.virtuososdk.manifestparsing

import java.io.IOException

@Suppress("JavaIoSerializableObjectMustHaveReadResolve")
class ManifestIOException(
    message: String,
    val path: String?,
    val statusCode: Int?,
    val detail: String? = null
) : IOException(message)
