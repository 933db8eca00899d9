/*
 * Plain holder of the chosen channel's stream id, name, number and logo, all kept as text.
 */
package tv.de.iboplayer.models;

import java.io.Serializable;

/**
 * The live channel last chosen, kept in preferences for the catch-up screens.
 */
public class SelectedChannel implements Serializable {
    String stream_id;

    String channel_name;

    String channel_num;

    String logo;

    public SelectedChannel() {
    }

    /**
     * The arguments come in the order id, logo, name, number, which is not the field order. All
     * four are Strings, so swapping logo and name at a call site still compiles.
     */
    public SelectedChannel(String stream_id, String logo, String channel_name, String channel_num) {
        this.stream_id = stream_id;
        this.logo = logo;
        this.channel_name = channel_name;
        this.channel_num = channel_num;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_num() {
        return channel_num;
    }

    public void setChannel_num(String channel_num) {
        this.channel_num = channel_num;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
