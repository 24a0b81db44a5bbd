/*
 * A singleton that reports to one listener whether the user has consented to a vendor, according
 * to the Didomi SDK. Readiness is set by an onReady callback registered in the constructor. Until
 * that callback runs, checkConsent returns without doing anything.
 */
package com.zenmevan.android.nativeModule.didomi;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class DidomiHelper {
  private static final DidomiHelper instance = new DidomiHelper();
  public DidomiHelperListener onChangedListener;
  public Boolean isReady = false;

  private DidomiHelper() {
    try {
      Didomi.getInstance().onReady(() -> isReady = true);
    } catch (Exception ignored) {
      this.isReady = false;
    }
  }

  public static final DidomiHelper getInstance() {
    return instance;
  }

  /**
   * Sends the current status right away, then again on each consent change. onChangedListener must
   * be set before this call. Each call adds another SDK listener, so repeated calls notify the
   * listener once per call on every change.
   */
  public void checkConsent(String consendId) {
    if (!isReady) return;
    Boolean consent = askConsentForVendor(consendId);

    onChangedListener.consentChanged(consent);
    Didomi.getInstance().addEventListener(new EventListener() {
      @Override
      public void consentChanged(ConsentChangedEvent event) {
        Boolean consent = askConsentForVendor(consendId);
        onChangedListener.consentChanged(consent);
      }
    });
  }

  private static Boolean askConsentForVendor(String vendorId) {
    try {
      return Didomi.getInstance().getUserConsentStatusForVendorAndRequiredPurposes(vendorId);
    } catch (DidomiNotReadyException didomiNotReadyException) {
      return false;
    }
  }
}
