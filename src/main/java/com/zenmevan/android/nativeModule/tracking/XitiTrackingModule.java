/*
 * Bridges React Native screen tracking to the AT Internet tracker. The constructor configures the
 * default tracker from string resources, lets hits be sent while the visitor is opted out, and
 * widens what the privacy layer includes. The three screen methods do nothing until activate(true)
 * has been called. Once enabled, each adds one screen with its custom variables and a device
 * object, then dispatches it at once. Opt-out state and the debugger overlay are controlled
 * through separate bridge methods.
 */
package com.zenmevan.android.nativeModule.tracking;

import android.content.res.Configuration;
import android.util.Log;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.CustomVar.CustomVarType;
import com.atinternet.tracker.Debugger;
import com.atinternet.tracker.Privacy;
import com.atinternet.tracker.SetConfigCallback;
import com.atinternet.tracker.Tracker;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zenmevan.android.R;

import java.util.HashMap;
import java.util.Map;

public class XitiTrackingModule extends ReactContextBaseJavaModule {

  /**
   * Kept so isTablet can read the current screen configuration.
   */
  private ReactApplicationContext context;

  /**
   * This gates all three fire methods. It stays false until JavaScript calls activate, and screens
   * fired before then are dropped, not queued.
   */
  private Boolean isActivated = false;

  /**
   * The default tracker from the library singleton; every fire method and the debugger use this
   * one instance.
   */
  private Tracker atTracker;

  public XitiTrackingModule(ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
    atTracker = ATInternet.getInstance().getDefaultTracker();
    // The site and log values are read from string resources and passed to the tracker as strings.
    String xiti_xtsite = getReactApplicationContext().getResources().getString(R.string.xiti_xtsite);
    String xiti_log_ssl = getReactApplicationContext().getResources().getString(R.string.xiti_log_ssl);
    atTracker.setConfig(new HashMap<String, Object>() {{
      put("site", xiti_xtsite);
      put("logSSL", xiti_log_ssl);
    }}, new SetConfigCallback() {
      @Override
      public void setConfigEnd() {
        Log.d(null, "Configuration is now set");
      }
    }, new boolean[]{false});
    // To activate the allowed by default opt-out property :
    atTracker.setSendHitWhenOptOutEnabled(true, null, true);
    // Adds the listed parameter keys to what the privacy layer includes when the visitor is in
    // exempt mode.
    Privacy.extendIncludeBuffer(
      Privacy.VisitorMode.Exempt,
      "x2",
      "x3",
      "x6",
      "x7",
      "x8",
      "x12",
      "x13",
      "x14",
      "x15",
      "x16",
      "x17",
      "x18",
      "x19",
      "x20",
      "x21",
      "x22",
      "x23",
      "x24",
      "x25",
      "x26",
      "x27",
      "x28",
      "x29"
    );
    // This overload takes no visitor mode and adds stc/device.
    Privacy.extendIncludeBuffer("stc/device");
  }

  public boolean isTablet() {
    // Masking keeps only the size bits of screenLayout, so the other layout flags don't affect the
    // test. Both LARGE and XLARGE count as tablets; for example, a NORMAL size gives false.
    return (context.getResources().getConfiguration().screenLayout
      & Configuration.SCREENLAYOUT_SIZE_MASK)
      == Configuration.SCREENLAYOUT_SIZE_XLARGE
      || (context.getResources().getConfiguration().screenLayout
      & Configuration.SCREENLAYOUT_SIZE_MASK)
      == Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  private String getDeviceType() {
    // This value goes into the custom object under the key device on every screen the module
    // fires.
    return isTablet() ? "APPtablet" : "APPsmartphone";
  }

  @ReactMethod
  public void setOptOutEnabled(Boolean enable) {
    // True opts the visitor out and false opts them in, both through the library's privacy layer.
    if (enable) {
      Privacy.setVisitorOptOut();
    } else {
      Privacy.setVisitorOptIn();
    }
  }

  @ReactMethod
  public void getOptOutEnabled(Promise promise) {
    // Resolves true only when the mode string is exactly OptOut; any other mode, such as exempt,
    // resolves false.
    promise.resolve(Privacy.getVisitorModeString().equals("OptOut"));
  }

  @ReactMethod
  public void activate(Boolean activate) {
    isActivated = activate;
  }

  @ReactMethod
  public void toggleDebugger(Boolean ToggleDebugger) {
    // Without a current activity there is no UI thread to post to, so the call is dropped without
    // a reply.
    if (getCurrentActivity() == null) {
      return;
    }
    getCurrentActivity().runOnUiThread(() -> {
      if (getReactApplicationContext() == null) {
        return;
      }
      // Visibility is set before the overlay is created or removed, and both steps run on the UI
      // thread.
      Debugger.setViewerVisibility(ToggleDebugger);
      if (ToggleDebugger) {
        Debugger.create(getReactApplicationContext(), atTracker);
      } else {
        Debugger.remove();
      }
    });
  }

  @ReactMethod
  public void fireScreen(String name, String location) {
    if (isActivated) {
      // Adding the screen registers it on the tracker; its custom variables and object are
      // attached before dispatch sends it.
      com.atinternet.tracker.Screen screen = atTracker.Screens().add(name);
      screen.CustomVars().add(6, location, CustomVarType.App);
      // Index 12 marks the screen kind; here it is autre, and the topic and article methods put
      // topic and article there.
      screen.CustomVars().add(12, "autre", CustomVarType.App);
      screen.CustomVars().add(13, "SO", CustomVarType.App);
      Map<String, Object> customObject = new HashMap<>();
      customObject.put("device", getDeviceType());
      screen.CustomObjects().add(customObject);
      // Dispatch sends right away, so each call while activated produces one hit.
      atTracker.dispatch();
    }
  }

  @ReactMethod
  public void fireTopicScreen(String name, String level0, String level1, String level2, String level5, String location) {
    if (isActivated) {
      com.atinternet.tracker.Screen screen = atTracker.Screens().add(name);
      screen.CustomVars().add(6, location, CustomVarType.App);
      screen.CustomVars().add(12, "topic", CustomVarType.App);
      screen.CustomVars().add(13, "SO", CustomVarType.App);
      // The topic levels go to indices 19, 20, 21 and 28, alongside the fixed values at 12 and 13.
      screen.CustomVars().add(19, level0, CustomVarType.App);
      screen.CustomVars().add(20, level1, CustomVarType.App);
      screen.CustomVars().add(21, level2, CustomVarType.App);
      screen.CustomVars().add(28, level5, CustomVarType.App);
      Map<String, Object> customObject = new HashMap<>();
      customObject.put("device", getDeviceType());
      screen.CustomObjects().add(customObject);
      atTracker.dispatch();
    }
  }

  @ReactMethod
  public void fireArticleScreen(String name, Boolean premium, String nature, String author, String authors, String headband1, String headband2, String headband3, String location, String tag, String topic1, String topic2, String topic3, String topic4, String topic5, String topic6, String thematic, String type) {
    if (isActivated) {
      com.atinternet.tracker.Screen screen = atTracker.Screens().add(name);
      // The premium flag is sent as the string 1 or 0.
      screen.CustomVars().add(2, premium ? "1" : "0", CustomVarType.App);
      screen.CustomVars().add(3, nature, CustomVarType.App);
      // For article screens index 6 carries type and location moves to index 17, whereas the other
      // two methods put location at index 6.
      screen.CustomVars().add(6, type, CustomVarType.App);
      screen.CustomVars().add(7, author, CustomVarType.App);
      screen.CustomVars().add(8, authors, CustomVarType.App);
      screen.CustomVars().add(12, "article", CustomVarType.App);
      screen.CustomVars().add(13, "SO", CustomVarType.App);
      screen.CustomVars().add(14, headband1, CustomVarType.App);
      screen.CustomVars().add(15, headband2, CustomVarType.App);
      screen.CustomVars().add(16, headband3, CustomVarType.App);
      screen.CustomVars().add(17, location, CustomVarType.App);
      screen.CustomVars().add(18, tag, CustomVarType.App);
      screen.CustomVars().add(22, topic1, CustomVarType.App);
      screen.CustomVars().add(23, topic2, CustomVarType.App);
      screen.CustomVars().add(24, topic3, CustomVarType.App);
      screen.CustomVars().add(25, topic4, CustomVarType.App);
      screen.CustomVars().add(26, topic5, CustomVarType.App);
      screen.CustomVars().add(27, topic6, CustomVarType.App);
      screen.CustomVars().add(29, thematic, CustomVarType.App);
      Map<String, Object> customObject = new HashMap<>();
      customObject.put("device", getDeviceType());
      screen.CustomObjects().add(customObject);
      atTracker.dispatch();
    }
  }

  @Override
  public String getName() {
    // JavaScript reaches this module as NativeModules.XitiManager.
    return "XitiManager";
  }

}
