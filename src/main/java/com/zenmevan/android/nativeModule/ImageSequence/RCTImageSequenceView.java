/*
 * Loads frames on a new background thread for each setImages call and plays them as an
 * AnimationDrawable. Every setter rebuilds the animation from the current frames and settings.
 * play does nothing until at least one frame exists.
 */
package com.zenmevan.android.nativeModule.ImageSequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a sequence of images. Each uri (file, content or http(s), or a drawable resource name as
 * release builds pass bundled images) is loaded off the main thread; the frames then play in order
 * at framesPerSecond, looping or once. An image that fails to load or to decode is skipped.
 */
public class RCTImageSequenceView extends ImageView {
    private static final String TAG = "RCTImageSequenceView";

    private Integer framesPerSecond = 24;
    private Boolean loop = true;
    private List<Drawable> frames;

    public RCTImageSequenceView(Context context) {
        super(context);
    }

    public void setFramesPerSecond(Integer framesPerSecond) {
        this.framesPerSecond = framesPerSecond;
        play();
    }

    public void setLoop(Boolean loop) {
        this.loop = loop;
        play();
    }

    public void setImages(ArrayList<String> uris) {
        // Clearing the frames first keeps setter calls made during loading from replaying the old
        // images.
        frames = null;
        new Thread(() -> {
            List<Drawable> loaded = new ArrayList<>();
            for (String uri : uris) {
                Drawable frame = load(uri);
                if (frame != null) {
                    loaded.add(frame);
                }
            }
            // post hands the list to the main thread, where frames and the view are used.
            post(() -> {
                frames = loaded;
                play();
            });
        }, TAG).start();
    }

    private Drawable load(String uri) {
        // A name matching a drawable resource is used before any uri parsing; getIdentifier
        // returns 0 when none matches.
        int resource = getResources().getIdentifier(uri, "drawable", getContext().getPackageName());
        if (resource != 0) {
            return getContext().getDrawable(resource);
        }
        Uri parsed = Uri.parse(uri);
        // Schemes starting with http are read through URL.openStream; the others, such as file and
        // content, go through the ContentResolver.
        try (InputStream in = parsed.getScheme() != null && parsed.getScheme().startsWith("http")
                ? new URL(uri).openStream() : getContext().getContentResolver().openInputStream(parsed)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                Log.w(TAG, "Image skipped, it does not decode: " + uri);
                return null;
            }
            return new BitmapDrawable(getResources(), bitmap);
        } catch (Exception e) {
            Log.w(TAG, "Image skipped: " + uri, e);
            return null;
        }
    }

    private void play() {
        if (frames == null || frames.isEmpty()) {
            return;
        }
        AnimationDrawable animation = new AnimationDrawable();
        // Integer division gives 41 ms per frame at 24 fps. A rate of 0 or less counts as 1,
        // giving 1000 ms.
        int duration = 1000 / Math.max(1, framesPerSecond);
        for (Drawable frame : frames) {
            animation.addFrame(frame, duration);
        }
        // With loop false, the animation plays once and stops on its last frame.
        animation.setOneShot(!loop);
        setImageDrawable(animation);
        animation.start();
    }
}
