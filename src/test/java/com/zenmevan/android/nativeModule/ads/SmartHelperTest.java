/*
 * Pins SmartHelper's mappings: the site and page ids it reads from integer resources, the enums it
 * picks for ad server format names and page types with their fallbacks, and the keyword targeting
 * string it builds from a map.
 */
package com.zenmevan.android.nativeModule.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.zenmevan.android.R;
import com.zenmevan.android.nativeModule.ads.SmartHelper.AdFormat;
import com.zenmevan.android.nativeModule.ads.SmartHelper.AdPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SmartHelper helper = new SmartHelper(context);

    @Test
    public void siteAndPageIdsComeFromTheIntegerResources() {
        // The expected values are read from the same resources, so the test holds for whatever ids
        // the build sets.
        assertEquals(context.getResources().getInteger(R.integer.smart_site_id), helper.getSiteId());
        assertEquals(context.getResources().getInteger(R.integer.home_page_id), helper.getPageId(AdPosition.HOME));
        assertEquals(context.getResources().getInteger(R.integer.topic_page_id), helper.getPageId(AdPosition.TOPIC));
        assertEquals(context.getResources().getInteger(R.integer.article_page_id), helper.getPageId(AdPosition.ARTICLE));
    }

    @Test
    public void serverNamesMapToFormatsAndUnknownOnesToTheTopBanner() {
        assertEquals(AdFormat.INTERSTITIAL, helper.getFormatFromDFP("swipe"));
        assertEquals(AdFormat.PUBLI_INFO_DEP, helper.getFormatFromDFP("native"));
        assertEquals(AdFormat.INREAD2, helper.getFormatFromDFP("inread2_App"));
        // Pave_Haut matches none of the known names and falls back to BANNER_TOP.
        assertEquals(AdFormat.BANNER_TOP, helper.getFormatFromDFP("Pave_Haut"));
    }

    @Test
    public void pageTypesMapToPositionsAndUnknownOnesToHome() {
        assertEquals(AdPosition.ARTICLE, helper.getPositionFromPageType("article"));
        assertEquals(AdPosition.TOPIC, helper.getPositionFromPageType("topic"));
        // Article with a capital A is not matched, so the comparison is case-sensitive and the
        // result falls back to HOME.
        assertEquals(AdPosition.HOME, helper.getPositionFromPageType("Article"));
    }

    @Test
    public void keywordTargetingJoinsEveryEntry() {
        WritableMap keywords = Arguments.createMap();
        keywords.putString("section", "sport");
        // Each entry becomes key=value followed by a semicolon, and an empty map gives an empty
        // string.
        assertEquals("section=sport;", helper.geKeywordTargeting(keywords));
        assertEquals("", helper.geKeywordTargeting(Arguments.createMap()));
    }
}
