// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This extends PlayerView here, while in ExoPlayer both views extend FrameLayout directly, so
 * neither casts to the other.
 */
public class StyledPlayerView extends PlayerView {
    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
