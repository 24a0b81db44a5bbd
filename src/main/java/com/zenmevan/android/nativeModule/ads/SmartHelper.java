/*
 * Turns ad placement data from the React Native side into the numeric ids and keyword string an ad
 * request needs. Page-type strings become an AdPosition and then a page id read from integer
 * resources. Format names become an AdFormat and then a fixed numeric format id. A ReadableMap of
 * targeting keys is flattened into one "key=value;" string. The only state is the Context used for
 * resource lookups, and unrecognized strings fall back to default values instead of failing.
 */
package com.zenmevan.android.nativeModule.ads;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.zenmevan.android.R;

public class SmartHelper {
    /**
     * Used only to read integer resources; each getter reads them again on every call instead of
     * caching them.
     */
    private Context mContext;

    public SmartHelper(Context context) {
        mContext = context;
    }

    public int getSiteId() {
        return mContext.getResources().getInteger(R.integer.smart_site_id);
    }

    private int getHomePageId() {
        return mContext.getResources().getInteger(R.integer.home_page_id);
    }

    private int getTopicPageId() {
        return mContext.getResources().getInteger(R.integer.topic_page_id);
    }

    private int getArticlePageId() {
        return mContext.getResources().getInteger(R.integer.article_page_id);
    }

    /**
     * Appends each entry as key=value followed by a semicolon, in the map's iteration order, so
     * {section: "sport", lang: "fr"} gives "section=sport;lang=fr;" or the same pairs in the other
     * order. An empty map yields the empty string. Every value is read with getString, so the map
     * is expected to hold only string values.
     */
    public String geKeywordTargeting(ReadableMap keyword) {
        ReadableMapKeySetIterator iterator = keyword.keySetIterator();
        String keywordTarget = "";
        while (iterator.hasNextKey()){
            String next = iterator.nextKey();
            keywordTarget = keywordTarget + next + "=" +keyword.getString(next)+";"; 
        }
        return keywordTarget;
    }

    /**
     * Each position maps to its own page-id resource. The default branch also returns the home id,
     * so it is reached only by a constant added to AdPosition later.
     */
    public int getPageId(AdPosition position) {
        switch (position) {
            case HOME:
                return getHomePageId();
            case TOPIC:
                return getTopicPageId();
            case ARTICLE:
                return getArticlePageId();
            default:
                return getHomePageId();
        }
    }

    /**
     * Fixed format ids, one per AdFormat. The default branch returns the same id as INTERSTITIAL.
     */
    public int getFormatId(AdFormat format) {
        switch (format) {
            case INTERSTITIAL:
                return 97826;
            case PAVE_HAUT:
                return 97827;
            case PAVE_BAS:
                return 98802;
            case PUBLI_INFO_DEP:
                return 97900;
            case PUBLI_INFO_LOC:
                return 98818;
            case INREAD:
                return 98803;
            case INREAD2:
                return 128206;
            case BANNER_TOP:
                return 97899;
            case BANNER_BOTTOM:
                return 98804;
            default:
                return 97826;
        }
    }

    /**
     * Matching is exact and case-sensitive, and several names share one format: "fullscreen",
     * "interstitiel" and "swipe" give INTERSTITIAL, "native" gives PUBLI_INFO_DEP, "pave_article"
     * and "inread1" give INREAD. Any other string, such as "Pave_haut", becomes BANNER_TOP. No
     * input string yields BANNER_BOTTOM. A null argument throws NullPointerException at the string
     * switch.
     */
    public AdFormat getFormatFromDFP(String format) {
        switch (format){
            case "banniere_haute":
                return AdFormat.BANNER_TOP;
            case "fullscreen":
                return  AdFormat.INTERSTITIAL;
            case "interstitiel":
                return AdFormat.INTERSTITIAL;
            case "pave_haut":
                return AdFormat.PAVE_HAUT;
            case "pave_bas":
                return AdFormat.PAVE_BAS;
            case "native":
                return AdFormat.PUBLI_INFO_DEP;
            case "publi_info_dep":
                return AdFormat.PUBLI_INFO_DEP;
            case "publi_info_loc":
                return AdFormat.PUBLI_INFO_LOC; 
            case "pave_article":
                return AdFormat.INREAD; 
            case "pave_second_article":
                return AdFormat.INREAD2;
            case "inread1":
                return  AdFormat.INREAD;
            case "inread2_App":
                return AdFormat.INREAD2;
            case "swipe":
                return AdFormat.INTERSTITIAL;
            default:
                return AdFormat.BANNER_TOP;
        }
    }

    /**
     * Exact, case-sensitive match. Anything else becomes HOME, so "video" passed through getPageId
     * resolves to the home page id.
     */
    public AdPosition getPositionFromPageType(String value) {
        switch (value){
            case "home": return AdPosition.HOME;
            case "topic": return AdPosition.TOPIC; 
            case "article": return AdPosition.ARTICLE;
            default:
                return AdPosition.HOME;
        }
    }

    /**
     * Each constant has a format id in getFormatId.
     */
    public enum AdFormat {
        INTERSTITIAL,
        PAVE_HAUT,
        PAVE_BAS,
        PUBLI_INFO_DEP,
        PUBLI_INFO_LOC,
        INREAD,
        INREAD2,
        BANNER_TOP,
        BANNER_BOTTOM
    }

    /**
     * Each constant is backed by its own page-id resource in getPageId.
     */
    public enum AdPosition {
        HOME,
        TOPIC,
        ARTICLE
    }
}
