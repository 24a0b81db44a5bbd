/*
 * Builds the reader's screen in code and fills it once the reader is ready. The constructor lays
 * out a vertical column with a 48 dp bar above a pager. onReaderReady sets the title, shows the
 * articles button when allowed, gives the pager an adapter over the material's pages, and moves to
 * the target page and article. Page images pass through two caches keyed by file path: RenderCache
 * for screen-width copies and ReaderCache for decoded files. Articles mode is a panel added over
 * the column on demand and dropped on close; its three fields are null whenever it is closed.
 */
package com.evdarix.lib.pdfreader.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.core.cache.ReaderCache;
import com.evdarix.lib.pdfreader.material.MaterialPage;
import com.evdarix.lib.pdfreader.model.summary.SummaryArticle;
import com.evdarix.lib.pdfreader.ui.articles.ArticleToolbar;
import com.evdarix.lib.pdfreader.ui.articles.ArticlesViewPager;
import com.evdarix.lib.pdfreader.ui.pages.render.cache.RenderCache;

/**
 * The reader's screen: a bar with the back button, the document title and, when articles mode is
 * enabled and the issue has a summary, the articles button; below it the pages' low-definition
 * images in a pager. Articles mode lays the article toolbar and the articles pager over the pages,
 * full screen when expanded and on the lower half when collapsed.
 */
public class ReaderView extends FrameLayout {
    private final PdfReader reader;
    private final int barHeight;
    private final TextView titleView;
    private final ImageView articlesButton;
    private final ViewPager pagesPager;
    private LinearLayout articlesPanel;
    private ArticleToolbar articleToolbar;
    private ArticlesViewPager articlesViewPager;
    /**
     * Recorded even while articles mode is closed, but opening a new panel sets it back to true.
     */
    private boolean articlesExpanded = true;

    public ReaderView(PdfReaderActivity activity, PdfReader reader) {
        super(activity);
        this.reader = reader;
        // 48 dp in pixels: at density 2.0 it is 96. It sizes the bar, its buttons and the article
        // toolbar.
        barHeight = Math.round(48 * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView backButton = barButton(reader.getConfiguration().getBackIcon());
        backButton.setContentDescription("Back");
        // The bar's back button only closes the reader; it does not finish the activity.
        backButton.setOnClickListener(view -> reader.close());
        bar.addView(backButton);
        titleView = new TextView(activity);
        titleView.setTextColor(reader.getConfiguration().getNavigationTextColor());
        // Zero width with weight 1 lets the title take the room the two buttons leave.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        articlesButton = barButton(reader.getConfiguration().getArticlesIcon());
        articlesButton.setContentDescription("Articles");
        // Stays hidden until onReaderReady finds articles mode enabled and a summary present.
        articlesButton.setVisibility(GONE);
        // A null target opens the panel without moving to an article.
        articlesButton.setOnClickListener(view -> openArticles(null));
        bar.addView(articlesButton);

        pagesPager = new ViewPager(activity);
        // ViewPager needs an id to save and restore its state.
        pagesPager.setId(View.generateViewId());
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        // Zero height with weight 1 gives the pager all the height below the bar.
        column.addView(pagesPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The column is the first child, so the articles panel added later draws above it.
        addView(column);
    }

    private ImageView barButton(int icon) {
        ImageView button = new ImageView(getContext());
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A quarter of the bar height on each side leaves the icon half the button: a 96 px button
        // shows it at 48 px.
        button.setPadding(barHeight / 4, barHeight / 4, barHeight / 4, barHeight / 4);
        button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), icon, null));
        button.setLayoutParams(new LinearLayout.LayoutParams(barHeight, barHeight));
        return button;
    }

    /** Shows the loaded material: its title, its pages from the target page, and the target article. */
    public void onReaderReady() {
        String title = reader.getConfiguration().getNavigationTitleForDocument();
        // A configured navigation title wins; otherwise the material's own title is shown.
        titleView.setText(title != null ? title : reader.getMaterial().getTitle());
        if (reader.getConfiguration().isArticlesModeEnabled() && reader.getSummary() != null) {
            articlesButton.setVisibility(VISIBLE);
        }
        MaterialPage[] pages = reader.getMaterial().getPages();
        // Each page view is built when the pager asks for it and removed when it leaves the
        // pager's window. The returned object is the view itself, which isViewFromObject relies
        // on.
        pagesPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView pageView = new ImageView(getContext());
                pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                pageView.setImageBitmap(render(pages[position]));
                container.addView(pageView);
                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pagesPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageShown(position);
            }
        });
        // Clamps the target into 0..length-1: a target of -1 gives 0, and 12 with 10 pages gives
        // 9. With no pages, min gives -1 and max turns it into 0.
        int first = Math.max(0, Math.min(reader.getTargetPageIndex(), pages.length - 1));
        pagesPager.setCurrentItem(first, false);
        pageShown(first);
        // The loop does not stop at the first match, so with duplicate mids the last matching
        // article is the one shown.
        if (reader.getTargetArticleMid() != null && reader.getSummary() != null) {
            for (SummaryArticle article : reader.getSummary().getArticles()) {
                if (article.getMid().equals(reader.getTargetArticleMid())) {
                    openArticles(article);
                }
            }
        }
    }

    private void pageShown(int index) {
        // The listener is fetched from PdfReader on each call, so one set later still hears of the
        // next page.
        PageListener listener = PdfReader.getCurrentPageListener();
        if (listener != null) {
            listener.onPageShown(index);
        }
    }

    /** The page's low-definition image scaled to the screen width, or null when it cannot be read. */
    private Bitmap render(MaterialPage page) {
        // The page file's path keys both caches.
        String path = page.getLdPageUri().getPath();
        Bitmap rendered = RenderCache.get(path);
        if (rendered == null) {
            Bitmap image = ReaderCache.getInstance(getContext()).getImage(path);
            // An unreadable file is reported to the ErrorListener and leaves the page blank.
            // Nothing is cached, so each later instantiation reads the file and reports it again.
            if (image == null) {
                ErrorListener listener = PdfReader.getCurrentErrorListener();
                if (listener != null) {
                    listener.onPageError(page.getIndex(), path);
                }
                return null;
            }
            // Images no wider than the screen are kept as they are; wider ones shrink in
            // proportion. For example, 2000x3000 on a 1080 px screen becomes 1080x1620, and
            // Math.max keeps a very flat image at least 1 px high.
            int width = Math.min(image.getWidth(), getResources().getDisplayMetrics().widthPixels);
            rendered = width == image.getWidth() ? image
                    : Bitmap.createScaledBitmap(image, width, Math.max(1, image.getHeight() * width / image.getWidth()), true);
            RenderCache.put(path, rendered);
        }
        return rendered;
    }

    /** Opens articles mode, at that article when given. */
    public void openArticles(SummaryArticle target) {
        // The panel and its children are built once per opening and reused on later calls until
        // closeArticles drops them.
        if (articlesPanel == null) {
            articleToolbar = new ArticleToolbar(getContext(), reader);
            articlesViewPager = new ArticlesViewPager(getContext(), reader);
            articlesPanel = new LinearLayout(getContext());
            articlesPanel.setOrientation(LinearLayout.VERTICAL);
            articlesPanel.addView(articleToolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
            articlesPanel.addView(articlesViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            addView(articlesPanel);
            // A new panel always starts expanded, whatever the flag held before.
            setArticlesExpanded(true);
        }
        // A null target or a negative index leaves the pager on its current item.
        int index = target == null ? -1 : articlesViewPager.indexOfArticle(target);
        if (index >= 0) {
            articlesViewPager.setCurrentItem(index, false);
        }
    }

    public void closeArticles() {
        if (articlesPanel != null) {
            // Speech is stopped before the toolbar that runs it is dropped.
            articleToolbar.stopTts();
            removeView(articlesPanel);
            // Null fields are what openArticles and getCurrentArticle read as articles mode being
            // closed.
            articlesPanel = null;
            articleToolbar = null;
            articlesViewPager = null;
        }
    }

    /** Expanded fills the screen; collapsed keeps the lower half. */
    public void setArticlesExpanded(boolean expanded) {
        articlesExpanded = expanded;
        if (articlesPanel != null) {
            // Before layout, getHeight() is 0, so half the display height is used instead: a 2000
            // px display gives 1000. Gravity.BOTTOM pins the collapsed panel to the lower half.
            int half = (getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels) / 2;
            articlesPanel.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    expanded ? ViewGroup.LayoutParams.MATCH_PARENT : half, Gravity.BOTTOM));
        }
    }

    public boolean isArticlesExpanded() {
        return articlesExpanded;
    }

    public SummaryArticle getCurrentArticle() {
        if (articlesViewPager == null || reader.getSummary() == null) {
            return null;
        }
        // The pager's current item indexes the summary's articles directly, so the pager must list
        // them in the summary's order.
        return reader.getSummary().getArticles()[articlesViewPager.getCurrentItem()];
    }

    public ArticlesViewPager getArticlesViewPager() {
        return articlesViewPager;
    }
}
