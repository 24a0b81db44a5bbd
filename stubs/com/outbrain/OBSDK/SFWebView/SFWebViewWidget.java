/*
 * Stand-in for the Outbrain SDK's Smartfeed widget: a real WebView that, once given its article
 * URL, widget id and installation key, shows the widget's stocked recommendations (see Outbrain)
 * as a page of links; a click on one goes to the click listener; a configuration change is passed
 * to the page as a resize.
 */
package com.outbrain.OBSDK.SFWebView;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Outbrain;

import java.util.List;

public class SFWebViewWidget extends WebView {
    private SFWebViewClickListener clickListener;

    public SFWebViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (clickListener != null) {
                    clickListener.onOrganicClick(request.getUrl().toString());
                }
                return true;
            }
        });
    }

    public void init(String articleUrl, String widgetId, String installationKey) {
        StringBuilder page = new StringBuilder("<html><body>");
        List<OBRecommendation> feed = TextUtils.isEmpty(installationKey) ? null : Outbrain.stocked(widgetId);
        if (feed != null) {
            for (OBRecommendation recommendation : feed) {
                page.append("<p><a href=\"").append(Html.escapeHtml(recommendation.getUrl())).append("\">")
                        .append(Html.escapeHtml(recommendation.getContent())).append("</a> ")
                        .append(Html.escapeHtml(recommendation.getSourceName())).append("</p>");
            }
        }
        loadDataWithBaseURL(articleUrl, page.append("</body></html>").toString(), "text/html", "UTF-8", null);
    }

    public void setSfWebViewClickListener(SFWebViewClickListener listener) {
        this.clickListener = listener;
    }

    public void onActivityConfigurationChanged() {
        evaluateJavascript("window.dispatchEvent(new Event('resize'));", null);
    }
}
