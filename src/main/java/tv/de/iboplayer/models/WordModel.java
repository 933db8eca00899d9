/*
 * Holds the player's translated interface texts, read from JSON whose keys are fixed by
 * @SerializedName on each field. Most getters check their field and return the server text only
 * when it is non-null and non-empty, otherwise a built-in English text, so a partial or missing
 * translation still yields readable labels. Three getters, for select_playlist, no_episode and
 * exit, skip that check and pass the raw field through. Getters share no state beyond reading one
 * field each, so they can be called in any order.
 */
package tv.de.iboplayer.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Fields are package-private and there are no setters or constructor arguments, so values arrive
 * by reflection, as Gson deserialization does, or from code in this package; Serializable lets a
 * filled instance be written out and read back with its texts.
 */
public class WordModel implements Serializable {
    /**
     * A key absent from the JSON leaves its field null, and the getter then returns its fallback
     * text.
     */
    @SerializedName("skip")
    String skip;

    @SerializedName("update_now")
    String update_now;

    @SerializedName("new_software_update_available")
    String new_software_update_available;

    @SerializedName("string_default")
    String string_default;

    @SerializedName("mx_player")
    String mx_player;

    @SerializedName("vlc_player")
    String vlc_player;

    @SerializedName("external_player")
    String external_player;

    /**
     * The JSON key install_external_player differs from the field name, so the annotation, not the
     * field name, decides what is read; getInstall_player returns this field.
     */
    @SerializedName("install_external_player")
    String install_player;

    @SerializedName("want_external_player")
    String want_external_player;

    @SerializedName("catch_up")
    String catch_up;

    @SerializedName("exit_app")
    String exit_app;

    @SerializedName("pin_incorrect")
    String pin_incorrect;

    @SerializedName("cancel")
    String cancel;

    @SerializedName("ok")
    String ok;

    @SerializedName("confirm_password")
    String confirm_password;

    @SerializedName("net_pass")
    String net_pass;

    @SerializedName("password")
    String password;

    /**
     * Read from the long key select_categories_you_want_to_hide; only the Java field name is
     * shortened.
     */
    @SerializedName("select_categories_you_want_to_hide")
    String select_category;

    @SerializedName("mac_address")
    String mac_address;

    @SerializedName("change_language")
    String change_language;

    @SerializedName("change_theme")
    String change_theme;

    @SerializedName("user_account")
    String user_account;

    @SerializedName("hide_series_category")
    String hide_series_category;

    @SerializedName("hide_vod_category")
    String hide_vod_category;

    @SerializedName("hide_live_category")
    String hide_live_category;

    @SerializedName("parent_control")
    String parent_control;

    @SerializedName("subtitle")
    String subtitle;

    @SerializedName("no_audio")
    String no_audio;

    @SerializedName("audio_track")
    String audio_track;

    @SerializedName("no_trailer")
    String no_trailer;

    @SerializedName("remove_favorites")
    String remove_favorites;

    @SerializedName("add_to_favorite")
    String add_to_favorite;

    @SerializedName("play")
    String play;

    @SerializedName("trailer")
    String trailer;

    @SerializedName("cast")
    String cast;

    @SerializedName("director")
    String director;

    @SerializedName("vod_series_duration")
    String vod_series_duration;

    @SerializedName("release_date")
    String release_date;

    @SerializedName("search")
    String search;

    @SerializedName("favorite")
    String favorite;

    @SerializedName("settings")
    String settings;

    @SerializedName("refresh")
    String refresh;

    @SerializedName("change_playlist")
    String change_playlist;

    @SerializedName("series")
    String series;

    @SerializedName("movies")
    String movies;

    @SerializedName("live_tv")
    String live_tv;

    /**
     * This field and no_episode and exit below have getters without a fallback, so they can return
     * null.
     */
    @SerializedName("select_playlist")
    String select_playlist;

    @SerializedName("no_episode")
    String no_episode;

    @SerializedName("exit")
    String exit;

    @SerializedName("no_subtitle")
    String no_subtitle;

    @SerializedName("add_correct_alert")
    String add_correct_alert;

    /**
     * Example: with "skip" missing or "" the result is "Skip"; with " " (a single space) isEmpty
     * is false, so the space itself is returned and the label looks blank.
     */
    public String getSkip() {

        if (skip != null && !skip.isEmpty())
            return skip;
        else
            return "Skip";
    }

    public String getUpdate_now() {
        if (update_now != null && !update_now.isEmpty())
            return update_now;
        else
            return "Update Now";
    }

    /**
     * The fallback string reaches users verbatim whenever the key is missing, so editing it
     * changes the visible default text.
     */
    public String getNew_software_update_available() {
        if (new_software_update_available != null && !new_software_update_available.isEmpty())
            return new_software_update_available;
        else
            return "New software update avaliable";
    }

    /**
     * Same null-or-empty check as every other getter with a fallback; the key string_default falls
     * back to the word Default.
     */
    public String getString_default() {

        if (string_default != null && !string_default.isEmpty())
            return string_default;
        else
            return "Default";
    }

    /**
     * MX Player and VLC Player are fallback labels only; these getters never check whether such a
     * player is installed.
     */
    public String getMx_player() {
        if (mx_player != null && !mx_player.isEmpty())
            return mx_player;
        else
            return "MX Player";
    }

    public String getVlc_player() {
        if (vlc_player != null && !vlc_player.isEmpty())
            return vlc_player;
        else
            return "VLC Player";
    }

    public String getExternal_player() {
        if (external_player != null && !external_player.isEmpty())
            return external_player;
        else
            return "External Player";
    }

    /**
     * Returns the text for the JSON key install_external_player, falling back to "Install External
     * Player".
     */
    public String getInstall_player() {
        if (install_player != null && !install_player.isEmpty())
            return install_player;
        else
            return "Install External Player";
    }

    public String getWant_external_player() {
        if (want_external_player != null && !want_external_player.isEmpty())
            return want_external_player;
        else
            return "Do you want to install this player?";
    }

    /**
     * As with the others, a whitespace-only server value is returned unchanged rather than
     * replaced by "Catch Up".
     */
    public String getCatch_up() {
        if (catch_up != null && !catch_up.isEmpty())
            return catch_up;
        else
            return "Catch Up";
    }

    /**
     * Differs from getExit further down: this one falls back to a full question, while getExit
     * returns the raw field.
     */
    public String getExit_app() {
        if (exit_app != null && !exit_app.isEmpty())
            return exit_app;
        else
            return "Do you want to exit the app?";
    }

    public String getPin_incorrect() {
        if (pin_incorrect != null && !pin_incorrect.isEmpty())
            return pin_incorrect;
        else
            return "Pin incorrect";
    }

    public String getCancel() {
        if (cancel != null && !cancel.isEmpty())
            return cancel;
        else
            return "Cancel";
    }

    public String getOk() {
        if (ok != null && !ok.isEmpty())
            return ok;
        else
            return "Ok";
    }

    public String getConfirm_password() {
        if (confirm_password != null && !confirm_password.isEmpty())
            return confirm_password;
        else
            return "Confirm Password";
    }

    /**
     * Reads key net_pass; when it is null or empty the English fallback "New Password" is used.
     */
    public String getNet_pass() {
        if (net_pass != null && !net_pass.isEmpty())
            return net_pass;
        else
            return "New Password";
    }

    /**
     * password and confirm_password are separate keys, each with its own fallback, so one may be
     * translated while the other shows English.
     */
    public String getPassword() {
        if (password != null && !password.isEmpty())
            return password;
        else
            return "Password";
    }

    /**
     * The fallback text matches the long JSON key select_categories_you_want_to_hide rather than
     * the short field name.
     */
    public String getSelect_category() {
        if (select_category != null && !select_category.isEmpty())
            return select_category;
        else
            return "Select Categories you want to hide";
    }

    public String getMac_address() {
        if (mac_address != null && !mac_address.isEmpty())
            return mac_address;
        else
            return "Mac Address";
    }

    public String getChange_language() {
        if (change_language != null && !change_language.isEmpty())
            return change_language;
        else
            return "Change Language";
    }

    public String getChange_theme() {
        if (change_theme != null && !change_theme.isEmpty())
            return change_theme;
        else
            return "Change Theme";
    }

    public String getUser_account() {
        if (user_account != null && !user_account.isEmpty())
            return user_account;
        else
            return "User Account";
    }

    public String getHide_series_category() {
        if (hide_series_category != null && !hide_series_category.isEmpty())
            return hide_series_category;
        else
            return "Hide Series Categories";
    }

    public String getHide_vod_category() {
        if (hide_vod_category != null && !hide_vod_category.isEmpty())
            return hide_vod_category;
        else
            return "Hide Vod Categories";
    }

    public String getHide_live_category() {
        if (hide_live_category != null && !hide_live_category.isEmpty())
            return hide_live_category;
        else
            return "Hide Live Categories";
    }

    public String getParent_control() {
        if (parent_control != null && !parent_control.isEmpty())
            return parent_control;
        else
            return "Parental Control";
    }

    public String getSubtitle() {
        if (subtitle != null && !subtitle.isEmpty())
            return subtitle;
        else
            return "Subtitle";
    }

    public String getNo_audio() {
        if (no_audio != null && !no_audio.isEmpty())
            return no_audio;
        else
            return "No Audio";
    }

    public String getAudio_track() {
        if (audio_track != null && !audio_track.isEmpty())
            return audio_track;
        else
            return "Audio Track";
    }

    /**
     * A missing or empty no_trailer gives the full sentence "This movie does not have trailer"
     * rather than a short label.
     */
    public String getNo_trailer() {
        if (no_trailer != null && !no_trailer.isEmpty())
            return no_trailer;
        else
            return "This movie does not have trailer";
    }

    public String getRemove_favorites() {
        if (remove_favorites != null && !remove_favorites.isEmpty())
            return remove_favorites;
        else
            return "Remove Favorite";
    }

    public String getAdd_to_favorite() {
        if (add_to_favorite != null && !add_to_favorite.isEmpty())
            return add_to_favorite;
        else
            return "Add Favorite";
    }

    public String getPlay() {
        if (play != null && !play.isEmpty())
            return play;
        else
            return "Play";
    }

    public String getTrailer() {
        if (trailer != null && !trailer.isEmpty())
            return trailer;
        else
            return "Trailer";
    }

    /**
     * This fallback and the next three end with a colon; a server text is returned as sent, so it
     * carries a colon only if the JSON includes one.
     */
    public String getCast() {
        if (cast != null && !cast.isEmpty())
            return cast;
        else
            return "Cast:";
    }

    public String getDirector() {
        if (director != null && !director.isEmpty())
            return director;
        else
            return "Director:";
    }

    public String getVod_series_duration() {
        if (vod_series_duration != null && !vod_series_duration.isEmpty())
            return vod_series_duration;
        else
            return "Length:";
    }

    public String getRelease_date() {
        if (release_date != null && !release_date.isEmpty())
            return release_date;
        else
            return "Release Date:";
    }

    public String getSearch() {
        if (search != null && !search.isEmpty())
            return search;
        else
            return "Search";
    }

    public String getFavorite() {
        if (favorite != null && !favorite.isEmpty())
            return favorite;
        else
            return "Favorite";
    }

    public String getSettings() {
        if (settings != null && !settings.isEmpty())
            return settings;
        else
            return "Settings";
    }

    public String getRefresh() {
        if (refresh != null && !refresh.isEmpty())
            return refresh;
        else
            return "Refresh";
    }

    public String getChange_playlist() {
        if (change_playlist != null && !change_playlist.isEmpty())
            return change_playlist;
        else
            return "Change Playlist";
    }

    public String getSeries() {
        if (series != null && !series.isEmpty())
            return series;
        else
            return "Series";
    }

    public String getMovies() {
        if (movies != null && !movies.isEmpty())
            return movies;
        else
            return "Movies";
    }

    public String getLive_tv() {
        if (live_tv != null && !live_tv.isEmpty())
            return live_tv;
        else
            return "Live TV";
    }

    /**
     * No null or empty check: returns null when select_playlist is missing and "" when it is
     * empty, so callers receive both cases as they are.
     */
    public String getSelect_playlist() {
        return select_playlist;
    }

    /**
     * Returns no_episode unchanged, including null for a missing key.
     */
    public String getNo_episode() {
        return no_episode;
    }

    /**
     * Returns exit unchanged; compare getExit_app, which has a fallback.
     */
    public String getExit() {
        return exit;
    }

    /**
     * Resumes the fallback pattern: a missing or empty no_subtitle gives "No Subtitle".
     */
    public String getNo_subtitle() {
        if (no_subtitle != null && !no_subtitle.isEmpty())
            return no_subtitle;
        else
            return "No Subtitle";
    }

    /**
     * A missing or empty add_correct_alert yields "Please add correct m3u playlist", the last
     * fallback in the class.
     */
    public String getAdd_correct_alert() {
        if (add_correct_alert != null && !add_correct_alert.isEmpty())
            return add_correct_alert;
        else
            return "Please add correct m3u playlist";
    }


}
