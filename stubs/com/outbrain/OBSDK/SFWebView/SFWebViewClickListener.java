/*
 * Stand-in for the Outbrain SDK's Smartfeed click listener: told of clicks on organic links.
 */
package com.outbrain.OBSDK.SFWebView;

public interface SFWebViewClickListener {
    void onOrganicClick(String organicUrl);
}
