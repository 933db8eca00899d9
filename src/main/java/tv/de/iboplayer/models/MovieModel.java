/*
 * Holds one movie for Realm storage and for Gson parsing of get_vod_streams, where
 * "container_extension" fills extension and the other fields match their keys by name.
 * FetchVideosTask builds M3U movies with the int constructor and gives num and stream_id the same
 * position from 1, so the fourth entry gets 4 and "4". num, rating, added and extension have no
 * setters, so only the panel's JSON fills them.
 */
package tv.de.iboplayer.models;

import com.google.gson.annotations.SerializedName;
import io.realm.RealmObject;
import java.io.Serializable;

/**
 * A movie of the playlist, as the panel lists it or as an M3U entry gives it.
 */
public class MovieModel extends RealmObject implements Serializable {
    int num;

    String name;

    String stream_id;

    String stream_icon;

    /**
     * Text, unlike the float rating of SeriesModel.
     */
    String rating;

    String added;

    String category_id;

    String category_name;

    /**
     * The stream's file extension as the panel gives it. M3U movies leave it null and carry their
     * full stream url instead.
     */
    @SerializedName("container_extension")
    String extension;

    String url;

    boolean is_favorite;

    boolean is_recent;

    long recent_mil;

    /**
     * No-argument constructor, needed by Realm and used by Gson.
     */
    public MovieModel() {
    }

    public MovieModel(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getRating() {
        return rating;
    }

    public String getAdded() {
        return added;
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

    public String getExtension() {
        return extension;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
