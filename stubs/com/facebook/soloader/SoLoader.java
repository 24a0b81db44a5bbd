/*
 * Stand-in for Facebook's SoLoader: the JVM has none of React Native's native libraries, so
 * nothing is loaded; loading a library reports success and React's Java classes run as they are.
 */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {
  }

  public static boolean loadLibrary(String shortName) {
    return true;
  }
}
