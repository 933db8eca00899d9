// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class EventLogger implements AnalyticsListener {
    /**
     * Nothing is logged here, while ExoPlayer's logger writes each event to logcat.
     */
    public EventLogger(MappingTrackSelector trackSelector) {
    }
}
