/*
 * Gson target of the get_vod_info answer. Only the nested info object is read, and any key that is
 * missing leaves its field null or 0.
 */
package tv.de.iboplayer.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The panel's details of one movie (get_vod_info).
 */
public class MovieInfoResponse implements Serializable {
    @SerializedName("info")
    Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info implements Serializable {
        /**
         * Filled from "plot", or from "description" if that key is absent. When both appear, Gson
         * keeps whichever comes last in the JSON.
         */
        @SerializedName(value = "plot", alternate = {"description"})
        String description;

        @SerializedName("cast")
        String cast;

        @SerializedName("duration")
        String duration;

        @SerializedName("director")
        String director;

        @SerializedName("age")
        String age;

        @SerializedName("releasedate")
        String releasedate;

        /**
         * A number, while the other details stay as the text the panel sends.
         */
        @SerializedName("rating")
        float rating;

        @SerializedName("youtube_trailer")
        String youtube_trailer;

        public String getDescription() {
            return description;
        }

        public String getCast() {
            return cast;
        }

        public String getDuration() {
            return duration;
        }

        public String getDirector() {
            return director;
        }

        public String getAge() {
            return age;
        }

        public String getReleasedate() {
            return releasedate;
        }

        public float getRating() {
            return rating;
        }

        public String getYoutube_trailer() {
            return youtube_trailer;
        }
    }
}
