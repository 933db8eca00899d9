/*
 * Plays one series episode at a time in ExoPlayer, with its own control bar, an episode strip and
 * remote-key handling. onCreate loads the episode list, either from Realm by series and season
 * name or from shared preferences, and calls playEpisode. playEpisode builds the stream URL and
 * hands a MediaItem to playVideo, which creates the player once; seekToPosition then offers to
 * resume from a saved spot before preparing. Each release of the player goes through
 * releaseMediaPlayer, which may store the position under position_title so a later playEpisode can
 * offer it. One Handler drives two repeating tasks over shared activity state: a one-second
 * progress poll and a seven-step countdown that hides the control bar.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import tv.de.iboplayer.adapter.EpisodeRecyclerAdapter;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.apps.HomeHorizontalGridView;
import tv.de.iboplayer.dialog.PositionDlg;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.EpisodeModel;
import tv.de.iboplayer.models.PositionModel;
import tv.de.iboplayer.models.WordModel;
import tv.de.iboplayer.player.exo.DemoUtil;
import tv.de.iboplayer.utils.Utils;

/**
 * The activity itself listens for clicks and focus changes on every control button and for seek
 * bar changes, and dispatches on the view id.
 */
public class SeriesPlayActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {

    TextView txt_start_time, txt_end_time, txt_name;
    SeekBar seekBar;

    AppInfoModel appInfoModel;
    int episode_pos;
    List<EpisodeModel> episodeModels;
    EpisodeRecyclerAdapter episodeRecyclerAdapter;

    HomeHorizontalGridView episode_list;

    ImageButton btn_previous, btn_rewind, btn_play, btn_forward, btn_next, btn_subtitle, btn_audio,btn_back;

    /**
     * Extra skip amount in seconds used by seekForward and seekRewind; both reset it to 0 after
     * each seek, so each press moves a fixed 10 seconds.
     */
    long duration = 0L;
    /**
     * A single main-thread Handler runs both the progress poll and the hide countdown, so
     * lifecycle methods can clear both at once with removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler();
    /**
     * Progress poll: refreshes both time labels and the 0–100 seek bar from the player, then
     * reposts itself one second later. Callers remove it before posting it again through
     * updateProgressBar, so only one loop runs.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (player != null) {
                    long totalDuration = player.getDuration();
                    long currentDuration = player.getCurrentPosition();

                    txt_end_time.setText("" + Utils.milliSecondsToTimer(totalDuration));
                    txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));

                    int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                    seekBar.setProgress(progress);
                    // Polling stops without rescheduling when the computed percentage equals 99; a
                    // later updateProgressBar, after a seek or a new episode, starts it again.
                    if(progress == 99){
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }
            } catch (Exception e) {
                // On any exception the bar is zeroed, but the poll still reposts below, so one
                // failed read does not end the loop.
                seekBar.setProgress(0);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Key under which the resume position is stored and looked up. In M3U mode it joins series,
     * season and episode title with no separator, so "Show", "S1" and "Pilot" give "ShowS1Pilot";
     * otherwise it is the episode title alone.
     */
    String position_title;
    private DefaultTrackSelector trackSelector;
    public ExoPlayer player;

    /**
     * Installed as the process-wide CookieHandler in onCreate, so HTTP connections that consult
     * the default handler keep cookies from the server that set them; the identity check there
     * avoids setting it again on each onCreate.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Survives activity recreation through onSaveInstanceState and is applied to each new
     * DefaultTrackSelector in playVideo.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private DataSource.Factory dataSourceFactory;
    private MediaItem playMediaItem;

    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";

    StyledPlayerView playerView;

    ImageView def_lay;

    ImageView movie_logo;

    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Remaining ticks of the hide countdown, read and decremented by the current hideInfoTicker;
     * hideInfoTimer resets it to 7.
     */
    int hide_time;
    /**
     * Every hideInfoTimer call creates a new ticker. Callers must remove the previous one from the
     * handler first, because afterwards this field points at the new one. An old ticker still
     * posted would keep decrementing the shared hide_time and shorten the countdown.
     */
    Runnable hideInfoTicker;

    String title, content_url, season_name, series_name;

    WordModel wordModel;

    RelativeLayout ly_player_view;

    ConstraintLayout bottom_lay;

    /**
     * Wires views and listeners, restores or creates the track-selector parameters, loads the
     * episode list and starts the episode given by the "episode_pos" extra (0 when absent). The
     * language index stored in preferences picks the WordModel that supplies dialog titles and
     * toast texts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_player);
        Utils.FullScreenCall(this);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        wordModel = appInfoModel.getLanguageModels().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        ly_player_view = findViewById(R.id.touch_view);

        txt_start_time = findViewById(R.id.txt_start_time);
        txt_end_time = findViewById(R.id.txt_end_time);
        txt_name = findViewById(R.id.txt_name);
        episode_list = findViewById(R.id.episode_list);

        seekBar = findViewById(R.id.seekBar);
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

        // The back button is kept out of D-pad focus; it is shown only on non-TV devices, when the
        // bar is opened by touch.
        btn_back.setFocusable(false);
        btn_back.setVisibility(View.GONE);

        bottom_lay = findViewById(R.id.bottom_lay);

        playerView = findViewById(R.id.player_view);
        movie_logo = findViewById(R.id.movie_logo);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The built-in controller is off, replaced by bottom_lay and the key handling below.
        // Embedded subtitle styles are ignored so captions use the view's default styling.
        playerView.setUseController(false);
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        playerView.requestFocus();
        dataSourceFactory = DemoUtil.getDataSourceFactory(/* context= */ this);
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            // Fresh parameters disable the text renderer, so subtitles start switched off.
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(/* context= */ this).setRendererDisabled(C.TRACK_TYPE_TEXT, true).build();
        }

        def_lay = findViewById(R.id.def_lay);

        episode_pos = getIntent().getIntExtra("episode_pos", 0);
        // Both branches index episodeModels with episode_pos, so the extra must fall inside the
        // loaded list; an empty list throws here.
        if (sharedPreferenceHelper.getSharedPreferenceISM3U()) {
            series_name = getIntent().getStringExtra("series_name");
            season_name = getIntent().getStringExtra("season_name");
            episodeModels = GetRealmModels.getEpisodesBySeason(this, series_name, season_name);
            position_title = series_name + season_name + episodeModels.get(episode_pos).getTitle();
        } else {
            episodeModels = sharedPreferenceHelper.getSharedPreferenceCurrentEpisodes();
            position_title = episodeModels.get(episode_pos).getTitle();
        }

        //episodesAdapter
        episodeRecyclerAdapter = new EpisodeRecyclerAdapter(this, episodeModels, series_name, season_name, false, (episodeModel, position, fromclick) -> {
            if (fromclick) {
                episode_pos = position;
                playEpisode(position);
            } else {
                handler.removeCallbacks(hideInfoTicker);
                hideInfoTimer();
            }
            return null;
        });

        // On TV the grid view keeps its own layout; on other devices it becomes a horizontal list.
        if (!Utils.checkIsTelevision(this)) {
            episode_list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            episode_list.setHasFixedSize(true);
        }
        episode_list.setAdapter(episodeRecyclerAdapter);

        // Touching the video toggles the control bar. Showing it focuses play and starts a fresh
        // countdown; hiding it also hides the back button.
        ly_player_view.setOnClickListener(view -> {
            if(bottom_lay.getVisibility() == View.GONE){
                bottom_lay.setVisibility(View.VISIBLE);
                txt_name.setVisibility(View.VISIBLE);

                if (!Utils.checkIsTelevision(this)) {
                    btn_back.setVisibility(View.VISIBLE);
                }
                btn_play.requestFocus();

                handler.removeCallbacks(hideInfoTicker);
                hideInfoTimer();
            }else{
                bottom_lay.setVisibility(View.GONE);
                txt_name.setVisibility(View.GONE);
                btn_back.setVisibility(View.GONE);
            }
        });

        playEpisode(episode_pos);
    }

    /**
     * Releases any current player first, which may save the outgoing episode's position under the
     * old position_title, and only then recomputes title and position_title for the new episode.
     * The URL comes from Utils.getSeriesUrl with the stored credentials. The MIME type is inferred
     * from the URL, giving an adaptive type such as HLS or DASH when one is recognised.
     */
    private void playEpisode(int episode_pos) {
        releaseMediaPlayer();

        title = episodeModels.get(episode_pos).getTitle();
        if (sharedPreferenceHelper.getSharedPreferenceISM3U()) {
            position_title = series_name + season_name + episodeModels.get(this.episode_pos).getTitle();
        } else {
            position_title = episodeModels.get(episode_pos).getTitle();
        }

        txt_name.setText(title);

        content_url = Utils.getSeriesUrl(episodeModels.get(episode_pos), sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), sharedPreferenceHelper.getSharedPreferenceISM3U());
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(content_url), ""));

        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(content_url)).setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build()).setMimeType(mimeType);
        playMediaItem = builder.build();

        playVideo(playMediaItem);
    }

    /**
     * Starts the bar-hiding countdown. The first run happens at once: hide_time goes from 7 to 6
     * and the next tick is posted a second later. Ticks at 6 down to 1 do the same, and the tick
     * that finds 0 hides the bar and name. The bar therefore disappears about seven seconds after
     * the last call.
     */
    private void hideInfoTimer() {
        hide_time = 7;
        hideInfoTicker = new Runnable() {
            @Override
            public void run() {
                if (hide_time == 0) {
                    bottom_lay.setVisibility(View.GONE);
                    txt_name.setVisibility(View.GONE);
                } else {
                    runNextHideTicker();
                }
            }
        };
        hideInfoTicker.run();
    }

    /**
     * postAtTime uses the uptime clock, the same time base as Handler, so the next tick lands one
     * second after this call.
     */
    private void runNextHideTicker() {
        hide_time = hide_time - 1;
        long next = SystemClock.uptimeMillis() + 1000;

        handler.postAtTime(hideInfoTicker, next);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop and onUserLeaveHint release the player; coming back plays the episode again.
        if (player == null && episodeModels != null) {
            playEpisode(episode_pos);
        }
    }

    /**
     * Saves the track-selector parameters so a recreated activity reuses them instead of building
     * defaults; the player itself is rebuilt on return.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
    }

    /**
     * On API 23 and lower the player is released on pause. From API 24, multi-window mode can keep
     * a paused activity visible, so release waits until onStop. In both cases onResume rebuilds
     * the player.
     */
    @Override
    public void onPause() {
        super.onPause();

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
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Leaving by the home button releases the player and stops both timers before the activity is
     * stopped.
     */
    @Override
    protected void onUserLeaveHint() {
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    /**
     * Saves a resume point only when playback is past 5 minutes (300,000 ms) and at least 1 minute
     * before the end. With a 45-minute episode (2,700,000 ms) stopped at 20 minutes, 1,200,000 ms
     * is stored with pro 44. Stopped at 44:30, 2,670,000 + 60,000 exceeds the duration and nothing
     * is written. Afterwards player and trackSelector are nulled, which is what onResume and the
     * track dialogs test for.
     */
    private void releaseMediaPlayer() {
        if (player == null) {
            return;
        }

        if (player.getContentPosition() > 5 * 60 * 1000 && (player.getContentPosition() + 1 * 60 * 1000 < player.getDuration())) {
            PositionModel positionModel = new PositionModel();
            positionModel.setName(position_title);
            positionModel.setPro((int) (player.getContentPosition() * 100 / player.getDuration()));
            positionModel.setTime(player.getContentPosition());

            // Drops any earlier entry with the same name, then reads the pruned list again so that
            // removal is kept. The new entry goes to the front, so getCurrentPosition finds the
            // newest resume point first.
            checkAddedRecent(positionModel);
            List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel();
            positionModels.add(0, positionModel);
            sharedPreferenceHelper.setSharedPreferencePositionModel(positionModels);
        }

        player.release();
        player = null;
        trackSelector = null;
    }

    /**
     * Removes every stored entry whose name matches the new one exactly (case-sensitive) and
     * writes the pruned list back.
     */
    private void checkAddedRecent(PositionModel positionModel) {
        List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel();
        Iterator<PositionModel> iterator = positionModels.iterator();
        while (iterator.hasNext()) {
            PositionModel position = iterator.next();
            if (position.getName().equals(positionModel.getName())) {
                iterator.remove();
            }
        }
        sharedPreferenceHelper.setSharedPreferencePositionModel(positionModels);
    }

    /**
     * Rewind and forward restart the hide countdown so the bar stays up during repeated presses.
     * Back releases the player first, so the position is saved before the activity finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                PlayOrPause();
                break;
            case R.id.btn_previous:
                PlayPrevious();
                break;
            case R.id.btn_rewind:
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
            case R.id.btn_audio:
                showAudioTracksList();
                break;
            case R.id.btn_subtitle:
                showSubTracksList();
                break;
            case R.id.btn_back:
                releaseMediaPlayer();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Flips playWhenReady and shows the icon for the button's next action: play while paused,
     * pause while playing. Without a player nothing happens.
     */
    private void PlayOrPause() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                btn_play.setImageResource(R.drawable.ic_play);
            } else {
                player.setPlayWhenReady(true);
                btn_play.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    /**
     * Wraps from the last episode to the first; the bar is zeroed at once instead of waiting for
     * the next poll.
     */
    private void PlayNext() {
        if (episode_pos < episodeModels.size() - 1)
            episode_pos++;
        else
            episode_pos = 0;
        seekBar.setProgress(0);
        playEpisode(episode_pos);
    }

    /**
     * Wraps from the first episode to the last, e.g. with 10 episodes position 0 becomes 9.
     */
    private void PlayPrevious() {
        if (episode_pos > 0)
            episode_pos--;
        else
            episode_pos = episodeModels.size() - 1;
        seekBar.setProgress(0);
        playEpisode(episode_pos);
    }

    /**
     * Jumps 10 seconds ahead, e.g. from 30,000 ms to 40,000 ms. When the whole media is shorter
     * than 10 seconds, it seeks to 5 ms before the end instead.
     */
    public void seekForward() {
        if (player != null) {
            long currentTime = player.getCurrentPosition();
            if (player.getDuration() < ((duration + 10) * 1000L)) {
                player.seekTo(player.getDuration() - 5L);
            } else {
                duration = duration + 10;
                player.seekTo(currentTime + (duration * 1000L));
            }
            duration = 0L;
        }
    }

    /**
     * Jumps 10 seconds back, or to 1 ms when fewer than 10 seconds have played: at 65,000 ms it
     * seeks to 55,000, at 7,000 ms it seeks to 1.
     */
    public void seekRewind() {
        if (player != null) {
            long currentTime = player.getCurrentPosition();
            if (currentTime < ((duration + 10) * 1000L)) {
                player.seekTo(1L);
            } else {
                duration = duration + 10;
                player.seekTo(currentTime - (duration * 1000L));
            }
            duration = 0L;
        }
    }

    /**
     * Opens ExoPlayer's track picker for audio. Without a player, trackSelector is null and
     * nothing happens. Before tracks are mapped, getCurrentMappedTrackInfo returns null and a
     * localized error toast is shown instead.
     */
    private void showAudioTracksList() {

        if (trackSelector == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            String title = wordModel.getAudio_track();
            int rendererType = mappedTrackInfo.getRendererType(C.TRACK_TYPE_AUDIO);

            boolean allowAdaptiveSelections = rendererType == C.TRACK_TYPE_VIDEO || (rendererType == C.TRACK_TYPE_AUDIO && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
            TrackSelectionDialogBuilder trackSelectionDialogBuilder = new TrackSelectionDialogBuilder(this, title, trackSelector, C.TRACK_TYPE_AUDIO);
            trackSelectionDialogBuilder.setAllowAdaptiveSelections(allowAdaptiveSelections);

            Dialog dialog = trackSelectionDialogBuilder.build();
            // The same flags are applied again when the dialog closes, so the navigation bar stays
            // hidden.
            dialog.setOnDismissListener(dialogInterface -> {
                dialog.getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });

            // The window is non-focusable while the dialog is shown, so showing it does not bring
            // the system bars back. It is made focusable right after show, so remote keys reach
            // the track list.
            dialog.getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        } else {
            Toasty.error(getApplicationContext(), wordModel.getNo_audio(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as showAudioTracksList, but for text tracks and with the subtitle strings.
     */
    private void showSubTracksList() {

        if (trackSelector == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            String title = wordModel.getSubtitle();
            int rendererType = mappedTrackInfo.getRendererType(C.TRACK_TYPE_TEXT);

            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_TEXT
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
            TrackSelectionDialogBuilder builder =
                    new TrackSelectionDialogBuilder(this, title, trackSelector, C.TRACK_TYPE_TEXT);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);

            Dialog dialog = builder.build();
            dialog.setOnDismissListener(dialogInterface -> {
                dialog.getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });

            dialog.getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        } else {
            Toasty.error(getApplicationContext(), wordModel.getNo_subtitle(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Focusing any transport or track button restarts the hide countdown, so moving across the bar
     * with the D-pad keeps it visible.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.btn_play:
                if (hasFocus) {
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
            case R.id.btn_previous:
                if (hasFocus) {
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
            case R.id.btn_rewind:
                if (hasFocus) {
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
            case R.id.btn_forward:
                if (hasFocus) {
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
            case R.id.btn_next:
                if (hasFocus) {
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
            case R.id.btn_audio:
                if (hasFocus) {
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
            case R.id.btn_subtitle:
                if (hasFocus) {
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only user-driven changes seek; the poll's own setProgress calls arrive with fromUser false
     * and are ignored. Example: progress 25 in a 2,400,000 ms episode seeks to 600,000 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (player != null && fromUser) {
            // Polling is stopped so the timer does not overwrite the bar while the user drags it;
            // onStopTrackingTouch restarts it.
            handler.removeCallbacks(mUpdateTimeTask);

            seekBar.setProgress(progress);

            int currentPosition = (int) (progress * player.getDuration() / 100);

            player.seekTo(currentPosition);

            txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * When a drag ends, seeks once more to the bar's final value and restarts the one-second poll
     * that onProgressChanged stopped.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player != null) {
            handler.removeCallbacks(mUpdateTimeTask);

            long totalDuration = player.getDuration();
            int progress = seekBar.getProgress();

            int currentPosition = Utils.progressToTimer(progress, totalDuration);

            player.seekTo(currentPosition);
            txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
            updateProgressBar();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hides the error image left by an earlier failure. Builds a player only when none exists,
     * with a fresh track selector using the saved parameters, an event logger, audio focus
     * handling and fit-to-screen resizing. The new item is set but not prepared; seekToPosition
     * decides when to prepare and play.
     */
    private void playVideo(MediaItem mediaItem) {
        if (def_lay.getVisibility() == View.VISIBLE) {
            def_lay.setVisibility(View.GONE);
        }

        if (player == null) {
            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(/* context= */ this, /* preferExtensionRenderer= */ true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector = new DefaultTrackSelector(/* context= */ this);
            trackSelector.setParameters(trackSelectorParameters);

            ExoPlayer.Builder builder = new ExoPlayer.Builder(/* context= */ this, renderersFactory).setMediaSourceFactory(mediaSourceFactory).setTrackSelector(trackSelector);
            player = builder.build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }

        player.setMediaItem(mediaItem);

        seekToPosition();
    }

    /**
     * If a resume point exists for position_title, shows PositionDlg with it: yes seeks there
     * first, no starts from the beginning. Every path then prepares and plays, shows the bar and
     * name, restarts the countdown and starts a single poll loop.
     */
    private void seekToPosition() {
        if (getCurrentPosition(position_title) != -1) {
            PositionDlg positionDlg = new PositionDlg(this, getCurrentPosition(position_title), new PositionDlg.PositionDlgListener() {
                @Override
                public void OnYesClick(Dialog dialog) {
                    dialog.dismiss();
                    player.seekTo(getCurrentPosition(position_title));
                    player.prepare();
                    player.play();
                    bottom_lay.setVisibility(View.VISIBLE);
                    txt_name.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();

                    handler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }

                @Override
                public void OnNoClick(Dialog dialog) {
                    dialog.dismiss();
                    player.prepare();
                    player.play();
                    bottom_lay.setVisibility(View.VISIBLE);
                    txt_name.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();

                    handler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }
            });
            positionDlg.show();
        } else {
            player.prepare();
            player.play();
            bottom_lay.setVisibility(View.VISIBLE);
            txt_name.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideInfoTicker);
            hideInfoTimer();

            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
        }
    }

    /**
     * Returns the time of the first stored entry whose name matches ignoring case. It returns -1
     * when none matches, which seekToPosition reads as "no resume point".
     */
    private long getCurrentPosition(String name) {
        List<PositionModel> positionModels = sharedPreferenceHelper.getSharedPreferencePositionModel();
        for (PositionModel positionModel : positionModels) {
            if (positionModel.getName().equalsIgnoreCase(name)) {
                return positionModel.getTime();
            }
        }
        return -1;
    }

    /**
     * Starts the poll 100 ms from now; callers remove any pending mUpdateTimeTask before calling
     * this.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Handles the end of an episode and playback errors.
     */
    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // At the end of an episode, moves to the next one. On the last episode, episode_pos
            // stays put and the same episode starts again, unlike PlayNext, which wraps to the
            // first. The release here saves nothing, since the position is within a minute of the
            // end.
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                if (episode_pos < episodeModels.size() - 1) {
                    episode_pos++;
                }
                playEpisode(episode_pos);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // The error image stays until playVideo hides it on the next playback attempt.
            releaseMediaPlayer();
            def_lay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles remote keys on key-down only and otherwise falls through to the default dispatch.
     * Keys that only reveal the hidden bar return true, so the press does not also act on the
     * focused control.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    PlayOrPause();
                    bottom_lay.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
                case KeyEvent.KEYCODE_MEDIA_REWIND: {
                    seekRewind();
                }
                break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    seekForward();
                }
                break;
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    if (bottom_lay.getVisibility() == View.GONE) {
                        bottom_lay.setVisibility(View.VISIBLE);
                        // Center reveals the bar without the episode name and focuses the play
                        // button.
                        txt_name.setVisibility(View.GONE);
                        btn_play.requestFocus();
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        return true;
                    }
                }
                break;
                // Left or right on a hidden bar focuses the seek bar, so further presses move it.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (bottom_lay.getVisibility() == View.GONE) {
                        bottom_lay.setVisibility(View.VISIBLE);
                        txt_name.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        seekBar.requestFocus();
                        return true;
                    }
                }
                break;
                // Back first hides a visible bar. Only a press with the bar hidden saves the
                // position and closes the activity.
                case KeyEvent.KEYCODE_BACK: {
                    if(bottom_lay.getVisibility() == View.VISIBLE){
                        bottom_lay.setVisibility(View.GONE);
                        txt_name.setVisibility(View.GONE);
                        return true;
                    }else{
                        releaseMediaPlayer();
                        finish();
                    }
                }
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
