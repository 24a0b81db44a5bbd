/*
 * Binds the progress bar layout, a LinearLayout root holding an elapsed-time label, a
 * remaining-time label and a seek bar, to typed fields. Both inflate overloads lead into bind,
 * which resolves the three children by id or fails with the missing view's resource name.
 */
package com.smartadserver.android.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.smartadserver.android.library.R;

public final class ProgressBarLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView elapsedTimeTextView;

    @NonNull
    public final TextView remainingTimeTextView;

    @NonNull
    public final SeekBar seekBar;

    private ProgressBarLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView elapsedTimeTextView, @NonNull TextView remainingTimeTextView, @NonNull SeekBar seekBar) {
        this.rootView = rootView;
        this.elapsedTimeTextView = elapsedTimeTextView;
        this.remainingTimeTextView = remainingTimeTextView;
        this.seekBar = seekBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached and then added by hand, so when attachToParent is true
        // the parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.progress_bar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressBarLayoutBinding bind(@NonNull View rootView) {

        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the view that
        // was not found, so the code after the block can name that view.
        missingId: {
            id = R.id.elapsedTimeTextView;
            TextView elapsedTimeTextView = ViewBindings.findChildViewById(rootView, id);
            if (elapsedTimeTextView == null) {
                break missingId;
            }

            id = R.id.remainingTimeTextView;
            TextView remainingTimeTextView = ViewBindings.findChildViewById(rootView, id);
            if (remainingTimeTextView == null) {
                break missingId;
            }

            id = R.id.seekBar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            // The root is cast without a check, so binding a view that is not a LinearLayout
            // throws ClassCastException.
            return new ProgressBarLayoutBinding((LinearLayout) rootView, elapsedTimeTextView, remainingTimeTextView, seekBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For a missing seek bar, the message ends with the resource name looked up for
        // R.id.seekBar.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
