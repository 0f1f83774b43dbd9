/*
 * Every getter routes through get, asObject and asArray, so a null result of one call can be
 * passed straight into the next: getAsArray(getAsObject(data, "hosts"), "api") gives null rather
 * than throwing when "hosts" is absent.
 */
package com.rendara.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;

/**
 * Null-safe reads of Gson trees: a null, missing or mistyped value gives null, 0 or false, never
 * an exception.
 */
public class JsonHelper {

    /**
     * Malformed text, or valid JSON that isn't an object such as "[1]", gives null.
     */
    public static JsonObject getAsObject(String json) {
        try {
            return asObject(JsonParser.parseString(json));
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonObject getAsObject(Reader reader) {
        try {
            return asObject(JsonParser.parseReader(reader));
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonObject getAsObject(JsonObject obj, String key) {
        return asObject(get(obj, key));
    }

    public static JsonArray getAsArray(String json) {
        try {
            return asArray(JsonParser.parseString(json));
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonArray getAsArray(JsonObject obj, String key) {
        return asArray(get(obj, key));
    }

    /**
     * Numbers and booleans come back as text, 5 as "5"; objects and arrays give null.
     */
    public static String getAsString(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /**
     * A numeric string like "12" gives 12 and "abc" gives 0, so a real 0 and a failure look the
     * same.
     */
    public static int getAsInt(JsonObject obj, String key) {
        try {
            JsonElement e = get(obj, key);
            return e == null ? 0 : e.getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getAsLong(JsonObject obj, String key) {
        try {
            JsonElement e = get(obj, key);
            return e == null ? 0 : e.getAsLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A string "true" in any case gives true; other strings, and numbers such as 1, give false.
     */
    public static boolean getAsBoolean(JsonObject obj, String key) {
        try {
            JsonElement e = get(obj, key);
            return e != null && e.getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonElement get(JsonObject obj, String key) {
        if (obj == null || key == null) return null;
        // JSON null counts as missing, so {"a": null} reads as absent.
        JsonElement e = obj.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    private static JsonObject asObject(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray asArray(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }
}
