/*
 * Serves an EPG grid from a list of channel-with-events models, with channels indexed by row and
 * events by column. getEvents fills any channel lacking events with generated hourly placeholders
 * and stores them back in that channel's model. getEvent reads the stored list directly, so it
 * only sees those placeholders after getEvents has run for that row. cleanSelection walks every
 * stored list to clear selection flags, and the scroll hook does nothing.
 */
package tv.de.iboplayer.epg.epg_mobile.misc;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.de.iboplayer.epg.epg_mobile.EPGData;
import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;
import tv.de.iboplayer.epg.epg_mobile.model.LiveChannelWithEpgModel;
import tv.de.iboplayer.models.EPGChannel;

public class EPGDataImpl implements EPGData {

    /**
     * Holds the constructor argument itself rather than a copy, so changes made by either side
     * show up in both; channel row i is element i.
     */
    private List<LiveChannelWithEpgModel> channel_list;

    public EPGDataImpl(List<LiveChannelWithEpgModel> channel_list) {
        this.channel_list = channel_list;
    }

    @Override
    public void onVerticallyScroll(int lastVisible) {
    }

    @Override
    public EPGChannel getChannel(int channelPosition) {

        return channel_list.get(channelPosition).getLiveTVModel();
    }

    @Override
    public List<EpgEventModel> getEvents(int channelPosition) {


        List<EpgEventModel> epg_list = channel_list.get(channelPosition).getEpg_list();
        // A null list and an empty list both count as missing, so such a channel still gets a full
        // row of placeholders.
        if (epg_list == null || epg_list.size() == 0) {
            epg_list = createEvents(channel_list.get(channelPosition).getLiveTVModel());
            // Storing the placeholders back means later calls return the same objects, so
            // selection flags set on them persist and getEvent and cleanSelection can reach them.
            channel_list.get(channelPosition).setEpg_list(epg_list);
        }
        return epg_list;
    }

    @Override
    public EpgEventModel getEvent(int channelPosition, int epgPosition) {

        // Reads the stored list with no placeholder fallback, so this row's events must already
        // have been loaded through getEvents.
        return channel_list.get(channelPosition).getEpg_list().get(epgPosition);
    }

    @Override
    public int getChannelCount() {

        return channel_list.size();
    }

    @Override
    public boolean hasData() {
        // True as soon as one channel exists, even if no channel has events yet.
        return !channel_list.isEmpty();
    }

    /**
     * Clears the selected flag on every event of every channel; a channel whose event list is still
     * null has none to clear.
     */
    @Override
    public void cleanSelection() {
        for (int i = 0; i < channel_list.size(); i++) {
            List<EpgEventModel> epg_list = channel_list.get(i).getEpg_list();
            if (epg_list == null)
                continue;
            for (int i1 = 0; i1 < epg_list.size(); i1++) {
                EpgEventModel epgEventModel = epg_list.get(i1);
                if (epgEventModel.isSelected()) {
                    epgEventModel.setSelected(false);
                }
            }
        }
    }

    // Placeholder one-hour events covering two days before and after now
    private static List<EpgEventModel> createEvents(EPGChannel channel) {
        List<EpgEventModel> events = Lists.newArrayList();

        long currentTime = System.currentTimeMillis();

        long endTime = currentTime + TimeUnit.DAYS.toMillis(2);

        long startTime = currentTime - TimeUnit.DAYS.toMillis(2);

        long event_start = startTime;

        // The span from two days back to two days ahead is 96 hours; the inclusive test also
        // admits a start equal to endTime, which gives 97 events, the last ending one hour past
        // endTime.
        while (event_start <= endTime) {
            long eventEnd = getEventEnd(event_start);
            EpgEventModel epgEvent = new EpgEventModel();
            epgEvent.setProgramme_title("No Programme Found.");
            epgEvent.setStart_time(event_start);
            epgEvent.setEnd_time(eventEnd);
            epgEvent.setEpg_channel_id(channel.getId());
            events.add(epgEvent);
            // Each event starts exactly where the previous one ended, so the row has no gaps or
            // overlaps.
            event_start = eventEnd;
        }

        return events;
    }

    private static long getEventEnd(long eventStart) {
        return eventStart + TimeUnit.HOURS.toMillis(1);
    }
}
