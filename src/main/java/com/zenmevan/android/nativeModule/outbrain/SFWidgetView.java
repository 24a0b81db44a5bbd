/*
 * Hosts a single Outbrain SFWebViewWidget that fills the width of this frame. The widget is
 * created and added in the constructor, and it is initialized with the article URL, widget ID and
 * installation key each time the view is attached. Configuration changes are forwarded to the
 * widget.
 */
package com.zenmevan.android.nativeModule.outbrain;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.outbrain.OBSDK.SFWebView.SFWebViewClickListener;
import com.outbrain.OBSDK.SFWebView.SFWebViewWidget;

public class SFWidgetView extends FrameLayout {

    private SFWebViewWidget mSFWebViewWidget;
    private Context mContext;

    private String widgetID;
    private String installationKey;
    private String articleUrl;

    public SFWidgetView(Context context) {
        super(context);
        init(context);
    }

    public SFWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SFWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){

        this.mContext = context;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        this.setLayoutParams(layoutParams);
        this.setPadding(0, 0, 0, 0);


        // Built with null attributes.
        this.mSFWebViewWidget = new SFWebViewWidget(this.mContext, null);
        addView(this.mSFWebViewWidget);
    }

    /**
     * Passes configuration changes such as rotation on to the embedded widget.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mSFWebViewWidget.onActivityConfigurationChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The widget gets the three values and the click listener only when none of them is an
        // empty string.
        // Organic clicks are received but do nothing.
        if (!"".equals(this.articleUrl) && !"".equals(this.widgetID) && !"".equals(this.installationKey)){
            // This runs on every attach with the current values, so the article URL must be set
            // before attachment, and later changes reach the widget only when the view attaches
            // again.
            this.mSFWebViewWidget.init(this.articleUrl, this.widgetID, this.installationKey);
            this.mSFWebViewWidget.setSfWebViewClickListener(new SFWebViewClickListener() {
                @Override
                public void onOrganicClick(String organicUrl) {

                }
            });
        }
    }

    public void setWidgetID(String widgetID){
        this.widgetID = widgetID;
    }

    public void setArticleUrl(String articleUrl){
        this.articleUrl = articleUrl;
    }

    public void setInstallationKey(String installationKey){
        this.installationKey = installationKey;
    }
}
