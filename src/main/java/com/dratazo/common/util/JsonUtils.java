/*
 * Serialises objects to JSON and parses them back through one shared Gson instance. Parse failures
 * become null instead of exceptions.
 */
package com.dratazo.common.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Returns null for null or unparseable text.
     */
    public static <T> T fromJson(Class<T> cls, String json) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
