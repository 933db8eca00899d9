/*
 * Loads an IPTV playlist into the local Realm database and shared preferences by one of two chains
 * of steps. goToLogin takes the user and password from the m3u URL's query and logs in against the
 * server API. On an active account it chains asynchronous calls: VOD, live and series categories,
 * then live streams, movies and series, each step calling the next. If login gives no usable
 * status or fails, reloadM3UData parses the m3u itself, splits items into channels, movies and
 * series, stores them and builds category lists from their category names. Both paths share
 * is_edit, the Realm instance and the stored last-playlist date, which decide whether stored data
 * is replaced, and a completed run reports its result through doNextTask.
 */
package tv.de.iboplayer.apps;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;
import io.realm.RealmResults;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import m3u.iptv.parser.M3UItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.de.iboplayer.R;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.EPGChannel;
import tv.de.iboplayer.models.EPGModel;
import tv.de.iboplayer.models.EpisodeModel;
import tv.de.iboplayer.models.LoginResponse;
import tv.de.iboplayer.models.MovieModel;
import tv.de.iboplayer.models.SeriesModel;
import tv.de.iboplayer.net.FetchChannelsTask;
import tv.de.iboplayer.net.FetchEpisodeTask;
import tv.de.iboplayer.net.FetchM3uItemsTask;
import tv.de.iboplayer.net.FetchVideosTask;
import tv.de.iboplayer.net.NetworkTask;
import tv.de.iboplayer.remote.RetroClass;
import tv.de.iboplayer.service.EpgDownloadService;
import tv.de.iboplayer.utils.Utils;

public class LoadingApp extends AppCompatActivity {

    /**
     * Filled by goToLogin from the first two query parameters of the m3u URL, and passed with
     * every API request on the server path.
     */
    String user;
    String password;

    /**
     * Maps a sortable key (creation time in milliseconds, the separator "!@#%", then the category
     * name) to that category name. Each live, movie and series category pass starts a new map, so
     * it only holds the latest pass.
     */
    private HashMap<String, String> categoryHashMap;

    /**
     * Groups episodes by series name, with missing names collected under "All";
     * getSeriesFromEpisodes builds a new map each time.
     */
    private HashMap<String, List<EpisodeModel>> episodeModelHashMap;

    /**
     * Holds the running m3u parse task so a later call can abort an unfinished one; the channel,
     * movie and episode task fields below follow the same pattern.
     */
    private NetworkTask<Void, Void, List<M3UItem>> fetchM3uItemsTask;

    private NetworkTask<Void, Void, List<EPGChannel>> fetchChannelsTask;

    private NetworkTask<Void, Void, List<MovieModel>> fetchVideosTask;

    private NetworkTask<Void, Void, List<EpisodeModel>> fetchEpisodesTask;

    /**
     * App-wide singleton that receives the channel, movie and series item lists split out by
     * prepareData.
     */
    private IboPlayerAPP model = IboPlayerAPP.getInstance();

    /**
     * check your builded m3u url is editing or not.
     */
    boolean is_edit = false;

    /**
     * Day-level format: comparing today's formatted date with the stored last playlist and EPG
     * dates triggers a reload whenever the calendar day has changed since the last stored date.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Set in onCreate, so goToLogin and reloadM3UData must only be called after onCreate has run.
     */
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only takes the shared Realm; loading begins when a caller invokes goToLogin or
        // reloadM3UData.
        realm = IboPlayerAPP.realm;

    }

    /**
     * Final hook for both load paths, given the overall result; here it only logs it, and being
     * protected it can be overridden to act on the result.
     */
    protected void doNextTask(boolean is_success) {
        Log.e("result", is_success + "");
    }


    /**
     * Reads the server address and credentials from the m3u url and logs in.
     */
    public void goToLogin(String m3uURL) {
        sharedPreferenceHelper = new SharedPreferenceHelper(LoadingApp.this);

        try {
            URL url = new URL(m3uURL);
            // Keeps only scheme and authority, without path or query, so the API client and the
            // stored server URL point at the server root.
            IboPlayerAPP.instance.getApiClient().setUrl(url.getProtocol() + "://" + url.getAuthority());
            sharedPreferenceHelper.setSharedPreferenceServerUrl(url.getProtocol() + "://" + url.getAuthority());
            // Only position matters: the query is split on "&" and each part on "=", so for
            // username=a&password=b user becomes "a" and password "b" whatever the names. A
            // missing query, fewer than two parts or a part without "=" throws, and the catch ends
            // with doNextTask(false).
            String[] user_array = url.getQuery().split("&");
            user = user_array[0].split("=")[1];
            password = user_array[1].split("=")[1];

            // if m3u is not equal to previous saved is is editing
            if (!sharedPreferenceHelper.getSharedPreferenceM3U().equalsIgnoreCase(m3uURL)) {
                // A different playlist (compared ignoring case) wipes the database, and is_edit
                // then makes every later step refetch and replace its table regardless of dates or
                // counts.
                is_edit = true;
                // deleteAll removes every stored type, so channels, movies, series, episodes and
                // EPG data all start empty.
                realm.executeTransaction(realm -> {
                    realm.deleteAll();
                });
                sharedPreferenceHelper.setSharedPreferenceM3U(m3uURL);
            }
            // The new URL is saved before login, so if the m3u fallback runs, reloadM3UData reads
            // it back as equal and does not wipe again, while is_edit stays true.
            authentication();
        } catch (Exception e) {
            e.printStackTrace();
            doNextTask(false);
        }
    }


    /**
     * Get User Information , channels, movies, series and its episodes from server
     *
     */
    private void authentication() {


        try {
            // Asynchronous; the rest of the server path runs from these callbacks. A response
            // without body, user info or status, a network failure, or an exception while building
            // the call all switch to the m3u path by setting the is-m3u preference and reparsing
            // the stored m3u URL.
            Call<LoginResponse> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).authentication(user, password);
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                    if (response.body() != null && response.body().getUser_info() != null && response.body().getUser_info().getStatus() != null) {
                        // Only the status "Active", in any letter case, continues; any other
                        // status ends with doNextTask(false) and does not try the m3u path.
                        if (response.body().getUser_info().getStatus().equalsIgnoreCase("Active")) {

                            // Expiry and credentials are stored only after an active login.
                            sharedPreferenceHelper.setSharedPreferenceExpireDate(response.body().getUser_info().getExp_date());
                            sharedPreferenceHelper.setSharedPreferenceUsername(user);
                            sharedPreferenceHelper.setSharedPreferencePassword(password);
                            Utils.setServerTimeOffset(response.body().getServerModel().getTimestamp_now(), response.body().getServerModel().getTime_now());
                            RealmResults<EPGModel> epgModels = realm.where(EPGModel.class).findAll();

                            // The EPG download starts when the playlist changed, no EPG rows
                            // exist, or today differs from the stored last EPG date; the loading
                            // chain continues at once without waiting for the service.
                            if (is_edit || epgModels.size() == 0 || !simpleDateFormat.format(new Date()).equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferenceLastEpgDate())) {
                                startEpgService();
                            }

                            // Each category and stream step calls the next one from its success
                            // callback, its failure callback and its catch alike, so a failed
                            // request only skips storing that part.
                            getVodCategory();
                        } else {
                            doNextTask(false);
                        }
                    } else {
                        sharedPreferenceHelper.setSharedPreferenceISM3U(true);
                        reloadM3UData(sharedPreferenceHelper.getSharedPreferenceM3U());
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    sharedPreferenceHelper.setSharedPreferenceISM3U(true);
                    reloadM3UData(sharedPreferenceHelper.getSharedPreferenceM3U());
                }
            });

        } catch (Exception ignore) {
            sharedPreferenceHelper.setSharedPreferenceISM3U(true);
            reloadM3UData(sharedPreferenceHelper.getSharedPreferenceM3U());
        }
    }

    /**
     * To get Movie Category information from server
     *
     */
    private void getVodCategory() {

        try {
            Call<List<CategoryModel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_vod_categories(user, password);
            call.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {

                    // Each category's own reserved ids and names are checked below too, but none
                    // of the three fixed names contains either word.
                    List<CategoryModel> categories = response.body();
                    if (categories == null) {
                        categories = new ArrayList<>();
                    }

                    // Three fixed entries are always put first with reserved ids "-1000", "-2000"
                    // and "-3000", ahead of the server categories. They are added even when the
                    // body was null.
                    categories.add(0, new CategoryModel("-1000", "Recently Viewed"));
                    categories.add(1, new CategoryModel("-2000", "All"));
                    categories.add(2, new CategoryModel("-3000", "Favorites"));

                    sharedPreferenceHelper.setSharedVodCategory(categories);

                    // Ids of categories whose lowercased name contains "adult" or "xxx" are added
                    // to Constants.xxx_vod_categories; unlike the live list, it is not cleared
                    // first, so ids from earlier loads stay in it.
                    for(CategoryModel category: categories){
                        String title = category.getName().toLowerCase();
                        if(title.contains("adult") || title.contains("xxx")){
                            Constants.xxx_vod_categories.add(category.getId());
                        }
                    }

                    getLiveCategory();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    getLiveCategory();
                }
            });

        } catch (Exception ignore) {
            getLiveCategory();
        }

    }

    /**
     * To get Channel Category from server
     */
    private void getLiveCategory() {

        // Cleared before the request, so if the request fails the list stays empty instead of
        // keeping ids from a previous load.
        Constants.xxx_categories = new ArrayList<>();

        try {
            Call<List<CategoryModel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_live_categories(user, password);
            call.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {

                    List<CategoryModel> categories = response.body();
                    if (categories == null) {
                        categories = new ArrayList<>();
                    }
                    categories.add(0, new CategoryModel("-1000", "Recently Viewed"));
                    categories.add(1, new CategoryModel("-2000", "All"));
                    categories.add(2, new CategoryModel("-3000", "Favorites"));

                    for(CategoryModel categoryModel: categories){
                        String title = categoryModel.getName().toLowerCase();
                        if(title.contains("adult") || title.contains("xxx")){
                            Constants.xxx_categories.add(categoryModel.getId());
                        }
                    }

                    sharedPreferenceHelper.setSharedLiveCategory(categories);
                    getSeriesCategory();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    getSeriesCategory();
                }
            });

        } catch (Exception ignore) {
            getSeriesCategory();
        }
    }

    /**
     * To get Series Category from server
     */
    private void getSeriesCategory() {
        try {
            Call<List<CategoryModel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_series_categories(user, password);
            call.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {


                    List<CategoryModel> categories = response.body();
                    if (categories == null) {
                        categories = new ArrayList<>();
                    }
                    categories.add(0, new CategoryModel("-1000", "Recently Viewed"));
                    categories.add(1, new CategoryModel("-2000", "All"));
                    categories.add(2, new CategoryModel("-3000", "Favorites"));

                    // Series categories get the same fixed entries but no adult-name check.
                    sharedPreferenceHelper.setSharedSeriesCategory(categories);
                    getLiveStreams();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    getLiveStreams();
                }
            });

        } catch (Exception ignore) {
            getLiveStreams();
        }
    }

    /**
     * To get Channels from server
     *
     */
    private void getLiveStreams() {

        RealmResults<EPGChannel> channels = realm.where(EPGChannel.class).findAll();
        // Refetches only when the playlist changed, the table is empty, or the last playlist date
        // is not today; otherwise the stored channels are kept and the chain moves on.
        if (is_edit || channels.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {

            Log.e("channel_insert", "New Insert");

            // Favorite names come from shared preferences rather than from the rows about to be
            // deleted, so they can be reapplied to the new channel objects by name.
            List<String> live_favorites = sharedPreferenceHelper.getSharedPreferenceFavChannelNames();
            Log.e("fav_channels", live_favorites.toString());


            try {
                Call<List<EPGChannel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_live_streams(user, password);
                call.enqueue(new Callback<List<EPGChannel>>() {
                    @Override
                    public void onResponse(Call<List<EPGChannel>> call, Response<List<EPGChannel>> response) {

                        if (response.body() != null) {
                            // Even when a refetch is due, the table is replaced only if is_edit is
                            // set or the channel count differs; for example 500 stored and 500
                            // returned without is_edit keeps the old rows.
                            if (is_edit || channels.size() != response.body().size()) {
                                realm.executeTransaction(realm -> {
                                    realm.where(EPGChannel.class).findAll().deleteAllFromRealm();
                                    // For each favorite name only the first channel whose name
                                    // matches ignoring case is flagged; later channels with the
                                    // same name stay unflagged.
                                    if (live_favorites.size() > 0) {
                                        for (String favorite : live_favorites) {
                                            for (EPGChannel channel : response.body()) {
                                                if (favorite.equalsIgnoreCase(channel.getName())) {
                                                    channel.setIs_favorite(true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Delete and insert share one transaction, so the table is
                                    // replaced in a single commit.
                                    realm.insertOrUpdate(response.body());
                                });
                            }
                        }
                        getVodStreams();
                    }

                    @Override
                    public void onFailure(Call<List<EPGChannel>> call, Throwable t) {
                        getVodStreams();
                    }
                });
            } catch (Exception ignore) {
                getVodStreams();
            }
        } else {

            getVodStreams();
        }
    }

    /**
     * To get Movies from server
     *
     */
    private void getVodStreams() {

        RealmResults<MovieModel> movies = realm.where(MovieModel.class).findAll();
        // Same refresh and replace-on-count-change rules as live streams, without favorite
        // marking.
        if (is_edit || movies.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            try {
                Call<List<MovieModel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_vod_streams(user, password);
                call.enqueue(new Callback<List<MovieModel>>() {
                    @Override
                    public void onResponse(Call<List<MovieModel>> call, Response<List<MovieModel>> response) {

                        if (response.body() != null) {
                            if (is_edit || movies.size() != response.body().size()) {
                                realm.executeTransaction(realm -> {
                                    realm.where(MovieModel.class).findAll().deleteAllFromRealm();
                                    realm.insertOrUpdate(response.body());
                                });
                            }
                        }
                        getSeriesStreams();
                    }

                    @Override
                    public void onFailure(Call<List<MovieModel>> call, Throwable t) {
                        getSeriesStreams();
                    }
                });
            } catch (Exception ignore) {
                getSeriesStreams();
            }

        } else {

            getSeriesStreams();
        }
    }

    /**
     * To get series without its episodes.
     *
     */
    private void getSeriesStreams() {

        RealmResults<SeriesModel> series = realm.where(SeriesModel.class).findAll();
        // Same refresh rule; this is the last request of the server path.
        if (is_edit || series.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {

            try {
                Call<List<SeriesModel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_series(user, password);
                call.enqueue(new Callback<List<SeriesModel>>() {
                    @Override
                    public void onResponse(Call<List<SeriesModel>> call, Response<List<SeriesModel>> response) {

                        if (response.body() != null) {
                            // Series rows are replaced under the same count rule, so an unchanged
                            // count keeps old series even if their content differs.
                            if (is_edit || series.size() != response.body().size()) {
                                realm.executeTransaction(realm -> {
                                    realm.where(SeriesModel.class).findAll().deleteAllFromRealm();
                                    realm.insertOrUpdate(response.body());
                                });
                            }
                        }

                        // The last playlist date is written on success, failure or exception of
                        // this request, and doNextTask(true) follows even if earlier stream
                        // requests failed. With today's date stored, later loads that day skip the
                        // stream requests unless is_edit is set or a table is empty.
                        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
                        doNextTask(true);
                    }

                    @Override
                    public void onFailure(Call<List<SeriesModel>> call, Throwable t) {
                        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
                        doNextTask(true);
                    }
                });
            } catch (Exception ignore) {
                sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
                doNextTask(true);
            }

        } else {

            // Reached when series exist and the date is already today, so the date needs no
            // update.
            doNextTask(true);
        }

    }

    /**
     * Static and synchronized on the class, so the flag is shared by every instance of this
     * activity and read and written under one lock.
     */
    public static synchronized boolean isBusy() {
        return LoadingApp.busy;
    }

    public static synchronized void setBusy(boolean value) {
        LoadingApp.busy = value;
    }

    /**
     * Set by reloadM3UData and cleared by the m3u task listeners; after a successful parse it is
     * cleared once the channel step has been started, not when the whole chain ends.
     */
    static boolean busy = false;

    /**
     * Check your builded m3u url is editing. if it is new m3u previous all contents will be delete.
     */
    public void reloadM3UData(String m3uURL) {
        sharedPreferenceHelper = new SharedPreferenceHelper(LoadingApp.this);

        // A call made while busy is dropped with no callback, so doNextTask is not reached for it.
        if (!isBusy()) {
            setBusy(true);
            // Same playlist-change check and full wipe as goToLogin; when reached from the login
            // fallback the URL is already stored, so nothing is wiped here.
            if (!sharedPreferenceHelper.getSharedPreferenceM3U().equalsIgnoreCase(m3uURL)) {
                is_edit = true;
                realm.executeTransaction(realm -> {
                    realm.deleteAll();
                });
                sharedPreferenceHelper.setSharedPreferenceM3U(m3uURL);
            }
            fetchM3UItems(m3uURL);
        }
    }

    /**
     * For Parsing m3u and develop video title and its links.
     */
    private void fetchM3UItems(final String m3uURL) {

        // An unfinished earlier parse is aborted before the field is overwritten, since the field
        // is the only reference through which it could be stopped.
        if (fetchM3uItemsTask != null && !fetchM3uItemsTask.isComplete()) {
            fetchM3uItemsTask.abort();
        }

        fetchM3uItemsTask = new FetchM3uItemsTask(m3uURL, null);

        fetchM3uItemsTask.setOnCompleteListener(result -> {
            // An empty parse result counts as failure, and doNextTask is posted to the UI thread.
            if (result.size() == 0) {
                runOnUiThread(() -> {
                    doNextTask(false);
                });
            } else {
                // prepareData must run first: it hands the split item lists to the app singleton
                // before getChannelModels starts the next fetch.
                prepareData(result);
                getChannelModels();
            }
            setBusy(false);
        });

        fetchM3uItemsTask.setOnGenericExceptionListener(result -> {
            runOnUiThread(() -> {
                doNextTask(false);
            });
            setBusy(false);
        });
        // Network loss has its own listener only for the parse; the later channel, movie and
        // episode tasks set just a generic-exception listener.
        fetchM3uItemsTask.setOnNetworkUnavailableListener(result -> {
            runOnUiThread(() -> {
                doNextTask(false);
            });
            setBusy(false);
        });

        fetchM3uItemsTask.execute();
    }

    /**
     * Categorizing contents from .m3u url
     *
     */
    private void prepareData(List<M3UItem> m3UItems) {
        List<M3UItem> m3UChannelItems = new ArrayList<>();
        List<M3UItem> m3UMovieItems = new ArrayList<>();
        List<M3UItem> m3USeriesItems = new ArrayList<>();
        for (M3UItem m3UItem : m3UItems) {
            int type = getMediaType(m3UItem);
            // Items with a null or empty stream URL get type -1 and are dropped; every other item
            // lands in exactly one of the three lists.
            if (type == -1) continue;
            if (type == 0) {
                m3UChannelItems.add(m3UItem);
            } else if (type == 1) {
                m3UMovieItems.add(m3UItem);
            } else {
                m3USeriesItems.add(m3UItem);
            }
        }

        model.setM3UChannelsItems(m3UChannelItems);
        model.setM3UVideosItems(m3UMovieItems);
        model.setM3USeriesItems(m3USeriesItems);
    }

    /**
     * This method was used for collect channels, series and movies
     */
    private int getMediaType(M3UItem m3UItem) {
        // Classifies by substrings of the stream URL in a fixed order: movie markers are tested
        // before "series/", so a URL containing both "vod/" and "series/" counts as a movie. For
        // example ".../series/u/p/12.mkv" gives 2, while ".../live/u/p/5.ts" matches neither and
        // gives 0 as a channel.
        String streamURL = m3UItem.getStreamURL();
        if (streamURL != null && streamURL.length() > 0) {
            if (streamURL.contains("movie/") || streamURL.contains("=movie") || streamURL.contains("==movie") || streamURL.contains("vod/") || streamURL.contains("video/")) {
                return 1;//Movie
            } else if (streamURL.contains("series/")) {
                return 2;//Series
            } else {
                return 0;//Channel
            }
        } else {
            return -1;
        }
    }

    private void getChannelModels() {

        RealmResults<EPGChannel> channels = realm.where(EPGChannel.class).findAll();
        // Same refresh rule as the server path; when no refresh is due, categories are rebuilt
        // from a copy of the stored channels.
        if (is_edit || channels.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            List<String> live_favorites = sharedPreferenceHelper.getSharedPreferenceFavChannelNames();
            if (fetchChannelsTask != null && !fetchChannelsTask.isComplete()) {
                fetchChannelsTask.abort();
            }

            fetchChannelsTask = new FetchChannelsTask();
            fetchChannelsTask.setOnCompleteListener(channelModels -> {

                // The replace rule matches the server path: only on is_edit or a changed count,
                // with favorites reapplied by name in the same transaction.
                if (is_edit || channels.size() != channelModels.size()) {
                    realm.executeTransaction(realm -> {
                        realm.where(EPGChannel.class).findAll().deleteAllFromRealm();
                        if (live_favorites.size() > 0) {
                            for (String favorite : live_favorites) {
                                for (EPGChannel channel : channelModels) {
                                    if (favorite.equalsIgnoreCase(channel.getName())) {
                                        channel.setIs_favorite(true);
                                        break;
                                    }
                                }
                            }
                        }
                        realm.insertOrUpdate(channelModels);
                    });
                }
                // Categories are built from the freshly parsed list even when the stored table was
                // left unchanged.
                getLiveCategoryModels(channelModels);
            });
            fetchChannelsTask.setOnGenericExceptionListener(result -> {
                runOnUiThread(() -> {
                    // Unlike the server path, a failure here ends the load with an error toast and
                    // doNextTask(false) instead of moving on.
                    Toasty.error(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    doNextTask(false);
                });
                setBusy(false);
            });
            fetchChannelsTask.execute();
        } else {
            getLiveCategoryModels(new ArrayList<>(channels));
        }
    }

    private void getLiveCategoryModels(List<EPGChannel> channels) {
        categoryHashMap = new HashMap<>();

        // Reset here because on this path the server's getLiveCategory has not run; the ids added
        // below are the positions assigned in this method.
        Constants.xxx_categories = new ArrayList<>();

        // Each channel either reuses the key of an existing category with the same name ignoring
        // case or creates a new time-prefixed key.
        for (EPGChannel channel : channels) {
            addChannelToCategory(channel);
        }
        // The keys sort by their time prefix, so positions follow the order in which categories
        // first appeared. Ids are the running position as text ("0", "1", ...), separate from the
        // reserved "-1000"/"-2000"/"-3000" entries.
        TreeSet<String> keys = new TreeSet<>(categoryHashMap.keySet());
        int position = 0;

        List<CategoryModel> categoryModels = new ArrayList<>();
        categoryModels.add(new CategoryModel("-1000", "Recently Viewed"));
        categoryModels.add(new CategoryModel("-2000", "All"));
        categoryModels.add(new CategoryModel("-3000", "Favorites"));

        for (String key : keys) {
            // For example, if "News" first appeared before "Sports", News gets id "0" and Sports
            // "1", following the three fixed entries.
            categoryModels.add(new CategoryModel(position + "", categoryHashMap.get(key)));

            // These checks run on the whole key, including the time prefix, lowercased first as
            // the server path does.
            String title = key.toLowerCase();
            if(title.contains("xxx") || title.contains("adult")){
                Constants.xxx_categories.add(position + "");
            }

            ++position;
        }

        sharedPreferenceHelper.setSharedLiveCategory(categoryModels);

        getMovieModels();
    }

    private void getMovieModels() {

        RealmResults<MovieModel> movies = realm.where(MovieModel.class).findAll();
        if (is_edit || movies.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {

            if (fetchVideosTask != null && !fetchVideosTask.isComplete()) {
                fetchVideosTask.abort();
            }

            fetchVideosTask = new FetchVideosTask();
            fetchVideosTask.setOnCompleteListener(movieModels -> {

                if (is_edit || movies.size() != movieModels.size()) {
                    // Delete and insert run in two separate transactions here, so between them the
                    // movie table is empty.
                    realm.executeTransaction(realm -> {
                        realm.where(MovieModel.class).findAll().deleteAllFromRealm();
                    });
                    realm.executeTransaction(realm -> {
                        realm.insertOrUpdate(movieModels);
                    });
                }
                // As with channels, categories come from the fetched list whether or not the table
                // was replaced.
                getMovieCategoryModels(movieModels);
            });
            fetchVideosTask.setOnGenericExceptionListener(result -> {
                runOnUiThread(() -> {
                    Toasty.error(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    doNextTask(false);
                });
                setBusy(false);
            });
            fetchVideosTask.execute();
        } else {
            getMovieCategoryModels(new ArrayList<>(movies));
        }
    }

    private void getMovieCategoryModels(List<MovieModel> movieModels) {
        // Same key scheme as live categories, but with no adult-name filter and no reset of the
        // adult lists.
        categoryHashMap = new HashMap<>();
        for (MovieModel movieModel : movieModels) {
            addMovieToCategory(movieModel);
        }
        TreeSet<String> keys = new TreeSet<>(categoryHashMap.keySet());
        int position = 0;

        List<CategoryModel> categoryModels = new ArrayList<>();
        categoryModels.add(new CategoryModel("-1000", "Recently Viewed"));
        categoryModels.add(new CategoryModel("-2000", "All"));
        categoryModels.add(new CategoryModel("-3000", "Favorites"));
        for (String key : keys) {
            categoryModels.add(new CategoryModel(position + "", categoryHashMap.get(key)));
            ++position;
        }

        sharedPreferenceHelper.setSharedVodCategory(categoryModels);

        getEpisodeModels();
    }

    private void getEpisodeModels() {

        RealmResults<EpisodeModel> episodes = realm.where(EpisodeModel.class).findAll();
        if (is_edit || episodes.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {

            if (fetchEpisodesTask != null && !fetchEpisodesTask.isComplete()) {
                fetchEpisodesTask.abort();
            }

            fetchEpisodesTask = new FetchEpisodeTask();
            fetchEpisodesTask.setOnCompleteListener(episodeModels -> {

                if (is_edit || episodes.size() != episodeModels.size()) {
                    // When episodes are replaced, series rows are deleted with them, because
                    // series on this path are derived from episodes.
                    realm.executeTransaction(realm -> {
                        realm.where(EpisodeModel.class).findAll().deleteAllFromRealm();
                        realm.where(SeriesModel.class).findAll().deleteAllFromRealm();
                    });
                    realm.executeTransaction(realm -> {
                        realm.insertOrUpdate(episodeModels);
                    });
                    // Setting is_edit makes getSeriesFromEpisodes store its derived series;
                    // without it the series table just cleared would stay empty.
                    is_edit = true;
                }
                getSeriesFromEpisodes(episodeModels);
            });
            fetchEpisodesTask.setOnGenericExceptionListener(result -> {
                runOnUiThread(() -> {
                    Toasty.error(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    doNextTask(false);
                });
                setBusy(false);
            });
            fetchEpisodesTask.execute();
        } else {
            // From stored episodes, series are derived again only for categories; with is_edit
            // false they are not written back.
            getSeriesFromEpisodes(new ArrayList<>(episodes));
        }
    }

    /**
     * Derives one SeriesModel per distinct series name, in sorted name order, taking category and
     * icon from the first episode of each group.
     */
    private void getSeriesFromEpisodes(List<EpisodeModel> episodeModels) {
        episodeModelHashMap = new HashMap<>();
        for (EpisodeModel episodeModel : episodeModels) {
            addEpisodeToSeries(episodeModel);
        }

        List<SeriesModel> seriesModels = new ArrayList<>();
        Set<String> keys = episodeModelHashMap.keySet();
        TreeSet<String> titles = new TreeSet<>(episodeModelHashMap.keySet());
        for (String title : titles) {
            if (title == null)
                continue;
            List<EpisodeModel> seasonModels = episodeModelHashMap.get(title);
            if (seasonModels == null || seasonModels.size() <= 0)
                continue;
            SeriesModel seriesModel = new SeriesModel();
            seriesModel.setName(title);
            seriesModel.setCategory_name(seasonModels.get(0).getCategory_name());
            seriesModel.setStream_icon(seasonModels.get(0).getStream_icon());
            seriesModels.add(seriesModel);
        }

        // Series are written only when is_edit is set; otherwise the derived list feeds the
        // categories and the stored series rows stay as they are.
        if (is_edit) {
            realm.executeTransaction(realm -> {
                realm.insertOrUpdate(seriesModels);
            });
        }


        getSeriesCategoryModels(seriesModels);

    }

    private void addEpisodeToSeries(EpisodeModel episodeModel) {
        String series = episodeModel.getSeries_name();
        // The text "null" is treated like a missing name, so such episodes join the "All" group.
        if (series == null || series.equals("null")) {
            series = "All";
        }
        // Each group keeps the order of the input list, so its first episode is the first one seen
        // for that series.
        List<EpisodeModel> models = episodeModelHashMap.get(series);
        if (models == null)
            models = new ArrayList<>();
        models.add(episodeModel);
        episodeModelHashMap.put(series, models);
    }

    /**
     * Same key scheme as movie categories, built from the derived series rather than stored rows.
     */
    private void getSeriesCategoryModels(List<SeriesModel> seriesModels) {
        categoryHashMap = new HashMap<>();
        for (SeriesModel seriesModel : seriesModels) {
            addSeriesToCategory(seriesModel);
        }
        Set<String> keys = categoryHashMap.keySet();
        TreeSet<String> sortedKeys = new TreeSet<>(categoryHashMap.keySet());
        int position = 0;

        List<CategoryModel> categoryModels = new ArrayList<>();
        categoryModels.add(new CategoryModel("-1000", "Recently Viewed"));
        categoryModels.add(new CategoryModel("-2000", "All"));
        categoryModels.add(new CategoryModel("-3000", "Favorites"));
        for (String key : sortedKeys) {
            categoryModels.add(new CategoryModel(position + "", categoryHashMap.get(key)));
            ++position;
        }

        sharedPreferenceHelper.setSharedSeriesCategory(categoryModels);

        // Today's date is recorded only after all three category lists are saved, so a failure in
        // any earlier fetch leaves the date unchanged and the next load refetches.
        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
        doNextTask(true);
    }

    private void addChannelToCategory(EPGChannel channel) {
        String key = getKeyFromCategoryName(channel.getCategory_name());
        // A new key is the current time in milliseconds, the separator and the name, so
        // string-sorting keys orders categories by first appearance while the millisecond values
        // have equal digit counts. A repeated name keeps its first key, but the stored title
        // becomes the latest spelling: "news" after "News" maps that key to "news".
        key = categoryHashMap.get(key) == null ? (new Date().getTime() + "!@#%" + channel.getCategory_name()) : key;
        String title = channel.getCategory_name();
        categoryHashMap.put(key, title);
    }

    private void addMovieToCategory(MovieModel movieModel) {
        String key = getKeyFromCategoryName(movieModel.getCategory_name());
        // Same key rule as addChannelToCategory, applied to movie category names.
        key = categoryHashMap.get(key) == null ? (new Date().getTime() + "!@#%" + movieModel.getCategory_name()) : key;
        String title = movieModel.getCategory_name();
        categoryHashMap.put(key, title);
    }

    private void addSeriesToCategory(SeriesModel serieModel) {
        String key = getKeyFromCategoryName(serieModel.getCategory_name());
        // Same key rule again, applied to the category names of the derived series.
        key = categoryHashMap.get(key) == null ? (new Date().getTime() + "!@#%" + serieModel.getCategory_name()) : key;
        String title = serieModel.getCategory_name();
        categoryHashMap.put(key, title);
    }

    /**
     * Scans a sorted copy of all keys for each item, so the cost grows with items times
     * categories; returns the oldest matching key, or null when none matches.
     */
    private String getKeyFromCategoryName(String category) {
        TreeSet<String> keys = new TreeSet<>(categoryHashMap.keySet());
        for (String key : keys) {
            if (getCategoryNameFromKey(key).equalsIgnoreCase(category)) {
                return key;
            }
        }
        return null;
    }

    /**
     * A category name that itself contains the separator yields only its part before that
     * separator, so it never matches its own name and gets a new key each time it appears.
     */
    private String getCategoryNameFromKey(String key) {
        // keep a trailing empty category name
        return key.split("!@#%", -1)[1];
    }

    private void startEpgService(){
        // Starts the service without waiting; nothing in this class reads its result.
        Intent intent = new Intent(LoadingApp.this, EpgDownloadService.class);
        startService(intent);
    }
}
