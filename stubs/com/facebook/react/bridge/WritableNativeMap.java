/*
 * Stand-in for React Native's JNI-backed WritableNativeMap: on the JVM its entries are kept in
 * Java (a JavaOnlyMap) instead of a C++ folly::dynamic.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {
  private final JavaOnlyMap mMap = new JavaOnlyMap();

  public WritableNativeMap() {
    super(null);
  }

  @Override public boolean hasKey(String name) { return mMap.hasKey(name); }
  @Override public boolean isNull(String name) { return mMap.isNull(name); }
  @Override public boolean getBoolean(String name) { return mMap.getBoolean(name); }
  @Override public double getDouble(String name) { return mMap.getDouble(name); }
  @Override public int getInt(String name) { return mMap.getInt(name); }
  @Override public String getString(String name) { return mMap.getString(name); }
  @Override public ReadableArray getArray(String name) { return mMap.getArray(name); }
  @Override public Dynamic getDynamic(String name) { return mMap.getDynamic(name); }
  @Override public ReadableType getType(String name) { return mMap.getType(name); }
  @Override public Iterator<Map.Entry<String, Object>> getEntryIterator() { return mMap.getEntryIterator(); }
  @Override public ReadableMapKeySetIterator keySetIterator() { return mMap.keySetIterator(); }
  @Override public HashMap<String, Object> toHashMap() { return mMap.toHashMap(); }

  @Override
  public ReadableNativeMap getMap(String name) {
    ReadableMap map = mMap.getMap(name);
    if (map == null || map instanceof ReadableNativeMap) {
      return (ReadableNativeMap) map;
    }
    WritableNativeMap copy = new WritableNativeMap();
    copy.merge(map);
    return copy;
  }

  @Override public void putBoolean(String key, boolean value) { mMap.putBoolean(key, value); }
  @Override public void putDouble(String key, double value) { mMap.putDouble(key, value); }
  @Override public void putInt(String key, int value) { mMap.putInt(key, value); }
  @Override public void putNull(String key) { mMap.putNull(key); }
  @Override public void putString(String key, String value) { mMap.putString(key, value); }
  /**
   * Stores any ReadableMap or ReadableArray here and in putArray, unlike React Native, which
   * asserts that the value is null or a native map or array.
   */
  @Override public void putMap(String key, ReadableMap value) { mMap.putMap(key, value); }
  @Override public void putArray(String key, ReadableArray value) { mMap.putArray(key, value); }
  /**
   * Merges any ReadableMap by deep-cloning it, unlike React Native, which asserts that the source
   * is a ReadableNativeMap.
   */
  @Override public void merge(ReadableMap source) { mMap.merge(JavaOnlyMap.deepClone(source)); }

  @Override
  public WritableMap copy() {
    WritableNativeMap copy = new WritableNativeMap();
    copy.merge(this);
    return copy;
  }

  @Override public boolean equals(Object other) { return other instanceof WritableNativeMap && mMap.equals(((WritableNativeMap) other).mMap); }
  @Override public int hashCode() { return mMap.hashCode(); }
  @Override public String toString() { return mMap.toString(); }
}
