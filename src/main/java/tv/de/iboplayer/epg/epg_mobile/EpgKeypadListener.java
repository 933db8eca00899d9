/*
 * Callbacks reporting a first click, a click and a selection on an EPG event, each with its row
 * and column.
 */
package tv.de.iboplayer.epg.epg_mobile;

import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;

public interface EpgKeypadListener {

    void onEpgFirstClicked(EpgEventModel epg, int row, int col);

    void onEpgClicked(EpgEventModel epg, int channelPosition, int epgPosition);

    void onEpgSelected(EpgEventModel epg, int channelPosition, int epgPosition);
}
