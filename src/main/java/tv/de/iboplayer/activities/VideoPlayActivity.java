/*
 * Plays one movie or series episode full screen with ExoPlayer and drives it from a TV remote.
 * onCreate loads either the season's episodes or the current VOD category's movies. playEpisode or
 * playMovie then builds one MediaItem from the stream URL and hands it to playVideo, which builds
 * a new player each time and lets seekToPosition offer a saved resume point before prepare. Key
 * presses and taps open an overlay dialog fragment whose numbered events seek, switch items, open
 * track or aspect dialogs, or exit. releaseMediaPlayer is the only place the player is released,
 * and it stores resume positions in shared preferences; one Handler drives the overlay auto-hide
 * countdowns.
 */
package tv.de.iboplayer.activities;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import es.dmoral.toasty.Toasty;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.dialog.MovieInfoDlg;
import tv.de.iboplayer.dialog.PackageDlg;
import tv.de.iboplayer.dialog.PositionDlg;
import tv.de.iboplayer.dialogFragment.ShowEpisodesDlgFragment;
import tv.de.iboplayer.dialogFragment.ShowMovieInfoDlgFragment;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.EpisodeModel;
import tv.de.iboplayer.models.MovieModel;
import tv.de.iboplayer.models.PositionModel;
import tv.de.iboplayer.player.exo.DemoUtil;
import tv.de.iboplayer.player.exo.DownloadTracker;
import tv.de.iboplayer.utils.Utils;

/**
 * Holds player and overlay state for one playback session; is_episode, fixed in onCreate, selects
 * which list, overlay fragment and navigation rules apply for the whole session.
 */
public class VideoPlayActivity extends AppCompatActivity {

    /**
     * Bundle key under which the track selector parameters survive activity recreation.
     */
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    /**
     * Process-wide cookie store installed as the default CookieHandler in onCreate; being static,
     * every instance installs the same object, so the identity check there skips repeat installs.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    StyledPlayerView playerView;
    ImageView app_video_replay_icon;
    LinearLayout def_lay;
    AspectRatioFrameLayout video_surface_frame;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Labels shown in the resolution dialog; each index is a case in showResolutionDlg, so order
     * matters.
     */
    String[] resolutions;
    /**
     * Index into resolutions of the active aspect mode; 1 is "Default", which matches the fit mode
     * set in playVideo.
     */
    int current_resolution = 1;
    /**
     * A single main-thread handler runs both overlay countdowns, so
     * removeCallbacksAndMessages(null) in the lifecycle methods cancels them together.
     */
    Handler handler = new Handler();
    Runnable mTicker, episodeTicker;
    /**
     * Seconds left on the movie overlay and episode overlay countdowns, decremented once per tick.
     */
    int maxTime, hide_time;
    String cont_url = "";
    /**
     * Title of the playing item; it is also the key under which resume positions are saved and
     * looked up.
     */
    String title = "";
    String description = "";
    String image_url = "";
    /**
     * Seek step accumulator in seconds; seekForward and seekRewind add 30 and reset it to 0
     * afterwards, so each press moves by 30 seconds.
     */
    int duration = 0;
    /**
     * Choice staged in the resolution dialog until OK is pressed.
     */
    int selected_item = 0;
    private boolean is_episode = false;
    private List<EpisodeModel> episodeModels;
    private List<MovieModel> movieModels;


    /**
     * Index of the playing item in episodeModels or movieModels, whichever is_episode selects.
     */
    private int selected_pos = 0;
    private int category_pos = 0;

    private ShowEpisodesDlgFragment episodesDlgFragment;
    private ShowMovieInfoDlgFragment movieInfoDlgFragment;

    /**
     * Track groups last handled by onTracksChanged; compared by reference so unsupported-track
     * toasts appear once per track set. Reset to null for every new player.
     */
    private TrackGroupArray lastSeenTrackGroupArray;

    /**
     * Built once in onCreate or restored from the bundle, then applied to each new track selector
     * in playVideo.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private DefaultTrackSelector trackSelector;
    public SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    /**
     * Last list built by playEpisode or playMovie; onResume replays it to rebuild the player.
     */
    List<MediaItem> InitMediaItems = new ArrayList<>();
    /**
     * Items that passed createMediaItems' download and permission checks; this is the list
     * actually given to the player.
     */
    private List<MediaItem> mediaItems;

    List<String> pkg_datas;
    /**
     * Latest decoded video size from onVideoSizeChanged, read by the "Default" aspect mode; 0
     * until the first report.
     */
    private int player_width;
    private int player_height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);

        // penaltyLog only writes violations to the log, so StrictMode reports problems here
        // without killing the process.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build();
        StrictMode.setVmPolicy(vmpolicy);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferenceHelper = new SharedPreferenceHelper(VideoPlayActivity.this);
        // Fill first, then Default, then fixed ratios; the switch in showResolutionDlg depends on
        // this order.
        resolutions = new String[]{"Fill", "Default", "16:9", "16:10", "4:3", "3:2"};
        pkg_datas = new ArrayList<>();
        pkg_datas.addAll(Arrays.asList(getResources().getStringArray(R.array.package_list1)));
        video_surface_frame = findViewById(R.id.video_surface_frame);
        app_video_replay_icon = findViewById(R.id.app_video_replay_icon);
        playerView = findViewById(R.id.player_view);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The built-in controller is off; the overlay dialog fragments replace it for seeking and
        // track choice.
        playerView.setUseController(false);
        // Subtitle text and background colours come from preferences; window and edge colours are
        // transparent, so only the text and its background box show.
        CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(sharedPreferenceHelper.getSharedPreferenceSubtitleColor(), sharedPreferenceHelper.getSharedPreferenceSubtitleBgColor(), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setStyle(captionStyleCompat);
        // Size is in points from preferences, fixed regardless of the view's size.
        playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_PT, sharedPreferenceHelper.getSharedPreferenceSubtitleSize());
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();

        // Must be set before playEpisode or playMovie below, because playVideo builds its media
        // source factory from it.
        dataSourceFactory = DemoUtil.getDataSourceFactory(/* context= */ this);


        // Identity comparison: installs the shared manager only when another handler is the
        // default.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // Restores saved parameters on recreation; on a fresh start the text renderer is disabled,
        // so subtitles stay off until enabled in the subtitle dialog.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            DefaultTrackSelector.ParametersBuilder trackSelectorParametersBuilder = new DefaultTrackSelector.ParametersBuilder(/* context= */ this);
            trackSelectorParameters = trackSelectorParametersBuilder.setRendererDisabled(C.TRACK_TYPE_TEXT, true).build();
        }
        // A tap toggles the overlay for the current mode: dismiss it when shown, otherwise open
        // it.
        video_surface_frame.setOnClickListener(view -> {
            if (is_episode){
                if(episodesDlgFragment != null && episodesDlgFragment.isAdded()){
                    episodesDlgFragment.dismiss();
                }
                else
                    showEpisodesDlg(false);
            }
            else {
                if(movieInfoDlgFragment != null && movieInfoDlgFragment.isAdded()){
                    movieInfoDlgFragment.dismiss();
                }
                else
                    showMovieInfoDlg(false);
            }
        });

        def_lay = findViewById(R.id.def_lay);

        is_episode = getIntent().getBooleanExtra("is_episode", false);

        if(is_episode){
            // With the M3U preference the episodes are looked up by series and season name from
            // the intent; otherwise the list saved in preferences is used. episode_pos must index
            // whichever list is chosen.
            if (sharedPreferenceHelper.getSharedPreferenceISM3U())
                episodeModels = GetRealmModels.getEpisodesBySeason(VideoPlayActivity.this, getIntent().getStringExtra("series_name"), getIntent().getStringExtra("season_name"));
            else
                episodeModels = sharedPreferenceHelper.getSharedPreferenceCurrentEpisodes();
            selected_pos = getIntent().getIntExtra("episode_pos", 0);
            playEpisode(selected_pos);
        }
        else{
            // The movie list is rebuilt from the stored category index into the app's category
            // filter list and the current sort key, so movie_pos must refer to this same ordering.
            category_pos = sharedPreferenceHelper.getSharedPreferenceVodCategoryPos();
            movieModels = GetRealmModels.getMovieModels(VideoPlayActivity.this, IboPlayerAPP.vod_categories_filter.get(category_pos), "", Utils.getSortKey(VideoPlayActivity.this));
            description = getIntent().getStringExtra("description");
            selected_pos = getIntent().getIntExtra("movie_pos", 0);
            playMovie(selected_pos);
        }

        FullScreencall();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and below the player is released in onPause, so it is rebuilt on every resume;
        // above 23 it is rebuilt only after onStop released it. Right after onCreate on newer APIs
        // the player already exists, so nothing runs twice.
        if ((Util.SDK_INT <= 23 || player == null)) {
            playVideo(InitMediaItems);
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onStop: on API 23 and below resources go in onPause, above it in onStop, so
        // on newer APIs playback continues while the activity is paused but not stopped.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);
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
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final release; releaseMediaPlayer returns at once if the player was already released in
        // onPause or onStop.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns false when createMediaItems yields no items, which happens after it finished the
     * activity or asked for a storage permission; no player is built then.
     */
    protected boolean playVideo(List<MediaItem> items) {
        // Hides the error layout that onPlayerError shows, so a retry starts with a clean screen.
        if(def_lay.getVisibility() == View.VISIBLE){
            def_lay.setVisibility(View.GONE);
        }

        toggleFullscreen(true);
        // releaseMediaPlayer always leaves player null, so the branch below runs on every call and
        // a new player, track selector and load control are built each time.
        releaseMediaPlayer();
        if (player == null) {
            mediaItems = createMediaItems(items);
            if (mediaItems.isEmpty()){
                return false;
            }

            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(/* context= */ this, /* preferExtensionDecoders= */ true);
            MediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector = new DefaultTrackSelector(/* context= */ this);
            trackSelector.setParameters(trackSelectorParameters);
            // Buffer durations in ms: minimum 1024, maximum 65536 (64 * 1024), 1024 buffered
            // before playback starts and 1024 before it resumes after a rebuffer, so playback
            // begins after about one second of data.
            LoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(1024, 64 * 1024, 1024, 1024).createDefaultLoadControl();
            // A new player means earlier track groups are forgotten and the unsupported-track
            // check runs again.
            lastSeenTrackGroupArray = null;

            player = new SimpleExoPlayer.Builder(/* context= */ this, /* renderersFactory= */
                    renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory).setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            // Keeps the decoded video size for the "Default" aspect mode in showResolutionDlg.
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    player_width = width;
                    player_height = height;
                }
            });
            // With handleAudioFocus true the player requests audio focus itself and pauses or
            // ducks when focus is lost.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            // Playback starts as soon as the player is ready; preparing happens later in
            // seekToPosition.
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
        // resetPosition true starts at the default position; any resume seek comes afterwards in
        // seekToPosition.
        player.setMediaItems(mediaItems, /* resetPosition= */ true);
        // prepare is deferred to seekToPosition, so nothing loads until the resume question is
        // answered.
        seekToPosition();

        return true;
    }

    /**
     * Looks up a saved position for the current title; when one exists the user is asked first,
     * and both answers call prepare. For a saved 600000 ms, Yes seeks to 600000 ms and then
     * prepares; No prepares from the start.
     */
    private void seekToPosition() {
        if (getCurrentPosition(title) != -1) {
            new PositionDlg(VideoPlayActivity.this, getCurrentPosition(title), new PositionDlg.PositionDlgListener() {
                @Override
                public void OnYesClick(Dialog dialog) {
                    player.seekTo(getCurrentPosition(title));
                    player.prepare();
                }

                @Override
                public void OnNoClick(Dialog dialog) {
                    player.prepare();
                    // Declining the resume shows the overlay; accepting goes straight to playback
                    // without it.
                    if(is_episode)
                        showEpisodesDlg(false);
                    else
                        showMovieInfoDlg(false);
                }
            }).show();
        }
        else {
            player.prepare();
            if(is_episode)
                showEpisodesDlg(false);
            else
                showMovieInfoDlg(false);
        }
    }

    /**
     * Returns the saved time in ms of the first entry whose name matches ignoring case, or -1 when
     * none does. New entries are inserted at the front, so the first match is the most recent.
     */
    private long getCurrentPosition(String title) {
        List<PositionModel> pos_models = sharedPreferenceHelper.getSharedPreferencePositionModel();
        for (PositionModel model : pos_models) {
            if (model.getName().equalsIgnoreCase(title)) {
                return model.getTime();
            }
        }
        return -1;
    }

    private void toggleFullscreen(boolean isFullscreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Only FLAG_FULLSCREEN is toggled; other window flags such as keep-screen-on are left
        // unchanged.
        if (isFullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only track parameters are saved; the item to play is taken again from the intent extras
        // in onCreate.
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving with Home releases the player, saving its position, and stops countdowns before
        // the framework handles the hint.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    private void releaseMediaPlayer() {
        if (player == null) {
            return;
        }
        // A position is saved only past 5 minutes (300000 ms) with more than one minute left. At
        // 600000 ms of 3600000 ms, 660000 < 3600000, so it is saved; a finished item or one in its
        // last minute is not, and its older entry stays.
        if (player.getContentPosition() > 5*60*1000 && (player.getContentPosition() + 1000 * 60 < player.getDuration())) {
            PositionModel posModel = new PositionModel();
            posModel.setName(title);
            // Progress percentage by integer division, multiplied first to keep precision: 600000
            // * 100 / 3600000 gives 16.
            posModel.setPro((int) ((player.getContentPosition() * 100) / player.getDuration()));
            posModel.setTime(player.getContentPosition());

            // Removes older entries for this title, then rereads the list so the new entry is
            // inserted at the front of the pruned list.
            checkAddedRecent(posModel);
            List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel();
            positionModels.add(0, posModel);
            sharedPreferenceHelper.setSharedPreferencePositionModel(positionModels);
        }
        player.release();
        // Both fields are cleared so that callers can use "player == null" to tell that playback
        // is stopped; the track dialogs then do nothing instead of using a released selector.
        player = null;
        trackSelector = null;
    }

    /**
     * Deletes every saved entry whose name equals the given one, case sensitive, and writes the
     * list back even when nothing was removed.
     */
    private void checkAddedRecent(PositionModel posModel) {
        List<PositionModel> posModels = sharedPreferenceHelper.getSharedPreferencePositionModel();
        Iterator<PositionModel> iterator = posModels.iterator();
        while (iterator.hasNext()) {
            PositionModel position = iterator.next();
            if (position.getName().equals(posModel.getName())) {
                iterator.remove();
            }

        }
        sharedPreferenceHelper.setSharedPreferencePositionModel(posModels);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Cancels any pending movie tick and starts a new countdown; called on every focus event so
     * the overlay stays open while the user navigates.
     */
    private void updateTimer() {
        handler.removeCallbacks(mTicker);
        startTimer();
    }

    /**
     * Starts the movie overlay countdown at 7, so the overlay closes about seven seconds after the
     * last restart.
     */
    private void startTimer() {
        maxTime = 7;

        // Each tick either decrements and reposts itself one second later or, once maxTime reaches
        // 0, dismisses the overlay and restores immersive mode. The first run is immediate: 7 to 6
        // now, and so on until 1 to 0 at 6 s, dismissal at 7 s.
        mTicker = () -> {
            if (maxTime < 1) {
                if (movieInfoDlgFragment != null && movieInfoDlgFragment.isAdded()) {
                    movieInfoDlgFragment.dismiss();
                    FullScreencall();
                }
            } else {
                runNextTicker();
            }
        };
        mTicker.run();
    }

    private void runNextTicker() {
        maxTime--;
        // Scheduled on the uptime clock, the base that Handler.postAtTime uses, so the delay stops
        // while the device is in deep sleep.
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(mTicker, next);
    }

    /**
     * Restarts the episode overlay countdown; same scheme as updateTimer, with its own runnable so
     * the two never cancel each other.
     */
    private void hideEpisodeDlg() {
        handler.removeCallbacks(episodeTicker);
        hideEpisodeTimer();
    }

    private void hideEpisodeTimer() {
        // Starts at 5, so the episode overlay closes about five seconds after the last restart: 5
        // to 4 now, 1 to 0 at 4 s, dismissal at 5 s.
        hide_time = 5;

        episodeTicker = () -> {
            if (hide_time < 1) {
                if (episodesDlgFragment != null && episodesDlgFragment.isAdded()) {
                    episodesDlgFragment.dismiss();
                    FullScreencall();
                }
            } else {
                runNextEpisodeTicker();
            }
        };
        episodeTicker.run();
    }

    private void runNextEpisodeTicker() {
        hide_time--;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(episodeTicker, next);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        try {
            // Only key-down events are handled; key-up events go straight to the default dispatch.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    // Navigation and seek keys only open the overlay and are consumed; the seeking
                    // itself is done by the overlay through events 1 and 3.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        if(is_episode)
                            showEpisodesDlg(false);
                        else
                            showMovieInfoDlg(false);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Toggles between play and pause, then opens the overlay with isCenterStart
                    // set.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        player.setPlayWhenReady(!player.getPlayWhenReady());
                        if(is_episode)
                            showEpisodesDlg(true);
                        else
                            showMovieInfoDlg(true);
                        return true;
                    // Back, Menu, F1 and the red key are not consumed: after their action the
                    // event still reaches the default dispatch.
                    case KeyEvent.KEYCODE_BACK:
                        releaseMediaPlayer();
                        finish();
                        break;
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_F1:
                    case KeyEvent.KEYCODE_PROG_RED:
                        showSettingDlg();
                        break;
                    default:
                        break;
                }

            }
        } catch (Exception e) {
            // Any exception from the handlers above, such as using player after it was released,
            // is printed and the event falls through to the default dispatch.
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Removes any fragment tagged "fragment_alert" in its own transaction, builds a new episode
     * overlay with the listeners below, shows it under the same tag and starts its hide countdown.
     * Both overlay kinds share this tag.
     */
    private void showEpisodesDlg(boolean isCenterStart) {
        if(is_episode) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("fragment_alert");
            if (prev != null) {
                ft.remove(prev);
                ft.addToBackStack(null);
                ft.commit();
            }

            episodesDlgFragment = ShowEpisodesDlgFragment.newInstance(episodeModels, selected_pos, isCenterStart);
            // Picking the current episode just closes the overlay; any other index releases the
            // player and plays it.
            episodesDlgFragment.setSelectedEpisodeListener(selected_pos -> {
                episodesDlgFragment.dismiss();
                if (VideoPlayActivity.this.selected_pos != selected_pos) {
                    VideoPlayActivity.this.selected_pos = selected_pos;
                    releaseMediaPlayer();
                    playEpisode(selected_pos);
                }
            });
            episodesDlgFragment.setSelectedEventListener(event -> {
                // Event codes: 1 forward 30 s, 2 next (wrapping), 3 back 30 s, 4 previous
                // (wrapping), 5 audio tracks, 6 subtitles, 7 aspect mode, 8 pause, 9 immersive
                // mode again, 10 release and exit.
                switch (event){
                    case 1:
                        seekForward();
                        break;
                    case 2:
                        // Wraps to the first episode at the end: with 3 episodes, index 2 becomes
                        // 0.
                        if (selected_pos < episodeModels.size()-1){
                            selected_pos++;
                        }
                        else
                            selected_pos = 0;
                        playEpisode(selected_pos);
                        if (episodesDlgFragment.seekBar != null) {
                            episodesDlgFragment.seekBar.setProgress(0);
                        }
                        episodesDlgFragment.dismiss();
                        break;
                    case 3:
                        seekRewind();
                        break;
                    case 4:
                        // Wraps to the last episode at the start: with 3 episodes, index 0 becomes
                        // 2.
                        if (selected_pos > 0){
                            selected_pos--;
                        }
                        else
                            selected_pos = episodeModels.size() - 1;
                        playEpisode(selected_pos);
                        if (episodesDlgFragment.seekBar != null) {
                            episodesDlgFragment.seekBar.setProgress(0);
                        }
                        episodesDlgFragment.dismiss();
                        break;
                    case 5:
                        showAudioTracksList();
                        episodesDlgFragment.dismiss();
                        break;
                    case 6:
                        showSubTracksList();
                        episodesDlgFragment.dismiss();
                        break;
                    case 7:
                        showResolutionDlg();
                        episodesDlgFragment.dismiss();
                        break;
                    case 8:
                        if (player != null)
                            player.setPlayWhenReady(false);
                        break;
                    case 9:
                        FullScreencall();
                        break;
                    case 10:
                        releaseMediaPlayer();
                        finish();
                        break;
                }
            });
            // Any focus change inside the overlay restarts its five-second hide countdown.
            episodesDlgFragment.setFocusedEventListener(() -> {
                hideEpisodeDlg();
            });
            episodesDlgFragment.show(fm, "fragment_alert");
            hideEpisodeDlg();
        }
    }

    /**
     * Same flow as showEpisodesDlg with the movie overlay and its seven-second countdown; here
     * event 8 opens the movie info dialog instead of pausing.
     */
    private void showMovieInfoDlg(boolean isCenterStart) {
        if(!is_episode) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("fragment_alert");
            if (prev != null) {
                ft.remove(prev);
                ft.addToBackStack(null);
                ft.commit();
            }

            // The movie overlay gets only the title and the center-start flag.
            movieInfoDlgFragment = ShowMovieInfoDlgFragment.newInstance(title, isCenterStart);
            movieInfoDlgFragment.setFocusedEventListener(() -> {
                updateTimer();
            });
            movieInfoDlgFragment.setSelectedEventListener(event -> {
                switch (event){
                    case 1:
                        seekForward();
                        break;
                    case 2:
                        // Same wrapping as for episodes: with 4 movies, index 3 becomes 0.
                        if (selected_pos < movieModels.size()-1){
                            selected_pos++;
                        }
                        else
                            selected_pos = 0;
                        playMovie(selected_pos);
                        if (movieInfoDlgFragment.seekBar != null) {
                            movieInfoDlgFragment.seekBar.setProgress(0);
                        }
                        movieInfoDlgFragment.dismiss();
                        break;
                    case 3:
                        seekRewind();
                        break;
                    case 4:
                        if (selected_pos > 0){
                            selected_pos--;
                        }
                        else
                            selected_pos = movieModels.size() - 1;
                        playMovie(selected_pos);
                        if (movieInfoDlgFragment.seekBar != null) {
                            movieInfoDlgFragment.seekBar.setProgress(0);
                        }
                        movieInfoDlgFragment.dismiss();
                        break;
                    case 5:
                        showAudioTracksList();
                        movieInfoDlgFragment.dismiss();
                        break;
                    case 6:
                        showSubTracksList();
                        movieInfoDlgFragment.dismiss();
                        break;
                    case 7:
                        showResolutionDlg();
                        movieInfoDlgFragment.dismiss();
                        break;
                    case 8:
                        showInfoDlg();
                        break;
                    case 9:
                        FullScreencall();
                        break;
                    case 10:
                        releaseMediaPlayer();
                        finish();
                        break;
                }
            });
            movieInfoDlgFragment.show(fm, "fragment_alert");
            updateTimer();
        }
    }

    /**
     * Shows the title, the description from the intent and the poster of the current movie.
     */
    private void showInfoDlg() {
        new MovieInfoDlg(VideoPlayActivity.this, title, description, image_url).show();
    }

    private void playEpisode(int index){
        // Release runs before title changes, so the outgoing item's position is saved under its
        // own title.
        releaseMediaPlayer();
        title = episodeModels.get(index).getTitle();
        // The URL is built from the episode, the stored credentials and the M3U flag.
        cont_url = Utils.getSeriesUrl(episodeModels.get(index), sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), sharedPreferenceHelper.getSharedPreferenceISM3U());

        InitMediaItems = new ArrayList<>();

        // For a URL the library recognises as DASH, HLS or SmoothStreaming this gives the matching
        // adaptive MIME type; otherwise it is null and the media source factory detects the format
        // itself.
        String adaptiveMimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(cont_url), ""));
        MediaItem.Builder builder = new MediaItem.Builder()
                .setUri(Uri.parse(cont_url))
                .setMediaMetadata(
                        new MediaMetadata.Builder().setTitle("title").build())
                .setMimeType(adaptiveMimeType);

        InitMediaItems.add(builder.build());
        // One item per session step; switching episodes builds a new single-item list and a new
        // player.
        playVideo(InitMediaItems);
    }

    private void playMovie(int index){
        // Released before title is replaced, so the resume position of the outgoing movie is saved
        // under its own name.
        releaseMediaPlayer();
        InitMediaItems = new ArrayList<>();

        cont_url = Utils.getMovieUrl(movieModels.get(index), sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), sharedPreferenceHelper.getSharedPreferenceISM3U());
        title = movieModels.get(index).getName();
        // Poster URL kept for the movie info dialog.
        image_url = movieModels.get(index).getStream_icon();
        String adaptiveMimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(cont_url), ""));
        MediaItem.Builder builder = new MediaItem.Builder()
                .setUri(Uri.parse(cont_url))
                .setMediaMetadata(
                        new MediaMetadata.Builder().setTitle("title").build())
                .setMimeType(adaptiveMimeType);

        InitMediaItems.add(builder.build());
        playVideo(InitMediaItems);
    }


    private void updateButtonVisibility() {
    }

    /**
     * Jumps 30 s forward, but never past 10 ms before the end. With pos 100000 and length 120000,
     * 130000 exceeds the length, so it seeks to 119990; at pos 50000 it seeks to 80000.
     */
    public void seekForward() {
        if (player != null) {
            long pos = player.getContentPosition();
            long length = player.getDuration();
            if (length < (pos + (this.duration += 30) * 1000)) {
                player.seekTo(length - 10);
            } else {
                player.seekTo(pos + (this.duration * 1000));
            }
            this.duration = 0;
        }
    }

    /**
     * Jumps 30 s back, stopping at 1 ms. At pos 20000, 20000 < 30000, so it seeks to 1; at pos
     * 90000 it seeks to 60000.
     */
    public void seekRewind() {
        if (player != null) {
            long pos = player.getContentPosition();
            if (pos < ((this.duration += 30) * 1000)) {
                player.seekTo(1);
            } else {
                player.seekTo(pos - (this.duration * 1000));
            }
            this.duration = 0;
        }
    }

    /**
     * Indexes 0, 1 and 2 open the subtitle, audio and aspect dialogs, so package_list1 must list
     * its entries in that order; other positions only close the dialog.
     */
    private void showSettingDlg() {
        new PackageDlg(this, pkg_datas, (dialog, position) -> {
            dialog.dismiss();
            switch (position) {
                case 0:
                    showSubTracksList();
                    break;
                case 1:
                    showAudioTracksList();
                    break;
                case 2:
                    showResolutionDlg();
                    break;
            }
        }).show();
    }

// for audio track list
    private void showAudioTracksList() {
        // trackSelector is null after release, and then the dialog is not shown.
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Mapped track info is null until the player has mapped tracks to renderers; a toast
        // reports that then.
        if (mappedTrackInfo != null) {
            CharSequence title = getString(R.string.audio_track);
            int rendererType = mappedTrackInfo.getRendererType(C.TRACK_TYPE_AUDIO);
            boolean allowAdaptiveSelections = rendererType == C.TRACK_TYPE_VIDEO || (rendererType == C.TRACK_TYPE_AUDIO && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);

            // The builder writes the user's choice straight into trackSelector's parameters.
            TrackSelectionDialogBuilder builder = new TrackSelectionDialogBuilder(this, title, trackSelector, C.TRACK_TYPE_AUDIO);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);
            final Dialog dialog = builder.build();

            dialog.setOnDismissListener(dialogInterface -> {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });
            // The window is non-focusable while shown so the immersive flags apply before it takes
            // focus and the system bars stay hidden; clearing the flag afterwards lets the dialog
            // receive remote keys.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            Toasty.error(getApplicationContext(), getString(R.string.no_audio), Toast.LENGTH_LONG).show();
        }
    }

    // show subtitle track
    private void showSubTracksList() {
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            CharSequence title = getString(R.string.subtitle);
            // Same checks and window handling as the audio dialog, for text tracks, which start
            // disabled by onCreate's parameters.
            int rendererType = mappedTrackInfo.getRendererType(C.TRACK_TYPE_TEXT);
            boolean allowAdaptiveSelections = rendererType == C.TRACK_TYPE_VIDEO || (rendererType == C.TRACK_TYPE_TEXT && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);

            TrackSelectionDialogBuilder builder = new TrackSelectionDialogBuilder(this, title, trackSelector, C.TRACK_TYPE_TEXT);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);
            final Dialog dialog = builder.build();
            dialog.setOnDismissListener(dialogInterface -> {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            Toasty.error(getApplicationContext(), getString(R.string.no_subtitle), Toast.LENGTH_LONG).show();
        }
    }

    // show resolution view
    private void showResolutionDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Resolution");
        // The choice is only staged in selected_item, which starts at the current mode. It takes
        // effect when OK is pressed, so Cancel leaves the current mode unchanged.
        selected_item = current_resolution;
        builder.setSingleChoiceItems(resolutions, current_resolution, (di, which) -> {
            selected_item = which;
        });
        builder.setPositiveButton(getString(R.string.ok), (di, which) -> {
            current_resolution = selected_item;
            // cases follow the order of the resolutions array
            switch (current_resolution) {
                case 0:
                    // Fill stretches the video to the app's stored screen width and height.
                    video_surface_frame.setAspectRatio((IboPlayerAPP.SCREEN_WIDTH / IboPlayerAPP.SCREEN_HEIGHT));
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case 1:
                    // Default uses the decoded video size from onVideoSizeChanged and fits it
                    // inside the view.
                    video_surface_frame.setAspectRatio((float) player_width / player_height);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
                case 2:
                    // Fixed ratios stretch the frame to that ratio with fill mode, whatever the
                    // source ratio.
                    video_surface_frame.setAspectRatio(16.0f / 9.0f);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case 3:
                    video_surface_frame.setAspectRatio(16.0f / 10.0f);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case 4:
                    video_surface_frame.setAspectRatio(4.0f / 3.0f);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case 5:
                    video_surface_frame.setAspectRatio(3.0f / 2.0f);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                default:
                    break;
            }
        });
        // Cancel has no listener; it only closes the dialog and current_resolution stays as it
        // was.
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();

        dialog.setOnDismissListener(dialogInterface -> {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * For each item with a download request for its URI, returns a copy pointing at the downloaded
     * content with its id, cache key, MIME type, stream keys and DRM key set, keeping the item's
     * DRM headers; other items pass unchanged and order is kept. checkNotNull throws for an item
     * without playback properties.
     */
    private static List<MediaItem> createMediaItems(List<MediaItem> mediaItems, DownloadTracker downloadTracker) {
        List<MediaItem> downloadedMediaItems = new ArrayList<>();
        for (MediaItem mediaItem : mediaItems) {
            DownloadRequest downloadRequest = downloadTracker.getDownloadRequest(Assertions.checkNotNull(mediaItem.playbackProperties).uri);
            if (downloadRequest != null) {
                MediaItem.Builder builder = mediaItem.buildUpon();
                builder
                        .setMediaId(downloadRequest.id)
                        .setUri(downloadRequest.uri)
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId)
                        .setDrmLicenseRequestHeaders(getDrmRequestHeaders(mediaItem));
                downloadedMediaItems.add(builder.build());
            } else {
                downloadedMediaItems.add(mediaItem);
            }
        }
        return downloadedMediaItems;
    }

    private static Map<String, String> getDrmRequestHeaders(MediaItem mediaItem) {
        // Null when the item has no DRM configuration; otherwise its license request headers.
        return mediaItem.playbackProperties.drmConfiguration != null ? mediaItem.playbackProperties.drmConfiguration.requestHeaders : null;
    }

    /**
     * Checks each item in order and stops at the first failure. A blocked cleartext URL or
     * unsupported DRM shows a toast, finishes the activity and returns an empty list; a storage
     * permission request returns an empty list without finishing, and onResume retries while
     * player is null.
     */
    private List<MediaItem> createMediaItems(List<MediaItem> mediaItems) {
        List<MediaItem> filteredMediaItems = createMediaItems(mediaItems, DemoUtil.getDownloadTracker(/* context= */ this));
        for (int i = 0; i < filteredMediaItems.size(); i++) {
            MediaItem mediaItem = filteredMediaItems.get(i);
            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                showToast(R.string.error_cleartext_not_permitted);
                finish();
                return Collections.emptyList();
            }
            if (Util.maybeRequestReadExternalStoragePermission(/* activity= */ this, mediaItem)) {
                return Collections.emptyList();
            }
            MediaItem.DrmConfiguration drmConfiguration = Assertions.checkNotNull(mediaItem.playbackProperties).drmConfiguration;
            if (drmConfiguration != null) {
                // Framework DRM needs API 18, so DRM items fail on older devices before the scheme
                // is checked.
                if (Util.SDK_INT < 18) {
                    showToast(R.string.error_drm_unsupported_before_api_18);
                    finish();
                    return Collections.emptyList();
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    showToast(R.string.error_drm_unsupported_scheme);
                    finish();
                    return Collections.emptyList();
                }
            }
        }
        return filteredMediaItems;
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        // Uses the application context, so the toast still shows after the activity finishes.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the navigation bar in sticky immersive mode: a swipe shows the bars briefly and they
     * hide again. Called after overlays close.
     */
    public void FullScreencall() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /*
    for error messages
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        /**
         * Starts from the generic message and refines it only for decoder initialization failures
         * in a renderer. With no codecInfo no decoder was chosen, because the decoder query
         * failed, a secure decoder was required, or none exists for the MIME type; otherwise the
         * named decoder failed to start. The pair's first value is always 0.
         */
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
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

    // player listener
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // At the end, release runs first; with under a minute left, no position is saved.
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                if(is_episode){
                    // Advances to the next episode, but at the last one the index stays and the
                    // same episode plays again; the same holds for movies below.
                    if (selected_pos < episodeModels.size() - 1) {
                        selected_pos++;
                    }
                    playEpisode(selected_pos);
                }
                else{
                    // With 4 movies, index 3 is not advanced, so the last movie replays.
                    if (selected_pos < movieModels.size() - 1) {
                        selected_pos++;
                    }
                    playMovie(selected_pos);
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Releases the player and shows the error layout; the next playVideo hides it again.
            releaseMediaPlayer();
            def_lay.setVisibility(View.VISIBLE);
        }

        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateButtonVisibility();
            // Reference comparison, so the check runs once per new track set; it reads the
            // trackSelector that playVideo built for the player sending the event.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Toasts when tracks exist but none is supported on this device, separately
                    // for video and audio.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }
}
