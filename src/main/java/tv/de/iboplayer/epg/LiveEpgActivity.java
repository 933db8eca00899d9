/*
 * Shows a live-TV programme guide for the category saved in preferences, with a preview player
 * above it. bindData reads the category position, loads that category's channels and their EPG
 * events through GetRealmModels, and hands them to EPGView. The guide's listener callbacks and
 * dispatchKeyEvent then update channel_pos and currentPlayingChannel and call playChannel, which
 * builds a MediaItem for the ExoPlayer fragment. setFullScreen moves three constraint guidelines
 * to switch between the split guide layout and a full-screen player, and the is_full flag it sets
 * changes how taps and keys behave. Download-status broadcasts and a one-second polling runnable
 * hide the player while EPG data downloads and rebind once it finishes.
 */
package tv.de.iboplayer.epg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.Constants;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;
import tv.de.iboplayer.epg.epg_mobile.model.LiveChannelWithEpgModel;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.player.exo.ExtendExoplayerFragment;
import tv.de.iboplayer.service.EpgDownloadService;
import tv.de.iboplayer.utils.Utils;

public class LiveEpgActivity extends AppCompatActivity {

    private ImageView btn_back;
    private TextView text_header_group_name, epg_current_programme_name, epg_current_programme_time, epg_text_no_information, live_current_epg_description;
    private RelativeLayout rl_epg_detail, rl_upper;
    private EPGView epg_view;
    private ProgressBar epg_progressBar, progress_main;
    private SimpleDateFormat simpleDateFormat;

    /**
     * Channels of the current category in guide order; channel_pos and every position the guide
     * callbacks pass in index into this list.
     */
    List<LiveChannelWithEpgModel> channelList;

    private String currentlySelectedGroupName = "";
    private String category_id;

    AppInfoModel appInfoModel;
    ConstraintLayout container;
    private List<CategoryModel> liveCategories;
    private FrameLayout fl_bottom;
    /**
     * When non-empty, setChannelList takes the channel list from here, keyed by category name
     * rather than id, instead of querying.
     */
    public HashMap<String, List<LiveChannelWithEpgModel>> map;

    private Handler broadCastHandler = new Handler();
    public LiveChannelWithEpgModel currentPlayingChannel = null;
    /**
     * category_pos comes from shared preferences; channel_pos is the row last selected, clicked or
     * stepped to with the channel keys.
     */
    private int category_pos = 0, channel_pos = 0;
    /**
     * URL last handed to the player; onDoubleClick compares against it to tell whether the tapped
     * channel is already playing.
     */
    private String content_url = "";
    /**
     * Created once with the activity and reused: each channel change releases its player and plays
     * a new item list.
     */
    ExtendExoplayerFragment exoPlayerFragment = new ExtendExoplayerFragment();
    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Milliseconds (6000 = 6 s) that showBannerFooterScreenDelay waits before running task.
     */
    public int DELAY_SHOW_FOOTER = 6000;
    Runnable task;
    Handler handler = new Handler();
    /**
     * True while the player fills the screen; only setFullScreen assigns it.
     */
    boolean is_full = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the screen on stops the display timeout from interrupting playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_epg_acitivity);
        simpleDateFormat = Constants.getEPGTimeFormat();

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // The app info must be loaded before the layout is populated because it applies the themed
        // background to this activity.
        appInfoModel.setupBackgroundActivity(this, sharedPreferenceHelper.getSharedPreferenceThemePosition());

        // bindViews must run first, since bindData writes into the views it looks up.
        bindViews();
        bindData();
    }

    private void bindViews() {

        container = findViewById(R.id.fullContainer);
        btn_back = findViewById(R.id.image_logo);
        text_header_group_name = findViewById(R.id.epg_group_name1);
        epg_text_no_information = findViewById(R.id.epg_text_no_information);
        rl_epg_detail = findViewById(R.id.rl_epg_detail);

        epg_current_programme_time = findViewById(R.id.epg_current_programme_time);
        epg_current_programme_name = findViewById(R.id.epg_current_programme_name);
        live_current_epg_description = findViewById(R.id.live_current_epg_description);

        epg_view = findViewById(R.id.epg_view);
        epg_progressBar = findViewById(R.id.epg_progressBar);
        progress_main = findViewById(R.id.progress_main);
        rl_upper = findViewById(R.id.rl_upper);
        fl_bottom = findViewById(R.id.fl_bottom);

        // Only on non-TV devices: a tap on the player area enters full screen, and a tap while
        // already full restarts the banner countdown instead of leaving; Back is what leaves full
        // screen.
        rl_upper.setOnClickListener(view -> {
            if(!Utils.checkIsTelevision(LiveEpgActivity.this)) {
                if (is_full) {
                    showBannerFooterScreenDelay(currentPlayingChannel);
                } else {
                    setFullScreen(true);
                }
            }
        });

        btn_back.setOnClickListener(view -> {
            exoPlayerFragment.releaseMediaPlayer();
            finish();
        });

        epg_view.setOnActionListener(epgListener);
        // intialize the player fragment
        loadFragment(exoPlayerFragment);

        // Held in a field so removeCallbacks can cancel this exact instance in
        // showBannerFooterScreenDelay, onPause and onStop.
        task = () -> {
        };

        // The activity always opens in the split guide layout.
        setFullScreen(false);
    }

    private void loadFragment(Fragment fragment) {
        // get the FragmentManager
        FragmentManager fm = getSupportFragmentManager();
        // begin a FragmentTransaction
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // put the fragment into the player container
        fragmentTransaction.replace(R.id.player_view, fragment);
        // commit only schedules the transaction, so the fragment's view appears later; this is why
        // setChannelList posts its first selection.
        fragmentTransaction.commit(); // save the changes
    }
    /**
     * Cancels any pending task before reposting, so repeated calls restart the countdown: two
     * channel-up presses 2 s apart run task 6 s after the second press.
     */
    public void showBannerFooterScreenDelay(LiveChannelWithEpgModel currentPlayingChannel) {
        try {
            if (task != null)
                handler.removeCallbacks(task);

            handler.postDelayed(task, DELAY_SHOW_FOOTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void setFullScreen(boolean is_full) {
        this.is_full = is_full;
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the container's current constraints, so only the three guideline
        // positions below change.
        constraintSet.clone(container);

        // Guideline percentages are fractions of the container: full screen pushes them to the
        // edges (0, 1, 0), the split layout uses 0.10, 0.40 and 0.65.
        if(is_full) {
            constraintSet.setGuidelinePercent(R.id.guideline, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline1, 1.0f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.0f);
        } else {
            constraintSet.setGuidelinePercent(R.id.guideline, 0.10f);
            constraintSet.setGuidelinePercent(R.id.guideline1, 0.4f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.65f);
        }

        constraintSet.applyTo(container);
        // setPadding takes pixels; the 10 px side padding is dropped in full screen so the video
        // reaches the screen edges.
        if(is_full) {
            rl_upper.setPadding(0,0,0,0);
        } else {
            rl_upper.setPadding(10,0,10,0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.FullScreenCall(LiveEpgActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Follows the usual ExoPlayer split: from API 24 an activity can stay visible while paused
        // in multi-window mode, so the player is released in onStop there and in onPause on older
        // versions.
        if (Util.SDK_INT > 23) {
            exoPlayerFragment.releaseMediaPlayer();
        }
        // Pending banner and polling runnables are dropped so they never touch views of an
        // activity that is no longer in front.
        handler.removeCallbacks(task);
        broadCastHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            exoPlayerFragment.releaseMediaPlayer();
        }
        handler.removeCallbacks(task);
        broadCastHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Also rerun after an EPG download finishes; it rereads the category position each time, so a
     * changed preference is picked up.
     */
    private void bindData() {
        // On a rebind with a channel already chosen, the player and bottom pane hidden during a
        // download are shown again.
        if (currentPlayingChannel != null) {
            progress_main.setVisibility(View.GONE);
            rl_upper.setVisibility(View.VISIBLE);
            fl_bottom.setVisibility(View.VISIBLE);
        }
        liveCategories = IboPlayerAPP.live_categories_filter;

        category_pos = sharedPreferenceHelper.getSharedPreferenceLiveCategoryPos();
        // The stored position must be a valid index into the filtered category list; an empty list
        // or an out-of-range position throws here.
        category_id = liveCategories.get(category_pos).getId();
        currentlySelectedGroupName = liveCategories.get(category_pos).getName();
        setChannelList(currentlySelectedGroupName, category_id);
    }

    /**
     * Uses the cached map when it has entries; otherwise queries the channels, attaches their
     * events and shows either the guide or the no-information text.
     */
    private void setChannelList(String currentlySelectedGroupName, String category_id) {
        if (currentlySelectedGroupName != null) {
            text_header_group_name.setText(currentlySelectedGroupName);
            if (map != null && map.size() > 0) {
                channelList = map.get(currentlySelectedGroupName);
                epg_view.setEpgList(channelList);
                epg_view.selectCurrentSelected(currentPlayingChannel);
            } else {
                epg_progressBar.setVisibility(View.VISIBLE);
                epg_view.setVisibility(View.GONE);

                epg_text_no_information.setVisibility(View.GONE);

                // Progress stays visible and the guide hidden until this query and the event
                // loading below complete.
                channelList = GetRealmModels.getLiveChannelByCategory(this, category_id, false);
                if (channelList.size() > 0) {
                    setEpgEvents();
                    epg_progressBar.setVisibility(View.GONE);
                    epg_view.setVisibility(View.VISIBLE);

                    epg_view.setEpgList(channelList);
                    // A channel chosen earlier is kept across rebinds; only the first load
                    // defaults to the first channel.
                    if (currentPlayingChannel == null) {
                        currentPlayingChannel = channelList.get(0);
                    }
                    channel_pos = 0;

                    // Selected once the player fragment has its view, so that the channel plays in
                    // the preview when the guide opens.
                    epg_view.post(() -> epg_view.selectCurrentSelected(currentPlayingChannel));
                } else {
                    epg_progressBar.setVisibility(View.GONE);
                    epg_text_no_information.setVisibility(View.VISIBLE);
                    epg_view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs one event query per channel, so the cost grows with the category size; it must finish
     * before setEpgList so the guide draws with events.
     */
    private void setEpgEvents() {
        for (int i = 0; i < channelList.size(); i++) {
            List<EpgEventModel> events = GetRealmModels.getEpgEvents(this, channelList.get(i).getLiveTVModel());
            channelList.get(i).setEpg_list(events);
        }
    }

    public void setRecentChannels(int channel_position) {
        // channel_position must index channelList; the stream id of that channel is what gets
        // recorded as recent.
        GetRealmModels.setRecentChannel(this, channelList.get(channel_position).getLiveTVModel().getStream_id());
    }

    private void setLiveTVInfoBar(EpgEventModel epgModel) {
        // A null event leaves the previous title, description and times on screen.
        if (epgModel != null) {
            epg_current_programme_name.setText(epgModel.getProgramme_title());
            live_current_epg_description.setText(epgModel.getProgramme_desc());
            // Start and end are both formatted with the guide time format from Constants and
            // joined with " - ".
            epg_current_programme_time.setText(String.format("%s - %s",
                    simpleDateFormat.format(epgModel.getStart_time()),
                    simpleDateFormat.format(epgModel.getEnd_time())));
        }
    }

    private void controlHandlers() {
        IntentFilter intentFilter = new IntentFilter();
        // Registers for the same two action strings that playerReceiver handles.
        intentFilter.addAction("tv.de.iboplayer.epg_downloading");
        intentFilter.addAction("tv.de.iboplayer.epg_downloaded");
        registerReceiver(playerReceiver, intentFilter);
    }

    private void sendBroadCastFromEPGService() {
        // Begins polling the download status one second later through broadCastRunnable.
        broadCastHandler.postDelayed(broadCastRunnable, 1000);
    }

    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A download start hides the player and bottom pane behind the main progress bar; the
            // finish broadcast restores them and rebuilds the guide through bindData.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("tv.de.iboplayer.epg_downloading")) {
                    progress_main.setVisibility(View.VISIBLE);
                    rl_upper.setVisibility(View.GONE);
                    fl_bottom.setVisibility(View.GONE);
                    Toast.makeText(LiveEpgActivity.this, "EPG is downloading...", Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("tv.de.iboplayer.epg_downloaded")) {
                    progress_main.setVisibility(View.GONE);
                    rl_upper.setVisibility(View.VISIBLE);
                    fl_bottom.setVisibility(View.VISIBLE);
                    bindData();
                }
            }
        }
    };

    Runnable broadCastRunnable = new Runnable() {
        @Override
        public void run() {
            // While the service reports downloading, the runnable re-posts itself every second and
            // shows a toast on each pass; any other status rebinds the guide once and stops the
            // loop.
            if (EpgDownloadService.currentDownload_status.equals("tv.de.iboplayer.epg_downloading")) {
                progress_main.setVisibility(View.VISIBLE);
                rl_upper.setVisibility(View.GONE);
                fl_bottom.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "EPG is downloading...", Toast.LENGTH_SHORT).show();
                broadCastHandler.postDelayed(broadCastRunnable, 1000);
            } else {
                bindData();
                broadCastHandler.removeCallbacks(broadCastRunnable);
            }
        }
    };

    /**
     * Callbacks from EPGView carry a row index into channelList plus the programme under the
     * cursor, which may be null.
     */
    private EPGView.performActionOnEvent epgListener = new EPGView.performActionOnEvent() {
        @Override
        public void onClick(int currentChannelPosition, EpgEventModel currentProgram) {
            // A click only acts when it lands on a programme: the channel plays and the info bar
            // shows that programme.
            if (currentProgram != null) {
                channel_pos = currentChannelPosition;
                currentPlayingChannel = channelList.get(channel_pos);
                playChannel(currentPlayingChannel);
                setLiveTVInfoBar(currentProgram);
            }
        }

        @Override
        public void onDoubleClick(int currentChannelPosition, EpgEventModel currentProgram) {
            currentPlayingChannel = channelList.get(currentChannelPosition);
            channel_pos = currentChannelPosition;
            String url = Utils.getLiveChannelUrl(LiveEpgActivity.this, currentPlayingChannel.getLiveTVModel());
            if (content_url.equalsIgnoreCase(url)) {
                setFullScreen(true);
            } else {
                playChannel(currentPlayingChannel);
                if (currentProgram != null) {
                    setLiveTVInfoBar(currentProgram);
                }
            }
        }

        @Override
        public void onSelected(int currentChannelPosition, EpgEventModel currentProgram) {
            channel_pos = currentChannelPosition;
            if (currentProgram != null) {
                setLiveTVInfoBar(currentProgram);
            }
        }

        @Override
        public void onLongClick(int currentChannelPosition) {
            channel_pos = currentChannelPosition;
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key presses are handled here; key releases and other actions fall through to the
        // default dispatch at the end.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    // Channel stepping works only in full screen and stops at the list ends: with
                    // 10 channels, pressing up at index 9 does nothing. In the split layout, break
                    // leads to normal dispatch, so focus moves as usual.
                    if (is_full && channel_pos < channelList.size() - 1) {
                        channel_pos++;
                        currentPlayingChannel = channelList.get(channel_pos);
                        playChannel(currentPlayingChannel);
                        showBannerFooterScreenDelay(currentPlayingChannel);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if (is_full && channel_pos > 0) {
                        channel_pos--;
                        currentPlayingChannel = channelList.get(channel_pos);
                        playChannel(currentPlayingChannel);
                        showBannerFooterScreenDelay(currentPlayingChannel);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left and right go straight to the guide view, bypassing normal focus
                    // dispatch, whatever the layout.
                    if (epg_view != null) {
                        return epg_view.onKeyDown(event.getKeyCode(), event);
                    } else {
                        return super.dispatchKeyEvent(event);
                    }

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // On TV devices the centre key is swallowed in full screen so that no view
                    // focused behind the player receives a click.
                    if (Utils.checkIsTelevision(LiveEpgActivity.this)) {
                        if (is_full) {
                            return true;
                        } else {
                            return super.dispatchKeyEvent(event);
                        }
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                case KeyEvent.KEYCODE_BACK:
                    // The first Back only leaves full screen; a Back in the split layout releases
                    // the player and closes the activity.
                    if (is_full) {
                        setFullScreen(false);
                        return true;
                    } else {
                        exoPlayerFragment.releaseMediaPlayer();
                        finish();
                        return super.dispatchKeyEvent(event);
                    }
                default:
                    return super.dispatchKeyEvent(event);
            }

        }
        return super.dispatchKeyEvent(event);
    }
    private void playChannel(LiveChannelWithEpgModel currentPlayingChannel) {
        try {
            // Each call releases the previous player before building the new item, so only one
            // stream plays at a time.
            content_url = Utils.getLiveChannelUrl(this, currentPlayingChannel.getLiveTVModel());
            exoPlayerFragment.releaseMediaPlayer();
            List<MediaItem> mediaItems = new ArrayList<>();
            // ExoPlayer infers the stream type from the URL, such as a path ending in .m3u8 giving
            // HLS and so its HLS MIME type; for non-adaptive types the MIME type is null and the
            // player detects the format itself.
            String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(content_url), ""));
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
            mediaItemBuilder.setUri(Uri.parse(content_url))
                    .setMediaMetadata(new MediaMetadata.Builder()
                            .setTitle("title")
                            .build())
                    .setMimeType(mimeType);
            mediaItems.add(mediaItemBuilder.build());
            // The fragment receives this activity as its context before playVideo is called.
            exoPlayerFragment.setContext(this);
            exoPlayerFragment.playVideo(mediaItems);

            // The channel is recorded as recent only after playVideo returns without throwing.
            setRecentChannels(channel_pos);
        } catch (Exception ex) {
            // Any failure while building or starting playback ends in a generic error toast, and
            // the activity keeps running.
            ex.printStackTrace();
            Toast.makeText(this, R.string.error_generic, Toast.LENGTH_SHORT).show();
        }
    }

}
