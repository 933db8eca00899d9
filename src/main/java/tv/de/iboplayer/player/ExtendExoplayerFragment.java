/*
 * Plays one MediaItem at a time in ExoPlayer inside a fragment. playVideo builds a fresh player,
 * track selector and media source factory each time. The player is torn down by releaseMediaPlayer
 * on stream end, on playback error and on pause, stop or destroy. onCreateView sets up the shared
 * cookie handler, the data source factory and the track selector parameters before playing the
 * item given to newInstance. Video size changes are written to the resolution label of the hosting
 * LiveStreamActivity. The def_lay image is hidden when playback starts and shown again on a
 * playback error.
 */
package tv.de.iboplayer.player;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import tv.de.iboplayer.R;
import tv.de.iboplayer.activities.LiveStreamActivity;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.player.exo.DemoUtil;

public class ExtendExoplayerFragment extends Fragment {
    StyledPlayerView playerView;
    MediaItem playMediaItem;

    View view;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    public ExoPlayer player;
    ImageView def_lay;
    AspectRatioFrameLayout aspectFragment;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Shared by all instances and installed as the process-wide default cookie handler. It accepts
     * cookies only from the server that set them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public ExtendExoplayerFragment() {
    }

    /**
     * The item is kept only in a field, not in the fragment arguments.
     */
    public static ExtendExoplayerFragment newInstance(MediaItem item) {
        ExtendExoplayerFragment fragment = new ExtendExoplayerFragment();
        fragment.playMediaItem = item;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_exo_player, container, false);
        playerView = view.findViewById(R.id.player_view);
        aspectFragment = view.findViewById(R.id.aspectFragment);

        playerView.setUseController(false);
        def_lay = view.findViewById(R.id.def_lay);


        // Makes the hardware volume keys control the media stream while the hosting activity is in
        // front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // Must be set before playVideo runs, because the media source factory is built from it;
        // here it comes before the playVideo call at the end of this method.
        dataSourceFactory = DemoUtil.getDataSourceFactory(getContext());
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Turns off the renderer at index 3 of the renderer list; these parameters are applied to
        // every track selector that playVideo creates.
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(/* context= */ getContext())
                .setRendererDisabled(3, true)
                .build();
        // Plays the item given to newInstance; the field is not saved in arguments, so a fragment
        // recreated by the system has none and plays nothing until its screen gives it a stream.
        if (playMediaItem != null)
            playVideo(playMediaItem);
        return view;
    }

    private DefaultTrackSelector trackSelector;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On API 23 and below the player is freed in onPause. From API 24, onStop is used instead,
        // since multi-window can leave a paused activity visible.
        if (Util.SDK_INT <= 23) {

            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseMediaPlayer does nothing once player is null, so a release here after onPause or
        // onStop is harmless.
        releaseMediaPlayer();
    }


    private DataSource.Factory dataSourceFactory;

    private void playVideo(MediaItem stream) {
        if (def_lay != null && def_lay.getVisibility() == View.VISIBLE) {
            def_lay.setVisibility(View.GONE);
        }
        // Releasing first always leaves player null, so the branch below runs on every call and
        // each stream gets a new player.
        releaseMediaPlayer();
        if (player == null) {
            RenderersFactory renderersFactory =
                    DemoUtil.buildRenderersFactory(requireContext(), true);
            DefaultMediaSourceFactory mediaSourceFactory =
                    new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector = new DefaultTrackSelector(requireContext());
            trackSelector.setParameters(trackSelectorParameters);
            player = new ExoPlayer.Builder(getContext(), renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(
                    new AnalyticsListener() {
                        @Override
                        public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, VideoSize videoSize) {
                            ((LiveStreamActivity) getActivity()).txt_resolution.setText(videoSize.width + "x" + videoSize.height);
                            AnalyticsListener.super.onVideoSizeChanged(eventTime, videoSize);
                        }
                    });
            player.addAnalyticsListener(new EventLogger(trackSelector));

            // With audio-focus handling on, the player reacts when another app takes audio focus.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);

            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        }

        // The media item must be set before prepare, which loads it, and play starts it once
        // ready.
        player.setMediaItem(stream);
        player.prepare();
        player.play();

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Public so the host can stop playback. Nulling player and trackSelector lets the next
     * playVideo rebuild both and makes repeated calls no-ops.
     */
    public void releaseMediaPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                // A finished stream releases its player, so nothing replays until playVideo is
                // called again.
                releaseMediaPlayer();
                playerView.onResume();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {

            // The player is dropped after an error and def_lay, hidden by playVideo, is shown
            // again.
            releaseMediaPlayer();
            def_lay.setVisibility(View.VISIBLE);
        }
    }


}
