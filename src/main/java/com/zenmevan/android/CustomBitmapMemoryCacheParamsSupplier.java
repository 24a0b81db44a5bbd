package com.zenmevan.android;

import android.app.ActivityManager;
import android.content.Context;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Bitmap memory cache sizes for Fresco, derived from the memory class of the device: a quarter
 * of it for the cache, at most 256 entries, with no eviction queue and entries up to a quarter of
 * the cache.
 */
public class CustomBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
  private static final int MAX_CACHE_ENTRIES = 256;

  private final ActivityManager activityManager;

  public CustomBitmapMemoryCacheParamsSupplier(Context context) {
    activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
  }

  @Override
  public MemoryCacheParams get() {
    int maxCacheSize = activityManager.getMemoryClass() * 1024 * 1024 / 4;
    return new MemoryCacheParams(maxCacheSize, MAX_CACHE_ENTRIES, 0, 0, maxCacheSize / 4);
  }
}
