package app.url;

/**
 * URL manipulation utilities.
 */
public final class UrlUtils {

    /**
     * Append a query parameter to the given URL, unless the URL is null or already contains the key.
     */
    public static String appendQueryParameter(String url, String key, String value) {
        // The check is a plain substring match, so any "key=" anywhere in the URL, even inside a
        // longer parameter name, leaves it unchanged.
        if (url == null || url.contains(key + "=")) {
            return url;
        }

        StringBuilder urlBuilder = new StringBuilder(url);

        // A trailing ? or & already separates, so "a?" gives "a?k=v" and "a?x=1" gives
        // "a?x=1&k=v".
        if (!url.endsWith("?") && !url.endsWith("&")) {
            if (url.contains("?")) {
                urlBuilder.append("&");
            } else {
                urlBuilder.append("?");
            }
        }

        urlBuilder.append(key).append("=").append(value);

        return urlBuilder.toString();
    }
}
