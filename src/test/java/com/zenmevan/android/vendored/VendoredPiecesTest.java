/*
 * Tests pieces of bundled ad libraries: VAST media file selection under different connections and
 * devices, companion creative parsing, a view binding, and classes from the omid teadstv package.
 * xml() parses a string into a DOM document. media() turns compact specs into MediaFile elements
 * whose URL embeds the spec, so pick() can name the chosen file by stripping the URL prefix.
 * connect() configures SASConfiguration and sets the active network before each group of picks.
 * The omid tests build sessions on real views and then check the callback results.
 */
package com.zenmevan.android.vendored;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iab.omid.library.teadstv.adsession.a;
import com.iab.omid.library.teadstv.c.c;
import com.iab.omid.library.teadstv.walking.a.f;
import com.smartadserver.android.library.R;
import com.smartadserver.android.library.coresdkdisplay.vast.SCSMediaFileSelector;
import com.smartadserver.android.library.coresdkdisplay.vast.SCSVastCompanionAdCreative;
import com.smartadserver.android.library.coresdkdisplay.vast.SCSVastMediaFile;
import com.smartadserver.android.library.databinding.ProgressBarLayoutBinding;
import com.smartadserver.android.library.util.SASConfiguration;
import com.zenmevan.android.JavaScript;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class VendoredPiecesTest {

    /**
     * The text is encoded as UTF-8 and parsed with a default DocumentBuilderFactory.
     */
    private static Document xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Media files from "bitrate:type:widthxheight" specs; an empty bitrate leaves it out. */
    private static List<SCSVastMediaFile> media(String... specs) throws Exception {
        StringBuilder vast = new StringBuilder("<MediaFiles>");
        for (String spec : specs) {
            // "800:video/mp4:640x360" splits into bitrate 800, type video/mp4 and size 640x360.
            String[] parts = spec.split(":");
            String[] size = parts[2].split("x");
            // An empty bitrate, as in ":video/mp4:640x360", writes no bitrate attribute at all,
            // and the URL text repeats the whole spec.
            vast.append("<MediaFile type='").append(parts[1]).append("' width='").append(size[0]).append("' height='").append(size[1])
                    .append(parts[0].isEmpty() ? "'" : "' bitrate='" + parts[0] + "'").append(">https://v/").append(spec).append("</MediaFile>");
        }
        NodeList nodes = xml(vast.append("</MediaFiles>").toString()).getElementsByTagName("MediaFile");
        List<SCSVastMediaFile> files = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            files.add(new SCSVastMediaFile(nodes.item(i)));
        }
        return files;
    }

    private static String pick(String... specs) throws Exception {
        SCSVastMediaFile chosen = new SCSMediaFileSelector(media(specs)).getMostSuitableMediaFile();
        // The result is null when no file was chosen; otherwise the original spec is recovered
        // from the URL.
        return chosen == null ? null : chosen.getUrl().substring("https://v/".length());
    }

    private static void connect(int type, int subtype) {
        SASConfiguration.getSharedInstance().configure(RuntimeEnvironment.getApplication(), 1);
        // The active network is replaced on every call, so each group of picks sees only the
        // connection set just before it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void mediaFileSelectionFollowsTheConnection() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, 0);
        // On Wi-Fi the 800 file wins over 3000 and 2000, 2000 wins over 3000, the larger of two
        // files without a bitrate wins, and an FLV-only list yields null.
        assertEquals("800:video/mp4:640x360", pick("3000:video/mp4:1920x1080", "800:video/mp4:640x360", "2000:video/mp4:1280x720"));
        assertEquals("2000:video/mp4:1280x720", pick("3000:video/mp4:1920x1080", "2000:video/mp4:1280x720"));
        assertEquals(":video/mp4:1280x720", pick(":video/mp4:640x360", ":video/mp4:1280x720"));
        assertNull(pick("800:video/x-flv:640x360"));

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        // On EDGE the FLV file is passed over for 800. A 3000 file wins over a file with no
        // bitrate, and the smaller of two files without a bitrate wins.
        assertEquals("800:video/mp4:640x360", pick("3000:video/mp4:1920x1080", "400:video/x-flv:320x180", "800:video/mp4:640x360"));
        assertEquals("3000:video/mp4:1920x1080", pick("3000:video/mp4:1920x1080", ":video/mp4:320x180"));
        assertEquals(":video/mp4:640x360", pick(":video/mp4:1280x720", ":video/mp4:640x360"));

        connect(ConnectivityManager.TYPE_WIFI, 0);
        // With the television qualifier on Wi-Fi, the 3000 file is chosen from the same three that
        // gave 800 before.
        RuntimeEnvironment.setQualifiers("television");
        assertEquals("3000:video/mp4:1920x1080", pick("3000:video/mp4:1920x1080", "800:video/mp4:640x360", "2000:video/mp4:1280x720"));
    }

    @Test
    public void companionCreativeReadsItsElementsAndAttributes() throws Exception {
        // Some values carry surrounding spaces, width is "300px", assetHeight is absent, and the
        // click-through and click-tracking elements each appear twice.
        Document vast = xml("<Creative><CompanionAds><Companion id='c1' adSlotID='slot' width='300px' height='250' assetWidth='600'>"
                + "<StaticResource creativeType='image/png'> https://s/img.png </StaticResource><HTMLResource> &lt;p/&gt; </HTMLResource>"
                + "<IFrameResource>https://s/frame</IFrameResource><TrackingEvents><Tracking event='creativeView'> https://t/view </Tracking></TrackingEvents>"
                + "<CompanionClickThrough>https://click/1</CompanionClickThrough><CompanionClickThrough>https://click/2</CompanionClickThrough>"
                + "<CompanionClickTracking>https://ct/1</CompanionClickTracking><CompanionClickTracking>https://ct/2</CompanionClickTracking>"
                + "<AdParameters>p=1</AdParameters></Companion></CompanionAds></Creative>");
        SCSVastCompanionAdCreative companion = new SCSVastCompanionAdCreative(vast.getElementsByTagName("Companion").item(0));
        assertEquals("c1", companion.getId());
        assertEquals("slot", companion.getAdSlotId());
        // A width that does not parse as a number, and a missing assetHeight, both come back as
        // -1.
        assertEquals(-1, companion.getWidth());
        assertEquals(250, companion.getHeight());
        assertEquals(600, companion.getAssetWidth());
        assertEquals(-1, companion.getAssetHeight());
        // Only the first click-through URL is returned, while both click-tracking URLs are kept in
        // document order.
        assertEquals("https://click/1", companion.getClickThroughUrl());
        assertEquals(List.of("https://ct/1", "https://ct/2"), companion.getClickTrackingUrlList());
        assertEquals("creativeView", companion.getTrackingEventList().get(0).getEventName());
        // Element text is trimmed, as the spaces around the tracking, static and HTML values show.
        assertEquals("https://t/view", companion.getTrackingEventList().get(0).getEventUrl());
        assertEquals("p=1", companion.getAdParameters());
        assertEquals("https://s/img.png", companion.getStaticResourceUrl());
        assertEquals("image/png", companion.getStaticCreativeType());
        // The escaped HTML text comes back as <p/>.
        assertEquals("<p/>", companion.getHTMLResourceUrl());
        assertEquals("https://s/frame", companion.getIframeResourceUrl());
    }

    @Test
    public void progressBarBindingFindsItsViewsOrNamesTheMissingOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflating the layout gives bound views whose ids match the library's resources.
        ProgressBarLayoutBinding binding = ProgressBarLayoutBinding.inflate(LayoutInflater.from(activity));
        assertEquals(R.id.seekBar, binding.seekBar.getId());
        assertEquals(R.id.remainingTimeTextView, binding.remainingTimeTextView.getId());

        // The layout has only the elapsed-time view, so bind() cannot find the remaining-time
        // view.
        LinearLayout partial = new LinearLayout(activity);
        TextView elapsed = new TextView(activity);
        elapsed.setId(R.id.elapsedTimeTextView);
        partial.addView(elapsed);
        NullPointerException missing = assertThrows(NullPointerException.class, () -> ProgressBarLayoutBinding.bind(partial));
        // The exception message ends with the name of the id that could not be found.
        assertTrue(missing.getMessage(), missing.getMessage().endsWith("remainingTimeTextView"));
    }

    private static View shownIn(Activity activity) {
        View view = new View(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    @Test
    public void rootsOfVisibleSessionsAreWalkedOnceInZOrder() {
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        Activity back = Robolectric.buildActivity(Activity.class).setup().get();
        // Front's decor view gets the higher z, so the expected walk order is back first, then
        // front.
        front.getWindow().getDecorView().setZ(5);
        back.getWindow().getDecorView().setZ(1);
        View hidden = shownIn(back);
        hidden.setVisibility(View.GONE);
        // Two of the four session views sit in back, and the fourth is the hidden one.
        List<a> sessions = List.of(new a(shownIn(front), "1"), new a(shownIn(back), "2"), new a(shownIn(back), "3"), new a(hidden, "4"));
        List<View> walked = new ArrayList<>();
        // The callback records each view it is given, which is what the assertion below compares.
        new c(null).a(null, new JSONObject(), (view, processor, json, childFlag) -> walked.add(view), true, false);
        sessions.forEach(a::finish);
        // Each decor view appears once, in rising z, even though back holds three of the session
        // views.
        assertEquals(List.of(back.getWindow().getDecorView(), front.getWindow().getDecorView()), walked);
    }

    private static void publish(Set<String> ids, JSONObject state) throws Exception {
        List<Object> done = new ArrayList<>();
        // Runs the task, then polls up to 100 times at 10 ms, idling each time, until the callback
        // has fired; exactly one call is expected.
        new f(done::add, new HashSet<>(ids), state, 1L).execute();
        for (int i = 0; i < 100 && done.isEmpty(); i++) {
            Thread.sleep(10);
            JavaScript.idle();
        }
        assertEquals(1, done.size());
    }

    @Test
    public void changedStatesArePublishedToTheNamedSessions() throws Exception {
        View view = new View(RuntimeEnvironment.getApplication());
        a named = new a(view, "named");
        // Both sessions share one view, so only the id set passed to publish decides which session
        // receives each state.
        a other = new a(view, "other");
        named.start();
        other.start();
        // The same state is published twice before a wider one, and only two entries reach the
        // named session.
        publish(Set.of("named"), com.iab.omid.library.teadstv.d.b.a(0, 0, 10, 10));
        publish(Set.of("named"), com.iab.omid.library.teadstv.d.b.a(0, 0, 10, 10));
        publish(Set.of("named"), com.iab.omid.library.teadstv.d.b.a(0, 0, 20, 10));
        named.finish();
        other.finish();
        // The named session keeps one copy of the repeated state plus the wider one, and the other
        // session receives nothing.
        assertEquals(2, named.l().getPublished().size());
        assertTrue(named.l().getPublished().get(1).contains("\"width\":20"));
        assertTrue(other.l().getPublished().isEmpty());
    }
}
