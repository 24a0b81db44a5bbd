/*
 * Exposes TeadsAdView to React Native as the native component RNTeads. Each component instance
 * gets its own view, and the pid and articleUrl props are forwarded to it. Null prop values are
 * ignored, so clearing a prop leaves the view's earlier value in place. The event names in
 * TeadsEventEmitter.Events are each exported as a direct event.
 */
package com.zenmevan.android.nativeModule.teads;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class TeadsManager extends ViewGroupManager<TeadsAdView> {

  /**
   * This is the name JavaScript must pass to requireNativeComponent.
   */
  public static final String REACT_CLASS = "RNTeads";

  private static final String PROP_PLAY = "play";
  private static final String PROP_PID = "pid";
  private static final String PROP_CLEAN = "cleanView";
  private static final String PROP_ARTICLE_URL = "articleUrl";

  /**
   * Holds the view most recently created by createViewInstance, and each new instance replaces the
   * reference.
   */
  private TeadsAdView mTeadsAdView;

  @Override
  public TeadsAdView createViewInstance(ThemedReactContext context) {
    mTeadsAdView = new TeadsAdView(context);
    return mTeadsAdView;
  }

  @ReactProp(name = PROP_PID)
  public void setPID(TeadsAdView view, String pid) {
    if (pid != null) {
      view.setPID(pid);
    }
  }

  @ReactProp(name = PROP_ARTICLE_URL)
  public void setArticleUrl(TeadsAdView view, String articleUrl) {
    if (articleUrl != null) {
      view.setArticleUrl(articleUrl);
    }
  }

  @Nullable
  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
    for (String event : TeadsEventEmitter.Events) {
      // Each event is registered under its own name, so the JavaScript handler prop must be
      // spelled exactly like the event.
      builder.put(event, MapBuilder.of("registrationName", event));
    }
    return builder.build();
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

}
