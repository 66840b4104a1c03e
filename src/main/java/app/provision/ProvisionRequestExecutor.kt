package app.provision

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Executes a DRM provisioning request: the device's signed request goes to the provisioning URL
 * that the MediaDrm gave, as the query parameter "signedRequest" of an empty POST, and the
 * response body is the provisioning response handed back to the MediaDrm. A non-2xx answer
 * fails with an IOException, so the player reports a DRM error.
 */
class ProvisionRequestExecutor(
    private val connectTimeoutMs: Int = 8_000,
    private val readTimeoutMs: Int = 8_000,
) {
    fun execute(data: ByteArray, defaultUrl: String): ByteArray {
        val url = defaultUrl + (if (defaultUrl.contains('?')) "&" else "?") +
            "signedRequest=" + String(data, Charsets.UTF_8)
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = connectTimeoutMs
            connection.readTimeout = readTimeoutMs
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setFixedLengthStreamingMode(0)
            connection.outputStream.close()
            val code = connection.responseCode
            if (code !in 200..299) {
                throw IOException("Provisioning request failed with HTTP $code")
            }
            connection.inputStream.use { input ->
                val out = ByteArrayOutputStream()
                input.copyTo(out)
                return out.toByteArray()
            }
        } finally {
            connection.disconnect()
        }
    }
}
