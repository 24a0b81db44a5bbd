/*
 * Registers SFWidgetView with React Native under the name RNSFWidget. It configures each new view
 * with the partner key and widget ID from string resources, and the articleUrl prop supplies the
 * remaining value. It exports the same event names as OutbrainManager.
 */
package com.zenmevan.android.nativeModule.outbrain;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.zenmevan.android.R;

import java.util.Map;

import javax.annotation.Nullable;

public class RNSFWidgetManager
        extends ViewGroupManager<SFWidgetView>
{
    public static final String REACT_CLASS = "RNSFWidget";

    private static final String PROP_ARTICLE_URL = "articleUrl";

    private SFWidgetView mSFWidgetView;

    @Override
    public SFWidgetView createViewInstance(ThemedReactContext reactContext)
    {
        // The key and widget ID are set when the view is created, so they are already present when
        // the view attaches and initializes its widget.
        this.mSFWidgetView = new SFWidgetView(reactContext);
        this.mSFWidgetView.setInstallationKey(
                reactContext.getResources().getString(R.string.SF_Widget_Partner_key)
        );
        this.mSFWidgetView.setWidgetID(reactContext.getResources().getString(R.string.SF_Widget_ID));
        return this.mSFWidgetView;
    }

    @ReactProp(name = PROP_ARTICLE_URL)
    public void setArticleUrl(SFWidgetView view, @Nullable String articleUrl){
        if(articleUrl != null){
            view.setArticleUrl(articleUrl);
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (String event : OutbrainEventEmitter.Events) {
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        return builder.build();
    }

    @Override
    public String getName()
    {
        return REACT_CLASS;
    }
}
