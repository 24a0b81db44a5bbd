package com.evdarix.lib.pdfreader.util.text.speech;

import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text into chunks that TextToSpeech accepts in one speak call.
 */
public class TextSplitter {

    /**
     * Chunks of at most TextToSpeech's input limit, each cut after the last sentence end that fits,
     * else after the last space, else at the limit. Never fewer than one chunk.
     */
    public static List<String> split(String text) {
        return split(text, TextToSpeech.getMaxSpeechInputLength());
    }

    static List<String> split(String text, int limit) {
        List<String> chunks = new ArrayList<>();
        String rest = text == null ? "" : text;
        while (rest.length() > limit) {
            String head = rest.substring(0, limit);
            int cut = Math.max(Math.max(head.lastIndexOf(". "), head.lastIndexOf("! ")), head.lastIndexOf("? ")) + 1;
            if (cut <= 0) {
                cut = head.lastIndexOf(' ');
            }
            if (cut <= 0) {
                cut = limit;
            }
            chunks.add(rest.substring(0, cut).trim());
            rest = rest.substring(cut);
        }
        chunks.add(rest.trim());
        return chunks;
    }
}
