/*
 * Read-side contract an EPG grid uses to fetch channels by row and each channel's events by
 * column, plus a scroll hook and a way to clear selection.
 */
package tv.de.iboplayer.epg.epg_mobile;

import java.util.List;

import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;
import tv.de.iboplayer.models.EPGChannel;

public interface EPGData {

    void onVerticallyScroll(int lastVisible);

    EPGChannel getChannel(int channelPosition);

    /**
     * A channel may have several events
     */
    List<EpgEventModel> getEvents(int channelPosition);

    EpgEventModel getEvent(int channelPosition, int epgPosition);

    int getChannelCount();

    boolean hasData();

    void cleanSelection();
}
