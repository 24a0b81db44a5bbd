/*
 * Tests React Native view managers for content, ads and image sequences through the JavaScript
 * harness. viewManager() looks up a manager by name, and createView() and update() apply props
 * given as alternating name and value pairs. attach() puts a view in place, and viewEvents()
 * returns the event maps emitted under a name. Outbrain recommendations and Teads ads come from
 * stock calls made before the views are attached. The image sequence test writes real PNG files to
 * the cache directory and waits for decoding to finish before stepping the animation clock.
 */
package com.zenmevan.android.nativeModule.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Outbrain;
import com.outbrain.OBSDK.SFWebView.SFWebViewWidget;
import com.zenmevan.android.JavaScript;
import com.zenmevan.android.R;
import com.zenmevan.android.nativeModule.ImageSequence.RCTImageSequencePackage;
import com.zenmevan.android.nativeModule.ImageSequence.RCTImageSequenceView;
import com.zenmevan.android.nativeModule.digiteka.RNDigitekaPackage;
import com.zenmevan.android.nativeModule.outbrain.RNOutbrainPackage;
import com.zenmevan.android.nativeModule.teads.RNTeadsPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import tv.teads.sdk.TeadsSDK;

@RunWith(RobolectricTestRunner.class)
public class ContentViewsTest {
    private final JavaScript js = new JavaScript();

    /**
     * The first recommendation has null disclosure URLs and the second has both, so the event maps
     * can be checked for keys present and missing.
     */
    private final List<OBRecommendation> feed = List.of(
            new OBRecommendation("Source A", "Read this", "https://a/1", "https://a/1.jpg", null, null),
            new OBRecommendation("Sponsor", "Paid story", "https://b/2", "https://b/2.jpg", "https://b/icon", "https://b/why"));

    @Test
    public void outbrainSendsTheStockedRecommendationsOnAttach() throws Exception {
        Outbrain.register(js.context, js.context.getString(R.string.outbrain_api_key));
        // Recommendations are stocked under AR_1, and the view's AR_1 prop is what retrieves them.
        Outbrain.stock("AR_1", feed);
        ViewManager manager = js.viewManager(new RNOutbrainPackage(), "RNOutbrain");
        js.attach(js.createView(manager, "widgetID", "AR_1", "articleUrl", "https://news/1", "indexId", 0));
        // Recommendations arrive as a map keyed by list position, "0" and "1".
        ReadableMap recommendations = js.viewEvents("onRecommendationResponse").get(0).getMap("recommendations");
        ReadableMap first = recommendations.getMap("0");
        assertEquals("Source A", first.getString("source"));
        assertEquals("https://a/1.jpg", first.getString("imageUrl"));
        assertEquals("Read this", first.getString("content"));
        assertEquals("https://a/1", first.getString("redirectUrl"));
        assertTrue(first.hasKey("outbrainAboutURL"));
        // A null disclosure icon leaves its key out of the map entirely, while outbrainAboutURL is
        // present on the same entry.
        assertFalse(first.hasKey("disclosureIconUrl"));
        assertEquals("https://b/why", recommendations.getMap("1").getString("disclosureClickUrl"));

        // Nothing is stocked for AR_2, so this view emits no event and the count stays at 1.
        js.attach(js.createView(manager, "widgetID", "AR_2", "articleUrl", "https://news/1", "indexId", 0));
        assertEquals(1, js.viewEvents("onRecommendationResponse").size());
    }

    @Test
    public void smartfeedWidgetShowsTheFeedOfTheConfiguredWidget() {
        // The smartfeed widget takes its id from resources, so the feed is stocked under that same
        // id.
        Outbrain.stock(js.context.getString(R.string.SF_Widget_ID), feed);
        ViewGroup view = js.attach(js.createView(js.viewManager(new RNOutbrainPackage(), "RNSFWidget"), "articleUrl", "https://news/2"));
        SFWebViewWidget widget = (SFWebViewWidget) view.getChildAt(0);
        // The HTML loaded into the widget holds the sponsored title, and its base URL is the
        // articleUrl prop.
        assertTrue(shadowOf(widget).getLastLoadDataWithBaseURL().data.contains("Paid story"));
        assertEquals("https://news/2", shadowOf(widget).getLastLoadDataWithBaseURL().baseUrl);
        // A configuration change makes the widget evaluate JavaScript containing "resize".
        view.dispatchConfigurationChanged(new Configuration());
        assertTrue(shadowOf(widget).getLastEvaluatedJavascript().contains("resize"));
    }

    @Test
    public void digitekaLoadsThePlayerOfTheGivenSize() {
        ViewManager manager = js.viewManager(new RNDigitekaPackage(), "RNDigiteka");
        ViewGroup view = js.createView(manager);
        // A view that has mdtk and zone but no width or height gets no player child.
        ViewGroup sizeless = js.attach(js.createView(manager, "mdtk", "1", "zone", "1"));
        assertEquals(0, sizeless.getChildCount());
        js.attach(js.update(manager, view, "mdtk", "01637594", "zone", "7", "width", 300, "height", 200, "urlFacebook", "https://fb"));
        // The player reference is kept, so it can be checked after the view is updated again.
        WebView player = (WebView) view.getChildAt(0);
        ((ViewGroup) view.getParent()).removeView(view);
        // Clearing width keeps the existing player: there is still one child, and its width stays
        // at 300dp.
        js.attach(js.update(manager, view, "width", null));
        assertEquals(1, view.getChildCount());
        float density = js.context.getResources().getDisplayMetrics().density;
        // The width is 300 scaled by density and truncated, so a density of 1.5 gives 450.
        assertEquals((int) (300 * density), player.getLayoutParams().width);
        assertTrue(shadowOf(player).getLastLoadData().data.contains("ultimedia_wrapper"));
        // Once the page has finished, the player loads a javascript: URL that quotes the mdtk and
        // zone values.
        shadowOf(player).getWebViewClient().onPageFinished(player, "about:blank");
        String script = shadowOf(player).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("'01637594'") && script.contains("'7'"));
        ReadableMap layout = js.viewEvents("onDigitekaLayout").get(0).getMap("layout");
        // The layout event reports the height in pixels, 200 times density.
        assertEquals((int) (200 * density), layout.getInt("height"));

        // Links clicked in the player open outside the app as an ACTION_VIEW intent for that URL.
        shadowOf(player).getWebViewClient().shouldOverrideUrlLoading(player, "https://video/1");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://video/1", opened.getDataString());
    }

    @Test
    public void teadsShowsTheStockedAdOrSaysItFailed() {
        TeadsSDK.stock("84242", 600, 338);
        ViewManager manager = js.viewManager(new RNTeadsPackage(), "RNTeads");
        // Two views request the same pid, so the second request shows what happens once the
        // stocked ad is taken.
        ViewGroup view = js.createView(manager);
        ViewGroup other = js.createView(manager);
        js.attach(js.update(manager, view, "pid", "84242", "articleUrl", "https://news/3"));
        ReadableMap layout = js.viewEvents("onTeadsLayout").get(0).getMap("layout");
        // The layout event carries the stocked 600 by 338 size, without density scaling.
        assertEquals(600, layout.getInt("width"));
        assertEquals(338, layout.getInt("height"));
        assertEquals(1, view.getChildCount());

        js.attach(js.update(manager, other, "pid", "84242", "articleUrl", "https://news/3"));
        // The second view with the same pid gets onTeadsAdFailed, so a single stock serves only
        // one view.
        assertEquals(1, js.viewEvents("onTeadsAdFailed").size());
    }

    private String imageFile(String name) throws Exception {
        File file = new File(js.context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    @Test
    public void imageSequencePlaysItsFramesInOrderOnce() throws Exception {
        // As on a device, data that is no image decodes to no bitmap.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The name ends in .png but the file holds text, so only the contents decide whether it
        // decodes.
        File text = new File(js.context.getCacheDir(), "text.png");
        java.nio.file.Files.writeString(text.toPath(), "not an image");
        // The four frames are a valid image, a missing file, text and a valid image; only the
        // first and last decode.
        JavaOnlyArray images = JavaOnlyArray.of(JavaOnlyMap.of("uri", imageFile("a.png")), JavaOnlyMap.of("uri", "file:///missing.png"),
                JavaOnlyMap.of("uri", "file://" + text.getAbsolutePath()), JavaOnlyMap.of("uri", imageFile("b.png")));
        RCTImageSequenceView view = js.attach(js.createView(js.viewManager(new RCTImageSequencePackage(), "RCTImageSequence"),
                "images", images, "framesPerSecond", 10, "loop", false));
        // Decoding finishes outside the test thread, so this polls up to 100 times at 20 ms, about
        // two seconds, idling each time until the drawable becomes an AnimationDrawable.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof AnimationDrawable); i++) {
            Thread.sleep(20);
            JavaScript.idle();
        }
        AnimationDrawable animation = (AnimationDrawable) view.getDrawable();
        // The missing file and the text file are dropped, which leaves 2 frames, still in their
        // original order.
        assertEquals(2, animation.getNumberOfFrames());
        // loop set to false gives a one-shot animation.
        assertTrue(animation.isOneShot());
        assertSame(animation.getFrame(0), animation.getCurrent());
        // At 10 frames per second each frame lasts 100 ms, so after 150 ms the second frame is
        // showing.
        ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertSame(animation.getFrame(1), animation.getCurrent());
        // After another second it is still on the last frame, because a one-shot animation stops
        // there.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertSame(animation.getFrame(1), animation.getCurrent());
    }
}
