/*
 * Reads a UTF-8 JSON file and converts it recursively. toMap sends each key's value through
 * toJava, which turns nested objects into HashMaps, arrays into ArrayLists and JSONObject.NULL
 * into null. Strings, numbers and booleans stay as org.json returns them.
 */
package com.evdarix.lib.pdfreader.util.parser;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads a box file: a JSON object whose objects become Maps and arrays ArrayLists.
 */
public class BoxFileReader {

    public static Map<String, Object> readFile(String path) throws IOException, JSONException {
        return toMap(new JSONObject(FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8)));
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // HashMap keeps no key order from the file.
            map.put(key, toJava(object.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // A JSON null becomes Java null, so get gives null both for it and for an absent key; only
        // containsKey tells the two apart.
        return value == JSONObject.NULL ? null : value;
    }
}
