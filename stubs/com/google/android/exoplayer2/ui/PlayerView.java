// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
// The older view generation; the newer StyledPlayerView extends it, so one layout serves both.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

public class PlayerView extends FrameLayout {
    private final SubtitleView subtitleView;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        subtitleView = new SubtitleView(context, null);
        addView(subtitleView);
    }

    public void setUseController(boolean useController) {
    }

    public void setResizeMode(int resizeMode) {
    }

    /**
     * Nothing is attached here, while ExoPlayer's view shows the player's video and controls.
     */
    public void setPlayer(Player player) {
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public void setErrorMessageProvider(ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
