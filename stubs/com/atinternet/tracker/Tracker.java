/*
 * Stand-in for the AT Internet tracker: it keeps the configuration it is given and, on dispatch(),
 * turns each screen added since the last dispatch into one hit, the URL that would be requested
 * from the configured log host. Nothing leaves the machine: each hit is written to the log under
 * the tag "ATInternet". Opted-out visitors send hits only when setSendHitWhenOptOutEnabled(true)
 * was set, reduced to what Privacy's include buffers keep.
 */
package com.atinternet.tracker;

import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    static final String TAG = "ATInternet";

    private final Map<String, Object> config = new HashMap<>();
    private final Screens screens = new Screens();
    private boolean sendHitWhenOptOut;

    public void setConfig(Map<String, Object> conf, SetConfigCallback callback, boolean... sync) {
        config.putAll(conf);
        if (callback != null) {
            callback.setConfigEnd();
        }
    }

    public void setSendHitWhenOptOutEnabled(boolean enabled, SetConfigCallback callback, boolean... sync) {
        sendHitWhenOptOut = enabled;
        if (callback != null) {
            callback.setConfigEnd();
        }
    }

    public Screens Screens() {
        return screens;
    }

    public synchronized void dispatch() {
        List<Screen> pending = new ArrayList<>(screens.added);
        screens.added.clear();
        Privacy.VisitorMode mode = Privacy.visitorMode();
        if (mode == Privacy.VisitorMode.OptOut && !sendHitWhenOptOut) {
            return;
        }
        for (Screen screen : pending) {
            Log.i(TAG, hit(screen, mode));
        }
    }

    private String hit(Screen screen, Privacy.VisitorMode mode) {
        Uri.Builder url = new Uri.Builder().scheme("https").authority(String.valueOf(config.get("logSSL")))
                .path("hit.xiti");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("s", String.valueOf(config.get("site")));
        params.put("p", screen.name);
        for (CustomVar customVar : screen.customVars.list) {
            params.put("x" + customVar.index, customVar.value);
        }
        params.put("vm", mode.name());
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (Privacy.keeps(mode, param.getKey())) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        Map<String, Object> stc = new LinkedHashMap<>();
        for (Map<String, Object> customObject : screen.customObjects.list) {
            for (Map.Entry<String, Object> entry : customObject.entrySet()) {
                if (Privacy.keeps(mode, "stc/" + entry.getKey())) {
                    stc.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (!stc.isEmpty()) {
            url.appendQueryParameter("stc", new JSONObject(stc).toString());
        }
        return url.build().toString();
    }

    public static class Screens {
        final List<Screen> added = new ArrayList<>();

        public synchronized Screen add(String name) {
            Screen screen = new Screen(name);
            added.add(screen);
            return screen;
        }
    }
}
