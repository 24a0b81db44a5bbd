/*
 * Exposes a React Native method that asks the Play in-app review API for a review flow and reports
 * the outcome to JavaScript through one callback. rate first requests a ReviewInfo asynchronously.
 * If that request succeeds and an activity is in the foreground, it launches the flow with that
 * ReviewInfo. The callback gets true only when both tasks succeed, and false when the request
 * fails, no activity is present or the launch fails.
 */
package com.zenmevan.android.nativeModule.rate;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class RNRateModule extends ReactContextBaseJavaModule {
    /**
     * Kept so rate can build the ReviewManager from the application context without needing an
     * activity.
     */
    private final ReactApplicationContext reactContext;

    public RNRateModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void rate(final ReadableMap options, final Callback callback) {
        // A new manager is created on each call, and none is kept between calls.
        final ReviewManager manager = ReviewManagerFactory.create(reactContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // On every path through these listeners the callback is invoked exactly once, which a
        // React Native callback requires.
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> requestTask) {
                if (requestTask.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = requestTask.getResult();

                    // The activity is read only after the request completes, because
                    // launchReviewFlow needs a live activity and the app may have left the
                    // foreground while the request ran.
                    Activity activity = getCurrentActivity();
                    if (activity == null) { callback.invoke(false); return; }
                    
                    // The ReviewInfo from the first task is passed straight on, so the two tasks
                    // must run in this order.
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                            if (task.isSuccessful()) {
                                // True means the launch task completed successfully, not that a
                                // review was written or the dialog was shown.
                                callback.invoke(true);
                            } else {
                                callback.invoke(false);
                            }
                        }
                    });
                } else {
                    callback.invoke(false);
                }
            }
        });
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.RNRate.
        return "RNRate";
    }
}
