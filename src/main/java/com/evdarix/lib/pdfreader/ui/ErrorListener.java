package com.evdarix.lib.pdfreader.ui;

/**
 * Told of each page the reader cannot read.
 */
public interface ErrorListener {
    void onPageError(int pageIndex, String path);
}
