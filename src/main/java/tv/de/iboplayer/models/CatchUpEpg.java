package tv.de.iboplayer.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tv.de.iboplayer.utils.Utils;

/**
 * One programme of a channel's EPG as the panel lists it (short EPG and archive table). Title and
 * description come Base64-encoded; start and end are "yyyy-MM-dd HH:mm:ss".
 */
public class CatchUpEpg implements Serializable {
    @SerializedName("title")
    String title;

    @SerializedName("description")
    String description;

    @SerializedName("start")
    String start;

    @SerializedName("end")
    String end;

    /**
     * start_timestamp and stop_timestamp are in seconds, unlike start and end.
     */
    @SerializedName("start_timestamp")
    long start_timestamp;

    @SerializedName("stop_timestamp")
    long stop_timestamp;

    @SerializedName("now_playing")
    int now_playing;

    @SerializedName("has_archive")
    int has_archive;

    /**
     * The panel's timeshift URL of this programme:
     * server/timeshift/user/password/minutes/yyyy-MM-dd:HH-mm/stream_id.ts
     */
    public String getUrl(String server, String username, String password, String stream_id) {
        // Seconds become milliseconds for Utils: 1,000 s → 1,000,000 ms.
        return Utils.getTimeShiftUrl(server, username, password, stream_id, start_timestamp * 1000, stop_timestamp * 1000);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public long getStart_timestamp() {
        return start_timestamp;
    }

    public int getNow_playing() {
        return now_playing;
    }

    public int getHas_archive() {
        return has_archive;
    }
}
