/*
 * Holds one series for Realm storage and for Gson parsing of get_series, where fields match JSON
 * keys by name. num, rating and last_modified have no setters, so only the panel's JSON fills
 * them. The other fields also have setters, for series built from M3U episodes. The favourite and
 * recent flags and recent_mil back the app's own lists.
 */
package tv.de.iboplayer.models;

import io.realm.RealmObject;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A series of the playlist, as the panel lists it or as grouped from M3U episodes.
 */
public class SeriesModel extends RealmObject implements Serializable {
    int num;

    String name;

    String series_id;

    /**
     * Accepts either the panel's "stream_icon" key or its "cover" key. If both occur, the one that
     * comes last in the JSON wins.
     */
    @SerializedName(value = "stream_icon", alternate = {"cover"})
    String stream_icon;

    /**
     * A float, unlike the text rating of MovieModel.
     */
    float rating;

    String last_modified;

    String category_id;

    String category_name;

    boolean is_favorite;

    boolean is_recent;

    long recent_mil;

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public float getRating() {
        return rating;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_recent() {
        return is_recent;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }

    public long getRecent_mil() {
        return recent_mil;
    }

    public void setRecent_mil(long recent_mil) {
        this.recent_mil = recent_mil;
    }
}
