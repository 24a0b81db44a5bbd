/*
 * Stand-in for the reader's foundation SDK (not served here): one product of a release, a folder
 * holding a material.xml.
 */
package com.evdarix.foundation;

import android.net.Uri;

import java.io.File;

public class Product {
    private final File folder;

    Product(File folder) {
        this.folder = folder;
    }

    public Uri getUri() {
        return Uri.fromFile(folder);
    }
}
