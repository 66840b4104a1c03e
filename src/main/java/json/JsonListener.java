/*
 * Three callbacks that each take a raw JSON string and may throw JSONException.
 */
package json;

import org.json.JSONException;

public interface JsonListener {

    abstract void onUpdate(final String json) throws JSONException;

    abstract void onError(final String json) throws JSONException;

    abstract void onInfo(final String json) throws JSONException;

}
