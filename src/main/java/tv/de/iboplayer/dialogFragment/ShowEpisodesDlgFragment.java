/*
 * Full-screen overlay dialog for video playback in VideoPlayActivity, with a horizontal episode
 * list, transport buttons and a seek bar kept in step with the activity's player. Button clicks
 * and some keys become integer codes sent to the SelectedEvent listener, episode clicks go to
 * SelectedEpisode, and focus, selection and seek-bar changes are reported to FocusedEvent. All
 * three listeners and the episode list from newInstance must be in place before the view is built,
 * since callbacks use them without null checks. mHandler runs a once-a-second refresh of the time
 * labels and bar, while handler repeats seeks while forward or rewind is held. D-pad up and down
 * step a FocusStatus value through four rows, and reaching the episode row widens the list panel.
 */
package tv.de.iboplayer.dialogFragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.activities.VideoPlayActivity;
import tv.de.iboplayer.adapter.EpisodeListAdapter;
import tv.de.iboplayer.apps.FocusStatus;
import tv.de.iboplayer.dialog.MyDlgFragment;
import tv.de.iboplayer.models.EpisodeModel;
import tv.de.iboplayer.utils.Utils;

/**
 * Acts as the focus, click, touch and seek-bar listener for its own controls, switching on the
 * view id in each callback.
 */
public class ShowEpisodesDlgFragment extends MyDlgFragment implements View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set only by newInstance, not kept in arguments; onCreateView indexes it with episode_pos, so
     * it must hold that position.
     */
    private List<EpisodeModel> episodeModels;
    private HListView episodeList;
    private EpisodeListAdapter adapter;
    private SelectedEpisode selectedEpisode;
    private int episode_pos = 0;
    /**
     * Read from the player only in onCreateView, to pick the play or pause icon; the play click
     * reads a fresh local value instead.
     */
    boolean is_playing = false;
    private ImageView image_play, image_forward, image_rewind, image_next, image_previous, image_episode, image_audio, image_track, image_switch;
    private Button btn_back;
    private TextView txt_start_time, txt_end_time, txt_name;
    public SeekBar seekBar;
    private SelectedEvent selectedEvent;
    private FocusedEvent focusedEvent;
    /**
     * Used both as the delay before the first repeat seek and as the gap between repeats.
     */
    private final int longClickDuration = 500;
    /**
     * Shared by both repeat tasks: set true on touch-down on forward or rewind, false on release
     * or cancel.
     */
    private boolean isLongPress = false;
    private boolean is_center_click = false;
    /**
     * Carries only the progress refresh and is cleared in onPause, onStop and onDestroy.
     */
    Handler mHandler = new Handler();
    /**
     * Carries only the hold-to-seek repeats, so the pause and stop callbacks leave it alone.
     */
    Handler handler = new Handler();

    /**
     * Row bookkeeping for the key listener. It is updated by up and down presses and the episode
     * button but does not move view focus, and it starts at seekBar whichever control first gets
     * focus.
     */
    private FocusStatus focusStatus = FocusStatus.seekBar;

    public FocusStatus getFocusStatus() {
        return focusStatus;
    }

    public void setFocusStatus(FocusStatus focusStatus) {
        this.focusStatus = focusStatus;
    }

    private ConstraintLayout main_lay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because the style must be chosen before the dialog is created, which happens
        // after onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * When is_center is true the play button takes first focus; otherwise the seek bar does.
     */
    public static ShowEpisodesDlgFragment newInstance(List<EpisodeModel> models, int pos, boolean is_center) {
        ShowEpisodesDlgFragment fragment = new ShowEpisodesDlgFragment();
        fragment.episodeModels = models;
        fragment.episode_pos = pos;
        fragment.is_center_click = is_center;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_episode, container);
        episodeList = view.findViewById(R.id.episodeList);

        adapter = new EpisodeListAdapter(getContext(), episodeModels);
        episodeList.setAdapter(adapter);
        // Selects, scrolls to, checks and highlights the current episode so it is both visible and
        // marked when the dialog opens.
        episodeList.setSelection(episode_pos);
        episodeList.smoothScrollToPosition(episode_pos);
        episodeList.setItemsCanFocus(true);
        episodeList.setItemChecked(episode_pos, true);
        adapter.selectItem(episode_pos);
        // Reports the clicked position first, then moves the adapter's highlight to it.
        episodeList.setOnItemClickListener((parent, view1, position, id) -> {
            selectedEpisode.onSelectedEpisode(position);
            adapter.selectItem(position);
        });

        // Moving the selection across episodes counts as user activity and is reported to
        // focusedEvent; a cleared selection does nothing.
        episodeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                focusedEvent.onFocusedEvent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        main_lay = view.findViewById(R.id.main_lay);
        image_play = view.findViewById(R.id.image_play);
        image_forward = view.findViewById(R.id.image_forward);
        image_rewind = view.findViewById(R.id.image_rewind);
        image_next = view.findViewById(R.id.image_next);
        image_previous = view.findViewById(R.id.image_previous);
        image_track = view.findViewById(R.id.image_track);
        image_audio = view.findViewById(R.id.image_audio);
        image_switch = view.findViewById(R.id.image_switch);
        image_episode = view.findViewById(R.id.image_episode);
        txt_start_time = view.findViewById(R.id.txt_start_time);
        txt_end_time = view.findViewById(R.id.txt_end_time);
        seekBar = view.findViewById(R.id.seekBar);
        txt_name = view.findViewById(R.id.txt_name);
        // The title comes from the starting episode and is not changed here when another episode
        // is clicked.
        txt_name.setText(episodeModels.get(episode_pos).getTitle());
        btn_back = view.findViewById(R.id.btn_back);
        // Focus listeners go on every control except the play and back buttons, click listeners on
        // every control except the seek bar, and touch listeners only on forward and rewind.
        image_audio.setOnFocusChangeListener(this);
        image_switch.setOnFocusChangeListener(this);
        image_track.setOnFocusChangeListener(this);
        image_forward.setOnFocusChangeListener(this);
        image_rewind.setOnFocusChangeListener(this);
        image_next.setOnFocusChangeListener(this);
        image_previous.setOnFocusChangeListener(this);
        image_episode.setOnFocusChangeListener(this);
        seekBar.setOnFocusChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        image_audio.setOnClickListener(this);
        image_switch.setOnClickListener(this);
        image_track.setOnClickListener(this);
        image_play.setOnClickListener(this);
        image_forward.setOnClickListener(this);
        image_rewind.setOnClickListener(this);
        image_next.setOnClickListener(this);
        image_previous.setOnClickListener(this);
        image_episode.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        // onTouch returns false, so a tap still reaches onClick for one seek; holding adds the
        // timed repeats.
        image_forward.setOnTouchListener(this);
        image_rewind.setOnTouchListener(this);
        if (is_center_click) {
            image_play.requestFocus();
        } else
            seekBar.requestFocus();

        // Clicks on the root layout that no child consumes close the dialog.
        main_lay.setOnClickListener(v -> {
            dismiss();
        });
        // If the activity or player cannot be read, is_playing stays false and the play icon is
        // shown.
        try {
            is_playing = ((VideoPlayActivity) requireActivity()).player.getPlayWhenReady();
        } catch (Exception e) {
        }
        if (is_playing) {
            image_play.setImageResource(R.drawable.exo_icon_pause);
        } else {
            image_play.setImageResource(R.drawable.exo_icon_play);
        }
        // Removing first keeps this call from starting a second refresh chain next to one already
        // pending.
        mHandler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();

        // Only ACTION_DOWN is handled, and returning false lets the dialog process the key as
        // usual, so Back still closes it after code 9 is sent and the D-pad still moves focus.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    // Down steps seekBar, play, features, episodes and stays at episodes; entering
                    // episodes widens the list panel.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        switch (getFocusStatus()) {
                            case seekBar:
                                setFocusStatus(FocusStatus.play);
                                break;
                            case play:
                                setFocusStatus(FocusStatus.features);
                                break;
                            case features:
                                setFocusStatus(FocusStatus.episodes);
                                setFull(true);
                                break;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up reverses the steps and stays at seekBar; leaving episodes shrinks the
                        // panel again.
                        switch (getFocusStatus()) {
                            case play:
                                setFocusStatus(FocusStatus.seekBar);
                                break;
                            case features:
                                setFocusStatus(FocusStatus.play);
                                break;
                            case episodes:
                                setFocusStatus(FocusStatus.features);
                                setFull(false);
                                break;
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        selectedEvent.onSelectedEvent(9);
                        break;
                    // The seek runs only when a player exists, but activity is reported either
                    // way.
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        if (((VideoPlayActivity) requireActivity()).player != null) {
                            ((VideoPlayActivity) getActivity()).seekRewind();
                        }
                        focusedEvent.onFocusedEvent();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        if (((VideoPlayActivity) requireActivity()).player != null) {
                            ((VideoPlayActivity) getActivity()).seekForward();
                        }
                        focusedEvent.onFocusedEvent();
                        break;
                }
            }

            return false;
        });
        return view;
    }

    // Moves the guidelines so the episode list panel is shown or hidden
    private void setFull(boolean is_full) {
        // Cloning the current constraints means only the two guideline percentages change when
        // applied.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(main_lay);
        // Expanded puts the guidelines at 70% and 100% of the layout; collapsed puts them at 90%
        // and 120%, and a value above 1 places a guideline beyond the parent's edge.
        if (is_full) {
            constraintSet.setGuidelinePercent(R.id.guideline18, 0.7f);
            constraintSet.setGuidelinePercent(R.id.guideline19, 1f);
        } else {
            constraintSet.setGuidelinePercent(R.id.guideline18, 0.9f);
            constraintSet.setGuidelinePercent(R.id.guideline19, 1.2f);
        }
        constraintSet.applyTo(main_lay);
    }

    @Override
    public void onClick(View v) {
        // Back, audio, track and switch stop the refresh before reporting; forward and rewind
        // report first and then restart it so the labels show the new position; next and previous
        // only report.
        switch (v.getId()) {
            case R.id.btn_back:
                mHandler.removeCallbacks(mUpdateTimeTask);
                selectedEvent.onSelectedEvent(10);
                break;
            case R.id.image_episode:
                if (getDialog() != null) {
                    // Clears FLAG_NOT_FOCUSABLE so the window can take key focus before the
                    // episode list opens.
                    getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                setFocusStatus(FocusStatus.episodes);
                setFull(true);
                break;
            case R.id.image_audio:
                mHandler.removeCallbacks(mUpdateTimeTask);
                selectedEvent.onSelectedEvent(5);
                break;
            case R.id.image_track:
                mHandler.removeCallbacks(mUpdateTimeTask);
                selectedEvent.onSelectedEvent(6);
                break;
            case R.id.image_switch:
                mHandler.removeCallbacks(mUpdateTimeTask);
                selectedEvent.onSelectedEvent(7);
                break;
            case R.id.image_forward:
                selectedEvent.onSelectedEvent(1);
                mHandler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
            case R.id.image_next:
                selectedEvent.onSelectedEvent(2);
                break;
            case R.id.image_rewind:
                selectedEvent.onSelectedEvent(3);
                mHandler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
            case R.id.image_previous:
                selectedEvent.onSelectedEvent(4);
                break;
            case R.id.image_play:
                // A local value shadows the field, so the toggle follows the player's current
                // state rather than the value read in onCreateView.
                boolean is_playing = false;
                try {
                    is_playing = ((VideoPlayActivity) requireActivity()).player.getPlayWhenReady();
                } catch (Exception e) {
                }
                // Pausing switches the icon to play and playing switches it to pause; if the state
                // could not be read it counts as paused, so the player is started.
                if (is_playing) {
                    if (((VideoPlayActivity) requireActivity()).player != null) {
                        image_play.setImageResource(R.drawable.exo_icon_play);
                        ((VideoPlayActivity) requireActivity()).player.setPlayWhenReady(false);
                    }
                } else {
                    if (((VideoPlayActivity) requireActivity()).player != null) {
                        image_play.setImageResource(R.drawable.exo_icon_pause);
                        ((VideoPlayActivity) requireActivity()).player.setPlayWhenReady(true);
                    }
                }
                mHandler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
        }
    }

    /**
     * This runs first 500 ms after touch-down and then every 500 ms. Each run seeks forward again
     * while the press lasts. It keeps rescheduling itself even when isLongPress is false, so only
     * removeCallbacks on the touch's release or cancel, or onDestroy, stops it. It posts on
     * handler, not mHandler, so onPause and onStop do not clear it.
     */
    private final Runnable mUpdateFastForwardTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Sends code 1, the same code as a forward-button click, then restarts the refresh
                // so the labels follow each jump.
                if (isLongPress) {
                    focusedEvent.onFocusedEvent();
                    selectedEvent.onSelectedEvent(1);
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }
            } catch (Exception e) {
            }
            handler.postDelayed(this, longClickDuration);
        }
    };
    /**
     * Mirrors the forward task with code 3, the rewind-button code, and is started and stopped the
     * same way.
     */
    private final Runnable mUpdateFastRewindTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (isLongPress) {
                    focusedEvent.onFocusedEvent();
                    selectedEvent.onSelectedEvent(3);
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }
            } catch (Exception e) {
            }
            handler.postDelayed(this, longClickDuration);
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A touch released within 500 ms gives no repeat. A 1.2 s hold runs the task at 500 and
        // 1000 ms, and release removes the run due at 1500 ms.
        switch (view.getId()) {
            case R.id.image_forward:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isLongPress = true;
                    longFastForward();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    isLongPress = false;
                    handler.removeCallbacks(mUpdateFastForwardTask);
                }
                break;
            case R.id.image_rewind:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isLongPress = true;
                    longRewind();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    isLongPress = false;
                    handler.removeCallbacks(mUpdateFastRewindTask);
                }
                break;
        }
        return false;
    }

    /**
     * Posts only the first run; later runs come from the task rescheduling itself.
     */
    private void longFastForward() {
        handler.postDelayed(mUpdateFastForwardTask, longClickDuration);
    }

    private void longRewind() {
        handler.postDelayed(mUpdateFastRewindTask, longClickDuration);
    }

    /**
     * Any listened control gaining focus reports activity; losing focus is ignored.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus)
            focusedEvent.onFocusedEvent();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Called on every change, including each setProgress from the refresh task, so the
        // listener hears activity while the bar advances.
        focusedEvent.onFocusedEvent();
        if (getActivity() != null && ((VideoPlayActivity) getActivity()).player != null) {
            // Only user moves seek. Progress is treated as a percentage of duration: 25 on a
            // 3,600,000 ms episode gives 900,000 ms. The refresh is stopped here and not restarted
            // by this method.
            if (fromTouch) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                seekBar.setProgress(progress);
                long totalDuration = ((VideoPlayActivity) getActivity()).player.getDuration();
                int currentPosition = (int) (totalDuration * progress / 100L);
                ((VideoPlayActivity) requireActivity()).player.seekTo(currentPosition);
                txt_start_time.setText(Utils.milliSecondsToTimer(currentPosition) + "");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once more at release to the final bar position, converting it with
        // Utils.progressToTimer.
        if (getActivity() != null && ((VideoPlayActivity) getActivity()).player != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            long totalDuration = ((VideoPlayActivity) getActivity()).player.getDuration();
            int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
            ((VideoPlayActivity) requireActivity()).player.seekTo(currentPosition);
            txt_start_time.setText(Utils.milliSecondsToTimer(currentPosition) + "");
        }
    }

    /**
     * Must be set before an episode click, since the click handler calls it directly.
     */
    public void setSelectedEpisodeListener(SelectedEpisode selectedEpisode) {
        this.selectedEpisode = selectedEpisode;
    }

    /**
     * Must be set before any button, key or hold repeat fires, since they call it without a null
     * check.
     */
    public void setSelectedEventListener(SelectedEvent selectedEvent) {
        this.selectedEvent = selectedEvent;
    }

    /**
     * Must be set before the view is created, because the first requestFocus there can already
     * call it.
     */
    public void setFocusedEventListener(FocusedEvent focusedEvent) {
        this.focusedEvent = focusedEvent;
    }

    /**
     * Updates both labels and the bar, then reposts itself every 1000 ms. It stops once the
     * percentage passes 98, and on any exception it zeroes the bar and still reposts; with no
     * activity or player it skips the update but keeps polling.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (getActivity() != null && ((VideoPlayActivity) getActivity()).player != null) {
                    long totalDuration = ((VideoPlayActivity) getActivity()).player.getDuration();
                    long currentDuration = ((VideoPlayActivity) getActivity()).player.getCurrentPosition();
                    txt_end_time.setText(Utils.milliSecondsToTimer(totalDuration) + "");
                    txt_start_time.setText(Utils.milliSecondsToTimer(currentDuration) + "");
                    int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                    seekBar.setProgress(progress);
                    if (progress > 98) {
                        mHandler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }
            } catch (Exception e) {
                seekBar.setProgress(0);
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The first run comes 100 ms later; callers remove pending runs first, since each run reposts
     * itself and a second post would double the refresh.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the refresh that onPause dropped.
        mHandler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops all refresh posts while paused; held-seek repeats on handler are not affected.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears again for when the fragment stops without onResume running after onPause.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both handlers so neither refresh nor repeat seeks run against a destroyed
        // fragment.
        mHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the list position of the clicked episode.
     */
    public interface SelectedEpisode {
        void onSelectedEpisode(int pos);
    }

    /**
     * Called with no data whenever the user does something in the dialog.
     */
    public interface FocusedEvent {
        void onFocusedEvent();
    }

    /**
     * Receives the codes sent here: 1 to 7 from the button clicks, 9 from the Back key and 10 from
     * the back button.
     */
    public interface SelectedEvent {
        void onSelectedEvent(int which);
    }
}
