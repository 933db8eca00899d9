// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.video.VideoSize;

public interface AnalyticsListener {
    default void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
    }

    /**
     * This has no fields here, while ExoPlayer's EventTime carries the timeline and playback
     * position.
     */
    final class EventTime {
    }
}
