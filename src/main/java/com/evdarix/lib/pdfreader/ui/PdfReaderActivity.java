/*
 * Hosts the reader. onCreate reads the intent's extras, gets the current PdfReader for that
 * content, and sets a new ReaderView as the whole content. It then registers the view's
 * onReaderReady to run when the reader is ready. The article methods forward to that ReaderView.
 */
package com.evdarix.lib.pdfreader.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.model.summary.SummaryArticle;

/**
 * The reader's activity, started by PdfReader.startReaderActivity with the content path, the
 * landscape-only flag, and the target article and page. Back closes the reader.
 */
public class PdfReaderActivity extends AppCompatActivity {
    private PdfReader reader;
    private ReaderView readerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the flag, the activity keeps its default orientation.
        if (intent.getBooleanExtra("is_land_scape_only", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Missing extras give null for the mid and -1 for the page; ReaderView clamps the page
        // into range.
        reader = PdfReader.getOrCreateCurrentReader(this, intent.getStringExtra("content_path"),
                intent.getStringExtra("target_article_mid"), intent.getIntExtra("target_page", -1));
        reader.onReaderActivityCreate();
        readerView = new ReaderView(this, reader);
        setContentView(readerView);
        // Registered only after setContentView, so onReaderReady fills a view that is already on
        // screen.
        reader.addOnReadyRunnable(readerView::onReaderReady);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so finish is what ends the activity, after the reader
        // is closed.
        reader.close();
        finish();
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public void closeArticles() {
        readerView.closeArticles();
    }

    public void collapseArticles() {
        readerView.setArticlesExpanded(false);
    }

    public void expandArticles() {
        readerView.setArticlesExpanded(true);
    }

    public boolean isArticlesExpanded() {
        return readerView.isArticlesExpanded();
    }

    /**
     * Null while articles mode is closed or the issue has no summary.
     */
    public SummaryArticle getCurrentArticle() {
        return readerView.getCurrentArticle();
    }
}
