package com.evdarix.lib.pdfreader.ui;

/**
 * Told of each page the reader shows.
 */
public interface PageListener {
    void onPageShown(int pageIndex);
}
