/*
 * Stand-in for React Native's JNI-backed WritableNativeArray: on the JVM its items are kept in
 * Java (a JavaOnlyArray) instead of a C++ folly::dynamic.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ReadableNativeArray implements WritableArray {
  private final JavaOnlyArray mArray = new JavaOnlyArray();

  public WritableNativeArray() {
    super(null);
  }

  @Override public int size() { return mArray.size(); }
  @Override public boolean isNull(int index) { return mArray.isNull(index); }
  @Override public boolean getBoolean(int index) { return mArray.getBoolean(index); }
  @Override public double getDouble(int index) { return mArray.getDouble(index); }
  @Override public int getInt(int index) { return mArray.getInt(index); }
  @Override public String getString(int index) { return mArray.getString(index); }
  @Override public ReadableNativeArray getArray(int index) { return (ReadableNativeArray) mArray.getArray(index); }
  @Override public ReadableNativeMap getMap(int index) { return (ReadableNativeMap) mArray.getMap(index); }
  @Override public Dynamic getDynamic(int index) { return mArray.getDynamic(index); }
  @Override public ReadableType getType(int index) { return mArray.getType(index); }
  @Override public ArrayList<Object> toArrayList() { return mArray.toArrayList(); }

  @Override public void pushNull() { mArray.pushNull(); }
  @Override public void pushBoolean(boolean value) { mArray.pushBoolean(value); }
  @Override public void pushDouble(double value) { mArray.pushDouble(value); }
  @Override public void pushInt(int value) { mArray.pushInt(value); }
  @Override public void pushString(String value) { mArray.pushString(value); }
  /**
   * Accepts any ReadableArray or ReadableMap here and in pushMap, such as a JavaOnlyArray, unlike
   * React Native, which asserts that a pushed array or map is null or native.
   */
  @Override public void pushArray(ReadableArray array) { mArray.pushArray(array); }
  @Override public void pushMap(ReadableMap map) { mArray.pushMap(map); }

  @Override public boolean equals(Object other) { return other instanceof WritableNativeArray && mArray.equals(((WritableNativeArray) other).mArray); }
  @Override public int hashCode() { return mArray.hashCode(); }
  @Override public String toString() { return mArray.toString(); }
}
