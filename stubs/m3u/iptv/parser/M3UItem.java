// Stand-in for the m3u.iptv.parser library (not served): one playlist entry.
package m3u.iptv.parser;

public class M3UItem {
    private String channelName, streamURL, tvgId, logoURL, groupTitle;

    void setAttribute(String name, String value) {
        switch (name) {
            case "tvg-id":
                tvgId = value;
                break;
            case "tvg-logo":
                logoURL = value;
                break;
            case "group-title":
                groupTitle = value;
                break;
        }
    }

    void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public String getTvgId() {
        return tvgId;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getGroupTitle() {
        return groupTitle;
    }
}
