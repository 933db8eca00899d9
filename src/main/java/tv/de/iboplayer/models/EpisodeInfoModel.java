package tv.de.iboplayer.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The "info" object of an episode in the panel's series info.
 */
public class EpisodeInfoModel implements Serializable {
    @SerializedName("movie_image")
    String movie_image;

    String plot;

    /**
     * Stays 0 when the JSON has no duration_secs, since Gson leaves absent fields at their
     * defaults.
     */
    int duration_secs;

    public String getMovie_image() {
        return movie_image;
    }

    public String getPlot() {
        return plot;
    }

    public int getDuration_secs() {
        return duration_secs;
    }
}
