/*
 * Stand-in for Facebook's SoLoader: the JVM has none of React Native's native libraries, so
 * nothing is loaded; loading a library reports success and React's Java classes run as they are.
 */
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

public class SoLoader {
  private static boolean sInitialized;

  public static void init(Context context, boolean nativeExopackage) {
    sInitialized = true;
  }

  public static void init(Context context, int flags) throws IOException {
    sInitialized = true;
  }

  public static boolean isInitialized() {
    return sInitialized;
  }

  public static boolean loadLibrary(String shortName) {
    return true;
  }

  public static void unpackLibraryAndDependencies(String shortName) {
  }
}
