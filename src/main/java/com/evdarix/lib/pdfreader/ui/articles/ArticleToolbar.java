/*
 * Builds the white toolbar row shown above the article pages, made of square icon buttons and thin
 * dividers. The constructor decides which buttons exist. Tablets get a menu button and a left
 * divider, phones get a collapse button and a right divider, and the share and read-aloud buttons
 * appear only when the configuration enables them. onMeasure then sizes every button to the
 * toolbar height and places them by x offset: close at the left, the rest counted in from the
 * right edge. The read-aloud button drives a TextToSpeech engine held in tts, and its utterance
 * callbacks keep the speaking flag and the play/pause icon in step.
 */
package com.evdarix.lib.pdfreader.ui.articles;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.model.summary.SummaryArticle;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.evdarix.lib.pdfreader.ui.ReaderView;
import com.evdarix.lib.pdfreader.util.device.DeviceUtils;
import com.evdarix.lib.pdfreader.util.text.speech.TextSplitter;

import java.util.List;
import java.util.Locale;

/**
 * Children are placed by setX/setY in onMeasure rather than by gravity, so each one starts at the
 * FrameLayout origin until measured.
 */
public class ArticleToolbar extends FrameLayout {

    private final ImageView closeButton;
    /**
     * Set only on tablets; null on phones, and onMeasure checks for that.
     */
    private final ImageView menuButton;
    private final ImageView decreaseFontButton;
    private final ImageView increaseFontButton;
    /**
     * Stays null unless sharing is enabled in the configuration.
     */
    private ImageView shareButton;
    /**
     * Stays null below API 21 or when article TTS is disabled.
     */
    private ImageView ttsButton;
    /**
     * Set only on phones; null on tablets.
     */
    private final ImageView collapseButton;
    /**
     * Exactly one of leftDivider and rightDivider is created, chosen by device type.
     */
    private final View leftDivider;
    private final View rightDivider;
    private final View bottomDivider;

    private final PdfReader reader;
    /**
     * Replaced with a fresh engine on each play tap and set back to null by stopTts.
     */
    private TextToSpeech tts;
    /**
     * Written from utterance callbacks, which arrive off the main thread, and read on a tap to
     * decide between stop and play.
     */
    private boolean speaking = false;

    public ArticleToolbar(Context context, PdfReader reader) {
        super(context);
        this.reader = reader;

        setBackgroundColor(Color.WHITE);

        closeButton = new ImageView(getContext());
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), reader.getConfiguration().getCloseIcon(), null));
        // Gives a pressed tint while the finger is down: 0x19000000 is black at alpha 0x19 (25 of
        // 255). Returning false leaves the event unconsumed, so the click listener still fires.
        closeButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeButton.setBackgroundColor(0x19000000);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    closeButton.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        // Does nothing when the reader has no activity attached.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PdfReaderActivity activity = reader.getActivity();
                if (activity != null) {
                    activity.closeArticles();
                }
            }
        });
        addView(closeButton);

        // On tablets the menu button collapses the articles pane; onMeasure places it just right
        // of the close button.
        if (DeviceUtils.isTablet(context)) {
            menuButton = new ImageView(getContext());
            menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            menuButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), reader.getConfiguration().getMenuIcon(), null));
            menuButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        menuButton.setBackgroundColor(0x19000000);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        menuButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PdfReaderActivity activity = reader.getActivity();
                    if (activity != null) {
                        activity.collapseArticles();
                    }
                }
            });
            addView(menuButton);
        } else {
            menuButton = null;
        }

        // The four-argument speak(CharSequence, int, Bundle, String) used below exists only from
        // API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (reader.getConfiguration().articleTTSEnabled()) {
                ttsButton = new ImageView(getContext());
                ttsButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ttsButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), reader.getConfiguration().getPlayArticleTextButton(), null));
                // The text is built and split on every tap, including a tap that only stops
                // playback.
                ttsButton.setOnClickListener(v -> {
                    String contentPage = buildArticleText(reader.getActivity().getCurrentArticle());
                    List<? extends CharSequence> messages = TextSplitter.split(contentPage);
                    // The speaking flag is checked as well as isSpeaking, so a tap counts as stop
                    // whenever a callback has marked speech as running.
                    if (tts != null && (tts.isSpeaking() || speaking)) {
                        stopTts();
                    } else {
                        // An engine still initialising, or idle after reading, is released first.
                        if (tts != null) {
                            tts.shutdown();
                        }
                        // The queue is filled only inside the init listener, once the engine has
                        // finished binding. That listener reads tts, which already holds the new
                        // engine by the time it runs.
                        tts = new TextToSpeech(context, status -> {
                            tts.setLanguage(Locale.getDefault());
                            // These callbacks run off the UI thread, which is why updateTtsIcon
                            // posts its work to the main looper.
                            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String utteranceId) {
                                    speaking = true;
                                    updateTtsIcon();
                                }

                                @Override
                                public void onDone(String utteranceId) {
                                    // onDone fires for each chunk, so between chunks speaking
                                    // drops to false until the next onStart sets it again.
                                    speaking = false;
                                    updateTtsIcon();
                                }

                                @Override
                                public void onError(String utteranceId) {
                                    Log.e("onError", utteranceId);
                                    speaking = false;
                                    updateTtsIcon();
                                }
                            });
                            // QUEUE_FLUSH drops anything still queued before the first chunk, and
                            // QUEUE_ADD appends the rest in order. For three chunks: flush with
                            // chunk 0, then add chunks 1 and 2.
                            tts.speak(messages.get(0), TextToSpeech.QUEUE_FLUSH, null, "");
                            for (int i = 1; i < messages.size(); i++) {
                                tts.speak(messages.get(i), TextToSpeech.QUEUE_ADD, null, "");
                            }
                        });
                    }
                });
                addView(ttsButton);
            }
        }

        // Uses the same capital icon as the increase button. onMeasure tells them apart by giving
        // this one larger vertical padding, which draws the glyph smaller.
        decreaseFontButton = new ImageView(getContext());
        decreaseFontButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        decreaseFontButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), reader.getConfiguration().getCapitalIcon(), null));
        decreaseFontButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    decreaseFontButton.setBackgroundColor(0x19000000);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    decreaseFontButton.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        // Follows reader view, then pager, then the current web view, checking each for null. If
        // any link is missing, the tap does nothing.
        decreaseFontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ReaderView readerView = reader.getReaderView();
                if (readerView != null) {
                    ArticlesViewPager articlesViewPager = readerView.getArticlesViewPager();
                    if (articlesViewPager != null) {
                        ArticleWebView articleWebView = articlesViewPager.getCurrentArticleWebView();
                        if (articleWebView != null) {
                            articleWebView.decreaseFontSize();
                        }
                    }
                }
            }
        });
        addView(decreaseFontButton);

        increaseFontButton = new ImageView(getContext());
        increaseFontButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        increaseFontButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), reader.getConfiguration().getCapitalIcon(), null));
        increaseFontButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    increaseFontButton.setBackgroundColor(0x19000000);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    increaseFontButton.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        increaseFontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ReaderView readerView = reader.getReaderView();
                if (readerView != null) {
                    ArticlesViewPager articlesViewPager = readerView.getArticlesViewPager();
                    if (articlesViewPager != null) {
                        ArticleWebView articleWebView = articlesViewPager.getCurrentArticleWebView();
                        if (articleWebView != null) {
                            articleWebView.increaseFontSize();
                        }
                    }
                }
            }
        });
        addView(increaseFontButton);

        // Sharing builds a PdfReader.Article from the current summary article and hands it, with
        // the activity, to the configuration's share hook.
        if (reader.getConfiguration().isArticlesSharingEnabled()) {
            shareButton = new ImageView(getContext());
            shareButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            shareButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), reader.getConfiguration().getShareArticleIcon(), null));
            shareButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        shareButton.setBackgroundColor(0x19000000);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        shareButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (reader.getActivity() != null) {
                        if (reader.getActivity().getCurrentArticle() != null) {
                            SummaryArticle item = reader.getActivity().getCurrentArticle();
                            PdfReader.Article article = new PdfReader.Article();
                            article.mid = item.getMid();
                            article.uri = item.getUri();
                            article.title = item.getTitle();

                            // The edition title and subtitle stay unset when the reader has no
                            // material.
                            if (reader.getMaterial() != null) {
                                article.editionTitle = reader.getMaterial().getTitle();
                                article.editionSubtitle = reader.getMaterial().getSubtitle();
                            }

                            reader.getConfiguration().shareArticleContent(article, reader.getActivity());
                        }
                    }
                }
            });
            addView(shareButton);
        }

        // The starting icon reflects whether the articles are expanded at construction time. With
        // no activity yet, no icon is set until the first click.
        if (!DeviceUtils.isTablet(context)) {
            collapseButton = new ImageView(getContext());
            collapseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (reader.getActivity() != null) {
                collapseButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), reader.getActivity().isArticlesExpanded() ? reader.getConfiguration().getCollapseIcon() : reader.getConfiguration().getExpandIcon(), null));
            }
            collapseButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        collapseButton.setBackgroundColor(0x19000000);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        collapseButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });
            collapseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the state first, then reads isArticlesExpanded again to choose the
                    // new icon.
                    if (reader.getActivity().isArticlesExpanded()) {
                        reader.getActivity().collapseArticles();
                    } else {
                        reader.getActivity().expandArticles();
                    }
                    collapseButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), reader.getActivity().isArticlesExpanded() ? reader.getConfiguration().getCollapseIcon() : reader.getConfiguration().getExpandIcon(), null));
                }
            });
            addView(collapseButton);
        } else {
            collapseButton = null;
        }

        // Dividers are 1 px wide and full height. On tablets the left divider sits at x = h, the
        // close button's right edge; on phones the right divider sits at w - h, the left edge of
        // the collapse button.
        if (DeviceUtils.isTablet(context)) {
            rightDivider = null;
            leftDivider = new View(getContext());
            leftDivider.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            leftDivider.setBackgroundColor(0xFFDDDDDD);
            addView(leftDivider);
        } else {
            leftDivider = null;
            rightDivider = new View(getContext());
            rightDivider.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            rightDivider.setBackgroundColor(0xFFDDDDDD);
            addView(rightDivider);
        }

        // A 1 px line across the full width, moved to y = h - 1 in onMeasure so it is the last
        // pixel row.
        bottomDivider = new View(getContext());
        bottomDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bottomDivider.setBackgroundColor(0xFFDDDDDD);
        addView(bottomDivider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once the reader is closed, only default measuring runs and no child is resized or moved.
        if (reader.isClosed()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Every button becomes an h×h square with padding h/4, leaving a centred h/2 icon area.
        // For example, h = 160 gives p = 40 and an 80×80 icon.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int p = h / 4;

        // The close button keeps x = 0, the left edge.
        closeButton.setPadding(p, p, p, p);
        closeButton.getLayoutParams().width = h;
        closeButton.getLayoutParams().height = h;

        if (menuButton != null) {
            menuButton.setPadding(p, p, p, p);
            menuButton.getLayoutParams().width = h;
            menuButton.getLayoutParams().height = h;
            menuButton.setX(h);
        }

        // dx is the width taken up at the right edge by the collapse and share buttons, which the
        // font and TTS buttons must stay clear of.
        int dx = 0;

        if (collapseButton != null) {
            dx += h;
        }

        if (shareButton != null) {
            dx += h;
        }

        increaseFontButton.setPadding(p, p, p, p);
        increaseFontButton.getLayoutParams().width = h;
        increaseFontButton.getLayoutParams().height = h;
        // Example, a phone with sharing on: w = 1080 and h = 160 give dx = 320, so increase sits
        // at 600, decrease at 440, TTS at 280, share at 760 and collapse at 920.
        increaseFontButton.setX(w - h - dx);

        // With p = 40, the top padding is round(70.8) = 71 and the bottom is round(45.2) = 45. The
        // glyph gets 44 px of height instead of 80, so FIT_CENTER draws it smaller and lower.
        decreaseFontButton.setPadding(p, Math.round(p * 1.77f), p, Math.round(p * 1.13f));
        decreaseFontButton.getLayoutParams().width = h;
        decreaseFontButton.getLayoutParams().height = h;
        decreaseFontButton.setX(w - h * 2 - dx);

        if (ttsButton != null) {
            ttsButton.setPadding(p, p, p, p);
            ttsButton.getLayoutParams().width = h;
            ttsButton.getLayoutParams().height = h;
            ttsButton.setX(w - h * 3 - dx);
        }

        if (shareButton != null) {
            shareButton.setPadding(p, p, p, p);
            shareButton.getLayoutParams().width = h;
            shareButton.getLayoutParams().height = h;
            // Share sits one slot left of collapse on phones, and flush right on tablets where
            // there is no collapse button.
            shareButton.setX(w - h - (collapseButton != null ? h : 0));
        }

        if (collapseButton != null) {
            collapseButton.setPadding(p, p, p, p);
            collapseButton.getLayoutParams().width = h;
            collapseButton.getLayoutParams().height = h;
            collapseButton.setX(w - h);
        }

        if (leftDivider != null) {
            leftDivider.setX(h);
        }
        if (rightDivider != null) {
            rightDivider.setX(w - h);
        }
        // Layout params were changed in place above, and super.onMeasure must run after that so
        // the FrameLayout measures the children at their new sizes.
        bottomDivider.setY(h - 1);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Posts to the main looper because the utterance callbacks arrive on another thread and views
     * must be changed on the UI thread. The speaking flag is read when the runnable runs, not when
     * it is posted.
     */
    private void updateTtsIcon() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            ttsButton.setImageDrawable(ResourcesCompat.getDrawable(
                    getResources(),
                    speaking
                            ? reader.getConfiguration().getPauseTTSArticleButton()
                            : reader.getConfiguration().getPlayArticleTextButton(),
                    null
            ));
        });
    }

    /**
     * Stops and releases the engine, speaking or not, as a tap while speaking does.
     */
    public void stopTts() {
        // Does nothing if no engine exists. speaking is cleared before stopping so the posted icon
        // update shows play.
        if (tts != null) {
            speaking = false;
            updateTtsIcon();
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * Only mid, uri and title are copied from the summary article. The HTML comes from
     * PdfReader.Article.getContent.
     */
    private String buildArticleText(SummaryArticle article) {
        PdfReader.Article readerArticle = new PdfReader.Article();
        readerArticle.mid = article.getMid();
        readerArticle.uri = article.getUri();
        readerArticle.title = article.getTitle();
        String articleContent = readerArticle.getContent();
        // Drop the <head> section before converting the HTML to plain text
        int headIndex = articleContent.indexOf("<head>");
        // The 7 is the length of "</head>". For "<html><head>x</head><body>t", the text kept is
        // "<html>" plus "<body>t".
        int headEnd = articleContent.indexOf("</head>") + 7;
        // Line breaks and tabs, with the white space around them, become one space, so "a \n\tb"
        // becomes "a b".
        return HtmlCompat.fromHtml(String.format("%s%s", articleContent.substring(0, headIndex), articleContent.substring(headEnd)), HtmlCompat.FROM_HTML_MODE_LEGACY).toString().replaceAll("\\s*[\\n\\r\\t]\\s*", " ");
    }
}
