/*
 * Runs the live TV screen: it lists channel categories and their channels, plays the chosen
 * channel in an ExoPlayer fragment and shows programme-guide text for the highlighted channel. On
 * start it picks the TV or phone layout, restores the saved category and channel positions from
 * shared preferences, loads that category's channels from the local store and starts playback. The
 * adapter callbacks, remote-key handling and click handling all read and write the same position
 * fields: channel_pos, previous_pos, previous_category and mStream_id. Full-screen mode moves
 * layout guidelines and shows a bottom info bar that hides itself. One Handler drives the
 * guide-fetch, info-hide and typed-number countdowns, and every lifecycle exit clears all three.
 */
package tv.de.iboplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.util.Util;

import es.dmoral.toasty.Toasty;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.LiveCategoryRecyclerAdapter;
import tv.de.iboplayer.adapter.LiveChannelRecyclerAdapter;
import tv.de.iboplayer.apps.Constants;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.apps.LiveVerticalGridView;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.dialog.PinDlg;
import tv.de.iboplayer.dialogFragment.SearchDlgFragment;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CatchUpEpg;
import tv.de.iboplayer.models.CatchUpEpgResponse;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.EPGChannel;
import tv.de.iboplayer.models.LanguageModel;
import tv.de.iboplayer.models.SelectedChannel;
import tv.de.iboplayer.models.WordModel;
import tv.de.iboplayer.player.ExtendExoplayerFragment;
import tv.de.iboplayer.remote.RetroClass;
import tv.de.iboplayer.utils.Utils;

/**
 * Handles clicks for the favourite, search, catch-up and back buttons and for the player surface;
 * remote keys go through dispatchKeyEvent instead.
 */
public class LiveStreamActivity extends AppCompatActivity implements View.OnClickListener{
    ImageButton btn_back;
    Button btn_favorite;
    Button btn_search;
    Button btn_catch;

    TextView txt_name;

    ConstraintLayout ly_surface;
    ConstraintLayout bottom_lay;
    ConstraintLayout main_lay;

    public TextView txt_resolution;
    TextView channel_name;
    TextView txt_current_pro;
    TextView txt_next_pro;
    TextView txt_first_pro;
    TextView txt_second_pro;
    TextView txt_third_pro;
    TextView txt_fourth_pro;
    TextView txt_number;


    ImageView channel_logo;

    LiveVerticalGridView channel_list;
    LiveVerticalGridView category_list;

    LiveChannelRecyclerAdapter channelAdapter;
    LiveCategoryRecyclerAdapter categoryAdapter;

    List<CategoryModel> categoryModels;
    List<EPGChannel> epgChannelList;

    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;

    /**
     * category_pos follows the highlighted category row. previous_category is the category whose
     * channels are loaded in epgChannelList, and it only changes once that list is replaced.
     */
    int category_pos = 0;
    int previous_category = 0;

    /**
     * channel_pos is the highlighted or stepped-to index in epgChannelList, and the guide fetch
     * reads it. previous_pos is the index last passed to playSelectedChannel, and it is also saved
     * to preferences.
     */
    int channel_pos = 0;
    int previous_pos = 0;
    /**
     * Stream id of the channel now playing. The channel callback compares it with the selected
     * row, so a second selection of the same channel toggles full screen instead of restarting
     * playback.
     */
    String mStream_id = "";

    /**
     * key holds the digits typed on the remote, move_pos holds their numeric value, and sel_model
     * is the channel that moveTimer found for that number.
     */
    String key = "";
    int move_pos;
    EPGChannel sel_model;

    /**
     * True while the player fills the screen. D-pad up/down channel stepping, the centre key and
     * back-key handling depend on it.
     */
    boolean is_full = false;

    /**
     * Replaced by a new instance on every playSelectedChannel. This starting instance means the
     * lifecycle methods and the back key always have a fragment to call releaseMediaPlayer on,
     * even when nothing has played yet.
     */
    ExtendExoplayerFragment exoPlayerFragment = new ExtendExoplayerFragment();
    /**
     * Shared by the guide, info-hide and number-entry tickers. The lifecycle methods remove all of
     * its pending callbacks at once.
     */
    Handler handler = new Handler();

    WordModel wordModel;

    /**
     * Countdown for the guide-fetch delay, and the Runnable that checks it. getEpgTimer replaces
     * the Runnable each time it is called.
     */
    int epg_time;
    Runnable epgTicker;

    /**
     * Seconds left before the full-screen info bar hides, and the Runnable that counts them down.
     */
    int hide_time;
    Runnable hideInfoTicker;

    String contentUri;

    SearchDlgFragment dlgFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must define the same view ids, because initView looks up every view without
        // checking which layout is loaded.
        if(Utils.checkIsTelevision(this))
        {
            setContentView(R.layout.activity_live_stream);
        }else {
            setContentView(R.layout.activity_live_stream_phone);
        }

        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();

        // Picks the saved language's word set. This must happen before initView, which takes the
        // button labels from wordModel.
        LanguageModel languageModel = appInfoModel.getLanguageModels().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition());
        wordModel = languageModel.getWordModel();

        initView();

        // Builds IboPlayerAPP.live_categories_filter from the hidden-category setting. It must
        // run before the filtered list is read on the next line.
        Utils.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
        categoryModels = IboPlayerAPP.live_categories_filter;

        // When a different category is selected, it either asks for the PIN or reloads the channel
        // list straight away. When a row is only highlighted, category_pos moves and the loaded
        // channels stay the same.
        categoryAdapter = new LiveCategoryRecyclerAdapter(this, categoryModels, (category, position, isSelected) -> {
            if(isSelected){
                if(previous_category != position){
                    // Categories whose id is in Constants.xxx_categories only load after
                    // showPinDlg accepts the PIN. Until then previous_category and the channel
                    // list keep their old values.
                    if(Constants.xxx_categories.contains(category.getId())){
                        showPinDlg(position);
                    }else {
                        previous_category = position;
                        category_pos = previous_category;
                        // Saved so the next launch restores this category in onCreate.
                        sharedPreferenceHelper.setSharedPreferenceLiveCategoryPos(previous_category);

                        // The empty third argument is the search keyword, so the whole category is
                        // loaded. getChannelPos passes a real keyword in the same place.
                        epgChannelList = GetRealmModels.getLiveChannels(LiveStreamActivity.this, categoryModels.get(previous_category),"");
                        channelAdapter.setChannelList(epgChannelList);

                        // After a category switch the highlight goes back to the first channel.
                        // The channel that is playing keeps running until a new one is chosen.
                        channel_list.setSelectedPosition(0);
                        channel_pos = 0;

                        // On phones the list is also scrolled explicitly, next to the
                        // setSelectedPosition call used for the TV grid.
                        if(!Utils.checkIsTelevision(LiveStreamActivity.this))
                        {
                            channel_list.scrollToPosition(0);
                        }
                    }
                }
            }else {
                category_pos = position;
            }
            return null;
        });

        category_list.setAdapter(categoryAdapter);
        category_list.setLoop(false);
        // Restores the saved category. previous_category is set to the same value, so selecting
        // that row again is treated as no change. For example, with a saved value of 3, selecting
        // position 3 skips the reload because previous_category != position is false.
        category_pos = sharedPreferenceHelper.getSharedPreferenceLiveCategoryPos();
        previous_category = category_pos;
        category_list.setSelectedPosition(category_pos);

        if(!Utils.checkIsTelevision(LiveStreamActivity.this))
        {
            // On phones the adapter draws the selected category itself, so it is told which row to
            // mark.
            categoryAdapter.setSelectItem(category_pos,true);
        }

        // This relies on the saved category position being inside the filtered category list,
        // because get is called on it directly.
        epgChannelList = GetRealmModels.getLiveChannels(LiveStreamActivity.this, categoryModels.get(category_pos),"");

        // A favourite tap goes to controlFav. Selecting a different stream plays it, and selecting
        // the stream already playing switches to full screen. A highlight outside full screen only
        // moves channel_pos and restarts the 250 ms guide debounce, so scrolling quickly fetches
        // the guide only for the row where the user stops.
        channelAdapter = new LiveChannelRecyclerAdapter(this, epgChannelList, (channel, position, isSelected, isFav) -> {
            if (isFav) {
                controlFav(position);
            }else {
                if(isSelected)
                {
                    channel_pos = position;

                    if(!mStream_id.equalsIgnoreCase(epgChannelList.get(position).getStream_id())){
                        playSelectedChannel(position);

                        if(!Utils.checkIsTelevision(LiveStreamActivity.this))
                        {
                            // The old ticker is removed before getEpgTimer replaces the epgTicker
                            // field. After that replacement the old Runnable could no longer be
                            // referenced for removal, and two countdowns could run at once.
                            handler.removeCallbacks(epgTicker);
                            getEpgTimer();
                        }
                    }else {
                        setFull(true);
                    }
                }else {
                    if(!is_full){
                        channel_pos = position;

                        handler.removeCallbacks(epgTicker);
                        getEpgTimer();
                    }
                }

            }
            return null;
        });
        channel_list.setAdapter(channelAdapter);

        if(Utils.checkIsTelevision(LiveStreamActivity.this))
        {
            category_list.setNumColumns(1);
            category_list.setPreserveFocusAfterLayout(true);
            // A one-element array lets the anonymous listener replace the captured view reference.
            // Only the last selected category row keeps its selected state, and the previous row
            // is cleared before the new one is marked.
            final View[] previousSelectedCategoryView = {null};

            category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);

                    if (previousSelectedCategoryView[0] != null) {
                        previousSelectedCategoryView[0].setSelected(false);
                    }
                    if (child != null) {
                        previousSelectedCategoryView[0] = child.itemView;
                        previousSelectedCategoryView[0].setSelected(true);
                    }
                }
            });

            channel_list.setNumColumns(1);
            channel_list.setLoop(false);

            channel_list.setPreserveFocusAfterLayout(true);
            // Same single-selection tracking as the category list, applied to channel rows.
            final View[] previousSelectedView = {null};

            channel_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);

                    if (previousSelectedView[0] != null) {
                        previousSelectedView[0].setSelected(false);
                    }
                    if (child != null) {
                        previousSelectedView[0] = child.itemView;
                        previousSelectedView[0].setSelected(true);
                    }
                }
            });
        }else {
            // On phones a one-column GridLayoutManager makes each list a plain vertical list.
            category_list.setLayoutManager(new GridLayoutManager(LiveStreamActivity.this, 1));
            category_list.setHasFixedSize(true);

            channel_list.setLayoutManager(new GridLayoutManager(LiveStreamActivity.this, 1));
            channel_list.setHasFixedSize(true);
        }

        // Restores the saved channel index. channel_pos starts equal to it, so guide fetches and
        // D-pad stepping begin from the playing channel.
        previous_pos = sharedPreferenceHelper.getSharedPreferenceLiveChannelPos();
        channel_pos = previous_pos;

        // Plays only when the saved index fits the loaded list. For example, a saved index of 12
        // with 10 channels takes the else branch: nothing plays and the side buttons stay out of
        // focus.
        if(epgChannelList.size() > 0 && epgChannelList.size() > previous_pos){
            playSelectedChannel(previous_pos);
            channel_list.setSelectedPosition(previous_pos);
            channel_list.requestFocus();

            // Besides the half-screen layout, this sets focus on the channel list at previous_pos.
            setFull(false);
        }else {
            btn_favorite.setFocusable(false);
            btn_search.setFocusable(false);
            btn_catch.setFocusable(false);
        }

    }

    /**
     * The first onResume comes right after onCreate, which already started playback, so it is
     * skipped. Later resumes replay previous_pos because onPause released the player.
     */
    boolean is_create = true;
    @Override
    protected void onResume() {
        if(is_create){
            is_create = false;
        }else {
            btn_favorite.setFocusable(false);
            btn_search.setFocusable(false);
            btn_catch.setFocusable(false);

            // Focus returns to the list with the side buttons non-focusable, matching the state
            // setFull(false) leaves.
            channel_list.requestFocus();
            playSelectedChannel(previous_pos);
        }
        super.onResume();
    }

    /**
     * Puts the given fragment in the exo_fragment container, replacing the previous player
     * fragment. The commit runs asynchronously.
     */
    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.exo_fragment, fragment);
        transaction.commit();
    }

    /**
     * The PIN is compared case-insensitively with the saved one. A match loads the protected
     * category the same way as the normal path, except that the category position is not saved to
     * preferences. A wrong PIN shows a toast and leaves the dialog open, since dismiss is only
     * called on a match.
     */
    private void showPinDlg(int position){
        String pincode = sharedPreferenceHelper.getSharedPreferencePinCode();

        PinDlg pinDlg = new PinDlg(this, (dialog, pin) -> {
            if(pincode.equalsIgnoreCase(pin))
            {
                dialog.dismiss();

                previous_category = position;
                category_pos = position;

                epgChannelList = GetRealmModels.getLiveChannels(LiveStreamActivity.this, categoryModels.get(position),"");
                channelAdapter.setChannelList(epgChannelList);

                channel_list.setSelectedPosition(0);
                channel_pos = 0;

                if(!Utils.checkIsTelevision(LiveStreamActivity.this))
                {
                    channel_list.smoothScrollToPosition(0);
                }
            }else {
                Toast.makeText(LiveStreamActivity.this,wordModel.getPin_incorrect(),Toast.LENGTH_SHORT).show();
            }
        });
        pinDlg.show();
    }

    /**
     * Counts down ten one-second steps. Trace: the first run sees 10 and posts with 9, and so on,
     * until the run about 10 s later sees 0 and hides bottom_lay. Callers remove the old
     * hideInfoTicker first, because this method replaces the field.
     */
    private void hideInfoTimer(){
        hide_time = 10;
        hideInfoTicker = () -> {
            if(hide_time == 0){
                bottom_lay.setVisibility(View.GONE);
            }else {
                runNextHideTicker();
            }
        };

        hideInfoTicker.run();
    }

    /**
     * postAtTime with uptimeMillis plus 1000 works like a one-second postDelayed.
     */
    private void runNextHideTicker() {
        hide_time --;

        long currentTime = SystemClock.uptimeMillis();
        long nextTime = currentTime + 1000;

        handler.postAtTime(hideInfoTicker, nextTime);
    }

    /**
     * Starting at 1, the first run drops the count to 0 and posts itself 250 ms later, and that
     * second run calls getEpg. Each restart by a caller pushes the fetch back by another 250 ms.
     */
    private void getEpgTimer(){
        epg_time = 1;

        epgTicker = () -> {
            if(epg_time == 0){
                handler.removeCallbacks(epgTicker);
                getEpg();
            }else {
                runNextEpgTicker();
            }
        };

        epgTicker.run();
    }

    private void runNextEpgTicker() {
        epg_time --;

        long currentTime = SystemClock.uptimeMillis();
        long nextTime = currentTime + 250;

        handler.postAtTime(epgTicker, nextTime);
    }

    /**
     * The stream id is taken from channel_pos when the fetch starts. Any exception, such as an
     * index outside the list, falls back to the "no information" display instead of failing.
     */
    private void getEpg(){
        try {
            String stream_id = epgChannelList.get(channel_pos).getStream_id();

            Call<CatchUpEpgResponse> callback = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_short_epg(sharedPreferenceHelper.getSharedPreferenceUsername(),
                    sharedPreferenceHelper.getSharedPreferencePassword(),stream_id);

            // Retrofit sends the request asynchronously. On Android its callbacks are delivered on
            // the main thread, so showEpgInfo can update views directly.
            callback.enqueue(new Callback<CatchUpEpgResponse>() {
                @Override
                public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                    // A missing body, missing listings and an empty list all display the same way
                    // as a failed request.
                    if(response.body() == null || response.body().getEpg_listings() == null || response.body().getEpg_listings().size() == 0){
                        showEpgInfo(null);
                    }else {
                        showEpgInfo(response.body().getEpg_listings());
                    }
                }

                @Override
                public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                    showEpgInfo(null);
                }
            });
        }catch (Exception e){
            showEpgInfo(null);
        }

    }

    /**
     * Fills the channel header and the guide lines for channel_pos as it is when the response
     * arrives. The header updates even when epgs is null.
     */
    private void showEpgInfo(List<CatchUpEpg> epgs){

        // The response can arrive after the activity has started finishing, so views and Glide are
        // left alone in that case.
        if(isFinishing())
        {
            return;
        }

        channel_name.setText(epgChannelList.get(channel_pos).getNum() + ".  " + epgChannelList.get(channel_pos).getName());
        // Glide shows the launcher icon when the channel has no icon URL or the URL fails to load.
        if(epgChannelList.get(channel_pos).getStream_icon() != null && !epgChannelList.get(channel_pos).getStream_icon().isEmpty()){
            Glide.with(LiveStreamActivity.this)
                    .load(epgChannelList.get(channel_pos).getStream_icon())
                    .error(R.mipmap.ic_launcher)
                    .into(channel_logo);

        }else {
            Glide.with(LiveStreamActivity.this)
                    .load(R.mipmap.ic_launcher)
                    .into(channel_logo);
        }

        txt_name.setText(epgChannelList.get(channel_pos).getNum() + ".  " + epgChannelList.get(channel_pos).getName());

        // With no listings, all six guide lines show the "no information" string.
        if(epgs == null || epgs.size() == 0){
            txt_current_pro.setText(R.string.no_infomation);
            txt_next_pro.setText(R.string.no_infomation);
            txt_first_pro.setText(R.string.no_infomation);
            txt_second_pro.setText(R.string.no_infomation);
            txt_third_pro.setText(R.string.no_infomation);
            txt_fourth_pro.setText(R.string.no_infomation);

        }else {
            CatchUpEpg current_epg = epgs.get(0);
            // Start times are parsed as "yyyy-MM-dd HH:mm:ss", shifted by
            // IboPlayerAPP.SERVER_OFFSET milliseconds, and shown as HH:mm. Titles pass through
            // Utils.decode64String.
            txt_current_pro.setText(Utils.getDateFromMillisecond("HH:mm", Utils.getDateFromString("yyyy-MM-dd HH:mm:ss",current_epg.getStart()).getTime() + IboPlayerAPP.SERVER_OFFSET) + "  " + Utils.decode64String(current_epg.getTitle()));
            txt_first_pro.setText(Utils.getDateFromMillisecond("HH:mm", Utils.getDateFromString("yyyy-MM-dd HH:mm:ss",current_epg.getStart()).getTime() + IboPlayerAPP.SERVER_OFFSET) + "  " + Utils.decode64String(current_epg.getTitle()));

            // Listing 1 fills both the next line and the second line. Later slots fall back to "no
            // information" when the list is short; for example, three listings fill the first
            // three slots and set the fourth to "no information".
            if(epgs.size() > 1){
                txt_next_pro.setText(Utils.getDateFromMillisecond("HH:mm", Utils.getDateFromString("yyyy-MM-dd HH:mm:ss",epgs.get(1).getStart()).getTime() + IboPlayerAPP.SERVER_OFFSET) + "  " + Utils.decode64String(epgs.get(1).getTitle()));

                txt_second_pro.setText(Utils.getDateFromMillisecond("HH:mm", Utils.getDateFromString("yyyy-MM-dd HH:mm:ss",epgs.get(1).getStart()).getTime() + IboPlayerAPP.SERVER_OFFSET) + "  " + Utils.decode64String(epgs.get(1).getTitle()));
            }else {
                txt_second_pro.setText(R.string.no_infomation);
            }

            if(epgs.size() > 2)
            {
                txt_third_pro.setText(Utils.getDateFromMillisecond("HH:mm",Utils.getDateFromString("yyyy-MM-dd HH:mm:ss",epgs.get(2).getStart()).getTime() + IboPlayerAPP.SERVER_OFFSET) + "  " + Utils.decode64String(epgs.get(2).getTitle()));
            }else {
                txt_third_pro.setText(R.string.no_infomation);
            }

            if(epgs.size() > 3)
            {
                txt_fourth_pro.setText(Utils.getDateFromMillisecond("HH:mm", Utils.getDateFromString("yyyy-MM-dd HH:mm:ss",epgs.get(3).getStart()).getTime() + IboPlayerAPP.SERVER_OFFSET) + "  " + Utils.decode64String(epgs.get(3).getTitle()));
            }else {
                txt_fourth_pro.setText(R.string.no_infomation);
            }
        }

    }

    /**
     * In full screen the three guidelines are set to 0, 1 and 1; otherwise they are set to 0.5,
     * 0.5 and 1. The ConstraintSet is cloned from main_lay and applied back to it, so other
     * constraints stay as they are.
     */
    private void setFull(boolean is_full){
        this.is_full = is_full;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(main_lay);

        if(this.is_full){
            constraintSet.setGuidelinePercent(R.id.guide_line, 0F);
            constraintSet.setGuidelinePercent(R.id.guide_line1, 1F);
            constraintSet.setGuidelinePercent(R.id.guide_line2, 1F);
        }else {
            constraintSet.setGuidelinePercent(R.id.guide_line, 0.5F);
            constraintSet.setGuidelinePercent(R.id.guide_line1, 0.5F);
            constraintSet.setGuidelinePercent(R.id.guide_line2, 1F);
        }

        constraintSet.applyTo(main_lay);

        // Full screen hides the side buttons, shows the info bar and starts its ten-second hide
        // countdown.
        if(this.is_full){
            btn_favorite.setVisibility(View.GONE);
            btn_search.setVisibility(View.GONE);
            btn_catch.setVisibility(View.GONE);

            bottom_lay.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideInfoTicker);
            hideInfoTimer();
        }else {
            // Leaving full screen shows the buttons but keeps them out of focus until the right
            // key on the channel list enables them. Focus goes back to the playing channel at
            // previous_pos.
            btn_search.setVisibility(View.VISIBLE);
            btn_favorite.setVisibility(View.VISIBLE);
            btn_catch.setVisibility(View.VISIBLE);

            bottom_lay.setVisibility(View.GONE);

            btn_favorite.setFocusable(false);
            btn_search.setFocusable(false);
            btn_catch.setFocusable(false);

            category_list.setFocusable(false);
            channel_list.setFocusable(true);
            channel_list.requestFocus();
            channel_list.setSelectedPosition(previous_pos);

            if(!Utils.checkIsTelevision(LiveStreamActivity.this))
            {
                channel_list.scrollToPosition(previous_pos);
                channelAdapter.setSelectItem(previous_pos, true);
            }
        }
    }

    /**
     * The position is saved and previous_pos is updated before the bounds check, and the method
     * returns early for an empty list or an index outside it. Otherwise it records the stream id
     * and channel label, builds the stream URL and loads a fresh player fragment.
     */
    private void playSelectedChannel(int pos){
        sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(pos);
        previous_pos = pos;
        if(epgChannelList.size() <= 0 || previous_pos >= epgChannelList.size()){
            return;
        }

        mStream_id = epgChannelList.get(previous_pos).getStream_id();
        txt_name.setText(epgChannelList.get(pos).getNum() + ".  " + epgChannelList.get(pos).getName());

        // Channels from categories in Constants.xxx_categories are not added to the recent list.
        // previous_category is used because it names the category the loaded list came from.
        if(!Constants.xxx_categories.contains(categoryModels.get(previous_category).getId())){
            GetRealmModels.setRecentChannel(LiveStreamActivity.this, mStream_id);
        }

        contentUri = Utils.getLiveChannelUrl(LiveStreamActivity.this, epgChannelList.get(previous_pos));
        // ExoPlayer infers the type from the URI, for example an .m3u8 path gives HLS, which maps
        // to the HLS MIME type. Types that are not adaptive get a null MIME type, and the player
        // then detects the format itself.
        int type = Util.inferContentType(Uri.parse(contentUri), "");
        String mimetype = Util.getAdaptiveMimeTypeForContentType(type);


        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder
                .setUri(Uri.parse(contentUri))
                .setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build())
                .setMimeType(mimetype);

        // A new fragment is built for every channel change, and loadFragment replaces the previous
        // one.
        exoPlayerFragment = ExtendExoplayerFragment.newInstance(mediaItemBuilder.build());
        loadFragment(exoPlayerFragment);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int action = keyEvent.getAction();

        // Only key-down events are handled. Cases that return true consume the key, and those that
        // break pass it on to the default dispatch.
        if (action == KeyEvent.ACTION_DOWN){
            switch (keyEvent.getKeyCode()){
                // The centre key leaves full screen. Outside full screen it reaches the focused
                // view as usual.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if(is_full){
                        setFull(false);

                        return true;
                    }
                    break;
                // Right moves focus from categories to the channel at channel_pos. From the
                // channel list, it makes the three side buttons focusable and focuses search. The
                // buttons stay non-focusable otherwise, so D-pad moves inside the lists never land
                // on them.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(category_list.hasFocus()){
                        category_list.setFocusable(false);
                        channel_list.requestFocus();
                        channel_list.setSelectedPosition(channel_pos);

                        if(!Utils.checkIsTelevision(LiveStreamActivity.this))
                        {
                            channel_list.scrollToPosition(channel_pos);
                        }
                        return true;
                    }else if(channel_list.hasFocus()){
                        btn_search.setFocusable(true);
                        btn_catch.setFocusable(true);
                        btn_favorite.setFocusable(true);

                        btn_search.requestFocus();
                        return true;
                    }
                    break;
                // Left from search returns to the channel list and disables the buttons again.
                // Left from the channel list opens the category list at previous_category, and
                // left on the category list is consumed so focus cannot leave it.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(btn_search.hasFocus()){
                        btn_favorite.setFocusable(false);
                        btn_search.setFocusable(false);
                        btn_catch.setFocusable(false);

                        channel_list.requestFocus();
                        channel_list.setSelectedPosition(channel_pos);

                        if(!Utils.checkIsTelevision(LiveStreamActivity.this))
                        {
                            channel_list.scrollToPosition(channel_pos);
                        }
                        return true;
                    } else if(channel_list.hasFocus()){
                        category_list.setFocusable(true);
                        category_list.requestFocus();
                        category_list.setSelectedPosition(previous_category);

                        if(!Utils.checkIsTelevision(LiveStreamActivity.this))
                        {
                            category_list.scrollToPosition(previous_category);
                        }
                        return true;
                    }else if(category_list.hasFocus()){
                        return  true;
                    }
                    break;
                // In full screen, down steps to the previous list entry and up to the next.
                // Neither is consumed, so the default dispatch also receives the key.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(is_full)
                    {
                        playPreviousChannel();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(is_full)
                    {
                        playNextChannel();
                    }
                    break;
                // The number display is shown even for a zero. A zero is only appended when digits
                // already exist, so a typed number never starts with 0.
                case KeyEvent.KEYCODE_0:
                    if(txt_number.getVisibility() == View.GONE){
                        txt_number.setVisibility(View.VISIBLE);
                    }

                    // A leading zero is ignored
                    if(!key.isEmpty()){
                        key += "0";
                        move_pos = Integer.parseInt(key);

                        if(move_pos > GetRealmModels.getAllChannels(LiveStreamActivity.this,"").size()){
                            key = "";
                            txt_number.setText("");
                            move_pos = 0;

                            handler.removeCallbacks(moveTicker);
                        }else {
                            handler.removeCallbacks(moveTicker);

                            txt_number.setText(key);
                            moveTimer();
                        }
                    }
                    break;
                // Each digit is appended and the result parsed. If it is larger than the total
                // channel count over all categories, the entry resets; otherwise the number is
                // shown and the jump countdown restarts. With 1200 channels, "1","2","0","0" gives
                // 1200, and a further "5" gives 12005, which clears the entry.
                case KeyEvent.KEYCODE_1:
                    if(txt_number.getVisibility() == View.GONE){
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key += "1";
                    // parseInt cannot overflow here, because any value above the channel count
                    // resets key, so a kept value never exceeds that count.
                    move_pos = Integer.parseInt(key);

                    if(move_pos > GetRealmModels.getAllChannels(LiveStreamActivity.this,"").size()){

                        key = "";
                        txt_number.setText("");
                        move_pos = 0;

                        handler.removeCallbacks(moveTicker);
                    }else {
                        handler.removeCallbacks(moveTicker);

                        txt_number.setText(key);
                        moveTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_2:
                    if(txt_number.getVisibility() == View.GONE){
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key += "2";
                    move_pos = Integer.parseInt(key);

                    if(move_pos > GetRealmModels.getAllChannels(LiveStreamActivity.this,"").size()){

                        key = "";
                        txt_number.setText("");
                        move_pos = 0;

                        handler.removeCallbacks(moveTicker);
                    }else {
                        handler.removeCallbacks(moveTicker);

                        txt_number.setText(key);
                        moveTimer();
                    }

                    break;
                case KeyEvent.KEYCODE_3:
                    if(txt_number.getVisibility() == View.GONE){
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key += "3";
                    move_pos = Integer.parseInt(key);

                    if(move_pos > GetRealmModels.getAllChannels(LiveStreamActivity.this,"").size()){

                        key = "";
                        txt_number.setText("");
                        move_pos = 0;

                        handler.removeCallbacks(moveTicker);
                    }else {
                        handler.removeCallbacks(moveTicker);

                        txt_number.setText(key);
                        moveTimer();
                    }

                    break;
                case KeyEvent.KEYCODE_4:
                    if(txt_number.getVisibility() == View.GONE){
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key += "4";
                    move_pos = Integer.parseInt(key);

                    if(move_pos > GetRealmModels.getAllChannels(LiveStreamActivity.this,"").size()){

                        key = "";
                        txt_number.setText("");
                        move_pos = 0;

                        handler.removeCallbacks(moveTicker);
                    }else {
                        handler.removeCallbacks(moveTicker);

                        txt_number.setText(key);
                        moveTimer();
                    }

                    break;
                case KeyEvent.KEYCODE_5:
                    if(txt_number.getVisibility() == View.GONE){
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key += "5";
                    move_pos = Integer.parseInt(key);

                    if(move_pos > GetRealmModels.getAllChannels(LiveStreamActivity.this,"").size()){

                        key = "";
                        txt_number.setText("");
                        move_pos = 0;

                        handler.removeCallbacks(moveTicker);
                    }else {
                        handler.removeCallbacks(moveTicker);

                        txt_number.setText(key);
                        moveTimer();
                    }

                    break;
                case KeyEvent.KEYCODE_6:
                    if(txt_number.getVisibility() == View.GONE){
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key += "6";
                    move_pos = Integer.parseInt(key);

                    if(move_pos > GetRealmModels.getAllChannels(LiveStreamActivity.this,"").size()){

                        key = "";
                        txt_number.setText("");
                        move_pos = 0;

                        handler.removeCallbacks(moveTicker);
                    }else {
                        handler.removeCallbacks(moveTicker);

                        txt_number.setText(key);
                        moveTimer();
                    }

                    break;
                case KeyEvent.KEYCODE_7:
                    if(txt_number.getVisibility() == View.GONE){
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key += "7";
                    move_pos = Integer.parseInt(key);

                    if(move_pos > GetRealmModels.getAllChannels(LiveStreamActivity.this,"").size()){

                        key = "";
                        txt_number.setText("");
                        move_pos = 0;

                        handler.removeCallbacks(moveTicker);
                    }else {
                        handler.removeCallbacks(moveTicker);

                        txt_number.setText(key);
                        moveTimer();
                    }

                    break;
                case KeyEvent.KEYCODE_8:
                    if(txt_number.getVisibility() == View.GONE){
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key += "8";
                    move_pos = Integer.parseInt(key);

                    if(move_pos > GetRealmModels.getAllChannels(LiveStreamActivity.this,"").size()){

                        key = "";
                        txt_number.setText("");
                        move_pos = 0;

                        handler.removeCallbacks(moveTicker);
                    }else {
                        handler.removeCallbacks(moveTicker);

                        txt_number.setText(key);
                        moveTimer();
                    }

                    break;
                case KeyEvent.KEYCODE_9:
                    if(txt_number.getVisibility() == View.GONE){
                        txt_number.setVisibility(View.VISIBLE);
                    }
                    key += "9";
                    move_pos = Integer.parseInt(key);

                    if(move_pos > GetRealmModels.getAllChannels(LiveStreamActivity.this,"").size()){

                        key = "";
                        txt_number.setText("");
                        move_pos = 0;

                        handler.removeCallbacks(moveTicker);
                    }else {
                        handler.removeCallbacks(moveTicker);

                        txt_number.setText(key);
                        moveTimer();
                    }

                    break;
                // Toggles play-when-ready on the current fragment's player, which pauses or
                // resumes playback.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (exoPlayerFragment != null) {
                        if (exoPlayerFragment.player != null && exoPlayerFragment.player != null) {
                            exoPlayerFragment.player.setPlayWhenReady(!exoPlayerFragment.player.getPlayWhenReady());
                        }
                    }
                    break;
                // In full screen, the first back press hides the info bar and the next one leaves
                // full screen; both are consumed. Outside full screen the player is released and
                // the default back handling continues.
                case KeyEvent.KEYCODE_BACK:

                    if(is_full){
                        if(bottom_lay.getVisibility() == View.VISIBLE){
                            bottom_lay.setVisibility(View.GONE);
                        }else {
                            setFull(false);
                        }
                        return true;
                    }else {
                        exoPlayerFragment.releaseMediaPlayer();
                    }
                    break;
            }}
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Countdown and Runnable for the typed-number jump. moveTimer replaces the Runnable, so
     * callers remove the old one first.
     */
    int moveTime;
    Runnable moveTicker;
    // Jumps to the channel whose number was typed on the remote, after a short delay
    private void moveTimer(){
        // Starting at 3, runs see 3 and then 2, each posting one second later, and the run that
        // sees 1 performs the jump. The jump therefore happens about two seconds after the last
        // digit.
        moveTime = 3;
        moveTicker = () -> {
            if(moveTime == 1){

                sel_model = null;
                // Only the loaded category's list is searched, and the first channel whose number
                // matches wins. Every getNum value is parsed as an int, so channel numbers must be
                // numeric.
                for(int i =0; i < epgChannelList.size(); i ++)
                {
                    int number = Integer.parseInt(epgChannelList.get(i).getNum());
                    if(number == move_pos){
                        sel_model = epgChannelList.get(i);
                        channel_pos = i;
                        break;
                    }
                }

                // With no match the entry is cleared and an error toast is shown; the current
                // channel keeps playing.
                if(sel_model == null){
                    key = "";
                    txt_number.setText("");
                    txt_number.setVisibility(View.GONE);
                    Toasty.error(LiveStreamActivity.this,"No Channel", Toast.LENGTH_SHORT).show();
                }else {
                    key = "";
                    txt_number.setText("");
                    txt_number.setVisibility(View.GONE);

                    // The guide is fetched immediately instead of through the 250 ms debounce,
                    // because channel_pos already points at the matched channel.
                    previous_pos = channel_pos;

                    getEpg();
                    Log.e("channel_pos", channel_pos+"");

                    playSelectedChannel(channel_pos);
                    channel_list.requestFocus();
                    channel_list.setSelectedPosition(channel_pos);
                    channel_list.scrollToPosition(channel_pos);

                    // In full screen the info bar is shown again with a fresh ten-second hide
                    // countdown.
                    if(is_full){
                        bottom_lay.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(hideInfoTicker);
                        hideInfoTimer();
                    }
                }
            }else {
                moveNextTicker();
            }

        };
        moveTicker.run();
    }

    private void moveNextTicker(){
        moveTime --;

        long currentTime = SystemClock.uptimeMillis();
        long nextTime = currentTime + 1000;

        handler.postAtTime(moveTicker, nextTime);
    }

    /**
     * Stops at the last entry without wrapping. With 5 channels at index 4, channel_pos stays 4
     * and that channel is loaded again. The guide debounce and the info bar countdown are both
     * restarted.
     */
    private void playNextChannel(){
        if(channel_pos < epgChannelList.size() - 1){
            channel_pos++;
        }

        playSelectedChannel(channel_pos);
        channel_list.setSelectedPosition(channel_pos);

        if(!Utils.checkIsTelevision(LiveStreamActivity.this))
        {
            channel_list.scrollToPosition(channel_pos);
        }

        handler.removeCallbacks(epgTicker);
        getEpgTimer();

        if(bottom_lay.getVisibility() == View.GONE){
            bottom_lay.setVisibility(View.VISIBLE);
        }
        handler.removeCallbacks(hideInfoTicker);
        hideInfoTimer();
    }

    /**
     * Mirror of playNextChannel. It stops at index 0, where the first channel is loaded again.
     */
    private void playPreviousChannel(){
        if(channel_pos > 0){
            channel_pos--;
        }

        playSelectedChannel(channel_pos);
        channel_list.setSelectedPosition(channel_pos);

        if(!Utils.checkIsTelevision(LiveStreamActivity.this))
        {
            channel_list.scrollToPosition(channel_pos);
        }

        handler.removeCallbacks(epgTicker);
        getEpgTimer();

        if(bottom_lay.getVisibility() == View.GONE){
            bottom_lay.setVisibility(View.VISIBLE);
        }
        handler.removeCallbacks(hideInfoTicker);
        hideInfoTimer();
    }

    /**
     * Looks up the views and labels the buttons from wordModel. All four buttons start
     * non-focusable, so D-pad focus begins in the lists.
     */
    private void initView(){
        main_lay = findViewById(R.id.fullContainer);

        btn_favorite = findViewById(R.id.btn_favorite);
        btn_favorite.setFocusable(false);
        btn_favorite.setOnClickListener(this);

        btn_search = findViewById(R.id.btn_search);
        btn_search.setFocusable(false);
        btn_search.setOnClickListener(this);

        btn_catch = findViewById(R.id.btn_catch);
        btn_catch.setOnClickListener(this);
        btn_catch.setFocusable(false);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_back.setFocusable(false);

        txt_name = findViewById(R.id.txt_name);
        channel_list = findViewById(R.id.channel_list);
        category_list = findViewById(R.id.category_list);

        ly_surface = findViewById(R.id.ly_surface);
        ly_surface.setOnClickListener(this);

        bottom_lay = findViewById(R.id.bottom_lay);
        txt_resolution = findViewById(R.id.txt_resolution);
        channel_name = findViewById(R.id.channel_name);
        channel_logo = findViewById(R.id.channel_logo);

        txt_current_pro = findViewById(R.id.txt_current_pro);
        txt_next_pro = findViewById(R.id.txt_next_pro);

        txt_first_pro = findViewById(R.id.txt_first_pro);
        txt_second_pro = findViewById(R.id.txt_second_pro);
        txt_third_pro = findViewById(R.id.txt_third_pro);
        txt_fourth_pro = findViewById(R.id.txt_fourth_pro);

        txt_number = findViewById(R.id.txt_num);

        btn_favorite.setText(wordModel.getFavorite());
        btn_search.setText(wordModel.getSearch());
        btn_catch.setText(wordModel.getCatch_up());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The player is released before finish, so playback stops immediately instead of waiting
        // for the lifecycle callbacks.
        if (id == R.id.btn_back) {
            if(exoPlayerFragment != null){
                exoPlayerFragment.releaseMediaPlayer();
            }

            finish();
        } else if (id == R.id.btn_favorite) {
            controlFav(channel_pos);
        } else if (id == R.id.btn_search) {
            showSearchDlgFragment(previous_category,false);
        } else if (id == R.id.ly_surface) {
            // Tapping the player surface toggles between full and half screen.
            setFull(!is_full);
        } else if (id == R.id.btn_catch) {
            goToCatchUp();
        }
    }

    /**
     * Favourites are refused for categories in Constants.xxx_categories. Otherwise the store is
     * updated by stream id, the favourite names are saved to preferences, and only that row is
     * redrawn. An empty or null list is ignored.
     */
    private void controlFav(int position) {
        if (Constants.xxx_categories.contains(categoryModels.get(previous_category).getId())) {
            Toasty.error(this, "You can not add this channel to favorite.", Toast.LENGTH_SHORT).show();
        } else {
            if (epgChannelList != null && epgChannelList.size() > 0) {
                GetRealmModels.setFavChannel(this, epgChannelList.get(position).getStream_id());
                sharedPreferenceHelper.setSharedPreferenceFavChannelNames(GetRealmModels.favChannelNames(this));
                channelAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Hands the playing channel, previous_pos and not the highlighted one, to CatchUpActivity
     * through preferences. Nothing happens when that index is outside the list.
     */
    private void goToCatchUp() {
        if (epgChannelList != null && epgChannelList.size() > 0 && epgChannelList.size() > previous_pos) {
            EPGChannel channel = epgChannelList.get(previous_pos);
            SelectedChannel selectedChannel = new SelectedChannel(channel.getStream_id(), channel.getStream_icon(), channel.getName(), channel.getNum());
            sharedPreferenceHelper.setSharedPreferenceSelectedChannel(selectedChannel);

            Intent intent = new Intent(this, CatchUpActivity.class);
            startActivity(intent);
        }

    }

    private void showSearchDlgFragment(int category_pos, boolean isVOD) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // If a search dialog with this tag already exists, the method returns without opening a
        // second one.
        Fragment prev = fm.findFragmentByTag("fragment_search");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        // Create and show the dialog.
        dlgFragment = SearchDlgFragment.newInstance(categoryModels.get(category_pos), 0);
        // A chosen result is mapped from its index in the search results to its index in the full
        // category list, then played and focused with the side buttons disabled.
        dlgFragment.setSearchItemClickListener((pos, search) -> {
            dlgFragment.dismiss();

            int selpos = getChannelPos(search, pos);
            playSelectedChannel(selpos);

            btn_search.setFocusable(false);
            btn_favorite.setFocusable(false);
            btn_catch.setFocusable(false);

            channel_list.setSelectedPosition(selpos);
            if(!Utils.checkIsTelevision(LiveStreamActivity.this))
            {
                channel_list.scrollToPosition(selpos);
            }
            channel_list.requestFocus();
        });
        dlgFragment.show(fm, "fragment_search");
    }

    /**
     * Runs the keyword search again in the loaded category, takes the name at searchPos and
     * returns the index of the first case-insensitive name match in epgChannelList. For example,
     * results [B News, C News] with pos 1 give "C News", and if that sits at index 7 the result is
     * 7. An index outside the results, or a missing name, returns searchPos unchanged.
     */
    private int getChannelPos(String keyword, int searchPos){
        List<EPGChannel> epgChannels = GetRealmModels.getLiveChannels(LiveStreamActivity.this, categoryModels.get(previous_category), keyword);
        if(epgChannels.size() > searchPos ){
            String channel_name_search = epgChannels.get(searchPos).getName();

            for (int i=0;i<epgChannelList.size();i++)
            {
                String channel_name = epgChannelList.get(i).getName();

                if(channel_name_search.equalsIgnoreCase(channel_name)){
                    searchPos = i;
                    break;
                }
            }
        }

        return searchPos;
    }

    /**
     * Releasing the player and clearing every pending ticker stops playback and stops guide, hide
     * and jump callbacks from firing in the background. onResume replays the channel afterwards.
     */
    @Override
    protected void onPause() {
        super.onPause();
        exoPlayerFragment.releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // Repeats the release and clearing from onPause, for the case where the activity is
        // destroyed.
        super.onDestroy();
        exoPlayerFragment.releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        // Repeats the release and clearing from onPause once the activity is no longer visible.
        super.onStop();
        exoPlayerFragment.releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }
}
