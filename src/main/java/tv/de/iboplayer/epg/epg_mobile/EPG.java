/*
 * Draws a scrollable programme grid as one custom View. Positions come from startTime, a fixed
 * pixels-per-millisecond scale and a fixed row height, converted by xOf and timeAt. Scrolling uses
 * the View's own scroll offsets, clamped to a 24-hour width and to the channel rows. The selection
 * is kept as a channel index, an event index and currentProgram, and select keeps all three in
 * step. EPGData supplies channels and events, and startTime stays 0 until recalculateAndRedraw
 * runs.
 */
package tv.de.iboplayer.epg.epg_mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;

/**
 * The phone guide: channels down the left, their programmes laid against time to the right, a
 * time bar on top and a line at now. It scrolls both ways, and a tap or the keypad selects a
 * programme; the selected one is currentProgram and is drawn highlighted. Taps and keys are
 * reported through EPGClickListener and EpgKeypadListener.
 */
public class EPG extends View {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;

    public EpgEventModel currentProgram;

    private EPGData epgData;
    private EPGClickListener clickListener;
    private EpgKeypadListener keypadListener;
    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * All four are in pixels, converted from dp once in the constructor.
     */
    private final int channelWidth, rowHeight, timeBarHeight, margin;
    /**
     * The scale is 240 dp per hour. At density 2.0 that is 480 px per 3,600,000 ms, so a 30-minute
     * programme is 240 px wide.
     */
    private final float pixelsPerMilli;
    private long startTime;
    /**
     * A value of -1 means nothing is selected. selectedEvent can also be -1 alongside a valid
     * channel when no programme covers the requested time.
     */
    private int selectedChannel = -1, selectedEvent = -1;

    public EPG(Context context, AttributeSet attrs) {
        super(context, attrs);
        channelWidth = dp(110);
        rowHeight = dp(52);
        timeBarHeight = dp(28);
        margin = dp(2);
        pixelsPerMilli = dp(240) / (float) HOUR;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        setFocusable(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what lets the detector go on to report scrolls and
                // taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are positive when the finger moves left or up, so adding
                // them moves the content with the finger. clamp keeps both offsets between 0 and
                // the maximum.
                scrollTo(clamp(getScrollX() + (int) distanceX, maxScrollX()), clamp(getScrollY() + (int) distanceY, maxScrollY()));
                if (epgData != null)
                    epgData.onVerticallyScroll((getScrollY() + getHeight()) / rowHeight);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the touch y to a row below the time bar, in content coordinates. For
                // example, y 100, scrollY 0, a 28-px bar and 52-px rows give 72/52, which is row
                // 1.
                int channel = (int) ((e.getY() + getScrollY() - timeBarHeight) / rowHeight);
                if (epgData == null || e.getY() < timeBarHeight || channel >= epgData.getChannelCount())
                    return false;
                // The channel column is tested in screen x, matching onDraw, which paints it at
                // the horizontal scroll offset.
                if (e.getX() < channelWidth) {
                    clickListener.onChannelClicked(channel, epgData.getChannel(channel));
                    return true;
                }
                // Adding scrollX to the screen x gives the content x, which timeAt turns into a
                // time.
                int event = eventAt(channel, timeAt(e.getX() + getScrollX()));
                if (event < 0)
                    return false;
                // Only a second tap on the already selected programme counts as a click; the first
                // tap just selects it.
                if (channel == selectedChannel && event == selectedEvent) {
                    clickListener.onEventClicked(channel, event, currentProgram);
                } else {
                    select(channel, event);
                    clickListener.onEventSelected(channel, event, currentProgram);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // This uses the same row formula with no time-bar check, so a long press on the
                // bar maps to row 0. For example, y 10 at scrollY 0 gives -18/52, which the int
                // cast truncates to 0.
                int channel = (int) ((e.getY() + getScrollY() - timeBarHeight) / rowHeight);
                if (epgData != null && channel < epgData.getChannelCount())
                    clickListener.onLongClicked(channel);
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Bounds value to the range 0..max. A negative max still yields 0, because Math.max(0, ...) is
     * applied last.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    private int maxScrollX() {
        // The content can scroll until the point 24 hours after startTime reaches the right edge.
        return Math.max(0, xOf(startTime + 24 * HOUR) - getWidth());
    }

    private int maxScrollY() {
        // The content height is the time bar plus one row per channel, less the visible height.
        return epgData == null ? 0 : Math.max(0, timeBarHeight + epgData.getChannelCount() * rowHeight - getHeight());
    }

    private int xOf(long time) {
        // Fractional pixels are truncated toward zero.
        return channelWidth + (int) ((time - startTime) * pixelsPerMilli);
    }

    private long timeAt(float x) {
        // The inverse of xOf, up to truncation.
        return startTime + (long) ((x - channelWidth) / pixelsPerMilli);
    }

    /**
     * Linear scan for the first event whose half-open [start, end) range contains time, returning
     * -1 if none does. Callers pass System.currentTimeMillis, so event times are compared as
     * milliseconds.
     */
    private int eventAt(int channel, long time) {
        List<EpgEventModel> events = epgData.getEvents(channel);
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getStart_time() <= time && time < events.get(i).getEnd_time())
                return i;
        }
        return -1;
    }

    /**
     * Without reset, the old indices are kept and must still fit the new data.
     */
    public void setEPGData(EPGData epgData, boolean reset) {
        this.epgData = epgData;
        if (reset) {
            selectedChannel = -1;
            selectedEvent = -1;
            currentProgram = null;
        }
    }

    public void setEPGClickListener(EPGClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEPGKeyPadListener(EpgKeypadListener keypadListener) {
        this.keypadListener = keypadListener;
    }

    /**
     * Lays the guide out again from an hour before now, with now in view.
     */
    public void recalculateAndRedraw(boolean withAnimation) {
        long now = System.currentTimeMillis();
        // Rounds down to a whole hour of epoch time and steps back one more hour, so 14:25 UTC
        // gives 13:00.
        startTime = now - now % HOUR - HOUR;
        // Scrolls so that now sits 60 dp to the right of the channel column. The current time is
        // always 60 to 120 minutes past startTime.
        scrollTo(clamp(xOf(now) - channelWidth - dp(60), maxScrollX()), getScrollY());
        invalidate();
    }

    /**
     * Selects the channel's programme on now (or its first one) and brings the row into view.
     */
    public void selectCurrentChannel(int channelPosition) {
        if (epgData == null || channelPosition >= epgData.getChannelCount())
            return;
        // If no programme covers now, the first programme is chosen. An empty row keeps event -1
        // on that channel.
        int event = eventAt(channelPosition, System.currentTimeMillis());
        select(channelPosition, event < 0 && !epgData.getEvents(channelPosition).isEmpty() ? 0 : event);
        // Brings the row to the top of the grid, clamped so the view does not scroll past the last
        // rows.
        scrollTo(getScrollX(), clamp(channelPosition * rowHeight, maxScrollY()));
    }

    private void select(int channel, int event) {
        selectedChannel = channel;
        selectedEvent = event;
        // Every selection change goes through here, which keeps currentProgram matched to the
        // indices.
        currentProgram = event < 0 ? null : epgData.getEvent(channel, event);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to the View's default handling when the detector does not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no channels, keys get default handling, so focus can move away from the guide.
        if (epgData == null || epgData.getChannelCount() == 0)
            return super.onKeyDown(keyCode, event);
        // Before anything is selected, movement starts from channel 0.
        int channel = Math.max(selectedChannel, 0);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Moves one row and stops at the first and last channel.
                int next = clamp(channel + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1), epgData.getChannelCount() - 1);
                // Keeps the time position across rows. A programme that started at 14:00 with now
                // at 14:20 uses 14:20, while a programme starting at 16:00 uses 16:00.
                long at = currentProgram != null ? Math.max(currentProgram.getStart_time(), System.currentTimeMillis()) : System.currentTimeMillis();
                // eventAt can return -1, which leaves currentProgram null, so no onEpgSelected is
                // sent.
                select(next, eventAt(next, at));
                scrollTo(getScrollX(), clamp(next * rowHeight, maxScrollY()));
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                int count = epgData.getEvents(channel).size();
                if (count == 0)
                    return true;
                // Steps along the row with clamping. From -1, RIGHT gives 0, and LEFT gives
                // clamp(-2), which is also 0.
                select(channel, clamp(selectedEvent + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1), count - 1));
                // currentProgram is non-null here because count > 0 and the index is clamped. The
                // view scrolls so the programme's start meets the channel column.
                scrollTo(clamp(xOf(currentProgram.getStart_time()) - channelWidth, maxScrollX()), getScrollY());
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Enter with nothing selected is consumed and does nothing.
                if (currentProgram != null)
                    keypadListener.onEpgClicked(currentProgram, selectedChannel, selectedEvent);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Reached only after an arrow key, because Enter and unhandled keys return earlier.
        if (currentProgram != null)
            keypadListener.onEpgSelected(currentProgram, selectedChannel, selectedEvent);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (epgData == null || !epgData.hasData())
            return;
        int left = getScrollX(), top = getScrollY();
        Paint.FontMetrics font = paint.getFontMetrics();
        // Baseline that centres text vertically in a row. With rowHeight 104, ascent -24 and
        // descent 6, it is (104 + 24 - 6) / 2 = 61.
        float textOffset = (rowHeight - font.ascent - font.descent) / 2;

        // Starts at the first row under the top of the visible area and stops once a row begins
        // below the bottom.
        for (int channel = Math.max(0, (top - timeBarHeight) / rowHeight); channel < epgData.getChannelCount(); channel++) {
            int y = timeBarHeight + channel * rowHeight;
            if (y > top + getHeight())
                break;
            List<EpgEventModel> events = epgData.getEvents(channel);
            for (int i = 0; i < events.size(); i++) {
                EpgEventModel event = events.get(i);
                // The left end is cut at the channel column so that scrolled programmes start
                // beside it. Programmes lying fully off-screen are skipped.
                int x1 = Math.max(xOf(event.getStart_time()), left + channelWidth), x2 = xOf(event.getEnd_time());
                if (x2 <= left + channelWidth || x1 >= left + getWidth())
                    continue;
                boolean selected = channel == selectedChannel && i == selectedEvent;
                // The selected programme is amber, programmes where isCurrent is true are lighter
                // blue, and the rest are dark.
                paint.setColor(selected ? Color.rgb(0xFF, 0xB3, 0x00) : event.isCurrent() ? Color.rgb(0x3A, 0x48, 0x80) : Color.rgb(0x26, 0x31, 0x59));
                canvas.drawRect(x1 + margin, y + margin, x2 - margin, y + rowHeight - margin, paint);
                paint.setColor(selected ? Color.BLACK : Color.WHITE);
                canvas.save();
                // The clip keeps long titles inside their own box.
                canvas.clipRect(x1 + margin, y, x2 - margin, y + rowHeight);
                canvas.drawText(String.valueOf(event.getProgramme_title()), x1 + dp(6), y + textOffset, paint);
                canvas.restore();
            }
            // The channel cell is drawn after the row's programmes, at the scroll offset, so it
            // stays on the left and covers them.
            paint.setColor(channel == selectedChannel ? Color.rgb(0x1A, 0x23, 0x7E) : Color.rgb(0x10, 0x14, 0x26));
            canvas.drawRect(left, y + margin, left + channelWidth - margin, y + rowHeight - margin, paint);
            paint.setColor(Color.WHITE);
            canvas.save();
            canvas.clipRect(left, y, left + channelWidth - margin, y + rowHeight);
            canvas.drawText(epgData.getChannel(channel).getNum() + " " + epgData.getChannel(channel).getName(), left + dp(6), y + textOffset, paint);
            canvas.restore();
        }

        // The time bar is drawn after all rows, at scrollY, so it stays on top of them.
        paint.setColor(Color.rgb(0x0D, 0x12, 0x40));
        canvas.drawRect(left, top, left + getWidth(), top + timeBarHeight, paint);
        paint.setColor(Color.WHITE);
        // The first label is the next half-hour mark after the time at the column edge; for
        // example, an edge at 13:10 gives 13:30. Labels then follow every 30 minutes to the right
        // edge.
        for (long time = timeAt(left + channelWidth) - timeAt(left + channelWidth) % (HOUR / 2) + HOUR / 2; xOf(time) < left + getWidth(); time += HOUR / 2)
            canvas.drawText(timeFormat.format(new Date(time)), xOf(time) - dp(16), top + (timeBarHeight - font.ascent - font.descent) / 2, paint);
        int now = xOf(System.currentTimeMillis());
        // The now line is drawn only when it falls to the right of the channel column.
        if (now > left + channelWidth) {
            paint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
            canvas.drawRect(now - dp(1), top, now + dp(1), top + getHeight(), paint);
        }
    }
}
