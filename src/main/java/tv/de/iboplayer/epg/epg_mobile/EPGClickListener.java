package tv.de.iboplayer.epg.epg_mobile;

import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;
import tv.de.iboplayer.models.EPGChannel;

/**
 * Callbacks from the mobile EPG grid; positions are row (channel) and column (event) indexes into
 * the data behind it.
 */
public interface EPGClickListener {

    /**
     * channelPosition is the row index of the channel within the grid's data.
     */
    void onChannelClicked(int channelPosition, EPGChannel epgChannel);

    /**
     * @param channelPosition the row position of event
     * @param eventPosition   the column position of event
     */
    void onEventClicked(int channelPosition, int eventPosition, EpgEventModel epgEvent);

    void onResetButtonClicked();

    void onEventSelected(int channelPosition, int eventPosition, EpgEventModel epgEvent);

    void onLongClicked(int position);
}
