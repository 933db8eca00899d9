/*
 * Builds a TV-style programme guide in a RecyclerView. Each row shows one channel's logo, name and
 * favourite marker, then a horizontal strip of programme cells covering one fixed time window.
 * onBindViewHolder fills the channel header and hands the row's strip to addProgramsToEPG. That
 * method picks the events overlapping the window, clips them to it and fills gaps with placeholder
 * events, building every cell through createEpgLayout. A cell's width is its duration in hours
 * times getChannelWidth, so equal times line up across rows. Clicks, long clicks, focus and
 * horizontal flings go to the adapterInterface listener.
 */
package tv.de.iboplayer.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;
import tv.de.iboplayer.epg.epg_mobile.model.LiveChannelWithEpgModel;
import tv.de.iboplayer.models.EPGChannel;

/**
 * One adapter instance serves a single time window, fixed in the constructor, and a single
 * remembered selection. The selection is a row position plus an event, which the matching cell
 * uses to take focus back when it is rebuilt.
 */
public class EpgTVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<LiveChannelWithEpgModel> mList;
    LayoutInflater inflater;
    adapterInterface listener;
    /**
     * Matched only by start and end time, not by identity, so a rebuilt or placeholder event with
     * the same span counts as selected.
     */
    EpgEventModel currentSelectedEPGEvent;
    int selectedChannelPosition;


    /**
     * Window bounds in milliseconds, since createEpgLayout divides spans by 1000*60*60 to get
     * hours; every row is laid out against these same two values.
     */
    private final long view_start_time;
    private final long view_end_time;

    public EpgTVAdapter(Context context, List<LiveChannelWithEpgModel> list,
                        long start_time, long end_time,
                        EpgEventModel currentSelectedEPGEvent,
                        int selectedChannelPosition,
                        adapterInterface listener) {
        this.mContext = context;
        mList = list;
        this.view_start_time = start_time;
        this.view_end_time = end_time;
        this.listener = listener;
        this.currentSelectedEPGEvent = currentSelectedEPGEvent;
        this.selectedChannelPosition = selectedChannelPosition;
        // The inflater comes from the constructor's context, while createEpgLayout takes its own
        // from the Activity the context is cast to.
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(inflater.inflate(R.layout.layout_epg_cardview_tvos, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;

        final LiveChannelWithEpgModel currentItem = mList.get(position);
        final EPGChannel liveChannelModel = currentItem.getLiveTVModel();
        // A row whose channel is null is left with whatever a recycled holder showed before.
        if (liveChannelModel != null) {
            // If building the icon request throws, the fallback shows the default TV drawable, so
            // a bad icon path never aborts the bind.
            try {
                Picasso.get().load(liveChannelModel.getStream_icon())
                        .placeholder(R.drawable.ic_smart_tv_svg)
                        .error(R.drawable.ic_smart_tv_svg)
                        .into(channelViewHolder.epg_channel_icon);
            } catch (Exception e) {
                Picasso.get().load(R.drawable.ic_smart_tv_svg)
                        .placeholder(R.drawable.ic_smart_tv_svg)
                        .error(R.drawable.ic_smart_tv_svg)
                        .into(channelViewHolder.epg_channel_icon);
            }

            channelViewHolder.text_channel_name.setText(liveChannelModel.getName());

            this.isChannelRecordingRunning(liveChannelModel, channelViewHolder);

            if (liveChannelModel.is_favorite()) {
                channelViewHolder.epg_img_fav.setVisibility(View.VISIBLE);
            } else {
                channelViewHolder.epg_img_fav.setVisibility(View.GONE);
            }
            // The lock icon is hidden for every row whatever the channel's state.
            channelViewHolder.epg_img_lock.setVisibility(View.GONE);

            // The row's position is passed through so every cell can report it to the listener and
            // be compared with selectedChannelPosition.
            addProgramsToEPG(channelViewHolder.horizontal_relative_view, mContext, currentItem, view_start_time, view_end_time, position);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @SuppressLint("NewApi")
    public void addProgramsToEPG(final LinearLayout epg_channel_layout, final Context context,
                                 final LiveChannelWithEpgModel liveChannelWithEpgModel,
                                 final long start_time, final long end_time,
                                 final int pos) {

        // A null model leaves the strip untouched, including views left over from a previous bind.
        if (liveChannelWithEpgModel != null) {
            final List<EpgEventModel> epg_list = liveChannelWithEpgModel.getEpg_list();
            final EPGChannel liveChannelModel = liveChannelWithEpgModel.getLiveTVModel();
            List<EpgEventModel> epg_list_current = new ArrayList<>();
            List<Long> selected_date = new ArrayList<>();
            // Holders are recycled, so the strip is cleared first; without this, cells from an
            // earlier row would stay in front of the new ones.
            epg_channel_layout.removeAllViews();

            // get current slot epg
            for (int i = 0; i < epg_list.size(); i++) {
                EpgEventModel current_epg_model = epg_list.get(i);

                // Keeps events that overlap the window at all, since end > start_time and start <
                // end_time. Events sharing a start time already taken are dropped, so the first of
                // them wins.
                if (current_epg_model.getEnd_time() > start_time &&
                        current_epg_model.getStart_time() < end_time &&
                        !selected_date.contains(current_epg_model.getStart_time())) {

                    epg_list_current.add(current_epg_model);
                    selected_date.add(current_epg_model.getStart_time());
                }
            }
            // The gap logic below compares each event with the one before it, so it assumes
            // epg_list is in start-time order. Example with window 10:00–12:00 and events
            // 9:30–10:30 and 11:00–12:30: the first is clipped to 10:00–10:30, a filler covers
            // 10:30–11:00, and the second is clipped to 11:00–12:00 with no trailing filler.
            if (epg_list_current.size() > 0) {

                for (int i = 0; i < epg_list_current.size(); i++) {
                    final EpgEventModel current_epg_model = epg_list_current.get(i);
                    long view_start_time = current_epg_model.getStart_time();
                    long view_end_time = current_epg_model.getEnd_time();

                    // Clipping only changes the drawn span; the event object passed on keeps its
                    // own times for the listener and the selection match.
                    if (view_start_time < start_time) {
                        view_start_time = start_time;
                    }
                    if (view_end_time > end_time) {
                        view_end_time = end_time;
                    }

                    if (i == 0) {

                        // Uses the unclipped start, which here is inside the window, to add a
                        // leading filler from the window start.
                        if (current_epg_model.getStart_time() > start_time) {
                            createEpgLayout(epg_channel_layout, context, liveChannelModel, null, start_time, current_epg_model.getStart_time(), pos);
                        }
                        createEpgLayout(epg_channel_layout, context, liveChannelModel, current_epg_model, view_start_time, view_end_time, pos);

                        //check epg list is 1 and end_time is less than slot end time
                        if (epg_list_current.size() == 1 && current_epg_model.getEnd_time() < end_time) {
                            createEpgLayout(epg_channel_layout, context, liveChannelModel, null, current_epg_model.getEnd_time(), end_time, pos);
                        }

                    } else if (i == epg_list_current.size() - 1) {
                        // A gap after the previous event gets its filler, as in the middle.
                        final EpgEventModel prev_epg_model = epg_list_current.get(i - 1);
                        if (prev_epg_model.getEnd_time() != current_epg_model.getStart_time()) {
                            createEpgLayout(epg_channel_layout, context, liveChannelModel, null, prev_epg_model.getEnd_time(), current_epg_model.getStart_time(), pos);
                        }
                        createEpgLayout(epg_channel_layout, context, liveChannelModel, current_epg_model, view_start_time, view_end_time, pos);

                        // The trailing filler runs from the event's real end to the window end,
                        // and exists only when the event ends inside the window.
                        if (current_epg_model.getEnd_time() < end_time) {
                            Log.e("final123_", "else iffff");
                            createEpgLayout(epg_channel_layout, context, liveChannelModel, null, current_epg_model.getEnd_time(), end_time, pos);
                        }

                    } else {
                        // The filler spans from the previous event's end to this one's start and
                        // is not clipped to the window.
                        final EpgEventModel prev_epg_model = epg_list_current.get(i - 1);

                        if (prev_epg_model.getEnd_time() != current_epg_model.getStart_time()) {
                            Log.e("final123_", "else");
                            createEpgLayout(epg_channel_layout, context, liveChannelModel, null, prev_epg_model.getEnd_time(), current_epg_model.getStart_time(), pos);
                        }

                        createEpgLayout(epg_channel_layout, context, liveChannelModel, current_epg_model, view_start_time, view_end_time, pos);
                    }
                }
            } else {
                // No event touches the window, so one placeholder fills it whole and the row is
                // never left empty.
                createEpgLayout(epg_channel_layout, context, liveChannelModel, null, start_time, end_time, pos);
            }
        }
    }

    // create epg layout with epg event
    @SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"})
    private void createEpgLayout(LinearLayout epg_channel_layout, Context mContext, final EPGChannel liveChannelModel,
                                 EpgEventModel current_epg_model,
                                 final long view_start_time,
                                 final long view_end_time,
                                 final int pos) {


        // placeholder events span the gap they fill
        if (current_epg_model == null) {
            // The placeholder's times are the gap passed in, so the selection match below tells
            // placeholders apart.
            current_epg_model = NoItemEvent(liveChannelModel, view_start_time, view_end_time);
        }
        final EpgEventModel finalCurrent_epg_model = current_epg_model;
        // Example: a 30-minute span gives 1,800,000 / 3,600,000 = 0.5 hours, and with a channel
        // width of 648 px the cell is 324 px wide.
        float hour_diff = (view_end_time - view_start_time) / (1000f * 60 * 60);

        // The width comes from the clipped parameters, not from the event's own times, so a
        // placeholder is as wide as its gap.
        int view_width = (int) (hour_diff * getChannelWidth(mContext));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(view_width, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 3 px right margin separates cells but is not subtracted from the width, so each cell
        // sits 3 px later than its time alone would place it.
        layoutParams.setMargins(0, 0, 3, 0);
        layoutParams.gravity = Gravity.CENTER;

        // Requires the context to be an Activity; any other context fails this cast.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view_epg_item = inflater.inflate(R.layout.layout_epg_cardview_epg_event_tvos, null);
        view_epg_item.setLayoutParams(layoutParams);

        TextView textView = view_epg_item.findViewById(R.id.text);
        ImageView img_rec = view_epg_item.findViewById(R.id.img_rec);

        //set epg text
        textView.setText(finalCurrent_epg_model.getProgramme_title());

        // Each cell's recording marker is set after the background task finishes, on the main
        // thread, not during this call.
        isShowRecordingRunning(liveChannelModel, finalCurrent_epg_model, img_rec);

        // The cell is selected only on the remembered row and only when both times equal the
        // remembered event's. On a match, onSelect is called directly with the remembered event,
        // separately from the focus listener attached further down.
        if (selectedChannelPosition == pos &&
                currentSelectedEPGEvent != null &&
                currentSelectedEPGEvent.getStart_time() == finalCurrent_epg_model.getStart_time() &&
                currentSelectedEPGEvent.getEnd_time() == finalCurrent_epg_model.getEnd_time()) {

            view_epg_item.requestFocus();
            if (listener != null) {
                listener.onSelect(liveChannelModel, currentSelectedEPGEvent, pos);
            }
        }

        view_epg_item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(liveChannelModel, finalCurrent_epg_model, pos);
            }
        });

        // Returning true marks the long click as handled, so no plain click follows it.
        view_epg_item.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onLongClick(pos);
            }
            return true;
        });

        // Only focus gain is reported; losing focus calls nothing.
        view_epg_item.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (listener != null) {
                    listener.onSelect(liveChannelModel, finalCurrent_epg_model, pos);
                }
            }
        });

        // Touch goes through the gesture detector, so taps reach the listener through onClick here
        // and horizontal flings come out as onScroll. The click listener above still serves
        // non-touch activation.
        view_epg_item.setOnTouchListener(new OnSwipeTouchListener(EpgTVAdapter.this.mContext) {
            public void onClick() {
                super.onClick();
                if (listener != null) {
                    listener.onClick(liveChannelModel, finalCurrent_epg_model, pos);
                }
            }

            public void onCustomScroll(int direction) {
                super.onCustomScroll(direction);
                if (listener != null) {
                    listener.onScroll(direction);
                }
            }
        });

        epg_channel_layout.addView(view_epg_item);
    }

    /**
     * A touch listener whose onClick and onCustomScroll do nothing until a subclass overrides
     * them; the inner detector calls them on a tap and on a fling.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's answer is returned as this listener's answer, so any gesture it
            // reports as handled is consumed here.
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_DISTANCE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report the tap and the
                // fling that follow.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int direction;

                // The fling's direction depends only on the sign of the horizontal velocity: a
                // rightward fling gives -1 and any other, zero included, gives 1. Vertical speed
                // and distance are ignored.
                if (velocityX > 0) {
                    // Swipe to right
                    direction = -1;
                } else {
                    // Swipe to left
                    direction = 1;
                }

                onCustomScroll(direction);
                return true;
            }
        }

        public void onClick() {}

        public void onCustomScroll(int direction) {}
    }

    public static int getDisplayWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getChannelWidth(Context context) {
        // The dimension is truncated to whole pixels before it is subtracted from the screen
        // width.
        double width = getDisplayWidth(context) - (int) context.getResources().getDimension(R.dimen.epg_grid_channel_layout_width);
        // About 2.5 hours of programmes fill the space beside the channel column. Example: a 1920
        // px screen with a 300 px column gives (1920 - 300) / 2.5 = 648 px per hour.
        width /= 2.5;
        return (int) width;
    }

    //create event when event not present
    private EpgEventModel NoItemEvent(EPGChannel liveChannelModel, final long start_time, final long stop_time) {
        EpgEventModel current_epg_model = new EpgEventModel();
        current_epg_model.setStart_time(start_time);
        current_epg_model.setEnd_time(stop_time);
        current_epg_model.setProgramme_title(mContext.getString(R.string.no_information));
        // The placeholder's channel id field is filled from the channel's category id turned into
        // a string.
        current_epg_model.setEpg_channel_id(liveChannelModel.getCategory_id() + "");
        return current_epg_model;
    }

    /**
     * The background step only sets the flag; the row's recording icon is shown or hidden in
     * onPostExecute, on the main thread.
     */
    private void isChannelRecordingRunning(final EPGChannel liveChannelModel, final ChannelViewHolder channelViewHolder) {

        new AsyncTask<Void, Void, Void>() {
            boolean result = false;

            @Override
            protected Void doInBackground(Void... voids) {
                result = false;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (result) {
                    channelViewHolder.epg_img_rec.setVisibility(View.VISIBLE);
                } else {
                    channelViewHolder.epg_img_rec.setVisibility(View.GONE);
                }
            }

        }.execute();
    }

    /**
     * The per-cell counterpart of isChannelRecordingRunning: the image passed in is shown or
     * hidden from the flag once the task completes.
     */
    private void isShowRecordingRunning(final EPGChannel liveChannelModel,
                                        final EpgEventModel epgEventModel,
                                        final ImageView img_rec) {

        new AsyncTask<Void, Void, Void>() {
            boolean result = false;

            @Override
            protected Void doInBackground(Void... voids) {
                result = false;


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (result) {
                    img_rec.setVisibility(View.VISIBLE);
                } else {
                    img_rec.setVisibility(View.GONE);
                }
            }

        }.execute();
    }

    /**
     * Looks up the row's views once per inflated layout, so a recycled holder keeps the same view
     * references while its contents change.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout ll_epg_channel_view;
        private final TextView text_channel_name;
        private final ImageView epg_channel_icon;
        private final ImageView epg_img_rec;
        private final ImageView epg_img_fav;
        private final ImageView epg_img_lock;
        /**
         * Container the programme cells are added to and removed from on every bind.
         */
        private final LinearLayout horizontal_relative_view;


        public ChannelViewHolder(View itemView) {

            super(itemView);
            ll_epg_channel_view = itemView.findViewById(R.id.ll_epg_channel_view);
            text_channel_name = itemView.findViewById(R.id.text_channel_name);
            epg_channel_icon = itemView.findViewById(R.id.epg_channel_icon);
            epg_img_rec = itemView.findViewById(R.id.epg_img_rec);
            epg_img_fav = itemView.findViewById(R.id.epg_img_fav);
            epg_img_lock = itemView.findViewById(R.id.epg_img_lock);

            horizontal_relative_view = itemView.findViewById(R.id.horizontal_relative_view);
        }
    }

    /**
     * Callbacks for the grid: onClick and onSelect get the channel, the event (real or
     * placeholder) and the row position; onScroll gets -1 or 1 from a fling; onLongClick gets the
     * row position only.
     */
    public interface adapterInterface {
        void onClick(EPGChannel epg_channel, EpgEventModel epgEventModel, int position);

        void onScroll(int direction);

        void onSelect(EPGChannel epg_channel, EpgEventModel epgEventModel, int position);

        void onLongClick(int position);
    }

}
