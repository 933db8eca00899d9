package tv.de.iboplayer.net;

import java.util.ArrayList;
import java.util.List;

import m3u.iptv.parser.M3UItem;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.models.EPGChannel;

/**
 * Turns the playlist's live M3U entries into channels; the stream id and number are the entry's
 * place in the list, counted from 1.
 */
public class FetchChannelsTask extends NetworkTask<Void, Void, List<EPGChannel>> {

    @Override
    protected List<EPGChannel> doInBackground() {
        List<EPGChannel> channels = new ArrayList<>();
        for (M3UItem item : IboPlayerAPP.getInstance().getM3UChannelsItems()) {
            EPGChannel channel = new EPGChannel();
            // Counted from the list's size before the add, so entries get "1", "2", "3" with no
            // gaps.
            channel.setNum(String.valueOf(channels.size() + 1));
            // The id repeats the number, so it follows the entry's place and shifts if the
            // playlist is reordered.
            channel.setStream_id(channel.getNum());
            channel.setName(item.getChannelName());
            channel.setStream_icon(item.getLogoURL());
            channel.setEpg_channel_id(item.getTvgId());
            channel.setCategory_name(item.getGroupTitle());
            channel.setUrl(item.getStreamURL());
            channels.add(channel);
        }
        return channels;
    }
}
