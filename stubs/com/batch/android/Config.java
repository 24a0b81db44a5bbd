/*
 * Stand-in for the Batch SDK's Config (Batch's push and messaging service is not reachable here):
 * it holds the API key that Batch.setConfig receives.
 */
package com.batch.android;

public class Config {
    final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
