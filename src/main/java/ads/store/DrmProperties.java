package ads.store;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.briridor.common.utility.Logger;

/**
 * Utility class used to store drm property information
 *
 */
public class DrmProperties  {

    // Basic properties for drm data
    public Map<String, String> properties = new HashMap<>();

    /**
     * Constructor
     * @param json json representation of drm properties
     */
    public DrmProperties(String json){
        // Malformed JSON is logged and leaves properties empty. Values are taken through
        // optString, so nested objects are stored as their JSON text.
        try {
            JSONObject jsonProps = new JSONObject(json);
            Iterator<String> iter = jsonProps.keys();
            while(iter.hasNext()){
                String key = iter.next();
                String value = jsonProps.optString(key);
                if(value != null){
                    properties.put(key, value);
                }
            }
        }catch (JSONException e) {
            Logger.warn("Issue loading json for drm properties: " +  e.getMessage());
        }
    }

    /**
     * Returns the internal map itself; caller changes are seen here.
     */
    public Map<String, String> getProperties(){
        return properties;
    }

}
