/*
 * Stand-in for the Smart display SDK's ad status.
 */
package com.smartadserver.android.library.model;

public enum SASAdStatus { NOT_AVAILABLE, LOADING, READY, SHOWN }
