package com.dratazo.common.net.parser;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Parses a reply text with Gson into the given type.
 */
public class JsonResponseParser {
    /**
     * A Gson instance is thread-safe, so one is shared by all parsers.
     */
    private static final Gson GSON = new Gson();

    private final Type type;

    public JsonResponseParser(Type type) {
        this.type = type;
    }

    /**
     * Returns null when the text is not JSON of the type.
     */
    public Object parse(String text) {
        try {
            return GSON.fromJson(text, type);
        } catch (Exception e) {
            return null;
        }
    }
}
