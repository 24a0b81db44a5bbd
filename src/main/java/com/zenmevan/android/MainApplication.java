/*
 * Sets up the Android application process for a React Native app. It enables multidex, gives the
 * React host its JS entry module and native packages, and in onCreate initializes native library
 * loading and several SDKs in turn. The host builds its package list when getPackages is called.
 * That list combines the autolinked packages, configured with a custom Fresco bitmap cache, with a
 * fixed list of app-specific packages. Debug-dependent behavior reads BuildConfig.DEBUG, which is
 * false in this build.
 */
package com.zenmevan.android;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.batch.android.BatchActivityLifecycleHelper;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainPackageConfig;
import com.facebook.soloader.SoLoader;
import com.outbrain.OBSDK.Outbrain;
import com.outbrain.OBSDK.OutbrainException;
import com.smartadserver.android.library.util.SASConfiguration;
import com.zenmevan.android.nativeModule.ImageSequence.RCTImageSequencePackage;
import com.zenmevan.android.nativeModule.ads.RNGenericAdPackage;
import com.zenmevan.android.nativeModule.appsettings.AppSettingsPackage;
import com.zenmevan.android.nativeModule.batch.BatchHelper;
import com.zenmevan.android.nativeModule.batch.NotificationsPackage;
import com.zenmevan.android.nativeModule.cache.CachePackage;
import com.zenmevan.android.nativeModule.didomi.DidomiPackage;
import com.zenmevan.android.nativeModule.digiteka.RNDigitekaPackage;
import com.zenmevan.android.nativeModule.evdarix.RNEvdarixPackage;
import com.zenmevan.android.nativeModule.orientation.OrientationPackage;
import com.zenmevan.android.nativeModule.outbrain.RNOutbrainPackage;
import com.zenmevan.android.nativeModule.rate.RNRatePackage;
import com.zenmevan.android.nativeModule.teads.RNTeadsPackage;
import com.zenmevan.android.nativeModule.tracking.TrackingPackage;

import io.didomi.sdk.Didomi;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs right after the base context is attached, so classes from secondary dex files can be
    // loaded by everything that starts later, including onCreate.
    MultiDex.install(this);
  }

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // With DEBUG false, developer support is turned off.
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {

          Context context = getApplicationContext();
          // The Fresco pipeline takes its bitmap memory cache limits from the custom supplier, and
          // this config reaches the autolinked packages through MainPackageConfig.
          ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(context)
          .setBitmapMemoryCacheParamsSupplier(new CustomBitmapMemoryCacheParamsSupplier(context))
          .build();
          MainPackageConfig config = new MainPackageConfig.Builder().setFrescoConfig(imagePipelineConfig)
                .build();
          List<ReactPackage> packages = new PackageList(this, config).getPackages();
          // The app-specific packages are appended after the autolinked list, in this order, and
          // the combined list is what the host exposes.
          packages.add(new NotificationsPackage());
          packages.add(new TrackingPackage());
          packages.add(new RNEvdarixPackage());
          packages.add(new RNTeadsPackage());
          packages.add(new RNOutbrainPackage());
          packages.add(new RNDigitekaPackage());
          packages.add(new DidomiPackage());
          packages.add(new CachePackage());
          packages.add(new AppSettingsPackage());
          packages.add(new RNGenericAdPackage());
          packages.add(new OrientationPackage());
          packages.add(new RNRatePackage());
          packages.add(new RCTImageSequencePackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          // The JS bundle entry point is the module named index.
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {

    String batchAPIKey;
    // The key is read from resources before super.onCreate runs, and only the production key
    // resource is used.
    batchAPIKey = getResources().getString(R.string.batch_api_key_prod);

    super.onCreate();
    // The native library loader is initialized before the React instance manager is requested on
    // the next line.
    SoLoader.init(this, /* native exopackage */ false);
    // The call does nothing because initializeFlipper's body is empty, but its argument still
    // evaluates getReactInstanceManager.
    initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    // Batch is configured with the key before its activity lifecycle helper is registered.
    BatchHelper.configureBatch(getBaseContext(), batchAPIKey);
    this.registerActivityLifecycleCallbacks(new BatchActivityLifecycleHelper());

    // Outbrain SDK :
    try {
      // Registration and both test-mode switches share one try, so an OutbrainException from
      // register skips the test-mode calls and is then ignored. With DEBUG false, both switches
      // are off.
      Outbrain.register(this, getResources().getString(R.string.outbrain_api_key));
      // Set test mode
      Outbrain.setTestMode(BuildConfig.DEBUG);
      // RTB (Real Time Bidding) test mode
      Outbrain.testRTB(BuildConfig.DEBUG);
    } catch (OutbrainException exception) {
    }

    try{
      // The three nulls and the debug flag are passed straight to initialize. The onReady callback
      // below is empty, and any exception only prints a message while startup continues.
      Didomi.getInstance().initialize(this, getResources().getString(R.string.didomi_api_key),null,null,null,BuildConfig.DEBUG);
      Didomi.getInstance().onReady(() -> {
        // Didomi is ready for use.
          });
    }catch (Exception exception){
      System.out.println("Error while initializing the Didomi SDK");
    }


    SASConfiguration sasConfiguration = SASConfiguration.getSharedInstance();
    // The ad library is configured last, with the site id taken from an integer resource.
    sasConfiguration.configure(this, getResources().getInteger(R.integer.smart_site_id));
  }

  /**
   * Flipper hook; does nothing in this build.
   */
  private static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
