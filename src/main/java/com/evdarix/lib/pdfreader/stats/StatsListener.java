package com.evdarix.lib.pdfreader.stats;

/**
 * Told of the reader's statistics events; none is defined yet.
 */
public interface StatsListener {
}
