// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
// The dialog lists the renderer's tracks; with no decoded media it lists none.
package com.google.android.exoplayer2.ui;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class TrackSelectionDialogBuilder {
    private final Context context;
    private final CharSequence title;

    public TrackSelectionDialogBuilder(Context context, CharSequence title, DefaultTrackSelector trackSelector, int rendererIndex) {
        this.context = context;
        this.title = title;
    }

    public TrackSelectionDialogBuilder setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        return this;
    }

    public Dialog build() {
        // This dialog has no OK or Cancel button, unlike ExoPlayer's.
        return new AlertDialog.Builder(context).setTitle(title).setItems(new CharSequence[0], null).create();
    }
}
