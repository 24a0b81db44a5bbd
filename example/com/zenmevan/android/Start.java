/*
 * Starts MainApplication under Robolectric and drives its native side as JavaScript would. A
 * ReactApplicationContext made by JavaScriptStandIn is resumed with a set-up AppCompatActivity,
 * and every package of the app's React host is asked for its modules and view managers. Chosen
 * modules and the GenericBannerAd manager are then called directly. Results reach standard output
 * three ways: through promises built by printed, through log lines under the ATInternet tag, and
 * through the calls JavaScriptStandIn records once the main looper has idled for a second.
 */
package com.zenmevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptStandIn;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.smartadserver.android.library.model.SASAdElement;
import com.zenmevan.android.nativeModule.batch.NotificationsModule;
import com.zenmevan.android.nativeModule.tracking.XitiTrackingModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's start, with JavaScript's part played: Robolectric starts MainApplication from the
 * manifest; the packages come from the app's own React host; a few calls are made as JavaScript
 * would make them, and what comes back is printed. Run with: mvn -B -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Both callbacks print the call's label with args[0], the first value passed to resolve or
     * reject.
     */
    private static Promise printed(String call) {
        return new PromiseImpl(args -> System.out.println(call + " resolved: " + args[0]),
                args -> System.out.println(call + " rejected: " + args[0]));
    }

    @Test
    public void start() {
        // The cast holds because Robolectric instantiates the application class the manifest
        // names.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        JavaScriptStandIn javaScript = new JavaScriptStandIn();
        ReactApplicationContext context = javaScript.createContext(app);
        // setup() takes the activity through create, start, resume and visible, so it is already
        // resumed when handed to onHostResume.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // This makes the activity the context's current one for any module that asks for it.
        context.onHostResume(activity);

        // React Native's own TurboReactPackages make their modules when JavaScript first asks: their names are listed.
        Map<String, NativeModule> modules = new TreeMap<>();
        // TreeMaps keep the printed names in alphabetical order. A later package registering the
        // same name replaces the earlier entry.
        Map<String, ViewManager> viewManagers = new TreeMap<>();
        for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
            // Entries from these packages map to null. Only modules from the other packages,
            // created at once in the next branch, can be fetched and called below.
            if (reactPackage instanceof TurboReactPackage) {
                ((TurboReactPackage) reactPackage).getReactModuleInfoProvider().getReactModuleInfos().keySet()
                        .forEach(name -> modules.put(name, null));
            } else {
                reactPackage.createNativeModules(context).forEach(module -> modules.put(module.getName(), module));
            }
            ((List<ViewManager>) reactPackage.createViewManagers(context)).forEach(manager -> viewManagers.put(manager.getName(), manager));
        }
        System.out.println("Native modules: " + modules.keySet());
        System.out.println("View managers: " + viewManagers.keySet());

        // The lookups need names registered by a non-Turbo package; otherwise get returns null.
        NotificationsModule notifications = (NotificationsModule) modules.get("Notifications");
        notifications.optin();
        notifications.addTag("sport", "push_optins");
        notifications.hasPushPermission(printed("Notifications.hasPushPermission()"));
        notifications.getStateForThemaPush("sport", "push_optins", printed("Notifications.getStateForThemaPush('sport', 'push_optins')"));
        notifications.batchInstallationId(printed("Notifications.batchInstallationId()"));

        XitiTrackingModule xiti = (XitiTrackingModule) modules.get("XitiManager");
        xiti.activate(true);
        xiti.fireScreen("home", "tab");
        // ShadowLog captures android.util.Log output under Robolectric; only lines tagged
        // ATInternet are printed as hits.
        ShadowLog.getLogsForTag("ATInternet").forEach(hit -> System.out.println("XitiManager.fireScreen('home', 'tab') hit: " + hit.msg));

        // Stocks a new SASAdElement(250) under the site id and home page id read from resources,
        // before the banner view is created and given its properties.
        SASAdElement.stock(app.getResources().getInteger(R.integer.smart_site_id),
                app.getResources().getInteger(R.integer.home_page_id), 97899, new SASAdElement(250));
        ViewManager banner = viewManagers.get("GenericBannerAd");
        View view = banner.createView(1, new ThemedReactContext(context, activity), null, null, null);
        // Properties go in as a ReactStylesDiffMap over a JavaOnlyMap, as a prop update from
        // JavaScript would, with additionalParameters nested as its own map.
        banner.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("customHeight", 250, "adUnitID", "/home/banner",
                "additionalParameters", JavaOnlyMap.of("position", "banniere_haute", "gso_pagetype", "home"))));
        // The main looper is paused under Robolectric. Idling it for one second runs posted work
        // and messages due within that time, so asynchronous results arrive before the calls are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        javaScript.getCalls().forEach(call -> System.out.println("JavaScript received: " + call));
    }
}
