// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public interface ExoPlayer extends Player {

    void addAnalyticsListener(AnalyticsListener listener);

    void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus);

    /**
     * The newer builder generation.
     */
    class Builder {
        /**
         * Ignores its arguments, which ExoPlayer's builder passes on to the player.
         */
        public Builder(Context context, RenderersFactory renderersFactory) {
        }

        public Builder setMediaSourceFactory(MediaSourceFactory mediaSourceFactory) {
            return this;
        }

        public Builder setTrackSelector(TrackSelector trackSelector) {
            return this;
        }

        public ExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }
}
