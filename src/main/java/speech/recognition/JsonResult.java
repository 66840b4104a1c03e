/*
 * Holds a JSON object with a type and session name, exposing the object through JsonProvider.
 */
package speech.recognition;

import org.json.JSONObject;

public class JsonResult implements JsonProvider {

    public String typeName;

    public String sessionName;

    public JSONObject json;

    @Override
    public JSONObject getJson() {
        return json;
    }

}
