package com.evdarix.lib.pdfreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.evdarix.foundation.Foundation;
import com.evdarix.foundation.FoundationContext;
import com.evdarix.foundation.Release;
import com.evdarix.lib.pdfreader.core.cache.ReaderCache;
import com.evdarix.lib.pdfreader.core.thread.WorkerThread;
import com.evdarix.lib.pdfreader.material.Material;
import com.evdarix.lib.pdfreader.model.summary.Summary;
import com.evdarix.lib.pdfreader.stats.StatsListener;
import com.evdarix.lib.pdfreader.ui.ErrorListener;
import com.evdarix.lib.pdfreader.ui.PageListener;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.evdarix.lib.pdfreader.ui.ReaderView;
import com.evdarix.lib.pdfreader.ui.articles.ArticleWebView;
import com.evdarix.lib.pdfreader.ui.pages.render.cache.RenderCache;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class PdfReader {

    /**
     * The listeners and the current reader are static, so they outlive any single reader instance.
     */
    private static PageListener currentPageListener;
    private static ErrorListener currentErrorListener;
    
    private static PdfReader currentReader;
    private Configuration configuration;
    private final Context context;
    private Material material;
    private Summary summary;
    private PdfReaderActivity activity;
    private String contentPath;
    private Listener readerListener;
    private StatsListener statsListener;
    private boolean ready = false;
    private boolean closed = false;
    private List<Runnable> onReadyRunnables = new ArrayList<>();
    private long lastFreeMemoryTime = 0L;
    private String targetArticleMid;
    private int targetPageIndex;

    public PdfReader(Context context, String contentPath) {
        // This constructor sets no target article and a target page of -1.
        this(context, contentPath, null, -1);
    }

    public PdfReader(Context context, String contentPath, String articleMid, int pageIndex) {
        this(context, contentPath, articleMid, pageIndex, null);
    }

    public PdfReader(Context context, String contentPath, Configuration configuration) {
        this(context, contentPath, null, -1, configuration);
    }

    public PdfReader(Context context, String contentPath, String articleMid, int pageIndex, Configuration configuration) {
        this.context = context;
        if (configuration != null) {
            this.configuration = configuration;
        } else {
            this.configuration = new Configuration();
        }
        // Only one unclosed reader may exist at a time. A reader blocked here keeps a null content
        // path, never loads and never becomes ready. startReaderActivity() also refuses it,
        // because it is not currentReader.
        if (currentReader != null && !currentReader.closed) {
            Log.e(TAG, "Cannot open this reader because another reader instance is running.");
            return;
        }
        currentReader = this;
        this.contentPath = contentPath;
        this.targetPageIndex = pageIndex;
        this.targetArticleMid = articleMid;
        this.loadMaterial(context.getApplicationContext());
    }

    /**
     * Helper class that allows you to customize the reader icons and labels.
     */
    public static class Configuration implements Serializable {

        public void init() {

        }

        /**
         * @return Return id of the capital "A" icon.
         */
        public int getCapitalIcon() {
            return R.drawable.icon_pdf_reader_capital_a;
        }

        /**
         * @return Return id of the return icon.
         */
        public int getBackIcon() {
            return R.drawable.icon_pdf_reader_back;
        }

        /**
         * @return Return id of the menu icon.
         */
        public int getMenuIcon() {
            return R.drawable.icon_pdf_reader_menu;
        }

        /**
         * @return Return id of the arrow down icon.
         */
        public int getArrowDownIcon() {
            return R.drawable.icon_pdf_reader_arrow_down;
        }

        /**
         * @return Return id of the articles icon.
         */
        public int getArticlesIcon() {
            return R.drawable.icon_pdf_reader_articles;
        }

        /**
         * @return Return id of the expand icon.
         */
        public int getExpandIcon() {
            return R.drawable.icon_pdf_reader_expand;
        }

        /**
         * @return Return id of the collapse icon.
         */
        public int getCollapseIcon() {
            return R.drawable.icon_pdf_reader_collapse;
        }

        /**
         * @return Return id of the close icon.
         */
        public int getCloseIcon() {
            return R.drawable.icon_pdf_reader_close;
        }

        /**
         * @return Return id of the share icon.
         */
        public int getShareArticleIcon() {
            return R.drawable.icon_pdf_reader_share_article;
        }

        /**
         * @return Return true (by default) if the page numbers should be used as document sections in the reader navigation
         * bar, false to use the titles defined in the MAG file.
         */
        public boolean usePageNumbersAsArticleSections() {
            return true;
        }

        /**
         * @return Return true (by default) if the sections (pages/titles) bar should be visible, false otherwise.
         */
        public boolean areSectionsEnabled() {
            return true;
        }

        /**
         * @return Return a full date formatter for the default locale by default, or a formatter that would generate a
         * customized publication date string. You can configure here a formatter that returns for example
         * '8 del mes de septiembre de 2020'
         */
        public DateFormat getNavigationSubTitleDateFormatter() {
            return DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        }

        public int getSelectedSectionBackgroundColor() {
            return Color.BLACK;
        }

        public int getSelectedSectionTextColor() {
            return Color.WHITE;
        }

        /**
         * Test your page label to apply custom formatting rules.
         *
         * @param originalPageLabel original page label
         * @return the original page label by default or your formatted string
         */
        public String getRailwayPageLabelForOriginalLabel(String originalPageLabel, int pageIndex) {
            return originalPageLabel;
        }

        /**
         * @return null by default or a string to display as navigation title
         */
        public String getNavigationTitleForDocument() {
            return null;
        }

        /**
         * @param context unused
         * @return Color.BLACK by default. Color of the selected thumbnail (border + corresponding label).
         */
        public int getSelectedPageBorderColor(Context context) {
            // This follows getNavigationTextColor(), so overriding that method changes this color
            // as well.
            return getNavigationTextColor();
        }

        /**
         * @return Color.BLACK by default. Color of the title and the subtitle of the top navigation bar.
         */
        public int getNavigationTextColor() {
            return Color.BLACK;
        }

        /**
         * @param context unused
         * @return Color.WHITE by default. Color of the buttons (back and hamburger) of the top navigation bar.
         */
        public int getNavigationTintColor(Context context) {
            return Color.WHITE;
        }

        /**
         * @param context unused
         * @return Color.BLACK by default. Color of the page labels and of the indicator of the current page.
         */
        public int getDeselectedSectionTextColor(Context context) {
            return Color.BLACK;
        }

        /**
         * @return True by default, true to enable the "Articles" button.
         */
        public boolean isArticlesModeEnabled() {
            return true;
        }

        /**
         * @return False by default, true to allow the user to share the content/url of articles.
         */
        public boolean isArticlesSharingEnabled() {
            return false;
        }

        /**
         * Do your share actions here (for example, you may want to use Branch to create
         * a custom url and share it).
         */
        public void shareArticleContent(Article article, Activity activity) {
        }

        /**
         * Return true to create a two page presentation (left and right).
         */
        public boolean isDoublePage() {
            return true;
        }

        /**
         * Override this method to return your ArticleWebView instance.
         */
        public ArticleWebView createArticleWebView(Context context, String html) {

            return new ArticleWebView(new ContextThemeWrapper(context, R.style.web_view_style));
        }

        /**
         * Set the tts to be enabled or not
         * @return true to enable the text to speech functionality
         */
        public boolean articleTTSEnabled() {
            return false;
        }

        /**
         * @return Return id of the volume icon.
         */
        public int getPlayArticleTextButton() {
            return R.drawable.ic_volume_up_black_60dp;
        }

        /**
         * @return Return id of the mute icon.
         */
        public int getPauseTTSArticleButton() {
            return R.drawable.icon_pdf_reader_mute;
        }

        /**
         * @return true if you want the reader to be landscape only
         */
        public boolean isLandscapeOnly () { return false; }

    }

    public static class Article {
        private String content;
        public Uri uri;
        public String title;
        public String mid;
        public String editionTitle = "";
        public String editionSubtitle;

        /**
         * The file is read only once and then cached. On IOException this returns null, and
         * because content is still null the next call retries the read. uri must be non-null.
         */
        public String getContent() {
            if (content == null) {
                try {
                    content = FileUtils.readFileToString(new File(uri.getPath()), Charset.defaultCharset());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return content;
        }

        /**
         * @return a sample string. You should use mag:articles.url values if you want to share your content externally.
         */
        @Override
        public String toString() {
            return title + " (" + uri + ")";
        }

        //  return the page interval used for swipe ads in the PDF
        public int isSwipeAdsPdfInterval(){
            // This value is fixed at 10 pages, whatever the article.
            return 10;
        }
    }

    public interface Listener {

        /**
         * Called if error occurred during the loading.
         */
        void onPdfLoadingError(Exception e);

        /**
         * Called when the reader is closed.
         */
        void onFinishReading(PdfReader reader);
    }

    /**
     * Loading runs on a background worker and uses only the first product of the manifest. summary
     * stays null when the summary data is not valid. On failure, the listener is called on the
     * main thread, as readiness is handed over, and the reader is closed, so ready stays false and
     * queued runnables never run.
     */
    private void loadMaterial(final Context context) {
        WorkerThread.get("pdf_reader_background", false).getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    FoundationContext foundationContext =
                            Foundation.createContext(context.getApplicationContext());
                    Release release = new Release(foundationContext, contentPath);
                    material = new Material(release.getManifest().getProducts()[0]);
                    if (Summary.isValid(material.getSummaryData())) {
                        summary = new Summary(material.getSummaryData());
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // ready is set on the main thread before the runnables run, so
                            // anything they add through addOnReadyRunnable() runs at once.
                            ready = true;
                            // The list is copied before it is cleared and iterated, so a runnable
                            // that calls reset() (which clears onReadyRunnables) does not modify
                            // the list being iterated.
                            List<Runnable> runnables = new ArrayList<>(onReadyRunnables);
                            onReadyRunnables.clear();
                            for (Runnable runnable : runnables) {
                                runnable.run();
                            }
                        }
                    });
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getReaderListener() != null) {
                                getReaderListener().onPdfLoadingError(e);
                            }
                            close();
                        }
                    });
                }
            }
        });
    }

    private static final String TAG = "PdfReader";

    /**
     * Use this method to open your reader.
     */
    public void startReaderActivity(Activity activity) {
        // Only the instance registered as currentReader can start the activity. The caller
        // receives the result under request code 4242 in onActivityResult.
        if (currentReader != this) {
            Log.e(TAG, "Cannot open this reader because it is not usable (another reader instance might be running).");
            return;
        }
        Intent intent = new Intent(activity, PdfReaderActivity.class).
                putExtra("content_path", contentPath)
                .putExtra("is_land_scape_only", configuration.isLandscapeOnly())
                .putExtra("target_article_mid", targetArticleMid)
                .putExtra("target_page", targetPageIndex);
        activity.startActivityForResult(intent,
                4242);
    }

    /**
     * Reset the reader for reuse. If you reset an active reader, do not forget
     * to restart the reader activity.
     * @param contentPath the path to the file selected
     */
    public void reset(Context context, Configuration configuration, String contentPath) {
        this.activity = null;
        this.contentPath = contentPath;
        this.configuration = configuration;
        this.material = null;
        this.summary = null;
        this.readerListener = null;
        this.closed = false;
        this.ready = false;
        this.onReadyRunnables.clear();
        this.lastFreeMemoryTime = 0L;
        this.targetArticleMid = null;
        this.targetPageIndex = -1;
        // A reader closed before its reset becomes the current reader again, so it can be started.
        if (currentReader == null) {
            currentReader = this;
        }
        loadMaterial(context);
    }

    /**
     * Close the current reader.
     */
    public void close() {
        // close() is idempotent, so the second and later calls do nothing.
        if (closed) {
            return;
        }
        closed = true;
        RenderCache.freeMemory();
        ReaderCache.getInstance(context).clear();

        // Cleanup is staged only when an activity is attached. finish() is called immediately, the
        // views and fields are cleared one second later, and the render cache is freed again one
        // more second after that. Until then, the fields stay readable.
        if (activity != null) {
            final ReaderView readerView = activity.getReaderView();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (readerView != null) {
                        readerView.removeAllViews();
                    }
                    // A reset() within that second keeps its new content.
                    if (closed) {
                        contentPath = null;
                        material = null;
                        summary = null;
                        activity = null;
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RenderCache.freeMemory();
                        }
                    }, 1000);
                }
            }, 1000);
            activity.finish();
        }
        // The listener is notified once and then dropped, so a later reset() or close() does not
        // notify it again.
        if (readerListener != null) {
            readerListener.onFinishReading(this);
            readerListener = null;
        }
        // Clearing currentReader lets a new reader be constructed at once, even while this
        // instance's delayed cleanup is still pending.
        currentReader = null;
    }

    /**
     * If the reader is already ready, the runnable runs synchronously on the caller's thread.
     * Otherwise it is queued and later run on the main thread once loading completes.
     */
    public void addOnReadyRunnable(Runnable runnable) {
        if (ready) {
            runnable.run();
        } else {
            onReadyRunnables.add(runnable);
        }
    }

    public void freeMemoryIfPossible() {
        long currentTime = new Date().getTime();
        // Calls are throttled to one every 5000 ms. Because lastFreeMemoryTime starts at 0, the
        // first call always frees. For example, calls at t=10000, 13000 and 15000 free memory,
        // return early, and free memory again.
        if (currentTime - lastFreeMemoryTime < 5000) {
            return;
        }
        lastFreeMemoryTime = currentTime;
        RenderCache.freeMemory();
        try {
            System.gc();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the render cache and the reader cache are emptied each time a reader activity is
     * created.
     */
    public void onReaderActivityCreate() {
        RenderCache.freeMemory();
        ReaderCache.getInstance(context).clear();
    }

    public static PdfReader getOrCreateCurrentReader(PdfReaderActivity activity, String contentPath) {
        return getOrCreateCurrentReader(activity, contentPath, null, -1);
    }

    public static PdfReader getOrCreateCurrentReader(PdfReaderActivity activity, String contentPath, String targetArticleMid, int targetPageIndex) {
        // The current reader is reused unless its content path is non-null and differs, in which
        // case it is closed so that the new reader may load. A reader whose path is null, because
        // it was cleared by close() or it was never loaded, is reused as it is.
        if (currentReader == null || (currentReader.getContentPath() != null && !currentReader.getContentPath().equals(contentPath))) {
            if (currentReader != null) {
                currentReader.close();
            }
            currentReader = new PdfReader(activity.getApplicationContext(), contentPath, targetArticleMid, targetPageIndex);
        }

        // The activity is attached on every call, including when an existing reader is reused.
        currentReader.activity = activity;
        return currentReader;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public StatsListener getStatsListener() {
        return statsListener;
    }

    public void setStatsListener(StatsListener statsListener) {
        this.statsListener = statsListener;
    }

    public String getContentPath() {
        return contentPath;
    }

    public PdfReaderActivity getActivity() {
        return activity;
    }

    public ReaderView getReaderView() {
        return activity != null ? activity.getReaderView() : null;
    }

    public Summary getSummary() {
        return summary;
    }

    public Material getMaterial() {
        return material;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isClosed() {
        return closed;
    }

    public static PdfReader getCurrentReader() {
        return currentReader;
    }

    public Listener getReaderListener() {
        return readerListener;
    }

    public String getTargetArticleMid() {
        return targetArticleMid;
    }

    public int getTargetPageIndex() {
        return targetPageIndex;
    }

    public void setReaderListener(Listener readerListener) {
        this.readerListener = readerListener;
    }

    public static void cleanPageListener () {
        currentPageListener = null;
    }

    public static void cleanErrorListener() {
        currentErrorListener = null;
    }

    /**
     * The listener is stored in a static field, so it is shared by every reader instance until
     * cleanPageListener() is called.
     */
    public void setPageListener(PageListener pageListener) {
        currentPageListener = pageListener;
    }

    public static PageListener getCurrentPageListener() {
        return currentPageListener;
    }

    /**
     * This is also static, shared across instances and cleared by cleanErrorListener().
     */
    public void setErrorListener(ErrorListener errorListener) {
        currentErrorListener = errorListener;
    }
    public static ErrorListener getCurrentErrorListener() {
        return currentErrorListener;
    }

    public static final String PREFS_PDF_READER= "prefs_pdf_reader";

}
