/*
 * Holds one episode for Realm storage and for Gson parsing, where the JSON key "id" fills
 * stream_id and the other fields match their keys by name. For M3U entries, FetchEpisodeTask sets
 * stream_id to the entry's position from 1 and takes series_name and season_name from the title,
 * so "Show S01 E02" becomes season "1" of "Show". Realm queries and screens then group episodes by
 * those two names. The favourite and recent flags and recent_mil change only through setters.
 */
package tv.de.iboplayer.models;

import io.realm.RealmObject;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * An episode: from the panel's series info, or an M3U series entry with its series and season names.
 */
public class EpisodeModel extends RealmObject implements Serializable {
    /**
     * The panel's JSON calls this "id". M3U episodes get their position as text, for example "5".
     */
    @SerializedName("id")
    String stream_id;

    String title;

    String name;

    String container_extension;

    String series_name;

    /**
     * A plain number as text. When it is taken from an M3U title, leading zeros are dropped, so
     * S02 gives "2", the value the tests query for.
     */
    String season_name;

    String category_name;

    String stream_icon;

    String url;

    /**
     * Gson matches this by the field name, since it carries no annotation.
     */
    EpisodeInfoModel episodeInfoModel;

    int pro;

    boolean is_favorite;

    boolean is_recent;

    long recent_mil;

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getSeason_name() {
        return season_name;
    }

    public void setSeason_name(String season_name) {
        this.season_name = season_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public EpisodeInfoModel getEpisodeInfoModel() {
        return episodeInfoModel;
    }

    public void setEpisodeInfoModel(EpisodeInfoModel episodeInfoModel) {
        this.episodeInfoModel = episodeInfoModel;
    }

    public int getPro() {
        return pro;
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
