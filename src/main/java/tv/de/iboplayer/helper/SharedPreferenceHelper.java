/*
 * Persists settings, account details, favourites, category lists and playback state in one
 * SharedPreferences file named PREF, storing lists and model objects as Gson JSON strings. Most
 * getters catch read failures and fall back to a fixed default: an empty list, an empty string,
 * zero, minus one, null or a set value. Many keys have the static USER_ID appended, so those
 * values are kept separately for each playlist source. setSharedPreferenceM3U assigns USER_ID from
 * the M3U URL's domain, and every per-source read or write uses whatever USER_ID holds at the
 * moment of the call.
 */
package tv.de.iboplayer.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CatchUpEpg;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.EpisodeModel;
import tv.de.iboplayer.models.PositionModel;
import tv.de.iboplayer.models.SelectedChannel;
import tv.de.iboplayer.utils.Utils;

/**
 * Each instance wraps one SharedPreferences handle for the PREF file, so separate instances in the
 * same process see the same stored values. USER_ID is static and therefore shared by all
 * instances.
 */
public class SharedPreferenceHelper {
    private static final String PREF_FILE = "PREF";

    /**
     * The key constants fall into two groups. Those concatenated with USER_ID in the methods below
     * become per-source keys, for example fav_channel_names followed by the source id. The rest
     * are used as written and are global to the device.
     */
    private static final String FAV_CHANNEL_NAMES = "fav_channel_names";
    private static final String FAV_MOVIE_NAMES = "fav_movie_names";
    private static final String FAV_SERIES_NAMES = "fav_series_names";
    private static final String LANGUAGE = "language";
    private static final String SERVER_URL = "server_url";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String IS_M3U = "is_m3u";
    private static final String M3U_URL = "m3u_url";

    private static final String VOD_CATEGORY = "vod_category";
    private static final String LIVE_CATEGORY = "live_category";
    private static final String SERIES_CATEGORY = "series_category";
    private static final String LAST_PLAYLIST_POSITION = "last_playlist_position";

    private static final String INVISIBLE_VOD_CATEGORIES = "invisible_vod_categories";
    private static final String INVISIBLE_LIVE_CATEGORIES = "invisible_live_categories";
    private static final String INVISIBLE_SERIES_CATEGORIES = "invisible_series_categories";
    private static final String LIVE_CATEGORY_POS = "live_category_pos";
    private static final String CHANNEL_POS = "live_channel_pos";
    private static final String VOD_CATEGORY_POS = "vod_category_pos";
    private static final String SERIES_CATEGORY_POS = "series_category_pos";
    private static final String EXTERNAL_PLAYER = "external_player";
    private static final String CURRENT_MOVIES = "current_movies";
    private static final String LAST_EPG_DATE = "last_epg_date";
    private static final String POSITION_MODEL = "position_model";
    private static final String CATCH_UP_MODELS = "catch_up_models";
    private static final String LANGUAGE_POSITION = "language_position";
    private static final String THEME_POSITION = "theme_position";

    private static final String PIN_CODE = "pin_code";
    private static final String AUTO_START = "auto_start";
    private static final String LAST_PLAYLIST_DATE = "last_playlist_date";
    private static final String LAST_M3U_DATE = "LastM3uDate";
    private static final String LIVE_CHANNEL_SORT = "live_channel_sort";
    /**
     * The selected channel is stored as four separate string keys rather than as one JSON object,
     * so each field can be written, read or removed on its own.
     */
    private static final String PREF_KEY_CHANNEL_ID = "pref_key_channel_id";
    private static final String PREF_KEY_CHANNEL_NUMBER = "pref_key_channel_number";
    private static final String PREF_KEY_CHANNEL_NAME = "pref_key_channel_name";
    private static final String PREF_KEY_CHANNEL_LOGO = "pref_key_channel_logo";
    private static final String VOD_ORDER = "vod_order";

    private static final String APP_INFO = "app_info";
    private static final String SUBTITLE_COLOR = "subtitle_color";
    private static final String SUBTITLE_BG_COLOR = "subtitle_bg_color";
    private static final String SUBTITLE_SIZE = "subtitle_size";

    private static final String EXPIRE_DATE = "expire_date";
    private static final String MAC_ADDRESS = "mac_address";
    /**
     * This is the suffix for per-source keys. While it is still null, Java string concatenation
     * appends the text null, and values are then stored under keys such as fav_channel_namesnull.
     * Any code that reads or writes per-source data depends on this being set first.
     */
    public static String USER_ID;
    /**
     * This single Gson instance is used by every JSON read and write in the helper. No custom
     * adapters are registered, so model objects are mapped field by field using Gson's defaults.
     */
    Gson gson = new Gson();

    private SharedPreferences settings;


    public SharedPreferenceHelper(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        settings = context.getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * The key is used exactly as given, with no USER_ID suffix added. To clear a per-source value,
     * the caller must append the suffix itself.
     */
    public void deleteSharedPreference(String key) {
        settings.edit().remove(key).apply();
    }

    public List<String> getSharedPreferenceFavChannelNames() {
        List<String> favChannelNamesList;
        try {
            // A missing key yields the empty-string default, which is sent to the branch that
            // returns an empty list.
            String json = settings.getString(FAV_CHANNEL_NAMES + USER_ID, "");
            if (json != null && !json.isEmpty()) {
                // The anonymous TypeToken subclass keeps the generic type List<String> at runtime.
                // Without it, type erasure would leave Gson unable to tell what element type to
                // build.
                Type type = new TypeToken<List<String>>() {
                }.getType();
                // If the stored text is the JSON literal null, which a setter writes when given a
                // null list, Gson returns null here. The caller then gets null instead of an empty
                // list.
                favChannelNamesList = gson.fromJson(json, type);
            } else {
                favChannelNamesList = new ArrayList<>();
            }
        } catch (Exception e) {
            // Malformed JSON, or a non-string value stored under the key, ends up here and yields
            // an empty list. The bad value stays in the file until a setter overwrites it.
            favChannelNamesList = new ArrayList<>();
        }
        return favChannelNamesList;
    }

    public void setSharedPreferenceFavChannelNames(List<String> favChannelNamesList) {
        SharedPreferences.Editor editor = settings.edit();
        // The whole list is serialised on every save, replacing the previous value. For example,
        // ["A","B"] is stored as the text ["A","B"] under the per-source key.
        String jsonString = gson.toJson(favChannelNamesList);
        editor.putString(FAV_CHANNEL_NAMES + USER_ID, jsonString);
        editor.apply();
        editor.commit();
    }

    /**
     * This reads and writes movie favourites the same way as channel favourites, under its own
     * per-source key.
     */
    public List<String> getSharedPreferenceFavMovieNames() {
        List<String> favMovieNamesList;
        try {
            String json = settings.getString(FAV_MOVIE_NAMES + USER_ID, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                favMovieNamesList = gson.fromJson(json, type);
            } else {
                favMovieNamesList = new ArrayList<>();
            }
        } catch (Exception e) {
            favMovieNamesList = new ArrayList<>();
        }
        return favMovieNamesList;
    }

    public void setSharedPreferenceFavMovieNames(List<String> favMovieNamesList) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(favMovieNamesList);
        editor.putString(FAV_MOVIE_NAMES + USER_ID, jsonString);
        editor.apply();
        editor.commit();
    }

    /**
     * This reads and writes series favourites the same way, under the series per-source key.
     */
    public List<String> getSharedPreferenceFavSeriesNames() {
        List<String> favSeriesNamesList;
        try {
            String json = settings.getString(FAV_SERIES_NAMES + USER_ID, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                favSeriesNamesList = gson.fromJson(json, type);
            } else {
                favSeriesNamesList = new ArrayList<>();
            }
        } catch (Exception e) {
            favSeriesNamesList = new ArrayList<>();
        }
        return favSeriesNamesList;
    }

    public void setSharedPreferenceFavSeriesNames(List<String> favSeriesNamesList) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(favSeriesNamesList);
        editor.putString(FAV_SERIES_NAMES + USER_ID, jsonString);
        editor.apply();
        editor.commit();
    }

    public int getSharedPreferenceVodOrder() {
        try {
            // The default order is 1 when nothing is stored. The catch handles a value of another
            // type under this key, since getInt throws ClassCastException in that case.
            return settings.getInt(VOD_ORDER, 1);
        } catch (Exception e) {
            return 1;
        }
    }

    public void setSharedPreferenceVodOrder(int vodOrder) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(VOD_ORDER, vodOrder);
        editor.apply();
    }

    public int getSharedPreferenceThemePosition() {
        try {
            // The theme index defaults to 0. It is global, so switching playlist source leaves the
            // theme unchanged.
            return settings.getInt(THEME_POSITION, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setSharedPreferenceThemePosition(int themePosition) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(THEME_POSITION, themePosition);
        editor.apply();
        editor.commit();
    }

    /**
     * Saved playback positions are serialised as a list and kept per source. Each call replaces
     * the whole stored list.
     */
    public void setSharedPreferencePositionModel(List<PositionModel> positionModels) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(positionModels);
        editor.putString(POSITION_MODEL + USER_ID, jsonString);
        editor.apply();
        editor.commit();
    }

    public List<PositionModel> getSharedPreferencePositionModel() {
        List<PositionModel> positionModels;
        try {
            String json = settings.getString(POSITION_MODEL + USER_ID, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<PositionModel>>() {
                }.getType();
                // The element type comes from the TypeToken, so each JSON object becomes a
                // PositionModel through Gson's field mapping.
                positionModels = gson.fromJson(json, type);
            } else {
                positionModels = new ArrayList<>();
            }
        } catch (Exception e) {
            positionModels = new ArrayList<>();
        }
        return positionModels;
    }

    /**
     * App info is stored under a global key without the USER_ID suffix, so one copy is shared by
     * all playlist sources.
     */
    public void setSharedPreferenceAppInfo(AppInfoModel appInfoModel) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(appInfoModel);
        editor.putString(APP_INFO, jsonString);
        editor.apply();
        editor.commit();
    }

    public AppInfoModel getSharedPreferenceAppInfo() {
        AppInfoModel appInfoModel;
        try {
            String json = settings.getString(APP_INFO, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<AppInfoModel>() {
                }.getType();
                appInfoModel = gson.fromJson(json, type);
            } else {
                // This returns null, not an empty model, when nothing is stored or parsing fails.
                // Callers must check for null before using the result.
                appInfoModel = null;
            }
        } catch (Exception e) {
            appInfoModel = null;
        }
        return appInfoModel;
    }

    /**
     * The MAC address is stored globally as a plain string.
     */
    public void setSharedPreferenceMacAddress(String macAddress) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MAC_ADDRESS, macAddress);
        editor.apply();
    }

    public String getSharedPreferenceMacAddress() {
        try {
            // This returns an empty string when no address has been stored.
            return settings.getString(MAC_ADDRESS, "");
        } catch (Exception e) {
            return "";
        }
    }

    public void setSharedPreferenceLanguagePosition(int languagePosition) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LANGUAGE_POSITION, languagePosition);
        editor.apply();
    }

    /**
     * The selected language index defaults to 0 and is global.
     */
    public int getSharedPreferenceLanguagePosition() {
        try {
            return settings.getInt(LANGUAGE_POSITION, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getSharedPreferenceLanguage() {
        try {
            String value = settings.getString(LANGUAGE, "");
            // An empty or missing language is reported as null, unlike the other string getters,
            // which return an empty string.
            return (value == null || value.isEmpty()) ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    public void setSharedPreferenceLanguage(String language) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LANGUAGE, language);
        editor.apply();
    }

    public void setSharedPreferenceServerUrl(String serverUrl) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SERVER_URL, serverUrl);
        editor.apply();
    }

    public String getSharedPreferenceServerUrl() {
        try {
            String value = settings.getString(SERVER_URL, "");
            // The null check maps a missing or null value to an empty string, so callers always
            // get a non-null string.
            return (value == null) ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The expiry date is stored as a long. It is read back with getLong, which throws if an int
     * was stored under the same key, and that case is caught below.
     */
    public void setSharedPreferenceExpireDate(long expireDate) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(EXPIRE_DATE, expireDate);
        editor.apply();
    }

    public long getSharedPreferenceExpireDate() {
        try {
            // This returns 0 when no expiry date has been stored or the value cannot be read.
            return settings.getLong(EXPIRE_DATE, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The username is a global key, so it is not separated by playlist source.
     */
    public void setSharedPreferenceUsername(String username) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USERNAME, username);
        editor.apply();
    }

    public String getSharedPreferenceUsername() {
        try {
            String value = settings.getString(USERNAME, "");
            return (value == null) ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The password is a global key and is written exactly as passed in.
     */
    public void setSharedPreferencePassword(String password) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PASSWORD, password);
        editor.apply();
    }

    public String getSharedPreferencePassword() {
        try {
            String value = settings.getString(PASSWORD, "");
            return (value == null) ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This flag chooses between M3U and server-login mode. It defaults to false when it has never
     * been written.
     */
    public void setSharedPreferenceISM3U(boolean isM3U) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_M3U, isM3U);
        editor.apply();
    }

    public boolean getSharedPreferenceISM3U() {
        try {
            return settings.getBoolean(IS_M3U, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * USER_ID is changed before the URL is written and on every call, so from this point every
     * per-source key refers to the new domain. If two M3U URLs share a domain, they also share the
     * per-source data.
     */
    public void setSharedPreferenceM3U(String m3uUrl) {
        USER_ID = Utils.getM3uDomain(m3uUrl);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(M3U_URL, m3uUrl);
        editor.apply();
    }

    public String getSharedPreferenceM3U() {
        try {
            String value = settings.getString(M3U_URL, "");
            return (value == null) ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The VOD category list is per source. Besides direct callers,
     * getSharedPreferenceVodCategoryPos also parses it on each call to check the saved position
     * against its size.
     */
    public List<CategoryModel> getSharedVodCategoryModels() {
        List<CategoryModel> vodCategoryModels;
        try {
            String json = settings.getString(VOD_CATEGORY + USER_ID, "");

            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<CategoryModel>>() {
                }.getType();
                vodCategoryModels = gson.fromJson(json, type);
            } else {
                vodCategoryModels = new ArrayList<>();
            }
        } catch (Exception e) {
            vodCategoryModels = new ArrayList<>();
        }

        return vodCategoryModels;
    }

    /**
     * Saving serialises the whole category list and replaces the previous list for the current
     * source.
     */
    public void setSharedVodCategory(List<CategoryModel> vodCategoryModels) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(vodCategoryModels);
        editor.putString(VOD_CATEGORY + USER_ID, jsonString);
        editor.apply();
        editor.commit();
    }

    /**
     * The live category list is serialised and stored per source in the same way as the VOD
     * categories.
     */
    public void setSharedLiveCategory(List<CategoryModel> liveCategoryModels) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(liveCategoryModels);
        editor.putString(LIVE_CATEGORY + USER_ID, jsonString);
        editor.apply();
        editor.commit();
    }

    public List<CategoryModel> getSharedLiveCategoryModels() {
        List<CategoryModel> liveCategoryModels;
        try {
            String json = settings.getString(LIVE_CATEGORY + USER_ID, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<CategoryModel>>() {
                }.getType();
                liveCategoryModels = gson.fromJson(json, type);
            } else {
                liveCategoryModels = new ArrayList<>();
            }
        } catch (Exception e) {
            liveCategoryModels = new ArrayList<>();
        }
        return liveCategoryModels;
    }

    /**
     * The series category list is stored per source. getSharedPreferenceSeriesCategoryPos reads it
     * back to check the saved position against its size.
     */
    public void setSharedSeriesCategory(List<CategoryModel> seriesCategoryModels) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(seriesCategoryModels);
        editor.putString(SERIES_CATEGORY + USER_ID, jsonString);
        editor.apply();
        editor.commit();
    }

    public List<CategoryModel> getSharedSeriesCategoryModels() {
        List<CategoryModel> seriesCategoryModels;
        try {
            String json = settings.getString(SERIES_CATEGORY + USER_ID, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<CategoryModel>>() {
                }.getType();
                seriesCategoryModels = gson.fromJson(json, type);
            } else {
                seriesCategoryModels = new ArrayList<>();
            }
        } catch (Exception e) {
            seriesCategoryModels = new ArrayList<>();
        }
        return seriesCategoryModels;
    }

    /**
     * The last playlist date is stored as a string per source. The format of the string is decided
     * by the caller.
     */
    public void setSharedPreferenceLastPlaylistDate(String lastPlaylistDate) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LAST_PLAYLIST_DATE + USER_ID, lastPlaylistDate);
        editor.apply();
    }

    public String getSharedPreferenceLastPlaylistDate() {
        try {
            String value = settings.getString(LAST_PLAYLIST_DATE + USER_ID, "");
            // A missing, empty or null value is returned as an empty string.
            return (value == null || value.isEmpty()) ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This date uses its own key, distinct from the playlist date, and is also kept per source.
     */
    public void setSharedPreferenceLastM3uDate(String lastM3uDate) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LAST_M3U_DATE + USER_ID, lastM3uDate);
        editor.apply();
    }

    public String getSharedPreferenceLastM3uDate() {
        try {
            String value = settings.getString(LAST_M3U_DATE + USER_ID, "");
            return (value == null || value.isEmpty()) ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This position is global, unlike the category and channel positions, which are kept per
     * source.
     */
    public void setSharedPreferenceLastPlaylistPosition(int lastPlaylistPosition) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LAST_PLAYLIST_POSITION, lastPlaylistPosition);
        editor.apply();
    }

    public void setSharedPreferenceSelectedChannel(SelectedChannel selectedChannel) {
        SharedPreferences.Editor editor = settings.edit();
        // Passing null removes all four channel keys. After that, the getter returns a channel
        // whose fields are all empty strings.
        if (selectedChannel == null) {
            editor.remove(PREF_KEY_CHANNEL_ID);
            editor.remove(PREF_KEY_CHANNEL_NUMBER);
            editor.remove(PREF_KEY_CHANNEL_NAME);
            editor.remove(PREF_KEY_CHANNEL_LOGO);
            editor.apply();
            editor.commit();
            return;
        }

        try {
            // Each field is written under its own key. If a getter here throws, the exception is
            // caught and nothing from this call is applied.
            editor.putString(PREF_KEY_CHANNEL_ID, selectedChannel.getStream_id());
            editor.putString(PREF_KEY_CHANNEL_LOGO, selectedChannel.getLogo());
            editor.putString(PREF_KEY_CHANNEL_NUMBER, selectedChannel.getChannel_num());
            editor.putString(PREF_KEY_CHANNEL_NAME, selectedChannel.getChannel_name());
            editor.apply();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SelectedChannel getSharedPreferenceSelectedChannel() {
        try {
            // A missing key yields an empty string, so the result is a channel object with empty
            // fields rather than null when nothing has been saved.
            String channelName = settings.getString(PREF_KEY_CHANNEL_NAME, "");
            String logo = settings.getString(PREF_KEY_CHANNEL_LOGO, "");
            String streamId = settings.getString(PREF_KEY_CHANNEL_ID, "");
            String channelNumber = settings.getString(PREF_KEY_CHANNEL_NUMBER, "");
            SelectedChannel selectedChannel = new SelectedChannel();
            selectedChannel.setChannel_name(channelName);
            selectedChannel.setLogo(logo);
            selectedChannel.setChannel_num(channelNumber);
            selectedChannel.setStream_id(streamId);
            return selectedChannel;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getSharedPreferenceLastPlaylistPosition() {
        try {
            // -1 is returned when no position has been saved.
            return settings.getInt(LAST_PLAYLIST_POSITION, -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * This stores the ids of the VOD categories the user has hidden, as a JSON list, per source.
     */
    public void setSharedPreferenceInvisibleVodCategory(List<String> invisibleCategoryId) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(invisibleCategoryId);
        editor.putString(INVISIBLE_VOD_CATEGORIES + USER_ID, jsonString);
        editor.apply();
        editor.commit();
    }

    public void setSharedPreferenceInvisibleLiveCategory(List<String> invisibleCategoryId) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(invisibleCategoryId);
        editor.putString(INVISIBLE_LIVE_CATEGORIES + USER_ID, jsonString);
        editor.apply();
        editor.commit();
    }

    public void setSharedPreferenceInvisibleSeriesCategory(List<String> invisibleCategoryId) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(invisibleCategoryId);
        editor.putString(INVISIBLE_SERIES_CATEGORIES + USER_ID, jsonString);
        editor.apply();
        editor.commit();
    }

    /**
     * This returns the hidden VOD category ids, or an empty list when nothing is stored or the
     * stored value cannot be parsed.
     */
    public List<String> getSharedPreferenceInvisibleVodCategory() {
        List<String> invisibleCategories;
        try {
            String json = settings.getString(INVISIBLE_VOD_CATEGORIES + USER_ID, "");

            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                invisibleCategories = gson.fromJson(json, type);
            } else {
                invisibleCategories = new ArrayList<>();
            }
        } catch (Exception e) {
            invisibleCategories = new ArrayList<>();
        }

        return invisibleCategories;
    }

    public List<String> getSharedPreferenceInvisibleLiveCategory() {
        List<String> invisibleCategories;
        try {
            String json = settings.getString(INVISIBLE_LIVE_CATEGORIES + USER_ID, "");

            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                invisibleCategories = gson.fromJson(json, type);
            } else {
                invisibleCategories = new ArrayList<>();
            }
        } catch (Exception e) {
            invisibleCategories = new ArrayList<>();
        }

        return invisibleCategories;
    }

    public List<String> getSharedPreferenceInvisibleSeriesCategory() {
        List<String> invisibleCategories;
        try {
            String json = settings.getString(INVISIBLE_SERIES_CATEGORIES + USER_ID, "");

            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                invisibleCategories = gson.fromJson(json, type);
            } else {
                invisibleCategories = new ArrayList<>();
            }
        } catch (Exception e) {
            invisibleCategories = new ArrayList<>();
        }

        return invisibleCategories;
    }

    public void setSharedPreferenceLiveCategoryPos(int livePos) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LIVE_CATEGORY_POS + USER_ID, livePos);
        editor.apply();
    }

    public int getSharedPreferenceLiveCategoryPos() {
        try {
            int lPos = settings.getInt(LIVE_CATEGORY_POS + USER_ID, 0);
            // Only the upper bound is checked against the size of the application class's
            // live_categories_filter list. For example, with a saved 5 and a list of 3, 5 <= 2 is
            // false, so 0 is returned. If that list is null, the exception is caught and 0 is
            // returned.
            return lPos <= IboPlayerAPP.live_categories_filter.size() - 1 ? lPos : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public void setSharedPreferenceLiveChannelPos(int pos) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CHANNEL_POS + USER_ID, pos);
        editor.apply();
    }

    public int getSharedPreferenceLiveChannelPos() {
        try {
            // The channel position is returned as stored. No range check is made against any
            // channel list.
            return settings.getInt(CHANNEL_POS + USER_ID, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setSharedPreferenceVodCategoryPos(int vodPos) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(VOD_CATEGORY_POS + USER_ID, vodPos);
        editor.apply();
    }

    public int getSharedPreferenceVodCategoryPos() {
        try {
            int lPos = settings.getInt(VOD_CATEGORY_POS + USER_ID, 0);
            // The VOD category list is parsed from JSON on every call to get its size. With an
            // empty list the bound becomes -1, so any saved position of 0 or more gives 0.
            return lPos <= getSharedVodCategoryModels().size() - 1 ? lPos : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public void setSharedPreferenceSeriesCategoryPos(int seriesPos) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SERIES_CATEGORY_POS + USER_ID, seriesPos);
        editor.apply();
    }

    public int getSharedPreferenceSeriesCategoryPos() {
        try {
            int lPos = settings.getInt(SERIES_CATEGORY_POS + USER_ID, 0);
            // This uses the same bound check as the VOD position, against the stored series
            // category list. For example, a saved 2 with 2 categories gives 2 <= 1, which is
            // false, so 0 is returned.
            return lPos <= getSharedSeriesCategoryModels().size() - 1 ? lPos : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public void setSharedPreferenceAutoStart(boolean isAutoStart) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(AUTO_START, isAutoStart);
        editor.apply();
    }

    /**
     * Auto start defaults to off when the flag has never been written.
     */
    public boolean getSharedPreferenceAutoStart() {
        try {
            return settings.getBoolean(AUTO_START, false);
        } catch (Exception e) {
            return false;
        }
    }

    public void setSharedPreferencePinCode(String pinCode) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PIN_CODE, pinCode);
        editor.apply();
    }

    public String getSharedPreferencePinCode() {
        try {
            // The default PIN 0000 is returned until a PIN is stored. The default applies only
            // when the key is missing, not when it holds an empty string.
            return settings.getString(PIN_CODE, "0000");
        } catch (Exception e) {
            return "0000";
        }
    }

    /**
     * The subtitle style: white text on a transparent background at size 16 unless stored.
     */
    public int getSharedPreferenceSubtitleColor() {
        return settings.getInt(SUBTITLE_COLOR, Color.WHITE);
    }

    public int getSharedPreferenceSubtitleBgColor() {
        return settings.getInt(SUBTITLE_BG_COLOR, Color.TRANSPARENT);
    }

    public float getSharedPreferenceSubtitleSize() {
        // The subtitle getters have no try-catch, so a value of another type stored under one of
        // these keys makes the read throw instead of falling back.
        return settings.getFloat(SUBTITLE_SIZE, 16);
    }

    /**
     * This value is stored as an int rather than a boolean, so callers can store more than two
     * choices. It defaults to 0.
     */
    public void setSharedPreferenceExternalPlayer(int isExternalPlayer) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(EXTERNAL_PLAYER, isExternalPlayer);
        editor.apply();
    }

    public int getSharedPreferenceExternalPlayer() {
        try {
            return settings.getInt(EXTERNAL_PLAYER, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The episode list is stored under the global current_movies key, so it is not separated by
     * playlist source.
     */
    public void setSharedPreferenceCurrentEpisodes(List<EpisodeModel> episodeModels) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(episodeModels);
        editor.putString(CURRENT_MOVIES, jsonString);
        editor.apply();
        editor.commit();
    }

    public List<EpisodeModel> getSharedPreferenceCurrentEpisodes() {
        List<EpisodeModel> episodeModels;
        try {
            String json = settings.getString(CURRENT_MOVIES, "");

            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<EpisodeModel>>() {
                }.getType();
                episodeModels = gson.fromJson(json, type);
            } else {
                episodeModels = new ArrayList<>();
            }
        } catch (Exception e) {
            episodeModels = new ArrayList<>();
        }

        return episodeModels;
    }

    /**
     * The last EPG date is kept per source as a plain string.
     */
    public void setSharedPreferenceLastEpgDate(String lastEpgDate) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LAST_EPG_DATE + USER_ID, lastEpgDate);
        editor.apply();
    }

    public String getSharedPreferenceLastEpgDate() {
        try {
            // This returns the empty-string default when no EPG date has been stored for the
            // current source.
            return settings.getString(LAST_EPG_DATE + USER_ID, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Catch-up entries use a global key. Each save replaces the whole list for every source.
     */
    public void setSharedPreferenceCatchUpModels(List<CatchUpEpg> catchUpModels) {
        SharedPreferences.Editor editor = settings.edit();
        String jsonString = gson.toJson(catchUpModels);
        editor.putString(CATCH_UP_MODELS, jsonString);
        editor.apply();
        editor.commit();
    }

    public List<CatchUpEpg> getSharedPreferenceCatchUpModels() {
        List<CatchUpEpg> catchUpModels;
        try {
            String json = settings.getString(CATCH_UP_MODELS, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<CatchUpEpg>>() {
                }.getType();
                catchUpModels = gson.fromJson(json, type);
            } else {
                catchUpModels = new ArrayList<>();
            }
        } catch (Exception e) {
            // Malformed JSON, or a non-string value under this key, yields an empty list instead
            // of an exception.
            catchUpModels = new ArrayList<>();
        }
        return catchUpModels;
    }
}
