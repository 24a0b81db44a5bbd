package com.zenmevan.android.nativeModule.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.zenmevan.android.JavaScript;
import com.zenmevan.android.JavaScript.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class XitiTrackingModuleTest {
    private final JavaScript js = new JavaScript();
    /**
     * The module is looked up under its React Native name, through its package.
     */
    private final XitiTrackingModule xiti = js.module(new TrackingPackage(), "XitiManager");

    /** The hits the tracker sent, as URLs. */
    private List<Uri> hits() {
        // Idling first lets work posted by the tracker reach the log before it is read.
        JavaScript.idle();
        return ShadowLog.getLogsForTag("ATInternet").stream()
                .filter(log -> log.msg.startsWith("https://"))
                .map(log -> Uri.parse(log.msg))
                .collect(Collectors.toList());
    }

    private void fireArticle(boolean premium) {
        // Only premium varies between calls. The later checks rely on "news" arriving as x6,
        // "home" as x17 and "thematic" as x29.
        xiti.fireArticleScreen("article", premium, "nature", "author", "authors", "h1", "h2", "h3", "home",
                "tag", "t1", "t2", "t3", "t4", "t5", "t6", "thematic", "news");
    }

    @Test
    public void screensAreSentOnlyOnceActivated() {
        // A screen fired before activation sends no hit at all.
        xiti.fireScreen("home", "tab");
        assertTrue(hits().isEmpty());

        xiti.activate(true);
        xiti.fireScreen("home", "tab");
        List<Uri> hits = hits();
        assertEquals(1, hits.size());
        Uri hit = hits.get(0);
        assertEquals("localhost", hit.getHost());
        assertEquals("100000", hit.getQueryParameter("s"));
        assertEquals("home", hit.getQueryParameter("p"));
        assertEquals("tab", hit.getQueryParameter("x6"));
        assertEquals("autre", hit.getQueryParameter("x12"));
        assertEquals("SO", hit.getQueryParameter("x13"));
        // Under the default qualifiers the device is reported as a smartphone; the next test
        // switches to a tablet.
        assertEquals("{\"device\":\"APPsmartphone\"}", hit.getQueryParameter("stc"));
    }

    @Test
    public void topicAndArticleScreensCarryTheirVariables() {
        xiti.activate(true);
        xiti.fireTopicScreen("topic", "l0", "l1", "l2", "l5", "menu");
        // The xlarge qualifier makes the article hits that follow report APPtablet in stc.
        RuntimeEnvironment.setQualifiers("xlarge");
        fireArticle(true);
        fireArticle(false);
        List<Uri> hits = hits();
        // One topic hit and two article hits, in the order they were fired.
        assertEquals(3, hits.size());
        assertEquals("topic", hits.get(0).getQueryParameter("x12"));
        assertEquals("l0", hits.get(0).getQueryParameter("x19"));
        assertEquals("l5", hits.get(0).getQueryParameter("x28"));
        assertEquals("menu", hits.get(0).getQueryParameter("x6"));
        Uri article = hits.get(1);
        // The premium flag shows up as x2: "1" for true here and "0" for false on the third hit.
        assertEquals("1", article.getQueryParameter("x2"));
        assertEquals("news", article.getQueryParameter("x6"));
        assertEquals("home", article.getQueryParameter("x17"));
        assertEquals("thematic", article.getQueryParameter("x29"));
        assertEquals("{\"device\":\"APPtablet\"}", article.getQueryParameter("stc"));
        assertEquals("0", hits.get(2).getQueryParameter("x2"));
    }

    @Test
    public void optedOutVisitorsSendReducedHits() {
        Answer optedOut = new Answer();
        xiti.setOptOutEnabled(true);
        // Answer captures what the module resolves its promise with, so the flag set just before
        // can be read back.
        xiti.getOptOutEnabled(optedOut.promise);
        assertEquals(true, optedOut.value());

        xiti.activate(true);
        fireArticle(true);
        Uri hit = hits().get(0);
        assertEquals("article", hit.getQueryParameter("p"));
        // An opted-out visitor's hit keeps the page name and stc but adds vm=OptOut and drops x2.
        assertEquals("OptOut", hit.getQueryParameter("vm"));
        assertNull(hit.getQueryParameter("x2"));
        assertEquals("{\"device\":\"APPsmartphone\"}", hit.getQueryParameter("stc"));

        Answer optedIn = new Answer();
        xiti.setOptOutEnabled(false);
        xiti.getOptOutEnabled(optedIn.promise);
        assertEquals(false, optedIn.value());
    }

    @Test
    public void debuggerFollowsTheToggleOnlyWithACurrentActivity() {
        // Without a current activity the toggle does nothing, so nothing is logged.
        xiti.toggleDebugger(true);
        JavaScript.idle();
        assertTrue(ShadowLog.getLogsForTag("ATInternet").isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host gives the module a current activity to attach the debugger to.
        js.context.onHostResume(activity);
        xiti.toggleDebugger(true);
        xiti.toggleDebugger(false);
        JavaScript.idle();
        List<String> logs = ShadowLog.getLogsForTag("ATInternet").stream().map(log -> log.msg).collect(Collectors.toList());
        // With an activity, turning the debugger on and then off logs exactly these two messages,
        // in this order.
        assertEquals(List.of("Debugger created, viewer visible", "Debugger removed"), logs);
    }
}
