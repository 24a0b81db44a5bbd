/*
 * Stand-in for the Play Core library's review manager. The review itself runs in the Play Store,
 * which these machines lack: the flow can be requested only when the Play Store app
 * (com.android.vending) is installed, and launching it completes at once.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return Task.succeeded(new ReviewInfo());
        } catch (PackageManager.NameNotFoundException e) {
            return Task.failed();
        }
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.succeeded(null);
    }
}
