package app.json;

import com.google.gson.Gson;

/**
 * Hands out the Gson instance the cast layer serializes its messages and logs with.
 */
public interface JsonCodec {
    Gson get();
}
