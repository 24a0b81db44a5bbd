/*
 * Checks MainApplication's start-up wiring under Robolectric. It covers how the ad, consent and
 * push SDKs behave once the application has been created, and which React Native packages the host
 * registers. Module and view manager names are collected from every package, and Fresco's image
 * pipeline configuration is read back to confirm its bitmap cache supplier.
 */
package com.zenmevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.batch.android.Batch;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.smartadserver.android.library.util.SASConfiguration;

import io.didomi.sdk.Didomi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /**
     * The cast confirms that Robolectric created MainApplication as the application. Its start has
     * already run when the tests query the SDKs.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startConfiguresTheSdks() throws Exception {
        assertNotNull(SASConfiguration.getSharedInstance().getContext());
        // Didomi is ready to answer a consent query at this point, and it answers false for the
        // google vendor.
        assertEquals(false, Didomi.getInstance().getUserConsentStatusForVendorAndRequiredPurposes("google"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Batch.Push.requestNotificationPermission(activity);
        // Batch's permission request reaches the activity as the POST_NOTIFICATIONS runtime
        // permission.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Batch.Push.displayNotification(app, new Intent().putExtra("com.batch", "{\"body\":\"News\"}"));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The small icon and accent colour of a Batch notification come from the app's resources,
        // so they were configured at start.
        assertEquals(R.mipmap.ic_notif_24px, shown.getSmallIcon().getResId());
        assertEquals(app.getColor(R.color.splashscreen_bg), shown.color);
    }

    @Test
    public void reactHostRegistersEveryPackageByItsJavaScriptNames() throws Exception {
        JavaScript js = new JavaScript();
        List<ReactPackage> packages = app.getReactNativeHost().getReactInstanceManager().getPackages();
        // React's core package, then the autolinked MainReactPackage, then the 13 hand-registered ones.
        assertEquals(15, packages.size());
        MainReactPackage main = (MainReactPackage) packages.get(1);
        Set<String> modules = new HashSet<>();
        Set<String> views = new HashSet<>();
        for (ReactPackage reactPackage : packages) {
            // A TurboReactPackage lists its module names through module infos, so they are read
            // without building the modules. Other packages have to create their modules to be
            // asked their names.
            if (reactPackage instanceof TurboReactPackage) {
                modules.addAll(((TurboReactPackage) reactPackage).getReactModuleInfoProvider().getReactModuleInfos().keySet());
            } else {
                for (NativeModule module : reactPackage.createNativeModules(js.context)) {
                    modules.add(module.getName());
                }
            }
            for (ViewManager manager : (List<ViewManager>) reactPackage.createViewManagers(js.context)) {
                views.add(manager.getName());
            }
        }
        // containsAll rather than equality lets packages register names beyond the ones JavaScript
        // relies on.
        assertTrue(modules.containsAll(List.of("Notifications", "XitiManager", "DidomiManager", "RNRate", "FrescoModule")));
        assertTrue(views.containsAll(List.of("RNEvdarix", "RNTeads", "RNOutbrain", "RNSFWidget", "RNDigiteka", "GenericBannerAd",
                "GenericInterstitialAd", "GenericNativeAd", "RCTNativeAd", "RCTImageSequence", "RCTView")));

        // Reflection reads the private mConfig field of the Fresco module's class to get at the
        // image pipeline configuration.
        Field frescoConfig = main.getModule("FrescoModule", js.context).getClass().getDeclaredField("mConfig");
        frescoConfig.setAccessible(true);
        ImagePipelineConfig config = (ImagePipelineConfig) frescoConfig.get(main.getModule("FrescoModule", js.context));
        assertTrue(config.getBitmapMemoryCacheParamsSupplier() instanceof CustomBitmapMemoryCacheParamsSupplier);
        // A positive maxCacheSize shows that the custom supplier yields cache parameters Fresco
        // can use.
        assertTrue(config.getBitmapMemoryCacheParamsSupplier().get().maxCacheSize > 0);
    }
}
