/*
 * Holds one season with its episode list. Gson fills name, season_number and cover from the panel,
 * while category_name, total and the episodes are set by the app.
 */
package tv.de.iboplayer.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A season of a series with its episodes: from the panel's series info, or grouped from M3U
 * episodes by season name.
 */
public class SeasonModel implements Serializable {
    @SerializedName("name")
    String name;

    @SerializedName("season_number")
    int season_number;

    @SerializedName("cover")
    String cover;

    String category_name;
    int total;
    /**
     * Starts as an empty list, so episodes can be added straight after construction;
     * setEpisodeModels replaces the list as a whole.
     */
    List<EpisodeModel> episodeModels = new ArrayList<>();

    public SeasonModel() {
    }

    /**
     * Used when grouping M3U episodes by season name, so season_number stays 0.
     */
    public SeasonModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSeason_number() {
        return season_number;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<EpisodeModel> getEpisodeModels() {
        return episodeModels;
    }

    public void setEpisodeModels(List<EpisodeModel> episodeModels) {
        this.episodeModels = episodeModels;
    }
}
