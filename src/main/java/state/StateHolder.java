package state;

import app.json.JsonCodec;

import com.google.gson.Gson;

/**
 * Holds the cast plugin's one Gson instance, created on first use.
 */
public final class StateHolder implements JsonCodec {
    private Gson gson;

    @Override
    public synchronized Gson get() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
