/*
 * Stand-in for the AT Internet tracker SDK's privacy settings: the visitor mode (OptIn by default)
 * is kept in the stand-in's own SharedPreferences ("atinternet_stand_in"); the include buffers say
 * which hit parameters a hit keeps in each reduced mode ("x6" for custom variable 6, "stc/device"
 * for the custom objects' "device" entry), beside the site, the screen and the mode.
 */
package com.atinternet.tracker;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Privacy {
    public enum VisitorMode { OptIn, OptOut, Exempt }

    static final Set<String> ALWAYS_KEPT = Set.of("s", "p", "vm");
    private static final Map<VisitorMode, Set<String>> includeBuffers = new EnumMap<>(VisitorMode.class);

    static SharedPreferences preferences() {
        return ActivityThread.currentApplication().getSharedPreferences("atinternet_stand_in", Context.MODE_PRIVATE);
    }

    public static void setVisitorOptOut() {
        preferences().edit().putString("visitor_mode", VisitorMode.OptOut.name()).apply();
    }

    public static void setVisitorOptIn() {
        preferences().edit().putString("visitor_mode", VisitorMode.OptIn.name()).apply();
    }

    static VisitorMode visitorMode() {
        return VisitorMode.valueOf(preferences().getString("visitor_mode", VisitorMode.OptIn.name()));
    }

    public static String getVisitorModeString() {
        return visitorMode().name();
    }

    /** Keeps these parameters in the hits of that mode. */
    public static synchronized void extendIncludeBuffer(VisitorMode mode, String... keys) {
        includeBuffers.computeIfAbsent(mode, m -> new HashSet<>()).addAll(Arrays.asList(keys));
    }

    /** Keeps these parameters in the hits of every mode. */
    public static void extendIncludeBuffer(String... keys) {
        for (VisitorMode mode : VisitorMode.values()) {
            extendIncludeBuffer(mode, keys);
        }
    }

    /** Whether a hit in that mode keeps the parameter: every one in OptIn, else the buffer's. */
    static synchronized boolean keeps(VisitorMode mode, String key) {
        return mode == VisitorMode.OptIn || ALWAYS_KEPT.contains(key)
                || includeBuffers.getOrDefault(mode, Set.of()).contains(key);
    }
}
