/*
 * Turns any result object into the JSON string sent to Unity, reusing one Gson, which is
 * thread-safe, for every call.
 */
package com.fenraren.tool;

import com.google.gson.Gson;

/**
 * Serialises the result classes for Unity: their public fields are the JSON, and null fields
 * (items of an error result) are left out.
 */
public class GsonTool {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
