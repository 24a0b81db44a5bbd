/*
 * Exercises the ad view managers of RNGenericAdPackage through the JavaScript helper. Each test
 * stocks ad content, either for a site and page with SASAdElement.stock or for a unit path with
 * AdInventory.stock. It then creates views with props as React Native would and reads the view
 * events sent back. The page, keyword targeting and network extras of each request come from the
 * additionalParameters map. A stocked ad is served to one request, so a later request for the same
 * slot ends in a no-fill error.
 */
package com.zenmevan.android.nativeModule.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.view.ReactViewGroup;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdInventory;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.ui.SASBannerView;
import com.zenmevan.android.JavaScript;
import com.zenmevan.android.R;
import com.zenmevan.android.nativeModule.dfp.DFPConsentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * These are the site and page ids under which Smart ads are stocked. A request finds an ad
     * only if the app resolves its site and page type to the same ids.
     */
    private static final int SITE = 100001;
    private static final int HOME = 200001;
    private static final int ARTICLE = 200003;
    private final JavaScript js = new JavaScript();
    private final RNGenericAdPackage ads = new RNGenericAdPackage();
    /**
     * These are the assets of the Google native custom format ad. The expected redirectUrl is
     * MacroURL followed by PageDestination.
     */
    private final Map<String, String> googleAssets = Map.of("Title", "Title", "Mention", "Sponsored",
            "Image", "https://example.org/i.jpg", "MacroURL", "https://click/?u=", "PageDestination", "https://dest", "Position", "3");

    private static JavaOnlyMap params(Object... keysAndValues) {
        return JavaOnlyMap.of(keysAndValues);
    }

    @Test
    public void genericBannerAsksSmartForThePlacementAndReportsIt() {
        SASAdElement ad = new SASAdElement(250);
        // The ad is stocked under page 200002, the page that gso_pagetype topic must resolve to
        // for the request to find it.
        SASAdElement.stock(SITE, 200002, 97827, ad);
        ViewManager manager = js.viewManager(ads, "GenericBannerAd");
        ViewGroup banner = js.createView(manager, "customHeight", 250, "adUnitID", "unit",
                "additionalParameters", params("position", "pave_haut", "gso_pagetype", "topic", "section", "sport"));
        // viewEvents idles the main looper first, so events posted during loading are already
        // recorded here.
        assertEquals(1, js.viewEvents("onAdViewDidReceiveAd").size());
        SASAdPlacement asked = ad.getServedPlacement();
        assertEquals(200002, asked.getPageId());
        // Each additionalParameters entry becomes a key=value; fragment, and mode=debugv6; is
        // added as well. contains is used because the order of the fragments is not fixed by the
        // test.
        for (String keyword : new String[] {"mode=debugv6;", "position=pave_haut;", "gso_pagetype=topic;", "section=sport;"}) {
            assertTrue(asked.getKeywordTargeting(), asked.getKeywordTargeting().contains(keyword));
        }
        SASBannerView sasBanner = banner.findViewById(R.id.banner);
        // customHeight 250 is applied both to the banner's layout params and to its laid-out
        // height.
        assertEquals(250, sasBanner.getLayoutParams().height);
        assertEquals(250, sasBanner.getHeight());
        // A click on the banner is forwarded to JavaScript as onAdViewWillPresentScreen.
        sasBanner.performClick();
        assertEquals(1, js.viewEvents("onAdViewWillPresentScreen").size());

        // gso_pagetype home resolves to the HOME page, where nothing is stocked, so an error event
        // with an error_code key is sent.
        js.createView(manager, "customHeight", 250, "adUnitID", "unit", "additionalParameters", params("position", "x", "gso_pagetype", "home"));
        List<ReadableMap> errors = js.viewEvents("onDidFailToReceiveAdWithError");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).hasKey("error_code"));
        // The event names are exported as direct events, so JavaScript can bind them as props.
        assertTrue(manager.getExportedCustomDirectEventTypeConstants().keySet()
                .containsAll(List.of("onAdViewDidReceiveAd", "onDidFailToReceiveAdWithError", "onAdViewWillPresentScreen")));
    }

    @Test
    public void genericInterstitialShowsTheLoadedAdAndOnlyLogsANoFill() {
        SASAdElement ad = new SASAdElement(0);
        SASAdElement.stock(SITE, HOME, 97826, ad);
        ViewManager manager = js.viewManager(ads, "GenericInterstitialAd");
        js.createView(manager, "adUnitID", "unit", "additionalParameters", params("section", "sport"));
        // Loading completes on the main looper, and no viewEvents call idles it here, so it is
        // idled explicitly.
        JavaScript.idle();
        // Unlike the banner, the interstitial's targeting holds exactly the one passed entry.
        assertEquals("section=sport;", ad.getServedPlacement().getKeywordTargeting());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        js.createView(manager, "adUnitID", "unit", "additionalParameters", params("section", "sport"));
        JavaScript.idle();
        // The stocked ad was used by the first request, so this one fails. The failure is only
        // logged under tag Sample, and nothing reaches JavaScript.
        assertTrue(ShadowLog.getLogsForTag("Sample").stream().anyMatch(log -> log.msg.startsWith("Interstitial loading failed")));
        assertTrue(js.standIn.getCalls().isEmpty());
    }

    @Test
    public void genericNativeAdLoadsOnceBothPropsAreSetInOrder() {
        ViewManager manager = js.viewManager(ads, "GenericNativeAd");
        ViewGroup view = js.createView(manager, "adUnitID", "unit");
        JavaScript.idle();
        // With only adUnitID set, no load starts, so no call has reached JavaScript.
        assertTrue(js.standIn.getCalls().isEmpty());

        SASAdElement.stock(SITE, ARTICLE, 97900, new SASNativeAdElement("Title", "Sponsored", "https://click", "https://img"));
        // Setting additionalParameters after adUnitID starts the load, and page type article
        // selects the ARTICLE page where the native ad is stocked.
        js.update(manager, view, "additionalParameters", params("position", "native", "gso_pagetype", "article"));
        // Another native ad asks before the first one's answer arrives.
        ViewGroup other = js.createView(manager, "adUnitID", "unit", "additionalParameters", params("position", "other", "gso_pagetype", "article"));
        // Events are matched to views by id. The single stocked ad went to the first request, and
        // the other view was told it failed.
        assertEquals(List.of(view.getId()), js.viewEventTargets("onAdViewDidReceiveAd"));
        assertEquals(List.of(other.getId()), js.viewEventTargets("onDidFailToReceiveAdWithError"));
        ReadableMap event = js.viewEvents("onAdViewDidReceiveAd").get(0);
        // The fields map from the SASNativeAdElement constructor arguments: title, mention, click
        // URL, image URL. position is taken from additionalParameters.
        assertEquals("Title", event.getString("headLine"));
        assertEquals("Sponsored", event.getString("mention"));
        assertEquals("https://img", event.getString("imageUrl"));
        assertEquals("https://click", event.getString("redirectUrl"));
        assertEquals("native", event.getString("position"));

        // Setting the same parameters again reloads, and with nothing left in stock the error is
        // ERROR_CODE_NO_FILL.
        js.update(manager, view, "additionalParameters", params("position", "native", "gso_pagetype", "article"));
        assertEquals("ERROR_CODE_NO_FILL", js.viewEvents("onDidFailToReceiveAdWithError").get(0).getString("error"));
    }

    @Test
    public void googleNativeAdCarriesItsAssetsAndRecordsTheImpression() {
        // With consent withdrawn before the request, the AdMob extras carry npa 1, as asserted
        // below.
        DFPConsentHelper.getInstance().consentChanged(false);
        NativeCustomFormatAd ad = AdInventory.stock("/1/native", googleAssets);
        ViewManager manager = js.viewManager(ads, "RCTNativeAd");
        ViewGroup first = js.createView(manager, "adUnitID", "/1/native", "additionalParameters", params("pos", "top"));
        ReadableMap event = js.viewEvents("onAdViewDidReceiveAd").get(0);
        assertEquals("Title", event.getString("headLine"));
        assertEquals("Sponsored", event.getString("mention"));
        assertEquals("https://example.org/i.jpg", event.getString("imageUrl"));
        assertEquals("https://click/?u=https://dest", event.getString("redirectUrl"));
        assertEquals("3", event.getString("position"));
        // Loading records one impression on the served ad.
        assertEquals(1, ad.getImpressions());
        assertEquals("top", ad.getServedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("pos"));
        assertEquals("1", ad.getServedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // A second request for /1/native finds the stock empty, and an empty unit id is rejected
        // as invalid. A set is compared because the order of the two errors is not asserted.
        js.createView(manager, "adUnitID", "/1/native", "additionalParameters", params());
        js.createView(manager, "adUnitID", "", "additionalParameters", params());
        assertEquals(Set.of("ERROR_CODE_NO_FILL", "ERROR_CODE_INVALID_REQUEST"), js.viewEvents("onDidFailToReceiveAdWithError")
                .stream().map(error -> error.getString("error")).collect(Collectors.toSet()));

        // The first ad's own unit is loaded for it when its parameters change later.
        AdInventory.stock("/1/native", googleAssets);
        // Updating the first view's parameters reloads its own unit, so both success events target
        // the first view.
        js.update(manager, first, "additionalParameters", params("pos", "bottom"));
        assertEquals(List.of(first.getId(), first.getId()), js.viewEventTargets("onAdViewDidReceiveAd"));
    }

    @Test
    public void genericNativeAdCanLoadGoogleContentWithConsent() {
        // With consent given, no npa extra is sent. Consent is set back to false at the end
        // because the helper is reached through getInstance and the other tests expect it
        // withdrawn.
        DFPConsentHelper.getInstance().consentChanged(true);
        NativeCustomFormatAd ad = AdInventory.stock("/1/native", googleAssets);
        RNGenericNativeAdModule manager = js.viewManager(ads, "GenericNativeAd");
        ReactViewGroup view = js.createView(manager, "adUnitID", "/1/native");
        js.update(manager, view, "additionalParameters", params("position", "native", "gso_pagetype", "home"));
        // The generic native view can be told to load Google content directly for its adUnitID.
        manager.loadGoogleNativeContent();
        assertEquals("https://click/?u=https://dest", js.viewEvents("onAdViewDidReceiveAd").get(0).getString("redirectUrl"));
        assertNull(ad.getServedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        DFPConsentHelper.getInstance().consentChanged(false);
    }

    @Test
    public void gamBannerReplacesItsAdViewOnEachLoad() {
        // The banner needs no assets, so an empty map is stocked.
        AdInventory.stock("/1/banner", Map.of());
        GAMAdBannerView gam = new GAMAdBannerView(js.themedContext);
        // All props are set before loadBannerView, which reads them. The width is given in dp.
        gam.setCustomWidth(320);
        gam.setCustomHeight(50);
        gam.setAdUnitID("/1/banner");
        gam.setAdditionalParameters(params("pos", "top"));
        gam.loadBannerView();
        AdView first = (AdView) gam.getChildAt(0);
        assertEquals(1, js.viewEvents("onAdViewDidReceiveAd").size());
        // The AdView's pixel width is 320 dp times the display density; for example, a density of
        // 2 gives 640 px. The tolerance of 1 allows for rounding.
        assertEquals(320 * js.activity.getResources().getDisplayMetrics().density, first.getWidth(), 1);

        // A second load replaces the AdView instead of adding one, and the old view loses its
        // click listener. The empty stock makes this load fail with ERROR_CODE_NO_FILL.
        gam.loadBannerView();
        assertEquals(1, gam.getChildCount());
        assertNotSame(first, gam.getChildAt(0));
        assertFalse(first.hasOnClickListeners());
        assertEquals("ERROR_CODE_NO_FILL", js.viewEvents("onDidFailToReceiveAdWithError").get(0).getString("error"));
    }
}
