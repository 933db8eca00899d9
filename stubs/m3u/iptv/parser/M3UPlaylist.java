// Stand-in for the m3u.iptv.parser library (not served): an #EXTM3U parser. Each #EXTINF line
// gives its attributes (tvg-id, tvg-name, tvg-logo, group-title) and, after the last comma, the
// title; the next line that is not a comment is the stream URL.
package m3u.iptv.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3UPlaylist {
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    private final List<M3UItem> items = new ArrayList<>();

    static M3UPlaylist parse(String content) {
        M3UPlaylist playlist = new M3UPlaylist();
        M3UItem item = null;
        for (String raw : content.split("\\r?\\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXTINF")) {
                item = new M3UItem();
                Matcher matcher = ATTRIBUTE.matcher(line);
                while (matcher.find())
                    item.setAttribute(matcher.group(1), matcher.group(2));
                int comma = line.lastIndexOf(',');
                item.setChannelName(comma < 0 ? "" : line.substring(comma + 1).trim());
            } else if (!line.isEmpty() && !line.startsWith("#") && item != null) {
                item.setStreamURL(line);
                playlist.items.add(item);
                item = null;
            }
        }
        return playlist;
    }

    public List<M3UItem> getItems() {
        return items;
    }
}
