/*
 * Pages through the articles of the reader's summary, one page per article. Each page is a
 * FrameLayout wrapping a web view made by the reader's configuration and loaded with the article
 * URI. The web view is tagged "item:" plus its position, which is how getCurrentArticleWebView
 * finds the page in view. indexOfArticle maps an article to its page position by matching mid.
 */
package com.evdarix.lib.pdfreader.ui.articles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.model.summary.Summary;
import com.evdarix.lib.pdfreader.model.summary.SummaryArticle;

public class ArticlesViewPager extends ViewPager {

    private final PdfReader reader;

    public ArticlesViewPager(Context context, PdfReader reader) {
        super(context);
        this.reader = reader;

        setBackgroundColor(0xFFFAFAFA);

        setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Web views are removed and destroyed before the wrapper leaves the pager, so
                // destroy runs on a detached view.
                FrameLayout containerView = (FrameLayout) object;
                for (int i = 0; i < containerView.getChildCount(); i++) {
                    if (containerView.getChildAt(i) instanceof ArticleWebView) {
                        ArticleWebView articleView = (ArticleWebView) containerView.getChildAt(i);
                        containerView.removeView(articleView);
                        articleView.destroy();
                    }
                }
                container.removeView(containerView);
            }

            @Override
            public int getCount() {
                // No summary means zero pages.
                Summary summary = reader.getSummary();
                if (summary != null) {
                    return summary.getArticles().length;
                } else {
                    return 0;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Summary summary = reader.getSummary();
                String articleUrl = null;
                if (summary != null) {
                    articleUrl = summary.getArticles()[position].getUri().toString();
                }

                // The web view comes from the configuration, so it may or may not be an
                // ArticleWebView.
                WebView articleWebView = reader.getConfiguration().createArticleWebView(context, reader.getContentPath());
                FrameLayout containerView = new FrameLayout(getContext());
                containerView.addView(articleWebView);
                // The tag ties this web view to its position so lookups can find it later.
                articleWebView.setTag("item:" + position);
                container.addView(containerView);

                if (summary != null) {
                    // Without a summary the page stays blank, because no URL is loaded.
                    articleWebView.loadUrl(articleUrl);
                }

                return containerView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The wrapper FrameLayout itself is the page key returned by instantiateItem.
                return view == object;
            }
        });
    }

    public void onArticleSelected(SummaryArticle article) {
    }

    public ArticleWebView getCurrentArticleWebView() {
        // The pager can hold off-screen pages too, but each page has a distinct tag. Returns null
        // if no page carries this tag or the tagged view is not an ArticleWebView.
        View view = findViewWithTag("item:" + getCurrentItem());
        if (view instanceof ArticleWebView) {
            return (ArticleWebView) view;
        } else {
            return null;
        }
    }

    /**
     * Returns the first index whose mid equals the given article's, or -1 with no summary or no
     * match. For example, mids [a, b, c] searched for b give 1.
     */
    public int indexOfArticle(SummaryArticle article) {
        Summary summary = reader.getSummary();
        if (summary == null) {
            return -1;
        }
        SummaryArticle[] articles = summary.getArticles();
        int i = 0;
        for (SummaryArticle candidate : articles) {
            if (candidate.getMid().equals(article.getMid())) {
                return i;
            }
            i += 1;
        }
        return -1;
    }
}
