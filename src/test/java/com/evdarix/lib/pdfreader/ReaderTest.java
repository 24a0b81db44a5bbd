package com.evdarix.lib.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.evdarix.lib.pdfreader.core.thread.WorkerThread;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.evdarix.lib.pdfreader.ui.articles.ArticleToolbar;
import com.evdarix.lib.pdfreader.ui.articles.ArticleWebView;
import com.evdarix.lib.pdfreader.ui.articles.ArticlesViewPager;
import com.evdarix.lib.pdfreader.ui.pages.render.cache.RenderCache;
import com.facebook.react.uimanager.ViewManager;
import com.zenmevan.android.JavaScript;
import com.zenmevan.android.nativeModule.evdarix.RNEvdarixPackage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private final JavaScript js = new JavaScript();
    private final List<Object> shown = new ArrayList<>();
    private final List<PdfReader.Article> shared = new ArrayList<>();

    /** Sharing and text-to-speech on, landscape only. */
    private final PdfReader.Configuration configuration = new PdfReader.Configuration() {
        @Override
        public boolean isArticlesSharingEnabled() {
            return true;
        }

        @Override
        public void shareArticleContent(PdfReader.Article article, Activity activity) {
            shared.add(article);
        }

        @Override
        public boolean articleTTSEnabled() {
            return true;
        }

        @Override
        public boolean isLandscapeOnly() {
            return true;
        }
    };

    @After
    public void closeReader() {
        if (PdfReader.getCurrentReader() != null) {
            PdfReader.getCurrentReader().close();
        }
        PdfReader.cleanPageListener();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            JavaScript.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private File issue(String name) throws Exception {
        return Issue.folder(new File(js.context.getFilesDir(), name), "");
    }

    /** Starts the reader's activity as Android would from startReaderActivity, once it is ready. */
    private PdfReaderActivity open(PdfReader reader) throws Exception {
        reader.startReaderActivity(js.activity);
        ShadowActivity.IntentForResult started = shadowOf(js.activity).getNextStartedActivityForResult();
        assertEquals(4242, started.requestCode);
        PdfReaderActivity activity = Robolectric.buildActivity(PdfReaderActivity.class, started.intent).setup().get();
        await(reader::isReady);
        return activity;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        JavaScript.idle();
    }

    @Test
    public void evdarixUnpacksOpensAndReportsTheEndOfReading() throws Exception {
        js.context.onHostResume(js.activity);
        File archive = Issue.archive(new File(js.context.getCacheDir(), "issue.zip"));
        ViewManager manager = js.viewManager(new RNEvdarixPackage(), "RNEvdarix");
        View view = js.createView(manager, "pdfId", "42", "evdarixUnpackFolder", "issues", "source", archive.getPath());
        File content = new File(js.context.getFilesDir(), "issues/42");
        assertTrue(new File(content, "material.xml").isFile());
        assertFalse(new File(content.getParentFile(), "outside.txt").exists());

        PdfReader reader = PdfReader.getCurrentReader();
        reader.setPageListener(shown::add);
        ShadowActivity.IntentForResult started = shadowOf(js.activity).getNextStartedActivityForResult();
        assertEquals(4242, started.requestCode);
        PdfReaderActivity activity = Robolectric.buildActivity(PdfReaderActivity.class, started.intent).setup().get();
        await(reader::isReady);
        assertEquals("Daily", reader.getMaterial().getTitle());
        assertEquals(List.of(0), shown);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, js.viewEvents("onPDFReaderDidFinishReading").size());

        archive.delete();
        js.update(manager, view, "pdfId", "42", "source", archive.getPath());
        await(() -> PdfReader.getCurrentReader().isReady());
        assertTrue(ShadowLog.getLogsForTag("RNEvdarixViewManager").stream().noneMatch(log -> log.msg.startsWith("Unpack error")));
    }

    @Test
    public void missingArchiveIsLoggedAndEndsReadingEvenWhenLoadingFailsFirst() throws Exception {
        js.context.onHostResume(js.activity);
        ViewManager manager = js.viewManager(new RNEvdarixPackage(), "RNEvdarix");
        js.createView(manager, "pdfId", "43", "evdarixUnpackFolder", "issues", "source", "/missing.zip");
        await(() -> js.viewEvents("onPDFReaderDidFinishReading").size() == 1);

        // The worker fails before the view manager has set its listener, as it can on a device.
        WorkerThread worker = WorkerThread.get("pdf_reader_background", false);
        java.lang.reflect.Field handler = WorkerThread.class.getDeclaredField("handler");
        handler.setAccessible(true);
        android.os.Handler thread = (android.os.Handler) handler.get(worker);
        handler.set(worker, new android.os.Handler(thread.getLooper()) {
            @Override
            public boolean sendMessageAtTime(android.os.Message message, long uptimeMillis) {
                message.getCallback().run();
                return true;
            }
        });
        try {
            js.createView(manager, "pdfId", "44", "evdarixUnpackFolder", "issues", "source", "/missing.zip");
        } finally {
            handler.set(worker, thread);
        }
        await(() -> js.viewEvents("onPDFReaderDidFinishReading").size() == 2);
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("RNEvdarixViewManager").forEach(log -> logs.add(log.msg));
        assertTrue(logs.contains("Unpack error : /missing.zip"));
        assertEquals(logs.toString(), 2, logs.stream().filter("Exception"::equals).count());
    }

    @Test
    public void pagesAreShownAndArticlesModeWorksFromTheToolbar() throws Exception {
        PdfReader reader = new PdfReader(js.context, issue("ui").getPath(), configuration);
        reader.setPageListener(shown::add);
        PdfReaderActivity activity = open(reader);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        ViewPager pages = find(activity.getReaderView(), ViewPager.class);
        pages.setCurrentItem(1);
        assertEquals(List.of(0, 1), shown);

        click(activity.getReaderView(), "Articles");
        ArticlesViewPager articles = activity.getReaderView().getArticlesViewPager();
        assertEquals(2, articles.getAdapter().getCount());
        assertEquals("a1", activity.getCurrentArticle().getMid());
        ArticleToolbar toolbar = find(activity.getReaderView(), ArticleToolbar.class);
        JavaScript.idle();
        ArticleWebView article = articles.getCurrentArticleWebView();
        toolbar.getChildAt(3).performClick();
        assertEquals(110, article.getSettings().getTextZoom());
        toolbar.getChildAt(2).performClick();
        toolbar.getChildAt(2).performClick();
        assertEquals(90, article.getSettings().getTextZoom());

        toolbar.getChildAt(4).performClick();
        assertEquals("a1", shared.get(0).mid);
        assertEquals("Daily", shared.get(0).editionTitle);
        assertEquals("Weekend & \u00c9dition sp\u00e9ciale", shared.get(0).editionSubtitle);

        toolbar.getChildAt(1).performClick();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("First text. More text", engine.getLastSpokenText());

        JavaScript.idle();
        toolbar.getChildAt(1).performClick();
        assertTrue(engine.isShutdown());

        toolbar.getChildAt(5).performClick();
        assertFalse(activity.isArticlesExpanded());
        toolbar.getChildAt(5).performClick();
        assertTrue(activity.isArticlesExpanded());
        toolbar.getChildAt(0).performClick();
        assertNull(activity.getReaderView().getArticlesViewPager());

        click(activity.getReaderView(), "Back");
        assertTrue(reader.isClosed());
    }

    @Test
    public void tabletMenuCollapsesTheArticles() throws Exception {
        RuntimeEnvironment.setQualifiers("xlarge");
        PdfReaderActivity activity = open(new PdfReader(js.context, issue("tablet").getPath(), "a2", 1));
        assertEquals("a2", activity.getCurrentArticle().getMid());
        assertEquals(1, find(activity.getReaderView(), ViewPager.class).getCurrentItem());
        find(activity.getReaderView(), ArticleToolbar.class).getChildAt(1).performClick();
        assertFalse(activity.isArticlesExpanded());
    }

    @Test
    public void anotherFileClosesTheOpenReaderAndAResetOutlivesTheClosingCleanup() throws Exception {
        PdfReader first = new PdfReader(js.context, issue("open").getPath());
        PdfReaderActivity activity = open(first);
        Intent other = new Intent(js.activity, PdfReaderActivity.class).putExtra("content_path", issue("other").getPath());
        Robolectric.buildActivity(PdfReaderActivity.class, other).setup();
        assertTrue(first.isClosed());
        assertTrue(activity.isFinishing());
        PdfReader second = PdfReader.getCurrentReader();
        await(second::isReady);
        assertTrue(second.getContentPath().endsWith("other"));

        second.close();
        second.reset(js.context, new PdfReader.Configuration(), issue("again").getPath());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        await(second::isReady);
        assertTrue(second.getContentPath().endsWith("again"));
        assertEquals("Daily", second.getMaterial().getTitle());
    }

    @Test
    public void readerRules() throws Exception {
        List<PdfReader> finished = new ArrayList<>();
        PdfReader first = new PdfReader(js.context, issue("first").getPath());
        List<String> order = new ArrayList<>();
        first.addOnReadyRunnable(() -> order.add("queued"));
        PdfReader blocked = new PdfReader(js.context, issue("second").getPath());
        assertNull(blocked.getContentPath());
        blocked.startReaderActivity(js.activity);
        assertNull(shadowOf(js.activity).getNextStartedActivityForResult());

        await(first::isReady);
        first.addOnReadyRunnable(() -> order.add("at once"));
        assertEquals(List.of("queued", "at once"), order);

        RenderCache.put("page", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        first.freeMemoryIfPossible();
        assertNull(RenderCache.get("page"));
        RenderCache.put("page", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        first.freeMemoryIfPossible();
        assertNotNull(RenderCache.get("page"));

        first.reset(js.context, new PdfReader.Configuration(), issue("third").getPath());
        assertFalse(first.isReady());
        await(first::isReady);
        assertTrue(first.getContentPath().endsWith("third"));

        first.setReaderListener(new PdfReader.Listener() {
            @Override
            public void onPdfLoadingError(Exception e) {
            }

            @Override
            public void onFinishReading(PdfReader reader) {
                finished.add(reader);
            }
        });
        first.close();
        first.close();
        assertEquals(List.of(first), finished);
        assertNull(PdfReader.getCurrentReader());
        first.reset(js.context, new PdfReader.Configuration(), issue("third").getPath());
        first.startReaderActivity(js.activity);
        assertNotNull(shadowOf(js.activity).getNextStartedActivityForResult());
        first.close();
        assertSame(new PdfReader(js.context, issue("fourth").getPath()), PdfReader.getCurrentReader());
    }
}
