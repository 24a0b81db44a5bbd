package com.zenmevan.android.nativeModule.dfp;

import android.os.Bundle;

import com.zenmevan.android.nativeModule.didomi.DidomiHelper;
import com.zenmevan.android.nativeModule.didomi.DidomiHelperListener;

import io.didomi.sdk.Didomi;

/**
 * Holds whether Google's ad vendor has the user's consent, as Didomi reports it. Ad requests made
 * without that consent carry Google's non-personalised-ads parameter.
 */
public class DFPConsentHelper implements DidomiHelperListener {
    /** Google's vendor id in Didomi. */
    private static final String GOOGLE_VENDOR_ID = "google";
    private static final DFPConsentHelper instance = new DFPConsentHelper();

    /** False until Didomi reports the consent. */
    public boolean acceptedConsent = false;

    private DFPConsentHelper() {
        DidomiHelper didomiHelper = DidomiHelper.getInstance();
        didomiHelper.onChangedListener = this;
        Didomi.getInstance().onReady(() -> didomiHelper.checkConsent(GOOGLE_VENDOR_ID));
    }

    public static DFPConsentHelper getInstance() {
        return instance;
    }

    @Override
    public void consentChanged(Boolean accepted) {
        acceptedConsent = accepted;
    }

    /** The extras with Google's non-personalised-ads parameter added. */
    public Bundle addNpaParameters(Bundle extras) {
        extras.putString("npa", "1");
        return extras;
    }
}
