package com.evdarix.lib.pdfreader.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * The page images the reader decoded from its files, by path, kept while they fit in an eighth of
 * the app's memory.
 */
public class ReaderCache {
    private static ReaderCache instance;

    private final LruCache<String, Bitmap> images = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String path, Bitmap image) {
            return image.getByteCount();
        }
    };

    public static synchronized ReaderCache getInstance(Context context) {
        if (instance == null) {
            instance = new ReaderCache();
        }
        return instance;
    }

    /** The decoded image of that file, or null when it cannot be read. */
    public Bitmap getImage(String path) {
        Bitmap image = images.get(path);
        if (image == null) {
            image = BitmapFactory.decodeFile(path);
            if (image != null) {
                images.put(path, image);
            }
        }
        return image;
    }

    public void clear() {
        images.evictAll();
    }
}
