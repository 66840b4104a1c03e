/*
 * Downloads a DASH MPD over HTTP, follows 301 and 302 redirects, and parses the response into a
 * MediaPresentation carried in an ErrorResult. parseManifest opens the connection through the
 * configured connection factory and hands redirects to followRedirects. It turns non-200 responses
 * into authentication or manifest errors and maps I/O and parser exceptions to ManifestError
 * values. Any result that ends with neither a value nor a code is given code 8.
 */
package app.manifest;

import com.briridor.common.utility.ErrorFactory;
import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.dash.mpd.ParserException;
import com.briridor.virtuososdk.manifestparsing.ManifestIOException;
import com.briridor.virtuososdk.utility.CommonUtil;

import fs.ManifestParsingContext;
import dash.MediaPresentation;
import dash.MpdParser;
import download.error.ManifestError;
import stream.StreamUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class ManifestParser
{
    public static class ParsedManifestResult extends ErrorResult<MediaPresentation>
    {
        public void setValue(MediaPresentation mdp) {
            this.value = mdp;
        }
    }

    /**
     * Follows Location headers until a response is neither 301 nor 302 and returns the last
     * connection opened. The first pass does not check conn's status, so the caller must already
     * have seen a redirect. Targets are counted by absolute URL, and the start URL begins at 1, so
     * each URL can be reached at most three times. For example, A→B→A→B→A stops when B would be
     * reached a third time... no, when a fourth visit is attempted. A missing header or any
     * exception returns the current connection unchanged.
     */
    public static HttpURLConnection followRedirects(HttpURLConnection conn)
    {
        HashMap<String, Integer> visited = new HashMap<>();
        visited.put(conn.getURL().toString(), 1);
        int status;
        try
        {
            do
            {
                String redirectLocation = conn.getHeaderField("Location");
                if (redirectLocation == null)
                    break;
                // The header is resolved against the current URL so that
                // relative locations work.
                URL url = new URL(conn.getURL(), redirectLocation);
                String urlString = url.toExternalForm();
                Integer times = visited.get(urlString);
                if (times == null)
                    times = 0;
                times++;
                if (times > 3)
                {
                    Logger.warn("Stuck in redirect loop on manifest");
                    break;
                }
                visited.put(urlString, times);

                HttpURLConnection next = SdkConfig.HttpConnectionFactory.openConnection(url);
                // The old connection is released only after the next one has opened, so if opening
                // throws, the caller still gets the old, open connection.
                conn.disconnect();
                conn = next;
                status = StreamUtil.getResponseCode(conn);
            }
            while (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP);
        } catch (Exception e)
        {
            Logger.warn("Follow redirect failed with unexpected issue: " + e.getMessage());
        }
        return conn;
    }

    /**
     * Failures from I/O and parsing never escape as exceptions; every outcome is carried in the
     * result's value, message and code. allowTransientError is passed to every ManifestError built
     * here.
     */
    public static ParsedManifestResult parseManifest(URL url, ManifestParsingContext context, boolean allowTransientError)
    {
        String SOURCE = "MPDManifestParser";
        HttpURLConnection conn = null;
        ParsedManifestResult response = new ParsedManifestResult();
        try
        {
            final MpdParser parser = new MpdParser(context);
            conn = SdkConfig.HttpConnectionFactory.openConnection(url);
            int con = StreamUtil.getResponseCode(conn);
            // The status is read again from whatever connection followRedirects returns, and that
            // connection may still be a redirect, which then falls into the non-200 branch.
            if (con == HttpURLConnection.HTTP_MOVED_TEMP || con == HttpURLConnection.HTTP_MOVED_PERM)
                {
                    conn = followRedirects(conn);
                    con = StreamUtil.getResponseCode(conn);
                }
            if (con != HttpURLConnection.HTTP_OK)
            {
                int unAuth = CommonUtil.checkAuthenticationFailure(conn);
                // A positive value takes the authentication branch and becomes the result code.
                // Zero or less falls through to a manifest error built from the HTTP status.
                if (unAuth > 0)
                {
                    // Only this value also attaches a ManifestError; other positive values set
                    // just the message and code.
                    if (unAuth == 17)
                    {
                        ManifestError error = ErrorFactory.fromManifestError(3, allowTransientError,
                                url.toString(), con, conn.getResponseMessage(), SOURCE, 42);
                        response.setFields(error, "Custom error", unAuth);
                        return response;
                    }
                    response.setMessageAndCode("Custom error", unAuth);
                    return response;
                }

                // not an authorization error
                ManifestError error = ErrorFactory.fromManifestError(3, allowTransientError,
                        url.toString(), con, conn.getResponseMessage(), SOURCE, 42);
                response.setFromError(error);
                return response;
            }

            MediaPresentation mpd = parser.parse(url.toString(), StreamUtil.getInputStream(conn));
            if (mpd != null)
            {
                response.setValue(mpd);
            }
            else
            {
                response.setMessageAndCode("no playlist retrieved", 8);
            }
        } catch (ManifestIOException exc)
        {
            ManifestError error = ErrorFactory.fromIOExceptionDetailed(exc, allowTransientError, exc.getPath(),
                    exc.getDetail() != null ? exc.getDetail() : SOURCE, exc.getStatusCode());
            response.setFromError(error);
        } catch (IOException exc)
        {
            Logger.error("IOException in manifest parsing: " + exc.getMessage());
            ManifestError error = ErrorFactory.fromIOExceptionDetailed(exc, allowTransientError,
                    url.toString(), null, null);
            response.setFromError(error);
        } catch (ParserException exc)
        {
            Logger.error("Parse exception in manifest parsing: " + exc.getMessage());
            ManifestError error = ErrorFactory.fromManifestError(5, allowTransientError,
                    url.toString(), 0, exc.getMessage(),
                    exc.getUrl() != null ? exc.getUrl() : SOURCE, exc.getErrorCode() >= 0 ? exc.getErrorCode() : null);
            // If fromManifestError gives null, the result is left unset, so the fallback after
            // finally can still assign code 8.
            if (error != null)
                response.setFromError(error);
        } finally
        {
            // Runs on every path, including the early returns, and releases whichever connection
            // conn last held.
            if (conn != null)
                conn.disconnect();
        }
        // Fallback for any path that stored neither a value nor a nonzero code.
        if (response.getValue() == null && response.getCode() == 0)
        {
            response.setMessageAndCode("no playlist retrieved", 8);
        }
        return response;
    }
}
