/*
 * Stand-in for the Play Core library's review info (the in-app review runs in the Play Store).
 */
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
