/*
 * Stand-in for Google Mobile Ads' native ad: only its image type is used.
 */
package com.google.android.gms.ads.nativead;

import android.net.Uri;

public class NativeAd {
    public static class Image {
        private final Uri uri;

        Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
