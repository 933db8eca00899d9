/*
 * Reads and updates the channels, guide events, movies, series and episodes kept in one local
 * Realm database. The channel, movie and series list calls go through a dispatcher: the fixed
 * category ids "-1000", "-2000" and "-3000" pick the recent, all and favorite queries, and any
 * other id goes to a category query whose match field depends on the M3U preference. Those list
 * queries also keep only rows whose name contains the search text, ignoring case, so "" keeps
 * every row. Write calls change favorite or recent flags inside a transaction. Seasons are built
 * by grouping one series' episodes by season name in a static map.
 */
package tv.de.iboplayer.apps;

import android.content.Context;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;
import tv.de.iboplayer.epg.epg_mobile.model.LiveChannelWithEpgModel;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.EPGChannel;
import tv.de.iboplayer.models.EPGModel;
import tv.de.iboplayer.models.EpisodeModel;
import tv.de.iboplayer.models.MovieModel;
import tv.de.iboplayer.models.SeasonModel;
import tv.de.iboplayer.models.SeriesModel;

/**
 * Static helpers over one local Realm file. Every public call opens a fresh instance into the
 * shared static field and closes the one it held before, and results are copied into plain lists
 * so callers never hold live RealmResults.
 */
public class GetRealmModels {
    /**
     * Each call that opens an instance stores it here, replacing the one from the previous call,
     * which getRealm closes.
     */
    public static Realm realm;

    private static Realm getRealm(Context context) {
        Realm.init(context);
        // With deleteRealmIfMigrationNeeded, a stored schema that does not match this one makes
        // Realm delete the file and start empty instead of migrating, so saved favorites and
        // recents are lost in that case.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("IboTV.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        // Registering it as the default lets Realm.getDefaultInstance() elsewhere open this same
        // file with the same settings.
        Realm.setDefaultConfiguration(realmConfiguration);
        Realm instance = Realm.getInstance(realmConfiguration);
        // The instance of the previous call is closed only after this one is open, so the models
        // it returned stay readable.
        if (realm != null)
            realm.close();
        return instance;
    }

    /**
     * The fixed ids are views over every channel rather than stored categories: "-1000" gives
     * recents, "-2000" all channels and "-3000" favorites. Any other id is matched as a real
     * category by getChannelsByCategory.
     */
    public static List<EPGChannel> getLiveChannels(Context context, CategoryModel categoryModel, String searchText) {
        switch (categoryModel.getId()) {
            case "-1000":
                return getRecentChannels(context, searchText);
            case "-2000":
                return getAllChannels(context, searchText);
            case "-3000":
                return getFavChannels(context, searchText);
            default:
                return getChannelsByCategory(context, categoryModel, searchText);
        }
    }

    public static List<EPGChannel> getAllChannels(Context context, String searchText) {
        realm = getRealm(context);
        RealmResults<EPGChannel> results = realm.where(EPGChannel.class).contains("name", searchText, Case.INSENSITIVE).findAll();
        if (results != null) return new ArrayList<>(results);
        return new ArrayList<>();
    }

    private static List<EPGChannel> getFavChannels(Context context, String searchText) {
        realm = getRealm(context);
        RealmResults<EPGChannel> results = realm.where(EPGChannel.class).equalTo("is_favorite", true).contains("name", searchText, Case.INSENSITIVE).findAll();
        return new ArrayList<>(results);
    }

    private static List<EPGChannel> getRecentChannels(Context context, String searchText) {
        realm = getRealm(context);
        RealmResults<EPGChannel> results = realm.where(EPGChannel.class).equalTo("is_recent", true).contains("name", searchText, Case.INSENSITIVE).findAll();
        if (results != null) {
            return new ArrayList<>(results);
        }
        return new ArrayList<>();
    }

    private static List<EPGChannel> getChannelsByCategory(Context context, CategoryModel categoryModel, String searchText) {
        realm = getRealm(context);

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        boolean isFromM3U = sharedPreferenceHelper.getSharedPreferenceISM3U();

        // M3U sources match the category by name in category_name; other sources match its id in
        // category_id. For example, with M3U off and id "12" the query is equalTo("category_id",
        // "12").
        String key = "category_name";
        String value = categoryModel.getId();
        if (isFromM3U) {
            value = categoryModel.getName();
            // Names may carry a "!@#%" separator, and only the part after the first one is
            // matched. For "x!@#%News" the value is "News"; for "x!@#%" it is "".
            if (value.contains("!@#%"))
                value = value.split("!@#%", -1)[1];
        } else
            key = "category_id";

        RealmResults<EPGChannel> results = realm.where(EPGChannel.class).equalTo(key, value).contains("name", searchText, Case.INSENSITIVE).findAll();
        if (results != null) {
            return new ArrayList<>(results);
        }

        return new ArrayList<>();
    }

    /**
     * The channels of the stored live category with this id (the fixed ids included).
     */
    public static List<EPGChannel> getLiveChannels(Context context, String categoryId) {
        // Only the live categories saved in shared preferences are searched, and the first with an
        // equal id is used. An id not saved there gives an empty list even if channels carry it.
        for (CategoryModel categoryModel : new SharedPreferenceHelper(context).getSharedLiveCategoryModels()) {
            if (categoryModel.getId().equals(categoryId))
                return getLiveChannels(context, categoryModel, "");
        }
        return new ArrayList<>();
    }

    /**
     * The channels of the category that keep an archive (tv_archive 1).
     */
    public static List<EPGChannel> get_archive_count_channels(Context context, String categoryId) {
        List<EPGChannel> channels = new ArrayList<>();
        for (EPGChannel channel : getLiveChannels(context, categoryId)) {
            // Comparing from the literal means a channel whose tv_archive is null is skipped
            // rather than throwing.
            if ("1".equals(channel.getTv_archive()))
                channels.add(channel);
        }
        return channels;
    }

    /**
     * The category's channels, or only its archive channels, each ready to take its events.
     */
    public static List<LiveChannelWithEpgModel> getLiveChannelByCategory(Context context, String categoryId, boolean is_archive) {
        List<LiveChannelWithEpgModel> models = new ArrayList<>();
        for (EPGChannel channel : is_archive ? get_archive_count_channels(context, categoryId) : getLiveChannels(context, categoryId)) {
            LiveChannelWithEpgModel model = new LiveChannelWithEpgModel();
            model.setLiveTVModel(channel);
            models.add(model);
        }
        return models;
    }

    /**
     * The stored guide rows of the channel (its epg_channel_id, lower case), in time order.
     */
    public static List<EpgEventModel> getEpgEvents(Context context, EPGChannel channel) {
        realm = getRealm(context);
        List<EpgEventModel> events = new ArrayList<>();
        // A channel without an epg_channel_id has no guide rows to match, so it gets an empty list
        // before any query runs.
        if (channel.getEpg_channel_id() == null)
            return events;
        // The id is lower-cased before an exact, case-sensitive equalTo, so it matches only rows
        // whose epg_channel_id is stored in lower case.
        for (EPGModel epgModel : realm.where(EPGModel.class).equalTo("epg_channel_id", channel.getEpg_channel_id().toLowerCase()).sort("start_time", Sort.ASCENDING).findAll()) {
            // Each row is copied field by field into a plain EpgEventModel, so the returned events
            // do not depend on the Realm instance.
            EpgEventModel event = new EpgEventModel();
            event.setUid(epgModel.getUid());
            event.setConnection_id(epgModel.getConnection_id());
            event.setProgramme_title(epgModel.getProgramme_title());
            event.setProgramme_desc(epgModel.getProgramme_desc());
            event.setEpg_channel_id(epgModel.getEpg_channel_id());
            event.setStart_time(epgModel.getStart_time());
            event.setEnd_time(epgModel.getEnd_time());
            events.add(event);
        }
        return events;
    }

    /**
     * Only sets the recent flag; no time is stored and nothing here clears it, unlike
     * setRecentMovies, which also records a time.
     */
    public static void setRecentChannel(Context context, String streamId) {
        realm = getRealm(context);
        realm.executeTransaction(realm -> {
            EPGChannel epgChannel = realm.where(EPGChannel.class).equalTo("stream_id", streamId).findFirst();
            if (epgChannel != null && !epgChannel.isIs_recent()) {
                epgChannel.setIs_recent(true);
            }
        });
    }

    public static void setFavChannel(Context context, String streamId) {
        realm = getRealm(context);
        realm.executeTransaction(realm -> {
            EPGChannel epgChannel = realm.where(EPGChannel.class).equalTo("stream_id", streamId).findFirst();
            if (epgChannel != null) {
                // This toggles the flag, so two calls for the same stream_id leave it as it was.
                // An unknown stream_id changes nothing.
                epgChannel.setIs_favorite(!epgChannel.is_favorite());
            }
        });
    }

    public static List<String> favChannelNames(Context context) {
        List<EPGChannel> epgChannels = getFavChannels(context, "");
        List<String> names = new ArrayList<>();
        for (EPGChannel epgChannel : epgChannels) {
            names.add(epgChannel.getName());
        }

        return names;
    }

    /**
     * "num" is passed to Realm as the name of the sort field, so MovieModel must have a field of
     * that name.
     */
    public static List<String> favMovieNames(Context context) {
        List<MovieModel> movieModels = getFavMovies(context, "", "num");
        List<String> names = new ArrayList<>();
        for (MovieModel movieModel : movieModels) {
            names.add(movieModel.getName());
        }

        return names;
    }

    public static List<String> favSeriesNames(Context context) {
        List<SeriesModel> seriesModels = getFavSeries(context, "", "num");
        List<String> names = new ArrayList<>();
        for (SeriesModel seriesModel : seriesModels) {
            names.add(seriesModel.getName());
        }

        return names;
    }

    /**
     * sort is a field name, and every movie query sorts by it in ascending order.
     */
    public static List<MovieModel> getMovieModels(Context context, CategoryModel categoryModel, String searchText, String sort) {
        switch (categoryModel.getId()) {
            case "-1000":
                return getRecentMovies(context, searchText, sort);
            case "-2000":
                return getAllMovies(context, searchText, sort);
            case "-3000":
                return getFavMovies(context, searchText, sort);
            default:
                return getMoviesByCategory(context, categoryModel, searchText, sort);
        }
    }

    private static List<MovieModel> getRecentMovies(Context context, String searchText, String sort) {
        realm = getRealm(context);
        RealmResults<MovieModel> results = realm.where(MovieModel.class).equalTo("is_recent", true).sort(sort, Sort.ASCENDING).contains("name", searchText, Case.INSENSITIVE).findAll();
        return new ArrayList<>(results);
    }

    private static List<MovieModel> getAllMovies(Context context, String searchText, String sort) {
        realm = getRealm(context);
        RealmResults<MovieModel> results = realm.where(MovieModel.class).contains("name", searchText, Case.INSENSITIVE).sort(sort, Sort.ASCENDING).findAll();
        return new ArrayList<>(results);
    }

    private static List<MovieModel> getFavMovies(Context context, String searchText, String sort) {
        realm = getRealm(context);
        RealmResults<MovieModel> results = realm.where(MovieModel.class).equalTo("is_favorite", true).contains("name", searchText, Case.INSENSITIVE).sort(sort, Sort.ASCENDING).findAll();
        return new ArrayList<>(results);
    }

    private static List<MovieModel> getMoviesByCategory(Context context, CategoryModel categoryModel, String searchText, String sort) {
        realm = getRealm(context);

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        boolean isFromM3U = sharedPreferenceHelper.getSharedPreferenceISM3U();
        // The key choice is the same as for channels: category_name with the name part for M3U,
        // category_id with the id otherwise.
        String key = "category_name";
        String value = categoryModel.getId();
        if (isFromM3U) {
            value = categoryModel.getName();
            // As with channels, only the text after the first "!@#%" is matched, so "x!@#%Drama"
            // becomes "Drama".
            if (value.contains("!@#%"))
                value = value.split("!@#%", -1)[1];
        } else
            key = "category_id";

        RealmResults<MovieModel> results = realm.where(MovieModel.class).equalTo(key, value).contains("name", searchText, Case.INSENSITIVE).sort(sort, Sort.ASCENDING).findAll();
        return new ArrayList<>(results);
    }

    public static void setFavMovie(Context context, String streamId) {
        realm = getRealm(context);
        realm.executeTransaction(realm -> {
            MovieModel model = realm.where(MovieModel.class).equalTo("stream_id", streamId).findFirst();
            if (model != null) {
                model.setIs_favorite(!model.isIs_favorite());
            }
        });
    }

    /**
     * time is saved as recent_mil. getRecentMovies sorts by the field name it is given, so
     * recent_mil sets the order only when passed as that name.
     */
    public static void setRecentMovies(Context context, String streamId, long time) {
        realm = getRealm(context);
        realm.executeTransaction(realm -> {
            MovieModel model = realm.where(MovieModel.class).equalTo("stream_id", streamId).findFirst();
            if (model != null) {
                model.setIs_recent(true);
                model.setRecent_mil(time);
            }
        });
    }


    //Series

    public static List<EpisodeModel> getEpisodesBySeason(Context context, String name, String season) {
        // Both names must match exactly. No sort is applied, so the episodes come back in the
        // order Realm returns them.
        realm = getRealm(context);
        RealmResults<EpisodeModel> results = realm.where(EpisodeModel.class).equalTo("series_name", name).equalTo("season_name", season).findAll();

        return new ArrayList<>(results);
    }

    /**
     * The same fixed ids as for channels and movies pick recent, all or favorite series; any other
     * id is a category.
     */
    public static List<SeriesModel> getSeriesModels(Context context, CategoryModel categoryModel, String searchText, String sort) {
        switch (categoryModel.getId()) {
            case "-1000":
                return getRecentSeries(context, searchText, sort);
            case "-2000":
                return getAllSeries(context, searchText, sort);
            case "-3000":
                return getFavSeries(context, searchText, sort);
            default:
                return getSeriesByCategory(context, categoryModel, searchText, sort);
        }
    }

    private static List<SeriesModel> getRecentSeries(Context context, String searchText, String sort) {
        realm = getRealm(context);
        RealmResults<SeriesModel> results = realm.where(SeriesModel.class).equalTo("is_recent", true).contains("name", searchText, Case.INSENSITIVE).sort(sort, Sort.ASCENDING).findAll();
        return new ArrayList<>(results);
    }

    private static List<SeriesModel> getAllSeries(Context context, String searchText, String sort) {
        realm = getRealm(context);
        RealmResults<SeriesModel> results = realm.where(SeriesModel.class).contains("name", searchText, Case.INSENSITIVE).sort(sort, Sort.ASCENDING).findAll();
        return new ArrayList<>(results);
    }

    private static List<SeriesModel> getFavSeries(Context context, String searchText, String sort) {
        realm = getRealm(context);
        RealmResults<SeriesModel> results = realm.where(SeriesModel.class).equalTo("is_favorite", true).contains("name", searchText, Case.INSENSITIVE).sort(sort, Sort.ASCENDING).findAll();
        return new ArrayList<>(results);
    }

    private static List<SeriesModel> getSeriesByCategory(Context context, CategoryModel categoryModel, String searchText, String sort) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        boolean isFromM3U = sharedPreferenceHelper.getSharedPreferenceISM3U();
        String key = "category_name";
        // Same category rule as movies; the separator split runs before the Realm instance is
        // opened.
        String value = categoryModel.getId();
        if (isFromM3U) {
            value = categoryModel.getName();
            if (value.contains("!@#%"))
                value = value.split("!@#%", -1)[1];
        } else
            key = "category_id";

        realm = getRealm(context);
        RealmResults<SeriesModel> results = realm.where(SeriesModel.class).equalTo(key, value).contains("name", searchText, Case.INSENSITIVE).sort(sort, Sort.ASCENDING).findAll();
        return new ArrayList<>(results);
    }

    public static void setFavSeries(Context context, String seriesId) {
        realm = getRealm(context);
        realm.executeTransaction(realm -> {
            // Series are found by series_id, while channels and movies are found by stream_id.
            SeriesModel model = realm.where(SeriesModel.class).equalTo("series_id", seriesId).findFirst();
            if (model != null) {
                model.setIs_favorite(!model.isIs_favorite());
            }
        });
    }

    public static void setRecentSeries(Context context, String seriesId) {
        realm = getRealm(context);
        realm.executeTransaction(realm -> {
            SeriesModel model = realm.where(SeriesModel.class).equalTo("series_id", seriesId).findFirst();
            if (model != null) {
                // Like setRecentMovies, opening it again keeps the series in recents.
                model.setIs_recent(true);
            }
        });
    }


    // SEASONS
    public static List<SeasonModel> getSeasonBySeries(Context context, SeriesModel seriesModel) {
        // Episodes are linked to the series only through its name, so every episode whose
        // series_name equals it is grouped here.
        realm = getRealm(context);
        RealmResults<EpisodeModel> episodeModels = realm.where(EpisodeModel.class).equalTo("series_name", seriesModel.getName()).findAll();
        return getSeasonFromEpisodes(new ArrayList<>(episodeModels));
    }

    /**
     * Rebuilt by each getSeasonFromEpisodes call before any episode is added; addEpisodeToSeason
     * reads and writes it, so it must not be called on its own.
     */
    private static HashMap<String, List<EpisodeModel>> episodeModelHashMap = null;

    private static List<SeasonModel> getSeasonFromEpisodes(List<EpisodeModel> episodeModels) {
        episodeModelHashMap = new HashMap<>();
        for (EpisodeModel model : episodeModels)
            addEpisodeToSeason(model);

        // The TreeSet orders season names as strings, not numbers. For example, "1", "10", "2"
        // come out in that order.
        TreeSet<String> keys = new TreeSet<>(episodeModelHashMap.keySet());
        List<SeasonModel> seasonModels = new ArrayList<>();
        for (String key : keys) {
            List<EpisodeModel> episodeModelList = episodeModelHashMap.get(key);
            if (episodeModelList != null && episodeModelList.size() > 0) {
                SeasonModel episodeModel = new SeasonModel();
                episodeModel.setName(key);
                // The season takes its category from its first episode in query order.
                episodeModel.setCategory_name(episodeModelList.get(0).getCategory_name());
                episodeModel.setEpisodeModels(episodeModelList);

                seasonModels.add(episodeModel);
            }
        }

        return seasonModels;
    }

    // Episodes
    private static void addEpisodeToSeason(EpisodeModel episodeModel) {
        String key = episodeModel.getSeason_name();
        List<EpisodeModel> episodeModelList = episodeModelHashMap.get(key);
        if (episodeModelList == null) {
            episodeModelList = new ArrayList<>();
        }

        episodeModelList.add(episodeModel);
        // The put is needed only for a newly created list; for an existing list it stores the same
        // list again.
        episodeModelHashMap.put(key, episodeModelList);
    }
}
