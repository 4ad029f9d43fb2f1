package com.ralbelio.base.utils;

import android.util.Log;

import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;

import org.codehaus.jackson.type.TypeReference;

import java.io.File;
import java.io.IOException;

/**
 * Keeps an object in a file as JSON and reads it back.
 */
public final class IOUtils {

    private static final String TAG = IOUtils.class.getSimpleName();

    private IOUtils() {
    }

    public static void data2File(Object data, String path) {
        try {
            JsonUtils.createObjectMapper().writeValue(new File(path), data);
        } catch (IOException e) {
            Log.w(TAG, "data2File " + path + ": " + e);
        }
    }

    /**
     * Reads the file written by data2File into the class, or into the type reference when clazz is
     * null.
     *
     * @return the object, or null when the file is missing or does not hold one
     */
    @SuppressWarnings("unchecked")
    public static <T> T file2Object(Class<T> clazz, TypeReference typeReference, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            if (clazz != null) {
                return JsonUtils.createObjectMapper().readValue(file, clazz);
            }
            return (T) JsonUtils.createObjectMapper().readValue(file, typeReference);
        } catch (IOException e) {
            Log.w(TAG, "file2Object " + path + ": " + e);
            return null;
        }
    }
}
