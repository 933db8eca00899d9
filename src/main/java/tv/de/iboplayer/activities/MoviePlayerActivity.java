/*
 * Plays movies from the current VOD category list, one at a time, using an ExoPlayer instance that
 * playVideo builds and releaseMediaPlayer tears down. playMovie turns a list position into a
 * MediaItem, and playVideo creates the player and its track selector when none exists.
 * seekToPosition then either offers a saved resume point through PositionDlg or starts playback at
 * once. Releasing the player stores the position in the shared-preference position list when
 * enough of the movie remains, and that list drives the next resume offer. One Handler runs both
 * the one-second progress ticker and the overlay auto-hide countdown, and remote keys, buttons and
 * seek bar drags all use the same play, seek and next/previous helpers.
 */
package tv.de.iboplayer.activities;

import android.app.Dialog;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import es.dmoral.toasty.Toasty;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Iterator;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.dialog.PositionDlg;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.LanguageModel;
import tv.de.iboplayer.models.MovieModel;
import tv.de.iboplayer.models.PositionModel;
import tv.de.iboplayer.models.WordModel;
import tv.de.iboplayer.player.exo.DemoUtil;
import tv.de.iboplayer.utils.Utils;

public class MoviePlayerActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Shared by mUpdateTimeTask and hideInfoTicker, so removeCallbacksAndMessages(null) in the
     * lifecycle methods stops both at once; it is bound to the looper of the thread that
     * constructs the activity.
     */
    Handler handler = new Handler();

    ConstraintLayout bottom_lay;
    public ExoPlayer player;
    /**
     * Rebuilt with every new player and set to null on release; the audio and subtitle dialogs do
     * nothing while it is null.
     */
    private DefaultTrackSelector trackSelector;

    /**
     * title is the current movie's name and the key for saved positions: checkAddedRecent matches
     * it exactly, while getCurrentPosition matches it ignoring case.
     */
    String title, key = "";

    private DataSource.Factory dataSourceFactory;
    StyledPlayerView playerView;
    ImageView def_lay;

    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";

    /**
     * Process-wide default CookieHandler, installed by onCreate, that accepts cookies only from
     * the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Set only in onCreate, either from saved state or from defaults, and applied to each new
     * DefaultTrackSelector in playVideo.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    /**
     * The last item built by playMovie; onResume rebuilds the player from it after a release.
     */
    MediaItem playMediaItem;
    String content_url;

    ImageButton btn_back, btn_subtitle, btn_audio, btn_next, btn_previous, btn_play, btn_forward, btn_rewind;
    SharedPreferenceHelper sharedPreferenceHelper;
    WordModel wordModel;
    List<CategoryModel> vod_categories;
    int category_pos;

    RelativeLayout ly_player_view;

    String image_url;

    /**
     * Seek step in seconds; each seek adds 10 and resets it to 0, so every press moves exactly 10
     * seconds.
     */
    long duration = 0;

    int movie_pos;

    TextView txt_start_time, txt_end_time, txt_name;
    SeekBar seekBar;

    AppInfoModel appInfoModel;

    /**
     * Countdown for the overlay auto-hide, decremented once per tick by runNextHideTicker.
     */
    int hide_time;

    Runnable hideInfoTicker;
    List<MovieModel> vod_models;

    boolean is_all = false;

    /**
     * Self-rescheduling ticker that copies player time into the labels and the 0–100 seek bar once
     * per second.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            try {
                if (player != null) {

                    long totalDuration = player.getDuration();
                    long currentDuration = player.getCurrentPosition();

                    //Displaying Total Duration Time
                    txt_end_time.setText("" + Utils.milliSecondsToTimer(totalDuration));

                    //Displaying time completed playing
                    txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));

                    //Updating duration bar
                    int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                    seekBar.setProgress(progress);

                    // Reaching 99 ends the chain; it restarts only when updateProgressBar is
                    // called from seekToPosition or onStopTrackingTouch.
                    if (progress == 99) {
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception from the player or views zeroes the bar, and the ticker still
                // reschedules below.
                seekBar.setProgress(0);
            }
            // Callers remove mUpdateTimeTask before posting it again, otherwise two chains would
            // tick at the same time.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie_player);
        Utils.FullScreenCall(MoviePlayerActivity.this);

        sharedPreferenceHelper = new SharedPreferenceHelper(MoviePlayerActivity.this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // Picks the word set for the stored language position; it supplies the dialog titles and
        // error toast texts used below.
        wordModel = appInfoModel.getLanguageModels().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        ly_player_view = findViewById(R.id.touch_view);

        txt_start_time = findViewById(R.id.txt_start_time);
        txt_end_time = findViewById(R.id.txt_end_time);
        txt_name = findViewById(R.id.txt_name);

        seekBar = findViewById(R.id.seekBar);

        // The bar works in percent, and onProgressChanged maps a percent back to milliseconds of
        // the current duration.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

        btn_previous = findViewById(R.id.btn_previous);
        btn_rewind = findViewById(R.id.btn_rewind);
        btn_play = findViewById(R.id.btn_play);
        btn_forward = findViewById(R.id.btn_forward);
        btn_subtitle = findViewById(R.id.btn_subtitle);
        btn_audio = findViewById(R.id.btn_audio);
        btn_next = findViewById(R.id.btn_next);
        btn_back = findViewById(R.id.btn_back);

        btn_previous.setOnClickListener(this);
        btn_rewind.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_forward.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_audio.setOnClickListener(this);
        btn_subtitle.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        btn_play.setOnFocusChangeListener(this);
        btn_previous.setOnFocusChangeListener(this);
        btn_rewind.setOnFocusChangeListener(this);
        btn_forward.setOnFocusChangeListener(this);
        btn_next.setOnFocusChangeListener(this);
        btn_subtitle.setOnFocusChangeListener(this);
        btn_audio.setOnFocusChangeListener(this);

        // Kept unfocusable and hidden so D-pad navigation skips it; the tap handler shows it only
        // on non-television devices.
        btn_back.setFocusable(false);
        btn_back.setVisibility(View.GONE);

        bottom_lay = findViewById(R.id.bottom_lay);
        playerView = findViewById(R.id.player_view);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The built-in controller is off, so bottom_lay is the only control overlay and all its
        // logic lives here.
        playerView.setUseController(false);
        // Subtitles use the view's own styling instead of styles embedded in the subtitle track.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        playerView.requestFocus();

        dataSourceFactory = DemoUtil.getDataSourceFactory(MoviePlayerActivity.this);
        // The identity check installs the shared manager only once per process instead of on every
        // activity creation.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        // Restores the track parameters saved by onSaveInstanceState when the activity is
        // recreated.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            // Renderer index 3 starts disabled
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(MoviePlayerActivity.this).setRendererDisabled(3, true).build();
        }

        def_lay = findViewById(R.id.def_lay);

        category_pos = sharedPreferenceHelper.getSharedPreferenceVodCategoryPos();
        // Defaults to the first movie when the intent carries no position.
        movie_pos = getIntent().getIntExtra("movie_pos", 0);
        key = getIntent().getStringExtra("key");
        is_all = getIntent().getBooleanExtra("is_all", false);

        vod_categories = sharedPreferenceHelper.getSharedVodCategoryModels();
        if (is_all) {
            vod_models = GetRealmModels.getMovieModels(MoviePlayerActivity.this, vod_categories.get(category_pos), key, Utils.getSortKey(MoviePlayerActivity.this));
        } else {
            vod_models = GetRealmModels.getMovieModels(MoviePlayerActivity.this, vod_categories.get(category_pos), key, Utils.getSortKey(MoviePlayerActivity.this));
        }

        // Tapping the player toggles the overlay; showing it restarts the hide countdown, while
        // hiding leaves any pending tick, which only sets the same views to GONE.
        ly_player_view.setOnClickListener(view -> {
            if (bottom_lay.getVisibility() == View.GONE) {

                txt_name.setVisibility(View.VISIBLE);

                if (!Utils.checkIsTelevision(MoviePlayerActivity.this)) {
                    btn_back.setVisibility(View.VISIBLE);
                }
                bottom_lay.setVisibility(View.VISIBLE);
                btn_play.requestFocus();

                handler.removeCallbacks(hideInfoTicker);
                hideInfoTimer();
            } else {
                btn_back.setVisibility(View.GONE);

                txt_name.setVisibility(View.GONE);
                bottom_lay.setVisibility(View.GONE);
            }

        });

        // Starts the first movie; all later starts go through playMovie as well.
        playMovie(movie_pos);
    }

    // Counts down seven one-second ticks, then hides the info overlay
    private void hideInfoTimer() {
        hide_time = 7;
        hideInfoTicker = () -> {
            if (hide_time == 0) {
                txt_name.setVisibility(View.GONE);
                bottom_lay.setVisibility(View.GONE);
            } else {
                runNextHideTicker();
            }
        };
        // The first tick runs at once, and the views disappear on the eighth run, about seven
        // seconds later. Callers remove the previous ticker first, because its pending post would
        // also decrement hide_time and shorten the countdown.
        hideInfoTicker.run();
    }

    private void runNextHideTicker() {
        hide_time--;
        // Scheduled against uptimeMillis, the clock Handler uses, so time spent in deep sleep does
        // not count toward the second.
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(hideInfoTicker, next);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop and onUserLeaveHint release the player; coming back builds it again, with the
        // resume dialog when a point was saved.
        if (player == null && playMediaItem != null) {
            playVideo(playMediaItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the track parameters across recreation so onCreate can restore them.
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Up to API 23 the player is released in onPause, and from API 24 in onStop, because
        // multi-window lets a paused activity stay visible.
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
        // Safe after an earlier release, since releaseMediaPlayer returns early when the player is
        // already null.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onUserLeaveHint() {
        // Released before super so the position is saved when the user leaves with the home key.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);

        super.onUserLeaveHint();
    }


    private void releaseMediaPlayer() {

        // The null check lets lifecycle methods, the back key and playMovie call this in any order
        // without double release.
        if (player == null) {
            return;
        }

        // Saves only past 5 minutes and more than 60 seconds before the end. For a 7,200,000 ms
        // movie, position 1,800,000 is saved, while 7,150,000 is not because 7,210,000 is not
        // below 7,200,000.
        if (player.getContentPosition() > 300000 && player.getContentPosition() + 60000 < player.getDuration()) {
            PositionModel positionModel = new PositionModel();
            positionModel.setName(title);
            // Multiplying before dividing keeps precision in long math: 1,800,000 × 100 /
            // 7,200,000 gives 25.
            positionModel.setPro((int) (player.getContentPosition() * 100 / player.getDuration()));
            positionModel.setTime(player.getContentPosition());
            // Must run before the list is read below, so the reread list no longer holds this
            // title's old entry.
            checkAddedRecent(positionModel);
            List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel();
            // The newest entry goes first at index 0, and getCurrentPosition returns the first
            // match it finds.
            positionModels.add(0, positionModel);
            sharedPreferenceHelper.setSharedPreferencePositionModel(positionModels);
        }
        player.release();
        // Nulling the field is what onResume, the seek helpers and the dialogs test to know no
        // player exists.
        player = null;
        trackSelector = null;

    }

    private void checkAddedRecent(PositionModel positionModel) {
        // Removes the title's older entries and writes the list back, so releaseMediaPlayer
        // fetches it without them.
        List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel();
        Iterator<PositionModel> iterator = positionModels.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getName().equals(positionModel.getName())) {
                iterator.remove();
            }
        }
        sharedPreferenceHelper.setSharedPreferencePositionModel(positionModels);
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the view id of the control that was clicked.
        switch (view.getId()) {
            case R.id.btn_play:
                PlayOrPause();
                break;
            case R.id.btn_previous:
                PlayPrevious();
                break;
            case R.id.btn_rewind:
                // Rewind and forward restart the hide countdown so the overlay stays up while the
                // user keeps seeking.
                handler.removeCallbacks(hideInfoTicker);
                hideInfoTimer();
                seekRewind();
                break;

            case R.id.btn_forward:
                handler.removeCallbacks(hideInfoTicker);
                hideInfoTimer();
                seekForward();
                break;
            case R.id.btn_next:
                PlayNext();
                break;
            case R.id.btn_subtitle:
                showSubTracksList();
                break;
            case R.id.btn_audio:
                showAudioTracksList();
                break;
            case R.id.btn_back:
                // Releasing before finish saves the resume point of the current movie.
                releaseMediaPlayer();
                finish();
                break;
        }
    }

    private void PlayOrPause() {
        if (player != null) {
            // Toggles playWhenReady; the icon shows the action the next press will perform.
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                btn_play.setImageResource(R.drawable.ic_play);
            } else {
                player.setPlayWhenReady(true);
                btn_play.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    private void PlayNext() {
        // Wraps around to the start: with 5 movies, position 4 moves to 0.
        if (movie_pos < vod_models.size() - 1) {
            movie_pos++;
        } else {
            movie_pos = 0;
        }
        // The bar is cleared at once, and the ticker refills it after the new movie starts.
        seekBar.setProgress(0);
        playMovie(movie_pos);

    }

    private void PlayPrevious() {
        if (movie_pos > 0) {
            movie_pos--;
        } else {
            // Wraps to the end: from position 0 with 5 movies, it moves to 4.
            movie_pos = vod_models.size() - 1;
        }
        seekBar.setProgress(0);
        playMovie(movie_pos);
    }

    public void seekForward() {
        if (player != null) {
            long position = player.getCurrentPosition();
            long totalDuration = player.getDuration();

            duration = duration + 10;
            // Clamps near the end: at 595,000 of 600,000 ms, 605,000 would overshoot, so it seeks
            // to 599,995.
            if (totalDuration < (duration * 1000) + position) {
                player.seekTo(totalDuration - 5);
            } else {
                player.seekTo(position + (duration * 1000));
            }
            duration = 0;
        }
    }

    public void seekRewind() {
        if (player != null) {
            long position = player.getCurrentPosition();
            duration = duration + 10;
            // Clamps near the start: at 4,000 ms, rewinding 10,000 would go negative, so it seeks
            // to 1 ms.
            if (position < duration * 1000) {
                player.seekTo(1);
            } else {
                player.seekTo(position - (duration * 1000));
            }
            duration = 0;
        }
    }


    private void showAudioTracksList() {
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo != null) {
            // The fixed renderer index refers to the order of renderers built by the player's
            // RenderersFactory, and the dialog edits this renderer.
            int audioRendererIndex = 1;
            // Because && binds tighter than ||, adaptive selection is allowed for a video
            // renderer, or for an audio renderer when there are no video tracks.
            boolean shouldTrackSelectionBeAdaptive = mappedTrackInfo.getRendererType(audioRendererIndex) == C.TRACK_TYPE_VIDEO || mappedTrackInfo.getRendererType(audioRendererIndex) == C.TRACK_TYPE_AUDIO && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS;
            TrackSelectionDialogBuilder dialog = new TrackSelectionDialogBuilder(MoviePlayerActivity.this, wordModel.getAudio_track(), trackSelector, audioRendererIndex);
            dialog.setAllowAdaptiveSelections(shouldTrackSelectionBeAdaptive);
            Dialog audioTracksList = dialog.build();
            // Reapplies the not-focusable and immersive flags when the dialog closes.
            audioTracksList.setOnDismissListener(dialogInterface -> {

                audioTracksList.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                audioTracksList.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            });

            // Making the window not focusable before show keeps the dialog from bringing the
            // system bars back; the flag is cleared after show so the list can take D-pad focus.
            audioTracksList.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            audioTracksList.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            audioTracksList.show();
            audioTracksList.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            // With no mapped track info, for example before tracks are known, an error toast
            // replaces the dialog.
            Toasty.error(getApplicationContext(), wordModel.getNo_audio(), Toast.LENGTH_LONG).show();
        }
    }

    private void showSubTracksList() {
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo != null) {
            // Index 3 is the renderer that onCreate disables by default, so choosing a track in
            // this dialog is what turns subtitles on.
            int subTrackRendererIndex = 3;
            boolean shouldTrackSelectionBeAdaptive = mappedTrackInfo.getRendererType(subTrackRendererIndex) == C.TRACK_TYPE_VIDEO || mappedTrackInfo.getRendererType(subTrackRendererIndex) == C.TRACK_TYPE_TEXT && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS;

            TrackSelectionDialogBuilder dialog = new TrackSelectionDialogBuilder(MoviePlayerActivity.this, wordModel.getSubtitle(), trackSelector, subTrackRendererIndex);
            dialog.setAllowAdaptiveSelections(shouldTrackSelectionBeAdaptive);
            Dialog subTracksList = dialog.build();
            subTracksList.setOnDismissListener(dialogInterface -> {

                subTracksList.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                subTracksList.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            });

            subTracksList.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            subTracksList.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            subTracksList.show();
            subTracksList.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        } else {
            // Shown when no mapped track info is available yet.
            Toasty.error(getApplicationContext(), wordModel.getNo_subtitle(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A control gaining focus restarts the countdown so the overlay stays while the user moves
        // between buttons; btn_back is not listed.
        switch (view.getId()) {
            case R.id.btn_play:
            case R.id.btn_previous:
            case R.id.btn_rewind:
            case R.id.btn_forward:
            case R.id.btn_next:
            case R.id.btn_subtitle:
            case R.id.btn_audio:
                if (hasFocus) {
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

        // fromTouch is true for both touch drags and key presses on the focused bar, so both paths
        // seek here.
        if (player != null && fromTouch) {
            // The update ticker is stopped during a drag so it does not move the bar back;
            // onStopTrackingTouch restarts it.
            handler.removeCallbacks(mUpdateTimeTask);
            seekBar.setProgress(progress);
            // Converts percent to milliseconds: 40 on a 600,000 ms movie gives 240,000.
            int position = (int) (player.getDuration() * progress / 100);
            player.seekTo(position);

            txt_start_time.setText("" + Utils.milliSecondsToTimer(position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player != null) {
            handler.removeCallbacks(mUpdateTimeTask);
            long totalDuration = player.getDuration();

            // Seeks again from the final bar value, then updateProgressBar restarts the ticker
            // that onProgressChanged stopped.
            int currentDuration = Utils.progressToTimer(seekBar.getProgress(), totalDuration);

            player.seekTo(currentDuration);

            txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));
            updateProgressBar();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void playMovie(int vod_pos) {
        // Releasing first saves the resume point of the movie being left before the new one
        // replaces it.
        releaseMediaPlayer();

        // Builds the stream URL from the movie model plus the stored credentials and M3U flag.
        content_url = Utils.getMovieUrl(vod_models.get(vod_pos), sharedPreferenceHelper.getSharedPreferenceUsername(),
                sharedPreferenceHelper.getSharedPreferencePassword(), sharedPreferenceHelper.getSharedPreferenceISM3U());
        title = vod_models.get(vod_pos).getName();
        txt_name.setText(title);

        image_url = vod_models.get(vod_pos).getStream_icon();
        // The content type is inferred from the URL; Util returns a MIME type only for adaptive
        // formats and null otherwise, leaving the media source factory to detect the format.
        int contentType = Util.inferContentType(Uri.parse(content_url), "");
        String type = Util.getAdaptiveMimeTypeForContentType(contentType);
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(content_url))
                .setMediaMetadata(new MediaMetadata.Builder()
                        .setTitle("title")
                        .build()).setMimeType(type);
        playMediaItem = builder.build();
        playVideo(playMediaItem);
    }

    private void playVideo(MediaItem playMediaItem) {
        // Hides the error image that onPlayerError shows, so a new attempt starts from a clear
        // screen.
        if (def_lay.getVisibility() == View.VISIBLE) {
            def_lay.setVisibility(View.GONE);
        }
        // An existing player is reused, but playMovie releases it first, so a new player is built
        // each time a movie starts.
        if (player == null) {
            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(MoviePlayerActivity.this, true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector = new DefaultTrackSelector(MoviePlayerActivity.this);
            trackSelector.setParameters(trackSelectorParameters);
            player = new ExoPlayer.Builder(MoviePlayerActivity.this, renderersFactory).setMediaSourceFactory(mediaSourceFactory).setTrackSelector(trackSelector).build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            // Passing true lets the player manage audio focus for these attributes.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
        // Preparing and starting are left to seekToPosition so a resume seek can happen before
        // loading.
        player.setMediaItem(playMediaItem);
        seekToPosition();
    }

    private void seekToPosition() {
        // -1 means no saved point, so playback starts without asking.
        if (getCurrentPosition(title) != -1) {

            new PositionDlg(MoviePlayerActivity.this, getCurrentPosition(title), new PositionDlg.PositionDlgListener() {
                @Override
                public void OnYesClick(Dialog dialog) {
                    dialog.dismiss();
                    // Seeking before prepare makes loading start at the saved point instead of at
                    // zero.
                    player.seekTo(getCurrentPosition(title));
                    player.prepare();
                    player.play();

                    txt_name.setVisibility(View.VISIBLE);
                    bottom_lay.setVisibility(View.VISIBLE);

                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();

                    // The old ticker is removed before a new one is posted so only one chain
                    // updates the bar.
                    handler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }

                @Override
                public void OnNoClick(Dialog dialog) {
                    dialog.dismiss();
                    player.prepare();
                    player.play();

                    txt_name.setVisibility(View.VISIBLE);
                    bottom_lay.setVisibility(View.VISIBLE);

                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();

                    handler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }
            }).show();
        } else {
            player.prepare();
            player.play();
            txt_name.setVisibility(View.VISIBLE);
            bottom_lay.setVisibility(View.VISIBLE);

            handler.removeCallbacks(hideInfoTicker);
            hideInfoTimer();

            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }
    }

    /**
     * Reads the preference list on each call and returns the time of the first name match,
     * ignoring case, or -1 when there is none.
     */
    private long getCurrentPosition(String name) {
        List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel();
        for (int i = 0; i < positionModels.size(); i++) {
            if (positionModels.get(i).getName().equalsIgnoreCase(name)) {
                return positionModels.get(i).getTime();
            }
        }

        return -1;

    }

    public void updateProgressBar() {
        // The first tick comes 100 ms later, and the task then reschedules itself every second.
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    private class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // At the end, playback moves to the next movie. On the last one movie_pos stays put,
            // so with 3 movies position 2 plays again. The release saves nothing here, since the
            // end lies within the last 60 seconds.
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                if (movie_pos < vod_models.size() - 1) {
                    movie_pos++;
                }
                playMovie(movie_pos);

            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException e) {

            // Releases the player, saving the position when the limits allow, and shows the error
            // image with no retry; playVideo hides the image again.
            releaseMediaPlayer();
            def_lay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key-down events are handled, and key-up events pass straight to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // The first back press only hides the overlay and consumes the event; a back
                    // press with the overlay hidden releases the player and finishes.
                    if (bottom_lay.getVisibility() == View.VISIBLE) {
                        bottom_lay.setVisibility(View.GONE);
                        txt_name.setVisibility(View.GONE);
                        return true;
                    } else {
                        releaseMediaPlayer();
                        finish();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Left and right first reveal the overlay and focus the seek bar; once it is
                    // visible the events go to super, where the focused bar moves and reports the
                    // change.
                    if (bottom_lay.getVisibility() == View.GONE) {
                        bottom_lay.setVisibility(View.VISIBLE);
                        txt_name.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        seekBar.requestFocus();
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Center reveals the overlay with play focused; when it is already visible,
                    // super delivers the press to the focused control.
                    if (bottom_lay.getVisibility() == View.GONE) {
                        bottom_lay.setVisibility(View.VISIBLE);
                        txt_name.setVisibility(View.VISIBLE);
                        btn_play.requestFocus();
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    PlayOrPause();
                    // Shows only bottom_lay here, not the title, and restarts the countdown.
                    bottom_lay.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                    break;
                // Fast-forward and rewind keys seek without revealing the overlay.
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    seekForward();
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    seekRewind();
                    break;

            }
        }
        // Every event not consumed above goes through normal dispatch.
        return super.dispatchKeyEvent(event);
    }
}
