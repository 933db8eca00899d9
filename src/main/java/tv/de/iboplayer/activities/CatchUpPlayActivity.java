/*
 * Plays catch-up recordings for the selected channel with ExoPlayer. The channel and the list of
 * catch-up entries come from shared preferences, and playback starts at the index passed in the
 * intent. playEvents builds each entry's stream URL and MediaItem. playVideo then releases any
 * player, builds a new one, starts it, and restarts the overlay hide countdown and the one-second
 * progress poll, which both run on one shared Handler. Remote keys, overlay buttons and the seek
 * bar drive seeking, play/pause and wrapping previous/next. Lifecycle callbacks release the player
 * and clear every Handler callback, and onResume rebuilds playback from the last MediaItem.
 */
package tv.de.iboplayer.activities;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.CatchUpEpg;
import tv.de.iboplayer.models.SelectedChannel;
import tv.de.iboplayer.player.exo.DemoUtil;
import tv.de.iboplayer.utils.Utils;

/**
 * Acts as its own click, focus and seek-bar listener, so onClick and onFocusChange branch on the
 * view id.
 */
public class CatchUpPlayActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Null after releaseMediaPlayer; onResume relies on that null to decide whether to rebuild
     * playback.
     */
    public ExoPlayer player;
    StyledPlayerView playerView;
    @Nullable
    private DataSource.Factory dataSourceFactory;
    /**
     * Last item given to playVideo, kept so onResume can restart the same recording after the
     * player was released.
     */
    @Nullable
    private MediaItem playMediaItem;

    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";

    /**
     * Static, so every instance of this activity shares one manager; onCreate installs it as the
     * process-wide default.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // Cookies are stored only when they come from the server that sent the response.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Nullable
    private DefaultTrackSelector trackSelector;
    /**
     * Reused for every new DefaultTrackSelector and saved across recreation; nothing here
     * reassigns it after onCreate.
     */
    @Nullable
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    SharedPreferenceHelper sharedPreferenceHelper;
    ConstraintLayout bottom_lay;
    String content_url;
    /**
     * Scratch seek offset in seconds; the seek methods add 10, use it, and reset it to 0, so each
     * press moves exactly 10 s.
     */
    int duration;
    /**
     * Seconds left before the overlay hides; counted down by runNextHideTicker.
     */
    int hide_time;
    Runnable hideInfoTicker;
    ImageView movie_logo,image_fav,def_lay;
    ProgressBar progress_bar;
    TextView txt_end_time, txt_start_time,txt_name;
    SeekBar seekBar;
    ImageButton btn_previous,btn_rewind,btn_play,btn_forward, btn_audio,btn_subtitle,btn_next;
    RelativeLayout ly_player_view;
    SelectedChannel selectedChannel;
    List<CatchUpEpg> catchUpEpgList;
    CatchUpEpg current_epg;
    /**
     * Index into catchUpEpgList; playNext and playPrevious wrap it at both ends.
     */
    int item_pos=0;

    /**
     * One Handler carries both the progress poll and the hide ticker, so
     * removeCallbacksAndMessages(null) stops both at once.
     */
    Handler handler=new Handler();

    /**
     * Refreshes the time labels and the seek bar once per second while a player exists. If a call
     * throws, it zeroes the bar and keeps polling.
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (player != null) {

                    long totalDuration = player.getDuration();
                    long currentDuration = player.getCurrentPosition();

                    // Displaying Total Duration time
                    txt_end_time.setText("  / " + Utils.milliSecondsToTimer(totalDuration));
                    // Displaying time completed playing
                    txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));

                    // Updating progress bar
                    int progress = Utils.getProgressPercentage(currentDuration, totalDuration);


                    //setting progress to seekbar
                    seekBar.setProgress(progress);

                    //when playing complete, remove callbacks
                    if (progress==99){
                        // Returning here skips the repost at the end, so the loop stays stopped
                        // until updateProgressBar is called again.
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }

                }
            }catch (Exception e){
                //if any exception, update seekbar with 0
                seekBar.setProgress(0);
            }
            // Running this task again after 1 second
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_up_play);
        Utils.FullScreenCall(this);

        sharedPreferenceHelper=new SharedPreferenceHelper(this);

        movie_logo=(ImageView)findViewById(R.id.movie_logo);
        image_fav=(ImageView)findViewById(R.id.image_fav);
        txt_start_time=(TextView)findViewById(R.id.txt_start_time);
        txt_end_time=(TextView)findViewById(R.id.txt_end_time);
        txt_name=(TextView)findViewById(R.id.txt_name);
        seekBar=(SeekBar)findViewById(R.id.seekBar);
        progress_bar=(ProgressBar)findViewById(R.id.progress_bar);
        // A max of 100 makes progress a percentage, matching getProgressPercentage and the
        // progress/100 scaling in onProgressChanged.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

        btn_previous=(ImageButton)findViewById(R.id.btn_previous);
        btn_rewind=(ImageButton)findViewById(R.id.btn_rewind);
        btn_play=(ImageButton)findViewById(R.id.btn_play);
        btn_forward=findViewById(R.id.btn_forward);
        btn_subtitle=findViewById(R.id.btn_subtitle);
        btn_audio=findViewById(R.id.btn_audio);
        btn_next=findViewById(R.id.btn_next);

        btn_previous.setOnClickListener(this);
        btn_rewind.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_forward.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_audio.setOnClickListener(this);
        btn_subtitle.setOnClickListener(this);

        btn_play.setOnFocusChangeListener(this);
        btn_previous.setOnFocusChangeListener(this);
        btn_rewind.setOnFocusChangeListener(this);
        btn_forward.setOnFocusChangeListener(this);
        btn_next.setOnFocusChangeListener(this);
        btn_subtitle.setOnFocusChangeListener(this);
        btn_audio.setOnFocusChangeListener(this);

        bottom_lay=(ConstraintLayout)findViewById(R.id.bottom_lay);
        playerView=(StyledPlayerView)findViewById(R.id.player_view);

        //this will enable volume button control
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The built-in controller is off; bottom_lay serves as the control overlay instead.
        playerView.setUseController(false);
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        playerView.requestFocus();

        dataSourceFactory = DemoUtil.getDataSourceFactory(this);
        // Installs the shared manager only when another handler is the default.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // On recreation the saved parameters are restored; otherwise the renderer at index 3
        // starts disabled.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(/* context= */ this).setRendererDisabled(3,true).build();

        }
        def_lay=findViewById(R.id.def_lay);

        selectedChannel=sharedPreferenceHelper.getSharedPreferenceSelectedChannel();

        // Defaults to 0; an index outside the list, or an empty list, makes the get below throw.
        item_pos =getIntent().getIntExtra("item_pos",0);

        catchUpEpgList=sharedPreferenceHelper.getSharedPreferenceCatchUpModels();
        current_epg=catchUpEpgList.get(item_pos);
        // The spinner stays until the listener sees STATE_READY.
        progress_bar.setVisibility(View.VISIBLE);
        playEvents(item_pos);

        //click on player view
        ly_player_view =(RelativeLayout)findViewById(R.id.ly_player_view);
        // A tap toggles the overlay; showing it restarts the 7-second countdown.
        ly_player_view.setOnClickListener(view -> {
            if (bottom_lay.getVisibility() == View.GONE) {
                bottom_lay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(hideInfoTicker);
                hideInfoTimer();
            } else {
                bottom_lay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts a 7-second countdown. The ticker runs at once, then reposts itself each second
     * through runNextHideTicker, which lowers hide_time: 7→6, …, 1→0, and the run at 0 hides
     * bottom_lay. Callers remove the old ticker first, because a new lambda replaces
     * hideInfoTicker and the old one would otherwise keep ticking on the same counter.
     */
    private void hideInfoTimer() {

        hide_time = 7;
        hideInfoTicker = () -> {
            if (hide_time == 0) {
                bottom_lay.setVisibility(View.GONE);
            } else {
                runNextHideTicker();
            }
        };
        hideInfoTicker.run();
    }

    private void runNextHideTicker() {
        hide_time--;
        // postAtTime works on the uptimeMillis clock, so this schedules the next tick one second
        // from now.
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(hideInfoTicker, next);
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // The first refresh comes after 100 ms; mUpdateTimeTask then reposts itself every second.
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Builds the URL from the stored server URL, username and password plus the channel's stream
     * id. It infers the content type from that URI, so HLS, DASH or SmoothStreaming get an
     * explicit MIME type. Other types get null, which leaves ExoPlayer to detect the format.
     */
    private void playEvents(int item_pos) {
        current_epg=catchUpEpgList.get(item_pos);
        content_url = current_epg.getUrl(sharedPreferenceHelper.getSharedPreferenceServerUrl(),sharedPreferenceHelper.getSharedPreferenceUsername(),sharedPreferenceHelper.getSharedPreferencePassword(),selectedChannel.getStream_id());

        // The empty extension override means the type is decided from the URI path alone.
        int type = Util.inferContentType(Uri.parse(content_url), "");
        String mimeType=Util.getAdaptiveMimeTypeForContentType(type);

        MediaItem.Builder builder = new MediaItem.Builder();
            builder .setUri(android.net.Uri.parse(content_url))
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build())
                    .setMimeType(mimeType);
        playMediaItem = builder.build();
        playVideo(playMediaItem);
    }

    /**
     * Hides the error layer, goes fullscreen and starts the item on a freshly built player. It
     * then shows the overlay and restarts the hide countdown and the progress poll.
     */
    private void playVideo(MediaItem playMediaItem) {

        if (def_lay.getVisibility()==View.VISIBLE)
            def_lay.setVisibility(View.GONE);

        toggleFullscreen(true);

        // Because the player is released here, the null check below always passes and every call
        // builds a new player.
        releaseMediaPlayer();

        if (player == null) {
            //ExoPlayer
            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(/* context= */ this, true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

            trackSelector = new DefaultTrackSelector(/* context= */ this);
            //set this to disable text track
            trackSelector.setParameters(trackSelectorParameters);
            player = new ExoPlayer.Builder(/* context= */ this, renderersFactory).setMediaSourceFactory(mediaSourceFactory).setTrackSelector(trackSelector).build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            // With handleAudioFocus set, the player requests audio focus itself and reacts when
            // focus is lost.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            playerView.setPlayer(player);
            // FILL stretches the video to the view bounds, ignoring its aspect ratio.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
         }
          player.setMediaItem(playMediaItem);
          player.prepare();
          player.play();
        bottom_lay.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideInfoTicker);
        hideInfoTimer();
        // Pending runs are removed before posting so only one poll chain is active.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on a copy of the window attributes; setAttributes is what
     * applies the change.
     */
    private void toggleFullscreen(boolean on) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (on) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop and onUserLeaveHint release the player; coming back builds it again.
        if (player == null && playMediaItem != null) {
            playVideo(playMediaItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the parameters from onCreate, since trackSelectorParameters is never updated from
        // the selector.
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
        // releaseMediaPlayer returns early when the player is null, so repeated release calls from
        // several callbacks are harmless.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onUserLeaveHint() {
            // Runs when the user leaves by choice, for example with Home; playback stops before
            // onPause or onStop.
            releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    /**
     * Drops the selector along with the player but keeps trackSelectorParameters, so the next
     * playVideo rebuilds with the same settings.
     */
    private void releaseMediaPlayer() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        trackSelector = null;
    }

    /**
     * Jumps 10,000 ms ahead, e.g. 30,000 → 40,000. Only when the whole item is shorter than 10 s
     * does it go to 10 ms before the end instead.
     */
    public void seekForward() {
        if (player != null) {
            long pos = player.getCurrentPosition();
            long max = player.getDuration();
            duration +=10;
            if (max < duration * 1000) player.seekTo(max-10);
            else player.seekTo(pos + (duration * 1000L));
            duration = 0;
        }
    }

    /**
     * Jumps 10,000 ms back, e.g. 25,000 → 15,000. Below 10 s it goes to 1 ms, e.g. 4,000 → 1.
     */
    public void seekRewind() {
        if (player != null) {
            long pos = player.getCurrentPosition();
            duration += 10;
            if (pos < duration * 1000) player.seekTo(1);
            else player.seekTo(pos - (duration * 1000L));
            duration = 0;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Wraps to the first entry after the last, e.g. with 5 entries, 4 → 0.
     */
    private void playNext() {
        if(item_pos <catchUpEpgList.size()-1)
            item_pos++;
        else
            item_pos=0;
        playEvents(item_pos);
    }

    private void  playPrevious() {
       // Wraps from the first entry to the last, e.g. 0 → size-1.
       if(item_pos >0)
           item_pos--;
       else
           item_pos=catchUpEpgList.size()-1;

        playEvents(item_pos);
    }

    /**
     * Toggles playWhenReady and swaps the button icon; this is the only place the icon changes.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_previous:
                playPrevious();
                break;
            case R.id.btn_next:
                playNext();
                break;
            case R.id.btn_play:
                PlayOrPause();
                break;
            case R.id.btn_rewind:
                seekRewind();
                break;
            case R.id.btn_forward:
                seekForward();
                break;

        }
    }

    /**
     * Any control gaining focus restarts the countdown, so the overlay stays up while the user
     * moves between buttons.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.btn_previous:
            case R.id.btn_rewind:
            case R.id.btn_play:
            case R.id.btn_forward:
            case R.id.btn_next:
            case R.id.btn_audio:
            case R.id.btn_subtitle:
                if (hasFocus){
                    handler.removeCallbacks(hideInfoTicker);
                    hideInfoTimer();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // remove message Handler from updating progress bar
        if (player!=null) {
            // Only user changes seek; the poll's own setProgress calls arrive with fromUser false,
            // so they don't trigger seeks. Example: a 3,600,000 ms item at progress 25 seeks to
            // 900,000 ms. The poll is removed here and restarted in onStopTrackingTouch.
            if (fromUser) {
                handler.removeCallbacks(mUpdateTimeTask);

                seekBar.setProgress(progress);
                long totalDuration = player.getDuration();
                int time = (int) (totalDuration * progress / 100L);
                player.seekTo(time);
                // update timer progress again
                txt_start_time.setText("" + Utils.milliSecondsToTimer(time));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player!=null) {
            // The poll is stopped for the seek and restarted after it.
            handler.removeCallbacks(mUpdateTimeTask);

            long totalDuration = player.getDuration();
            // Converts the final bar position back to milliseconds for the seek.
            int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            player.seekTo(currentPosition);

            // update timer progress again
            txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
            // Restarts the poll that onProgressChanged and the line above stopped.
            updateProgressBar();
        }
    }

    /**
     * Handles key-down only. When the overlay is hidden, left/right or center show it, focus the
     * seek bar or the play button, and consume the event, so the key doesn't also move focus or
     * click. Every other path falls through to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (bottom_lay.getVisibility() == View.GONE) {
                            bottom_lay.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(hideInfoTicker);
                            hideInfoTimer();
                            seekBar.requestFocus();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (bottom_lay.getVisibility() == View.GONE) {
                            bottom_lay.setVisibility(View.VISIBLE);
                            btn_play.requestFocus();
                            handler.removeCallbacks(hideInfoTicker);
                            hideInfoTimer();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        // The first Back only hides the overlay; a second Back releases the player
                        // and closes the activity.
                        if (bottom_lay.getVisibility() == View.VISIBLE) {
                            bottom_lay.setVisibility(View.GONE);
                            return true;
                        }
                        // After finish the Back event still reaches super.dispatchKeyEvent.
                        releaseMediaPlayer();
                        finish();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        PlayOrPause();
                        // Play/pause also shows the overlay, so the changed play icon is visible
                        // for the 7-second countdown.
                        bottom_lay.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        seekRewind();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        seekForward();
                        break;

                }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Maps playback states to the loading spinner and turns an end or an error into a release of
     * the player.
     */
    private class PlayerEventListener implements Player.Listener {

        @Override
        public  void  onPlaybackStateChanged(@Player.State int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                // The end releases the player rather than advancing; if the activity resumes
                // later, onResume rebuilds playback from playMediaItem.
                releaseMediaPlayer();
                playerView.onResume();
            } else if (playbackState == Player.STATE_READY) {
                progress_bar.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                progress_bar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Leaves def_lay showing until the next playVideo hides it.
            releaseMediaPlayer();
            progress_bar.setVisibility(View.GONE);
            def_lay.setVisibility(View.VISIBLE);
        }
    }


}
