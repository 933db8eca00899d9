// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;

public class SubtitleView extends View {
    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApplyEmbeddedStyles(boolean applyEmbeddedStyles) {
    }

    /**
     * The style is ignored here, while ExoPlayer's view draws cues with it.
     */
    public void setStyle(CaptionStyleCompat style) {
    }

    public void setFixedTextSize(int unit, float size) {
    }
}
