package com.zenmevan.android.nativeModule.ads;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zenmevan.android.nativeModule.dfp.RNNativeAdModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the ad view managers with React Native. This package supplies no native modules.
 */
public class RNGenericAdPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
            new RNGenericAdBannerViewManager(),
            new RNGenericAdInterstitialViewManager(),
            new RNGenericNativeAdModule(),
            new RNNativeAdModule()
        );
    }
}
