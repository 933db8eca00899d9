/*
 * Hosts a video player in a fragment that plays a caller-supplied list of media items in a
 * control-less PlayerView. onCreateView must run first, since it sets up the view, the data source
 * factory, the process-wide cookie handler and the track selection parameters. playVideo then
 * checks the items, builds a new SimpleExoPlayer around those pieces and starts playback. The
 * listener restarts the same list when it ends or falls behind a live window, and shows a fallback
 * image on other errors. Lifecycle callbacks and releaseMediaPlayer tear the player down, and
 * setResolution changes the displayed aspect ratio.
 */
package tv.de.iboplayer.player.exo;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.helper.SharedPreferenceHelper;

public class ExtendExoplayerFragment extends Fragment {

    /**
     * Null whenever no playback is active; releaseMediaPlayer resets it, and each playVideo call
     * builds a new one.
     */
    public SimpleExoPlayer player;
    PlayerView playerView;
    AspectRatioFrameLayout aspectFragment;
    View view;
    private Context mContext = getContext();
    /**
     * The last list passed to playVideo, kept so the listener can replay it after the end of
     * playback or a behind-live-window error.
     */
    List<MediaItem> InitMediaItems = new ArrayList<>();
    ImageView def_lay;
    /**
     * Last video size reported by the video listener; setResolution position 1 uses the ratio of
     * these two fields.
     */
    private int player_width;
    private int player_height;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_exo_player, container, false);

        playerView = view.findViewById(R.id.player_view);
        aspectFragment = view.findViewById(R.id.aspectFragment);
        playerView.setUseController(false);
        def_lay = view.findViewById(R.id.def_lay);

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());

        dataSourceFactory = DemoUtil.getDataSourceFactory(getContext());
        // Installs one shared cookie manager as the JVM-wide default, replacing it only when a
        // different handler is installed, so repeated view creation keeps the same cookie store.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        // Restores parameters saved by onSaveInstanceState after recreation; otherwise builds
        // defaults with renderer index 3 disabled.
        if (savedInstanceState != null) {
            this.trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            this.trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(getContext()).setRendererDisabled(3, true).build();
        }

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();

        // On API 23 and below the player is released here; above 23 it is released in onStop
        // instead, so each stop releases through exactly one of the two callbacks.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {

                playerView.onPause();
            }
            releaseMediaPlayer();
        }
    }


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
        // Releases again in case neither pause nor stop did; the call does nothing when the player
        // is already null.
        releaseMediaPlayer();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the track selection parameters across recreation so onCreateView can read them
        // back from the bundle.
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
    }

    public void setContext(Context context) {
        mContext = context;

    }

    // PlayerEventListener Listener class
    private class PlayerEventListener implements Player.EventListener {
        /**
         * Reacts to player events by rebuilding playback from InitMediaItems, which gives endless
         * looping of the whole list.
         */
        @Override
        public void onPlaybackStateChanged(int playbackState) {

            // When the list finishes, a fresh player is built and the same items start again from
            // the beginning.
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                playVideo(InitMediaItems);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

            // A live stream that fell behind its window is restarted from scratch; any other error
            // stops playback and shows def_lay as the fallback.
            if (isBehindLiveWindow(error)) {
                Log.e("bindError", "bind_error");

                releaseMediaPlayer();
                playVideo(InitMediaItems);

            } else {
                releaseMediaPlayer();
                def_lay.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Returns false only when createMediaItems yields no items, which happens for an empty input
     * or when any single item fails its checks; otherwise playback starts and true is returned.
     */
    public boolean playVideo(List<MediaItem> mediaItems) {
        InitMediaItems = mediaItems;
        if (def_lay != null && def_lay.getVisibility() == View.VISIBLE)
            def_lay.setVisibility(View.GONE);

        // Because this has just set player to null, the block below runs on every call and each
        // call gets a new player and track selector.
        releaseMediaPlayer();
        if (player == null) {
            this.mediaItems = createMediaItems(mediaItems);

            if (this.mediaItems.isEmpty()) {
                return false;
            }


            // Uses mContext, the context given through setContext, rather than the fragment's own
            // context.
            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(mContext, true);
            MediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

            trackSelector = new DefaultTrackSelector(mContext);
            trackSelector.setParameters(trackSelectorParameters);
            // Buffers at least 32768 ms and at most 65536 ms of media, and needs only 1024 ms
            // buffered to start or to resume after a rebuffer.
            LoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(32*1024, 64*1024, 1024, 1024)
                    .createDefaultLoadControl();

            player = new SimpleExoPlayer
                    .Builder(mContext, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .build();

            player.addListener(new PlayerEventListener());
            // Records each reported video size for later use by setResolution.
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    player_width = width;
                    player_height = height;
                }


            });
            player.addAnalyticsListener(new EventLogger(trackSelector));
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            // Playback starts on its own as soon as prepare has loaded enough data.
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }


        // The true flag resets the position to the start of the first item instead of keeping an
        // earlier position.
        player.setMediaItems(this.mediaItems, true);

        player.prepare();


        return true;
    }


    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // Accepts only cookies set by the server that the request went to.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    SharedPreferenceHelper sharedPreferenceHelper;
    private DataSource.Factory dataSourceFactory;
    private List<MediaItem> mediaItems;

    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";


    public void setSeekToPosition(long seekTo) {
        if (player != null)
            player.seekTo(seekTo);
    }

    public long getTotalDuration() {
        if (player != null)
            return player.getDuration();

        // Returns 1 when no player exists; with a player, the value is C.TIME_UNSET while the
        // duration is still unknown.
        return 1;
    }
    public long getCurrentPosition() {
        if (player != null)
            return player.getCurrentPosition();

        return 0;
    }

    /**
     * Replaces each item that has a download request for its URI with one pointing at the
     * downloaded copy, keeping the original item's DRM request headers. Items without a download
     * are passed through unchanged, and an item with no playback properties makes checkNotNull
     * throw.
     */
    private static List<MediaItem> createMediaItems(List<MediaItem> mediaItems, DownloadTracker downloadTracker) {
        List<MediaItem> result = new ArrayList<>();
        for (MediaItem mediaItem : mediaItems) {
            MediaItem.PlaybackProperties p = Assertions.checkNotNull(mediaItem.playbackProperties);
            DownloadRequest downloadRequest = downloadTracker.getDownloadRequest(p.uri);

            if (downloadRequest != null) {
                MediaItem.Builder builder = mediaItem.buildUpon();
                builder.setMediaId(downloadRequest.id)
                        .setUri(downloadRequest.uri)
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId)
                        .setDrmLicenseRequestHeaders(getDrmRequestHeaders(mediaItem));

                result.add(builder.build());
            } else {
                result.add(mediaItem);
            }
        }
        return result;
    }

    private List<MediaItem> createMediaItems(List<MediaItem> mediaItems) {
        // Rejects the whole list if any one item fails a check, so a list of three items with one
        // cleartext URL that is not permitted yields an empty list.
        List<MediaItem> checkedItems = createMediaItems(mediaItems, DemoUtil.getDownloadTracker(mContext));
        for (int i = 0; i < checkedItems.size(); ++i) {
            MediaItem mediaItem = checkedItems.get(i);

            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                return Collections.emptyList();
            }
            // The helper returns true when it had to ask for storage permission, so the caller
            // gets an empty list and must call playVideo again once permission is granted.
            if (Util.maybeRequestReadExternalStoragePermission(getActivity(), mediaItem)) {
                return Collections.emptyList();
            }
            MediaItem.PlaybackProperties properties = Assertions.checkNotNull(mediaItem.playbackProperties);
            MediaItem.DrmConfiguration drmConfiguration = properties.drmConfiguration;
            if (drmConfiguration != null) {
                // DRM playback needs API 18 or higher and a crypto scheme the device's framework
                // DRM supports.
                if (Util.SDK_INT < 18) {
                    releaseMediaPlayer();
                    return Collections.emptyList();
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    releaseMediaPlayer();

                    return Collections.emptyList();
                }
            }
        }
        return checkedItems;
    }

    /**
     * Callers pass items already checked for playback properties; returns null when the item
     * carries no DRM configuration.
     */
    private static Map<String, String> getDrmRequestHeaders(MediaItem mediaItem) {
        MediaItem.PlaybackProperties properties = mediaItem.playbackProperties;
        MediaItem.DrmConfiguration drmConfiguration = properties.drmConfiguration;
        return drmConfiguration != null ? drmConfiguration.requestHeaders : null;
    }


    /**
     * Only source errors are inspected, and the whole cause chain is walked because the
     * live-window exception can be wrapped several levels deep.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Turns decoder setup failures into specific messages for the PlayerView. A null codecInfo
     * means no decoder was chosen, so the message depends on whether the decoder query failed, a
     * secure decoder was needed, or none exists for the MIME type. A non-null codecInfo names the
     * decoder that failed to start. All other errors get the generic message, and the integer in
     * the pair is always 0.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public void releaseMediaPlayer() {
        if (player != null) {
            // Stops before releasing, then clears both references so the next playVideo builds new
            // instances; does nothing when no player exists.
            player.stop();
            player.release();

            player = null;

            trackSelector = null;
        }
    }

    /**
     * Positions 0 to 5 select a display ratio and any other value is ignored. Position 0 uses the
     * screen ratio with fill mode, and position 1 uses the video's own ratio with fit mode, so a
     * 1280 by 720 video gives 1280 / 720 = 1.78. Positions 2 to 5 set a fixed ratio, such as 16 /
     * 9 = 1.78 for position 2, and keep the current resize mode.
     */
    public void setResolution(int position) {
        switch (position) {
            case 0:
                aspectFragment.setAspectRatio(IboPlayerAPP.SCREEN_WIDTH / IboPlayerAPP.SCREEN_HEIGHT);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                break;
            case 1:
                aspectFragment.setAspectRatio((float) player_width / player_height);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                break;
            case 2:
                aspectFragment.setAspectRatio(16f / 9f);
                break;
            case 3:
                aspectFragment.setAspectRatio(8f / 5f);

                break;
            case 4:
                aspectFragment.setAspectRatio(4f / 3f);
                break;
            case 5:
                aspectFragment.setAspectRatio(3f / 2f);
                break;
            default:
                break;

        }
    }
}
