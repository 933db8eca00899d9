/*
 * Shows a channel-by-time program guide and picks one of two layouts when inflated: on a
 * television device, a time header, a current-time marker and a VerticalGridView fed by
 * EpgTVAdapter; otherwise, a layout holding the mobile EPG widget. setEpgList stores the channel
 * list and either rebuilds the TV adapter or hands the data to the mobile widget. On TV the
 * visible window spans EPG_TOTAL_TIME from mEpgStartTime; left/right keys and adapter scroll
 * callbacks move it by whole hours and rebuild the adapter. Both layouts turn their own callbacks
 * into the click, double click, long click and selected calls of performActionOnEvent.
 * onFinishInflate has to run before setEpgList, because it sets tvOS and looks up the views.
 */
package tv.de.iboplayer.epg;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.de.iboplayer.R;
import tv.de.iboplayer.epg.epg_mobile.EPG;
import tv.de.iboplayer.epg.epg_mobile.EPGClickListener;
import tv.de.iboplayer.epg.epg_mobile.EpgKeypadListener;
import tv.de.iboplayer.epg.epg_mobile.misc.EPGDataImpl;
import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;
import tv.de.iboplayer.epg.epg_mobile.model.LiveChannelWithEpgModel;
import tv.de.iboplayer.models.EPGChannel;
import tv.de.iboplayer.utils.Utils;

public class EPGView extends FrameLayout {


    Context mContext;

    /**
     * Overwritten in onFinishInflate, and every later branch between the TV and mobile paths reads
     * it.
     */
    private boolean tvOS = true;

    private View current_time_view;
    private TextView tv_day;
    /**
     * Five labels, one per half hour from mEpgStartTime, so they mark 0 to 120 minutes of the
     * 150-minute window.
     */
    private TextView tv_mEpgTime[] = new TextView[5];

    /**
     * Zero means not yet set: the first setBaseTime call rounds the clock down to an hour, and
     * later calls only add offsets.
     */
    private long mEpgStartTime = 0;
    private long epgCurCenterTime = 0;
    /**
     * 75 minutes is 4,500,000 ms, so the TV window is 150 minutes, or 9,000,000 ms.
     */
    private static final long EPG_HALF_TIME = 75 * 60 * 1000;
    private static final long EPG_TOTAL_TIME = EPG_HALF_TIME * 2;

    private VerticalGridView tv_live_vertical_grid;
    /**
     * The selected event feeds the edge check in setCustomCenterTime and is passed to each new
     * adapter; the last clicked event with its channel drives double-click detection.
     */
    private EpgEventModel currentSelectedEPGEvent, lastClickedEPGEvent;
    private View previousSelectedChannelView;

    public int currentSelectedChannelPosition = 0, lastClickedChannelPosition = 0;
    private performActionOnEvent listener;
    private List<LiveChannelWithEpgModel> channel_list;

    private EPG mobile_epg;


    /**
     * The no-argument Handler posts to the Looper of the thread that builds the view, here the UI
     * thread.
     */
    private Handler current_time_view_handler = new Handler();

    public EPGView(Context context) {
        super(context);
        mContext = context;
    }

    public EPGView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    public EPGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tvOS = Utils.checkIsTelevision(mContext);
        Log.e("tvos1234_", String.valueOf(tvOS));

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        if (tvOS) {
            // Inflated without attaching and then added, so the child's views can be looked up
            // before it joins this frame.
            View v = mInflater.inflate(R.layout.layout_epg_tvos, this, false);
            current_time_view = v.findViewById(R.id.current_time_view);
            tv_day = v.findViewById(R.id.day);
            tv_mEpgTime[0] = (TextView) v.findViewById(R.id.text1);
            tv_mEpgTime[1] = (TextView) v.findViewById(R.id.text2);
            tv_mEpgTime[2] = (TextView) v.findViewById(R.id.text3);
            tv_mEpgTime[3] = (TextView) v.findViewById(R.id.text4);
            tv_mEpgTime[4] = (TextView) v.findViewById(R.id.text5);
            tv_live_vertical_grid = v.findViewById(R.id.live_vertical_grid);

            addView(v);
            // Sets the first time window; it has to follow the lookups above, since setBaseTime
            // writes into tv_day, the labels and current_time_view.
            setBaseTime(0);
        } else {

            View v = mInflater.inflate(R.layout.layout_epg_mobile, this, false);
            // On this path the TV-only fields stay null.
            mobile_epg = v.findViewById(R.id.epg_mobile);
            addView(v);

        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the once-a-second marker refresh so nothing is posted for a detached view.
        current_time_view_handler.removeCallbacks(current_time_view_runnable);
    }

    /**
     * Listener for the mobile widget: an event click maps to onDoubleClick, an event selection to
     * onClick, and a long click to onLongClick.
     */
    EPGClickListener clickListener = new EPGClickListener() {
        @Override
        public void onChannelClicked(int channelPosition, EPGChannel epgChannel) {

        }

        @Override
        public void onEventClicked(int channelPosition, int eventPosition, EpgEventModel epgEvent) {
            if (listener != null)
                listener.onDoubleClick(channelPosition, epgEvent);
        }

        @Override
        public void onEventSelected(int channelPosition, int eventPosition, EpgEventModel epgEvent) {
            Log.e("click1234_","onEventSelected");
            Log.e("onEventSelected", "" + channelPosition + "--" + eventPosition + "--" + epgEvent);
            if (listener != null) {
                listener.onClick(channelPosition, epgEvent);
            }

        }

        @Override
        public void onLongClicked(int channelPosition) {
            if (listener != null)
                listener.onLongClick(channelPosition);
        }

        @Override
        public void onResetButtonClicked() {
            if (mobile_epg != null) {
                // The reset button asks the widget to recalculate and redraw, passing true where
                // setEpgList passes false.
                mobile_epg.recalculateAndRedraw(true);
            }
        }
    };

    /**
     * Keypad events from the mobile widget: a selection goes to onSelected, a first click to
     * onClick, and a repeated click to onDoubleClick.
     */
    EpgKeypadListener keypadListener = new EpgKeypadListener() {

        @Override
        public void onEpgSelected(EpgEventModel epgEvent, int channelPosition, int eventPosition) {
            if (listener != null) {
                listener.onSelected(channelPosition, epgEvent);
            }
        }

        @Override
        public void onEpgFirstClicked(EpgEventModel epgEvent, int channelPosition, int eventPosition) {
            if (listener != null) {
                listener.onClick(channelPosition, epgEvent);
            }
        }

        @Override
        public void onEpgClicked(EpgEventModel epgEvent, int channelPosition, int eventPosition) {
            if (listener != null) {
                listener.onDoubleClick(channelPosition, epgEvent);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        switch (keyCode) {
            // Left and right on TV try to shift the window by an hour; when it shifts, the adapter
            // is rebuilt for the new range and the key is consumed. Otherwise false is returned,
            // so normal focus movement goes on.
            case KeyEvent.KEYCODE_DPAD_LEFT:

                if (tvOS) {
                    boolean handle = setCustomCenterTime(true, false);
                    if (handle) {
                        setEPGAdapter(channel_list);
                    }
                    return handle;
                }

                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                if (tvOS) {
                    boolean handle = setCustomCenterTime(false, true);
                    if (handle) {
                        setEPGAdapter(channel_list);
                    }

                    return handle;
                }

                break;
        }
        return false;
    }

    public void setEpgList(List<LiveChannelWithEpgModel> channel_list) {
        this.channel_list = channel_list;

        if (tvOS) {
            setEPGAdapter(channel_list);
        } else {

            // Data is set and drawn before the listeners are attached.
            mobile_epg.setEPGData(new EPGDataImpl(channel_list), true);
            mobile_epg.recalculateAndRedraw(false);
            mobile_epg.setEPGClickListener(clickListener);
            mobile_epg.setEPGKeyPadListener(keypadListener);

        }
    }

    public void setOnActionListener(performActionOnEvent listener) {
        this.listener = listener;
    }

    /**
     * On the first call it rounds the current epoch time down to a whole hour; later calls add
     * timeDiff. Then it refreshes the marker, the day label and the five half-hour labels.
     */
    private void setBaseTime(long timeDiff) {
        if (mEpgStartTime == 0) {
            long curTime = System.currentTimeMillis();
            // Example: a curTime of 3,700,000 ms leaves 100,000 after the hour modulus, so the
            // start is 3,600,000.
            mEpgStartTime = curTime - (curTime % (60 * 60 * 1000));
            epgCurCenterTime = curTime;
        } else {
            // timeDiff is plus or minus 3,600,000 from the arrow keys, or count hours from the
            // adapter's onScroll.
            mEpgStartTime += timeDiff;
        }
        SimpleDateFormat mDayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat mHourFormat = null;
        if (!DateFormat.is24HourFormat(mContext)) {
            // In 12-hour mode the default-locale "hh:mm" is combined with a lower-cased am/pm
            // suffix, e.g. "02:30pm"; in 24-hour mode "HH" prints 00-23.
            mFormat = new SimpleDateFormat("hh:mm");
            mHourFormat = new SimpleDateFormat("a");
        }

        // Repositions the marker for the new window; this also restarts or stops its ticker,
        // depending on whether now falls inside the window.
        calculateCurrentTimeViewPosition();

        tv_day.setText(mDayFormat.format(new Date(mEpgStartTime)));

        // one header label per half hour
        for (int m = 0; tv_mEpgTime.length > m; m++) {
            // Example: m = 3 gives 5,400,000 ms, 90 minutes after the start; the largest offset,
            // 7,200,000, fits in an int.
            Date dt = new Date(mEpgStartTime + ((m * 1800 * 1000)));
            if (mHourFormat != null) {
                String amPm = mHourFormat.format(dt).toLowerCase();
                String strEpgTime = mFormat.format(dt);
                tv_mEpgTime[m].setText(strEpgTime + amPm);
            } else {
                tv_mEpgTime[m].setText(mFormat.format(dt));
            }
        }
    }

    /**
     * Builds a fresh adapter for the range from mEpgStartTime to mEpgStartTime plus
     * EPG_TOTAL_TIME, passing the remembered event and row so the selection carries over. A null
     * list leaves the grid unchanged.
     */
    private void setEPGAdapter(List<LiveChannelWithEpgModel> channel_list) {
        if (channel_list != null) {


            EpgTVAdapter adapter = new EpgTVAdapter(mContext, channel_list, mEpgStartTime, mEpgStartTime + EPG_TOTAL_TIME, currentSelectedEPGEvent, currentSelectedChannelPosition, new EpgTVAdapter.adapterInterface() {
                @Override
                public void onClick(EPGChannel channel_model, EpgEventModel event, int currentChannelPosition) {

                    // a second click on the same event of the same channel counts as a double click
                    if (lastClickedEPGEvent != null && lastClickedEPGEvent.getUid() == event.getUid() && currentChannelPosition == lastClickedChannelPosition) {
                        if (listener != null) {
                            listener.onDoubleClick(currentChannelPosition, event);
                        }
                    } else {
                        if (listener != null) {
                            // The click is recorded only when a listener is set, so with no
                            // listener a repeat click is never seen as a double click.
                            lastClickedEPGEvent = event;
                            lastClickedChannelPosition = currentChannelPosition;
                            listener.onClick(currentChannelPosition, event);
                        }
                    }
                }

                @Override
                public void onLongClick(int currentChannelPosition) {
                    if (listener != null) {
                        listener.onLongClick(currentChannelPosition);
                    }
                }

                @Override
                public void onSelect(EPGChannel channel_model, EpgEventModel event, int currentChannelPosition) {
                    // currentSelectedEPGEvent is null only before the first selection, which is
                    // reported as a click and recorded as the last clicked event. Later selections
                    // are reported as onSelected.
                    if (currentSelectedEPGEvent == null) {
                        if (listener != null) {
                            listener.onClick(currentChannelPosition, event);
                            lastClickedEPGEvent = event;
                            lastClickedChannelPosition = currentChannelPosition;
                        }

                    } else {

                        if (listener != null) {
                            listener.onSelected(currentChannelPosition, event);
                        }
                    }
                    currentSelectedEPGEvent = event;

                }

                @Override
                public void onScroll(int count) {
                    // Example: count = -1 moves the start back by 3,600,000 ms, and the grid is
                    // rebuilt for the earlier window.
                    setBaseTime(count * 60 * 60 * 1000);
                    setEPGAdapter(EPGView.this.channel_list);
                }
            });

            tv_live_vertical_grid.setAdapter(adapter);
            // Restores the focused row after each rebuild, since a new adapter resets the grid.
            tv_live_vertical_grid.setSelectedPosition(currentSelectedChannelPosition);
            tv_live_vertical_grid.setOnChildViewHolderSelectedListener(new androidx.leanback.widget.OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    // Saved so the next setEPGAdapter call can select this row again.
                    currentSelectedChannelPosition = position;

                    // Clearing the old row first keeps at most one channel row marked as selected.
                    if (previousSelectedChannelView != null) {
                        previousSelectedChannelView.setSelected(false);
                    }

                    // Assumes every child of this grid is an EpgTVAdapter.ChannelViewHolder; any
                    // other holder type would throw a ClassCastException here. No child means no
                    // selection, as in an empty list.
                    if (child != null) {
                        previousSelectedChannelView = ((EpgTVAdapter.ChannelViewHolder) child).ll_epg_channel_view;
                        previousSelectedChannelView.setSelected(true);
                    }
                }
            });


        }
    }

    /**
     * Finds the first row whose stream id matches the given channel, falling back to row 0 when
     * none matches, then selects it. On mobile it also reports the widget's current program
     * through onClick.
     */
    public void selectCurrentSelected(LiveChannelWithEpgModel modelWithEpgModel) {
        if (this.channel_list != null && modelWithEpgModel != null) {
            int selectedPosition = -1;
            for (int i = 0; i < this.channel_list.size(); i++) {
                LiveChannelWithEpgModel tempModel = channel_list.get(i);
                if (modelWithEpgModel.getLiveTVModel().getStream_id() == tempModel.getLiveTVModel().getStream_id()) {
                    selectedPosition = i;
                    break;
                }
            }

            // An empty list also ends up at 0.
            if (selectedPosition == -1)
                selectedPosition = 0;


            if (tvOS) {
                tv_live_vertical_grid.setSelectedPosition(selectedPosition);
            }else {

                mobile_epg.selectCurrentChannel(selectedPosition);
                if (listener!=null){
                    listener.onClick(selectedPosition,mobile_epg.currentProgram);
                }
            }

        }
    }

    /**
     * Re-run once a second by calculateCurrentTimeViewPosition while now lies inside the window.
     */
    Runnable current_time_view_runnable = new Runnable() {
        @Override
        public void run() {
            calculateCurrentTimeViewPosition();
        }
    };

    /**
     * Places a 2-pixel-wide full-height marker at now; its left margin is the channel column width
     * plus the hours since the window start times EpgTVAdapter.getChannelWidth. Example: 45
     * minutes in gives 0.75 times that width.
     */
    private void calculateCurrentTimeViewPosition() {
        long current_time = System.currentTimeMillis();
        // Both bounds are strict, so at exactly the window start or end the marker is hidden and
        // the ticker stops.
        if ((current_time > mEpgStartTime) && (current_time < (mEpgStartTime + EPG_TOTAL_TIME))) {
            current_time_view.setVisibility(View.VISIBLE);

            long timeDifference = current_time - mEpgStartTime;
            float hours = (float) timeDifference / (60 * 60 * 1000);

            int totalWidth = (int) (hours * EpgTVAdapter.getChannelWidth(mContext));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    2,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            lp.setMargins((int) mContext.getResources().getDimension(R.dimen.epg_grid_channel_layout_width) + totalWidth, 0, 0, 0);
            current_time_view.setLayoutParams(lp);
            // Removing before posting keeps a single pending refresh, even when setBaseTime also
            // calls this method.
            current_time_view_handler.removeCallbacks(current_time_view_runnable);
            current_time_view_handler.postDelayed(current_time_view_runnable, 1000);

        } else {
            current_time_view_handler.removeCallbacks(current_time_view_runnable);
            current_time_view.setVisibility(View.GONE);
        }
    }

    /**
     * Shifts the window by an hour only when the selected event reaches its edge, and returns true
     * so the caller rebuilds the adapter. Example: with a window of 10:00 to 12:30 and a selected
     * show of 12:00 to 13:00, right sees 13:00 at or past 12:30 and moves the start to 11:00. With
     * no selected event it returns false.
     */
    public boolean setCustomCenterTime(boolean isLeftKey, boolean isRightKey) {
        if (isLeftKey && currentSelectedEPGEvent != null) {

            long startTime = currentSelectedEPGEvent.getStart_time();

            if (startTime <= mEpgStartTime) {
                setBaseTime(-60 * 60 * 1000);
                return true;
            }
        } else if (isRightKey && currentSelectedEPGEvent != null) {
            long stopTime = currentSelectedEPGEvent.getEnd_time();
            if (stopTime >= (mEpgStartTime + EPG_TOTAL_TIME)) {
                setBaseTime(+60 * 60 * 1000);
                return true;
            }
        }
        return false;
    }


    /**
     * Callbacks both layouts report through; position is the channel row index.
     */
    public interface performActionOnEvent {
        void onClick(int position, EpgEventModel event);

        void onDoubleClick(int position, EpgEventModel event);

        void onLongClick(int position);

        void onSelected(int position, EpgEventModel event);
    }
}
