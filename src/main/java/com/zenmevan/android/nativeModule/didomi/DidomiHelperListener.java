/*
 * Receives the vendor consent result each time DidomiHelper evaluates it.
 */
package com.zenmevan.android.nativeModule.didomi;

public interface DidomiHelperListener {
  public abstract void consentChanged(Boolean accepted);
}
