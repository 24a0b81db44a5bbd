package com.evdarix.lib.pdfreader.ui.pages.render.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The page images as rendered for the screen (scaled to its width), by page, kept while they fit
 * in an eighth of the app's memory.
 */
public class RenderCache {
    private static final LruCache<String, Bitmap> rendered = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap image) {
            return image.getByteCount();
        }
    };

    public static Bitmap get(String key) {
        return rendered.get(key);
    }

    public static void put(String key, Bitmap image) {
        rendered.put(key, image);
    }

    public static void freeMemory() {
        rendered.evictAll();
    }
}
