/*
 * Stand-in for the OMID library's state JSON helpers (as the Teads SDK bundles it): a view state
 * from a rect, and whether two states are equal.
 */
package com.iab.omid.library.teadstv.d;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class b {
    public static JSONObject a(int x, int y, int width, int height) {
        JSONObject state = new JSONObject();
        try {
            state.put("x", x).put("y", y).put("width", width).put("height", height);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return state;
    }

    /** Whether both states hold the same keys with equal values, whatever their order. */
    public static boolean b(JSONObject first, JSONObject second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (first.length() != second.length()) {
            return false;
        }
        for (Iterator<String> keys = first.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = first.opt(key);
            Object other = second.opt(key);
            boolean same = value instanceof JSONObject && other instanceof JSONObject
                    ? b((JSONObject) value, (JSONObject) other)
                    : String.valueOf(value).equals(String.valueOf(other));
            if (!same) {
                return false;
            }
        }
        return true;
    }
}
