package com.ralbelio.base.utils.network.jsonpaser;

import android.util.Log;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;

/**
 * Jackson set up for the server's JSON: properties a bean does not know are skipped.
 */
public final class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    private JsonUtils() {
    }

    public static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    /** @return the object as JSON text, or null when it cannot be written */
    public static String writeValueAsString(Object value) {
        try {
            return createObjectMapper().writeValueAsString(value);
        } catch (IOException e) {
            Log.w(TAG, "writeValueAsString: " + e);
            return null;
        }
    }
}
