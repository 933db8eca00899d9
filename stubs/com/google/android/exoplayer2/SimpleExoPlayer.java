// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
// It plays nothing: it keeps the media items it is given, play/pause and the position it is sought
// to, and reports the states the app listens for on the main thread: prepare leads to buffering
// then ready, a seek to or past the end to ended. Every media item is taken to last DURATION_MS.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    public static final long DURATION_MS = 60 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private List<MediaItem> mediaItems = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long position;

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Analytics listeners, video listeners, the scaling mode and audio attributes are ignored
     * here, whereas ExoPlayer registers or applies them.
     */
    @Override
    public void addAnalyticsListener(AnalyticsListener listener) {
    }

    public void addVideoListener(VideoListener listener) {
    }

    public void setVideoScalingMode(int videoScalingMode) {
    }

    @Override
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        setMediaItems(Collections.singletonList(mediaItem), true);
    }

    public void setMediaItems(List<MediaItem> mediaItems, boolean resetPosition) {
        this.mediaItems = new ArrayList<>(mediaItems);
        if (resetPosition)
            position = 0;
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        // Always the first item, whereas ExoPlayer returns the item at the current window index.
        return mediaItems.isEmpty() ? null : mediaItems.get(0);
    }

    @Override
    public void prepare() {
        if (mediaItems.isEmpty())
            return;
        changeState(STATE_BUFFERING);
        handler.post(() -> {
            if (state == STATE_BUFFERING)
                changeState(STATE_READY);
        });
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        position = Math.max(0, Math.min(positionMs, DURATION_MS));
        if (state != STATE_IDLE && position == DURATION_MS)
            handler.post(() -> changeState(STATE_ENDED));
    }

    @Override
    public long getDuration() {
        return state == STATE_IDLE ? C.TIME_UNSET : DURATION_MS;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public long getContentPosition() {
        return position;
    }

    @Override
    public void stop() {
        // The state changes here without telling listeners, unlike ExoPlayer, which reports
        // STATE_IDLE to them when stopped.
        state = STATE_IDLE;
    }

    @Override
    public void release() {
        state = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void changeState(int newState) {
        state = newState;
        for (EventListener listener : listeners)
            listener.onPlaybackStateChanged(newState);
    }

    /**
     * The older builder generation.
     */
    public static class Builder {
        public Builder(Context context, RenderersFactory renderersFactory) {
        }

        public Builder setMediaSourceFactory(MediaSourceFactory mediaSourceFactory) {
            return this;
        }

        public Builder setTrackSelector(TrackSelector trackSelector) {
            return this;
        }

        public Builder setLoadControl(LoadControl loadControl) {
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }
}
