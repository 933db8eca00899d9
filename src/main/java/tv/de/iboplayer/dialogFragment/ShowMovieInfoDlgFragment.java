/*
 * Shows a full-screen overlay of playback controls over a VideoPlayActivity, reading and toggling
 * that activity's player and mirroring its position in two time labels and a seek bar. Button
 * clicks, the back key and long-press repeats are reported as integer codes to a SelectedEvent
 * listener, while focus gains, seek-bar changes, media keys and repeat ticks notify a FocusedEvent
 * listener. newInstance sets the title and which control gets first focus, and onCreateView wires
 * the views and starts a refresh loop on mHandler that reposts itself each second. Holding forward
 * or rewind starts a 500 ms repeat on the second handler. The host activity must be a
 * VideoPlayActivity, since every player access casts it.
 */
package tv.de.iboplayer.dialogFragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import tv.de.iboplayer.R;
import tv.de.iboplayer.activities.VideoPlayActivity;
import tv.de.iboplayer.apps.FocusStatus;
import tv.de.iboplayer.dialog.MyDlgFragment;
import tv.de.iboplayer.utils.Utils;

/**
 * One instance serves as the listener for every control, and onClick and onTouch tell the controls
 * apart by view id.
 */
public class ShowMovieInfoDlgFragment extends MyDlgFragment implements View.OnFocusChangeListener, View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set only by newInstance and shown in txt_name when the view is built.
     */
    private String movie_name;
    private ConstraintLayout main_lay;
    private ImageView image_play, image_forward, image_rewind, image_next, image_previous;
    private ImageView image_audio, image_switch, image_track, image_about;
    private Button btn_back;
    private TextView txt_name;
    private TextView txt_start_time, txt_end_time;
    /**
     * Its progress is read as a percent of the duration when the user seeks, as onProgressChanged
     * divides by 100.
     */
    public SeekBar seekBar;
    /**
     * Delay in milliseconds both before the first long-press repeat and between later repeats.
     */
    private final int longClickDuration = 500;
    /**
     * True from touch-down until release or cancel; the repeat tasks fire their codes only while
     * it is true.
     */
    private boolean isLongPress = false;
    private boolean is_center_click = false;

    /**
     * mHandler drives only the time refresh, and handler drives only the long-press repeat. A
     * repeat is stopped by the touch's release or cancel, or when the fragment is destroyed.
     */
    Handler mHandler = new Handler();
    Handler handler = new Handler();

    public FocusStatus getFocusStatus() {
        return focusStatus;
    }

    public void setFocusStatus(FocusStatus focusStatus) {
        this.focusStatus = focusStatus;
    }

    /**
     * Only the getter and setter above touch this; it starts as FocusStatus.seekBar.
     */
    private FocusStatus focusStatus = FocusStatus.seekBar;
    /**
     * Cached from player.getPlayWhenReady(); if that read throws, it keeps its previous value,
     * false at first.
     */
    boolean is_playing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style has to be set here, before the dialog window is built.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    public static ShowMovieInfoDlgFragment newInstance(String name, boolean is_center) {
        ShowMovieInfoDlgFragment fragment = new ShowMovieInfoDlgFragment();
        fragment.movie_name = name;
        fragment.is_center_click = is_center;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_info, container);

        main_lay = view.findViewById(R.id.main_lay);
        image_play = view.findViewById(R.id.image_play);
        image_forward = view.findViewById(R.id.image_forward);
        image_rewind = view.findViewById(R.id.image_rewind);
        image_next = view.findViewById(R.id.image_next);
        image_previous = view.findViewById(R.id.image_previous);
        image_track = view.findViewById(R.id.image_track);
        image_audio = view.findViewById(R.id.image_audio);
        image_switch = view.findViewById(R.id.image_switch);
        image_about = view.findViewById(R.id.image_about);
        btn_back =  view.findViewById(R.id.btn_back);
        txt_start_time = view.findViewById(R.id.txt_start_time);
        txt_end_time = view.findViewById(R.id.txt_end_time);
        seekBar =  view.findViewById(R.id.seekBar);
        txt_name = view.findViewById(R.id.txt_name);
        txt_name.setText(movie_name);

        // image_play and btn_back get no focus listener, so moving focus onto them does not notify
        // focusedEvent.
        image_audio.setOnFocusChangeListener(this);
        image_switch.setOnFocusChangeListener(this);
        image_track.setOnFocusChangeListener(this);
        image_forward.setOnFocusChangeListener(this);
        image_rewind.setOnFocusChangeListener(this);
        image_next.setOnFocusChangeListener(this);
        image_previous.setOnFocusChangeListener(this);
        image_about.setOnFocusChangeListener(this);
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
        image_about.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        // Only forward and rewind get touch handling; onTouch returns false, so a normal click
        // still reaches onClick.
        image_forward.setOnTouchListener(this);
        image_rewind.setOnTouchListener(this);

        if(is_center_click)
            image_play.requestFocus();
        else
            seekBar.requestFocus();

        // A click on the background layout closes the dialog; clicks on the controls go to their
        // own listeners.
        main_lay.setOnClickListener(view1 -> {
            dismiss();
        });
        // Any exception while reading the player is swallowed, leaving is_playing false and the
        // play icon shown.
        if(getActivity() != null) {
            try {
                is_playing = ((VideoPlayActivity) getActivity()).player.getPlayWhenReady();
            } catch (Exception e){
            }
        }
        if(is_playing) {
            image_play.setImageResource(R.drawable.exo_icon_pause);
        } else {
            image_play.setImageResource(R.drawable.exo_icon_play);
        }
        // Removing before posting keeps a single queued copy of the refresh task; the same pairing
        // precedes each updateProgressBar call.
        mHandler.removeCallbacks(mUpdateTimeTask);

        updateProgressBar();


        // Only ACTION_DOWN of three keys is consumed; every other key returns false and gets
        // default dialog handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    // The back key dismisses first and then reports 9, while btn_back reports 10
                    // and leaves dismissal to the listener.
                    selectedEvent.onSelectedEvent(9);
                    return true;
                }
                // Media seek keys call the activity's seek methods directly rather than going
                // through selectedEvent, and notify focusedEvent even when the player is null.
                if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    if (((VideoPlayActivity) getActivity()).player != null)
                        ((VideoPlayActivity) getActivity()).seekForward();
                    focusedEvent.onFocusedEvent();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    if (((VideoPlayActivity) requireActivity()).player != null)
                        ((VideoPlayActivity) getActivity()).seekRewind();
                    focusedEvent.onFocusedEvent();
                    return true;
                }
            }
            return false;
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only gaining focus notifies the listener; losing focus is ignored.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            focusedEvent.onFocusedEvent();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Play state is re-read from the player so the toggle follows it even if it changed
            // elsewhere; the icon shows the next action, pause while playing.
            case R.id.image_play:
                try {
                    is_playing = ((VideoPlayActivity) requireActivity()).player.getPlayWhenReady();
                } catch (Exception e) {
                }
                if(is_playing) {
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
                // The refresh restarts so the labels pick up the new play state.
                mHandler.removeCallbacks(mUpdateTimeTask);

                updateProgressBar();
                break;
            // These buttons stop the refresh without restarting it; it resumes through onResume or
            // a play, forward or rewind action.
            case R.id.image_audio:
                mHandler.removeCallbacks(mUpdateTimeTask);

                selectedEvent.onSelectedEvent(5);
                break;
            case R.id.image_switch:
                mHandler.removeCallbacks(mUpdateTimeTask);

                selectedEvent.onSelectedEvent(7);
                break;
            case R.id.image_track:
                mHandler.removeCallbacks(mUpdateTimeTask);

                selectedEvent.onSelectedEvent(6);
                break;
            case R.id.image_about:
                mHandler.removeCallbacks(mUpdateTimeTask);

                selectedEvent.onSelectedEvent(8);
                break;
            // Next and previous leave the refresh loop running as it was.
            case R.id.image_next:
                selectedEvent.onSelectedEvent(2);
                break;
            case R.id.image_previous:
                selectedEvent.onSelectedEvent(4);
                break;
            // The code goes out first, then the refresh restarts 100 ms later so the labels show
            // the position after the seek.
            case R.id.image_forward:
                selectedEvent.onSelectedEvent(1);
                mHandler.removeCallbacks(mUpdateTimeTask);

                updateProgressBar();
                break;
            case R.id.image_rewind:
                selectedEvent.onSelectedEvent(3);
                mHandler.removeCallbacks(mUpdateTimeTask);

                updateProgressBar();
                break;
            case R.id.btn_back:
                mHandler.removeCallbacks(mUpdateTimeTask);

                selectedEvent.onSelectedEvent(10);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()){
            case R.id.image_forward:

                // The first repeat is posted 500 ms after touch-down. A 1.2 s hold fires repeats
                // at 500 and 1000 ms, then onClick adds one more on release: three codes of 1 in
                // all.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isLongPress = true;
                    longFastForward();
                }

                // button released or touch cancelled: stop repeating
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    isLongPress = false;
                    handler.removeCallbacks(mUpdateFastForwardTask);
                }

                break;
            case R.id.image_rewind:

                // Same pattern as forward, driving the rewind task.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isLongPress = true;
                    longRewind();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    isLongPress = false;
                    handler.removeCallbacks(mUpdateFastRewindTask);
                }

                break;
        }

        // False leaves the event unconsumed, so the view still produces its click on release.
        return false;
    }

    /**
     * Each tick sends focus and code 1 and restarts the refresh; exceptions from the listeners are
     * swallowed so the loop continues.
     */
    private final Runnable mUpdateFastForwardTask = new Runnable() {
        public void run() {
            try {
                if (isLongPress) {
                    focusedEvent.onFocusedEvent();
                    selectedEvent.onSelectedEvent(1);
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }
            } catch (Exception ignore) {

            }
            // The task always reposts itself, even after isLongPress turns false, so the loop runs
            // every 500 ms until the release or cancel branch, or onDestroy, removes it.
            handler.postDelayed(this,longClickDuration);
        }
    };

    /**
     * Rewind counterpart of the task above, sending code 3 on each tick.
     */
    private final Runnable mUpdateFastRewindTask = new Runnable() {
        public void run() {
            try {
                if (isLongPress) {
                    focusedEvent.onFocusedEvent();
                    selectedEvent.onSelectedEvent(3);
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                }
            } catch (Exception ignore) {

            }
            handler.postDelayed(this,longClickDuration);
        }
    };
    /**
     * Schedules the first tick; the task then reposts itself at the same interval.
     */
    private void longFastForward() {
        handler.postDelayed(mUpdateFastForwardTask,longClickDuration);
    }

    private void longRewind() {
        handler.postDelayed(mUpdateFastRewindTask,longClickDuration);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for every change, including the programmatic setProgress calls from the refresh
        // task, but only user changes seek.
        focusedEvent.onFocusedEvent();
        if (getActivity() != null) {
            if (((VideoPlayActivity) getActivity()).player != null) {
                if (fromUser) {
                    // The refresh stays stopped after a user seek until a control or onResume
                    // restarts it.
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    seekBar.setProgress(progress);
                    // Example: a 7,200,000 ms duration at progress 25 gives 1,800,000 ms, which is
                    // then cast to int.
                    int currentPosition = (int) (((VideoPlayActivity) requireActivity()).player.getDuration() * progress / 100);
                    ((VideoPlayActivity) requireActivity()).player.seekTo(currentPosition);
                    txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * On release the position is computed by Utils.progressToTimer rather than the percent formula
     * in onProgressChanged, and the player is sought again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getActivity() != null) {
            if (((VideoPlayActivity) requireActivity()).player != null) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                long totalDuration = ((VideoPlayActivity) requireActivity()).player.getDuration();
                int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
                ((VideoPlayActivity) requireActivity()).player.seekTo(currentPosition);
                txt_start_time.setText("" + Utils.milliSecondsToTimer(currentPosition));
            }
        }
    }

    /**
     * Codes sent: 1 forward, 2 next, 3 rewind, 4 previous, 5 audio, 6 track, 7 switch, 8 about, 9
     * back key, 10 back button.
     */
    public interface SelectedEvent {
        void onSelectedEvent(int which);
    }

    public interface FocusedEvent {
        void onFocusedEvent();
    }

    /**
     * Both listeners are called without null checks, so callers set them before the dialog's view
     * is created.
     */
    private SelectedEvent selectedEvent;
    private FocusedEvent focusedEvent;

    public void setSelectedEventListener(SelectedEvent selectedEvent) {
        this.selectedEvent = selectedEvent;
    }

    public void setFocusedEventListener(FocusedEvent focusedEvent) {
        this.focusedEvent = focusedEvent;
    }

    // Periodically refreshes the time labels and seek bar from the player
    private Runnable mUpdateTimeTask = new Runnable() {
        // Each tick reads duration and position, writes both labels, and derives the bar's percent
        // through Utils.getProgressPercentage.
        public void run() {
            try {
                if(getActivity() != null) {
                    if (((VideoPlayActivity) requireActivity()).player != null) {
                        long totalDuration = ((VideoPlayActivity) getActivity()).player.getDuration();
                        long currentDuration = ((VideoPlayActivity) getActivity()).player.getCurrentPosition();

                        txt_end_time.setText("" + Utils.milliSecondsToTimer(totalDuration));
                        txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));

                        // Updating progress bar
                        int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                        seekBar.setProgress(progress);


                        // Above 98 the task returns without reposting, so refresh ends near the
                        // end of playback. At progress 99 the loop stops, and at 98 it continues.
                        if(progress > 98) {
                            mHandler.removeCallbacks(mUpdateTimeTask);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception resets the bar to 0, and the loop still reposts itself.
                seekBar.setProgress(0);
            }
            // Run again after one second
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Function to update seekbar
     */
    public void updateProgressBar() {
        // The first run comes 100 ms after this call; after that the task reposts itself every
        // second.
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
        // Clears only mHandler, so a long-press repeat queued on the other handler keeps running.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears mHandler again in case onResume restarted the refresh loop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both handlers here ends any repeat or refresh still queued once the fragment is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }
}
