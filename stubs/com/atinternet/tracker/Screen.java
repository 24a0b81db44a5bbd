/*
 * Stand-in for the AT Internet tracker SDK's screen: a screen name with its custom variables and
 * custom objects, sent as one hit by Tracker.dispatch().
 */
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Screen {
    final String name;
    final CustomVars customVars = new CustomVars();
    final CustomObjects customObjects = new CustomObjects();

    Screen(String name) {
        this.name = name;
    }

    public CustomVars CustomVars() {
        return customVars;
    }

    public CustomObjects CustomObjects() {
        return customObjects;
    }

    public static class CustomVars {
        final List<CustomVar> list = new ArrayList<>();

        public CustomVar add(int index, String value, CustomVar.CustomVarType type) {
            CustomVar customVar = new CustomVar(index, value, type);
            list.add(customVar);
            return customVar;
        }
    }

    public static class CustomObjects {
        final List<Map<String, Object>> list = new ArrayList<>();

        public void add(Map<String, Object> customObject) {
            list.add(customObject);
        }
    }
}
