/*
 * Loads a playlist account into local Realm storage and shared preferences, then reports the
 * outcome through doNextTask. goToLogin takes an account, wipes stored data when the playlist URL
 * has changed and tries an Xtream-style login. If the account is active, an asynchronous chain
 * fetches VOD, live and series categories and then live, VOD and series streams; each step starts
 * the next even when it fails. If login gives no usable answer, the M3U path runs instead: it
 * downloads the playlist, splits it by stream URL into channels, movies and series, and then runs
 * the channel, video and episode tasks in turn, building category lists between them. The steps
 * share the realm, is_edit, user and password fields, and a static busy flag; a stored "last
 * playlist date" lets same-day runs reuse what is already stored.
 */
package tv.de.iboplayer.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import m3u.iptv.parser.M3UItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.de.iboplayer.R;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.EPGModel;
import tv.de.iboplayer.models.EPGChannel;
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

/**
 * Both flows end in doNextTask, which here only logs its argument. Because it is protected, a
 * subclass can override it to act on the result: true means the data is ready, and false means
 * loading stopped.
 */
public class LoadingActivity extends AppCompatActivity {
    /**
     * Reassigned by nearly every step through getRealm. The Realm callbacks and completion
     * listeners run their transactions on whichever instance was assigned last.
     */
    Realm realm;
    /**
     * Each task field keeps the last task that was started, so that a repeated call can abort an
     * unfinished one before it replaces it.
     */
    private NetworkTask<Void, Void, List<M3UItem>> fetchM3uItemsTask;
    private IboPlayerAPP model;
    private NetworkTask<Void, Void, List<EPGChannel>> fetchChannelsTask;
    private NetworkTask<Void, Void, List<MovieModel>> fetchVideosTask;
    private NetworkTask<Void, Void, List<EpisodeModel>> fetchEpisodesTask;

    /**
     * Rebuilt for live, then movie, then series categories. It maps an internal key of the form
     * "<millis>!@#%<name>" to the category name as shown.
     */
    private HashMap<String, String> categoryHashMap;
    /**
     * Maps a series name to its episodes, in the order they were added. It is filled by
     * addEpisodeToSeries and read by getSeriesFromEpisodes.
     */
    private HashMap<String, List<EpisodeModel>> episodeModelHashMap;
    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Set by goToLogin, from the model for "xc" playlists or from the URL query otherwise. Every
     * Xtream API call sends them.
     */
    String user;
    String password;
    /**
     * Gives a day string in the default time zone. Two runs on the same calendar day give equal
     * strings, and the cache checks depend on that equality.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set to true when the playlist URL differs from the stored one and all Realm data has been
     * deleted. While true, every step refetches and replaces its table instead of trusting the
     * cache. getEpisodeModels also sets it after replacing episodes.
     */
    boolean is_edit = false;
    /**
     * Static, so one flag is shared by every instance of this activity. It keeps a second M3U
     * reload from starting while one is already marked as running.
     */
    static boolean busy;

    /**
     * The app singleton receives the three M3U item lists that prepareData splits.
     */
    public LoadingActivity() {
        this.model = IboPlayerAPP.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Calls Realm.init on each use and returns a new instance for the "IboTV.realm" file. If the
     * schema needs a migration, the stored data is dropped. UI-thread writes are allowed because
     * callbacks and listeners write directly. Setting the default configuration means
     * Realm.getDefaultInstance() resolves to this same file.
     */
    private static Realm getRealm(Context context) {
        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("IboTV.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true).build();
        Realm.setDefaultConfiguration(config);
        return Realm.getInstance(config);
    }
    /**
     * true means the data was loaded or taken from the cache; false means the login or the
     * playlist failed.
     */
    protected void doNextTask(boolean result){
          Log.e("result", result + "");
    }

    /**
     * Entry point for a saved account. For "xc" playlists, serverURL itself becomes the API base
     * and the credentials come from urlModels. Other types parse the URL, as described below.
     */
    public void goToLogin(String serverURL, AppInfoModel.UrlModels urlModels) {
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        if (urlModels.getPlaylist_type().equals("xc")) {
            IboPlayerAPP.instance.getApiClient().setUrl(serverURL);
            sharedPreferenceHelper.setSharedPreferenceServerUrl(serverURL);
            user = urlModels.getUsername();
            password = urlModels.getPassword();

        } else {
            // For a non-"xc" playlist, the base URL keeps only the protocol and authority. The
            // credentials are read by position from the query: the first parameter is the user and
            // the second is the password. For example, "?username=a&password=b" gives user "a" and
            // password "b". A URL with no query, or with fewer than two parameters, throws here,
            // reports false and goes no further.
            try {
                URL aURL = new URL(serverURL);

                IboPlayerAPP.instance.getApiClient().setUrl(aURL.getProtocol() + "://" + aURL.getAuthority());
                sharedPreferenceHelper.setSharedPreferenceServerUrl(aURL.getProtocol() + "://" + aURL.getAuthority());

                String[] data = aURL.getQuery().split("&");
                user = data[0].split("=")[1];
                password = data[1].split("=")[1];
            } catch (Exception e){
                e.printStackTrace();
                doNextTask(false);
                return;
            }
        }

        // The stored M3U URL records which source was loaded last. If it is unchanged, the cached
        // tables stay. If it differs, the whole Realm is cleared and the new URL is stored.
        // Favorites survive a wipe only because their names are kept in preferences and reapplied
        // later.
        if (!sharedPreferenceHelper.getSharedPreferenceM3U().equalsIgnoreCase(serverURL)) {
            is_edit = true;
            realm = getRealm(this);
            realm.executeTransaction(realm -> {
                realm.deleteAll();
            });
            sharedPreferenceHelper.setSharedPreferenceM3U(serverURL);
        }
        // Login is always attempted, even for a plain M3U URL. The M3U path is reached only as its
        // fallback.
        authentication();
    }
    /**
     * Sends the stored credentials to the stored server URL. On Android, Retrofit delivers enqueue
     * callbacks on the main thread, so the preference and Realm work below runs there.
     */
    private void authentication() {
        try {
            Call<LoginResponse> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).authentication(user, password);
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // A body without user_info or status counts as "not an Xtream account". Like a
                    // network failure or an exception while building the call, it switches to M3U
                    // mode.
                    if (response.body() != null && response.body().getUser_info() != null && response.body().getUser_info().getStatus() != null) {

                        // A known but inactive account, for example status "Expired", ends the
                        // load with false and does not try M3U.
                        if (!response.body().getUser_info().getStatus().equalsIgnoreCase("Active")) {
                            doNextTask(false);
                            return;
                        }
                        // Expiry date and credentials are saved only after the status has been
                        // confirmed as "Active".
                        sharedPreferenceHelper.setSharedPreferenceExpireDate(response.body().getUser_info().getExp_date());
                        sharedPreferenceHelper.setSharedPreferenceUsername(user);
                        sharedPreferenceHelper.setSharedPreferencePassword(password);

                        // Records the gap between the server's clock and local time from the
                        // server's two time fields.
                        Utils.setServerTimeOffset(response.body().getServerModel().getTimestamp_now(), response.body().getServerModel().getTime_now());
                        // The guide is downloaded on an edited playlist, an empty guide or the
                        // first login of a day, as LoadingApp does.
                        realm = getRealm(LoadingActivity.this);
                        if (is_edit || realm.where(EPGModel.class).findAll().size() == 0 || !simpleDateFormat.format(new Date()).equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferenceLastEpgDate()))
                            startService(new Intent(LoadingActivity.this, EpgDownloadService.class));
                        // startService returns at once, so the guide download runs alongside the
                        // chain that starts here and does not delay it.
                        getVodCategory();

                    } else {
                        // Since goToLogin has already stored serverURL as the M3U URL,
                        // reloadM3UData finds it equal and does not wipe the data a second time.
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
        }
        catch (Exception e){
            sharedPreferenceHelper.setSharedPreferenceISM3U(true);
            reloadM3UData(sharedPreferenceHelper.getSharedPreferenceM3U());
        }
    }
    /**
     * Step 1 of the Xtream chain. A null body becomes an empty list, so the saved list then holds
     * just the three fixed entries with ids -1000, -2000 and -3000.
     */
    private void getVodCategory() {
        try {
            Call<List<CategoryModel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_vod_categories(user, password);
            call.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    List<CategoryModel> categoryModels = response.body();
                    if (categoryModels == null)
                        categoryModels = new ArrayList<>();

                    // The fixed entries go in front of the server's categories, at positions 0, 1
                    // and 2.
                    categoryModels.add(0, new CategoryModel("-1000", "Recently Viewed"));
                    categoryModels.add(1, new CategoryModel("-2000", "All"));
                    categoryModels.add(2, new CategoryModel("-3000", "Favorites"));
                    sharedPreferenceHelper.setSharedVodCategory(categoryModels);

                    // Replaced rather than appended to, so categories left over from an earlier
                    // account are dropped. Ids are added when the lowercased name contains
                    // "adult", "xxx" or "porn"; for example, "XXX Movies" matches through "xxx".
                    Constants.xxx_vod_categories = new ArrayList<>();
                    for (CategoryModel categoryModel : categoryModels) {
                        String cat = categoryModel.getName().toLowerCase();
                        if (cat.contains("adult") || cat.contains("xxx") || cat.contains("porn")) {
                            Constants.xxx_vod_categories.add(categoryModel.getId());
                        }
                    }

                    // Failure, success and a thrown exception all go on to step 2, so a missing
                    // category list never stops the chain.
                    getLiveCategory();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    getLiveCategory();
                }
            });
        }
        catch (Exception e){
            getLiveCategory();
        }
    }


    /**
     * Step 2. Live lists get the same fixed entries as the others: Recently Viewed, All and
     * Favorites.
     */
    private void getLiveCategory() {
        try {
            Call<List<CategoryModel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_live_categories(user, password);
            call.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    List<CategoryModel> categoryModels = response.body();
                    if (categoryModels == null)
                        categoryModels = new ArrayList<>();

                    categoryModels.add(0, new CategoryModel("-1000", "Recently Viewed"));
                    categoryModels.add(1, new CategoryModel("-2000", "All"));
                    categoryModels.add(2, new CategoryModel("-3000", "Favorites"));


                    // Live category ids whose names match the same three words are collected here,
                    // apart from the VOD list.
                    Constants.xxx_categories = new ArrayList<>();

                    for (CategoryModel categoryModel : categoryModels) {
                        String cat = categoryModel.getName().toLowerCase();
                        if (cat.contains("adult") || cat.contains("xxx") || cat.contains("porn")) {
                            Constants.xxx_categories.add(categoryModel.getId());
                        }
                    }

                    sharedPreferenceHelper.setSharedLiveCategory(categoryModels);

                    getSeriesCategory();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {

                    getSeriesCategory();
                }
            });
        }
        catch (Exception e){
            getSeriesCategory();
        }
    }


    /**
     * Step 3. Series categories get the fixed entries but no adult filtering.
     */
    private void getSeriesCategory() {
        try {
            Call<List<CategoryModel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_series_categories(user, password);
            call.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    List<CategoryModel> categoryModels = response.body();
                    if (categoryModels == null)
                        categoryModels = new ArrayList<>();

                    categoryModels.add(0, new CategoryModel("-1000", "Recently Viewed"));
                    categoryModels.add(1, new CategoryModel("-2000", "All"));
                    categoryModels.add(2, new CategoryModel("-3000", "Favorites"));
                    sharedPreferenceHelper.setSharedSeriesCategory(categoryModels);

                    getLiveStreams();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    getLiveStreams();
                }
            });
        }
        catch (Exception e){
            getLiveStreams();
        }
    }

    /**
     * Step 4. The fetch is skipped when there is no edit, some channels are stored and the last
     * playlist date is today. Otherwise the live streams are requested.
     */
    private void getLiveStreams(){
        realm = getRealm(this);
        final RealmResults<EPGChannel> channels = realm.where(EPGChannel.class).findAll();
        List<String> favNames = sharedPreferenceHelper.getSharedPreferenceFavChannelNames();
        // For example, channels stored and a last playlist date of today skip to VOD. Channels
        // stored but a last date of yesterday refetch. An empty table always refetches.
        if (!is_edit && channels.size() != 0 && simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            getVodStreams();
        }
        else
            try {
                Call<List<EPGChannel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_live_streams(user, password);
                call.enqueue(new Callback<List<EPGChannel>>() {
                    @Override
                    public void onResponse(Call<List<EPGChannel>> call, Response<List<EPGChannel>> response) {
                        // The table is replaced only after an edit or when the count changed. With
                        // 500 rows stored and 500 returned, the old rows stay, even if their
                        // content differs; with 501 returned, all rows are replaced. A null body
                        // keeps the old rows.
                        if (response.body()!=null && (is_edit || channels.size() != response.body().size())) {
                            // Deleting and inserting in one transaction means the table is never
                            // committed empty in between.
                            realm.executeTransaction(r -> {
                                r.where(EPGChannel.class).findAll().deleteAllFromRealm();
                                r.insertOrUpdate(response.body());

                            });

                            // Replacing rows drops their favorite flags, so the names saved in
                            // preferences are marked again. Each name marks only the first row
                            // with that exact name, and each uses its own transaction.
                            if (favNames.size() > 0) {
                                for (String name : favNames) {
                                    realm.executeTransaction(r -> {
                                        EPGChannel epgChannel = r.where(EPGChannel.class).equalTo("name", name).findFirst();
                                        if (epgChannel != null)
                                            epgChannel.setIs_favorite(true);
                                    });
                                }
                            }
                        }
                        getVodStreams();
                    }

                    @Override
                    public void onFailure(Call<List<EPGChannel>> call, Throwable t) {
                        getVodStreams();
                    }
                });
            }
            catch (Exception e){
                getVodStreams();
            }
    }

    /**
     * Step 5 mirrors step 4 for movies, with the same skip rule, the same
     * replace-on-edit-or-count-change rule and the same restoring of favorites by name.
     */
    private void getVodStreams() {
        realm = getRealm(this);

        final RealmResults<MovieModel> movies = realm.where(MovieModel.class).findAll();
        List<String> favNames = sharedPreferenceHelper.getSharedPreferenceFavMovieNames();
        if (!is_edit && movies.size() != 0 && simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            getSeriesStreams();
        } else {
            try {
                Call<List<MovieModel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_vod_streams(user, password);
                call.enqueue(new Callback<List<MovieModel>>() {
                    @Override
                    public void onResponse(Call<List<MovieModel>> call, Response<List<MovieModel>> response) {
                        if (response.body()!=null && (is_edit || movies.size() != response.body().size())) {
                            realm.executeTransaction(r -> {
                                r.where(MovieModel.class).findAll().deleteAllFromRealm();
                                r.insertOrUpdate(response.body());
                            });
                            if (favNames.size() > 0) {
                                for (String name : favNames) {
                                    realm.executeTransaction(r -> {
                                        MovieModel movieModel = r.where(MovieModel.class).equalTo("name", name).findFirst();
                                        if (movieModel != null)
                                            movieModel.setIs_favorite(true);
                                    });
                                }
                            }
                        }
                        getSeriesStreams();
                    }
                    @Override
                    public void onFailure(Call<List<MovieModel>> call, Throwable t) {
                        getSeriesStreams();
                    }
                });
            }
            catch (Exception e){
                getSeriesStreams();
            }
        }
    }

    /**
     * Step 6, the last of the Xtream chain. The skip branch ends with true at once without
     * changing the stored date.
     */
    private void getSeriesStreams() {
        realm = getRealm(this);
        final RealmResults<SeriesModel> series = realm.where(SeriesModel.class).findAll();
        List<String> favNames = sharedPreferenceHelper.getSharedPreferenceFavSeriesNames();
        if (!is_edit && series.size() != 0 &&  simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate()))
            doNextTask(true);
        else {
            try {
                Call<List<SeriesModel>> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl()).get_series(user, password);
                call.enqueue(new Callback<List<SeriesModel>>() {
                    @Override
                    public void onResponse(Call<List<SeriesModel>> call, Response<List<SeriesModel>> response) {
                        // Only the series count is compared. Series episodes are not fetched on
                        // this path.
                        if (response.body()!=null && (is_edit || series.size() != response.body().size())) {
                            realm.executeTransaction(r -> {
                                r.where(SeriesModel.class).findAll().deleteAllFromRealm();
                                r.insertOrUpdate(response.body());
                            });
                            if (favNames.size() > 0) {
                                for (String name : favNames) {
                                    realm.executeTransaction(r -> {
                                        SeriesModel seriesModel = r.where(SeriesModel.class).equalTo("name", name).findFirst();
                                        if (seriesModel != null)
                                            seriesModel.setIs_favorite(true);
                                    });
                                }
                            }
                        }
                        // The date is stored on success and on failure alike, so later runs on the
                        // same day take the cached branch for each table that is not empty.
                        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
                        doNextTask(true);
                    }

                    @Override
                    public void onFailure(Call<List<SeriesModel>> call, Throwable t) {
                        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
                        doNextTask(true);
                    }
                });
            }
            catch (Exception e){
                sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
                doNextTask(true);
            }
        }

    }

    /**
     * Both accessors are static synchronized, so they lock on the class and the flag is read and
     * written under one lock from any thread.
     */
    public static synchronized boolean isBusy() {
        return busy;
    }
    public static synchronized void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    //  m3u life cycle
    public void reloadM3UData(String playlistUrl) {
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        if (!isBusy()) {
            setBusy(true);
            // Same wipe rule as goToLogin. When coming from the login fallback, the URLs already
            // match and nothing is deleted.
            if (!sharedPreferenceHelper.getSharedPreferenceM3U().equalsIgnoreCase(playlistUrl)) {
                is_edit = true;
                realm = getRealm(this);
                realm.executeTransaction(r -> {
                    r.deleteAll();
                });
                sharedPreferenceHelper.setSharedPreferenceM3U(playlistUrl);
            }
            fetchM3UItems(playlistUrl);
        }
    }

    /**
     * Starts the M3U download, after aborting any unfinished earlier download. An empty result or
     * an error reports false. busy is cleared in every listener.
     */
    private void fetchM3UItems(String url) {
        if (this.fetchM3uItemsTask != null && !this.fetchM3uItemsTask.isComplete()) {
            this.fetchM3uItemsTask.abort();
        }
        this.fetchM3uItemsTask = new FetchM3uItemsTask(url, null);
        this.fetchM3uItemsTask.setOnCompleteListener(items -> {
            if (items.size() == 0) {
                // doNextTask is posted to the UI thread here, while a list that is not empty goes
                // straight to prepareData and getChannelModels.
                runOnUiThread(() -> doNextTask(false));
            } else {
                prepareData(items);
                getChannelModels();
            }
            // Runs as soon as getChannelModels returns. That call may only have started the
            // channel task, so busy can be cleared while the later steps are still running.
            setBusy(false);
        });

        this.fetchM3uItemsTask.setOnGenericExceptionListener(e -> {
            runOnUiThread(() -> {
                doNextTask(false);
            });
            setBusy(false);
        });

        this.fetchM3uItemsTask.setOnNetworkUnavailableListener(e -> {
            runOnUiThread(() -> {
                doNextTask(false);
            });
            setBusy(false);
        });
        this.fetchM3uItemsTask.execute();
    }

    /**
     * Splits the items by type, drops those with no stream URL and replaces the three lists held
     * by the app model.
     */
    private void prepareData(List<M3UItem> items) {

        List<M3UItem> m3UItems = new ArrayList<>();
        List<M3UItem> videoM3UItems = new ArrayList<>();
        List<M3UItem> seriesM3UItems = new ArrayList<>();

        for (M3UItem m3uItem : items) {
            int type = this.getMediaType(m3uItem);
            if (type != -1) {
                if (type == 0) {
                    m3UItems.add(m3uItem);
                } else if (type == 1) {
                    videoM3UItems.add(m3uItem);
                } else {
                    seriesM3UItems.add(m3uItem);
                }
            }
        }

        this.model.setM3UChannelsItems(m3UItems);
        this.model.setM3UVideosItems(videoM3UItems);
        this.model.setM3USeriesItems(seriesM3UItems);
    }

    /**
     * Returns -1 for a null or empty URL, 1 when any movie marker appears, 2 for "series/" and 0
     * otherwise. For example, ".../movie/u/p/7.mkv" gives 1, ".../series/u/p/8.mkv" gives 2 and
     * ".../u/p/9" gives 0. Movie markers are checked first, so a URL with both "vod/" and
     * "series/" counts as a movie.
     */
    private int getMediaType(M3UItem item) {
        String url = item.getStreamURL();
        if (url != null && url.length() > 0) {
            if (!url.contains("movie/") && !url.contains("=movie") && !url.contains("==movie") && !url.contains("vod/") && !url.contains("video/")) {
                if (url.contains("series/")) {
                    return 2;
                } else {
                    return 0;
                }
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * M3U counterpart of getLiveStreams. It uses the same daily cache rule and the same
     * replace-when-edited-or-count-changed rule. Only generic errors are handled here: they show a
     * toast, report false and clear busy.
     */
    private void getChannelModels() {
        // The cached branch copies the Realm results into a plain list, so the category step gets
        // the same type either way.
        realm = getRealm(this);
        RealmResults<EPGChannel> channels = realm.where(EPGChannel.class).findAll();
        List<String> favNames = sharedPreferenceHelper.getSharedPreferenceFavChannelNames();
        if (!is_edit && channels.size()!=0 && simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())){
            getLiveCategoryModels(new ArrayList<>(channels));
        }
        else {
            if (this.fetchChannelsTask != null && !this.fetchChannelsTask.isComplete()) {
                this.fetchChannelsTask.abort();
            }
            this.fetchChannelsTask = new FetchChannelsTask();
            this.fetchChannelsTask.setOnCompleteListener(liveItems -> {
                // Compares against the count taken before the fetch started. With no edit and an
                // equal count, the stored rows stay, but categories are still built from the
                // fetched items.
                if (is_edit || channels.size() != liveItems.size()) {
                    realm.executeTransaction(r -> {
                        r.where(EPGChannel.class).findAll().deleteAllFromRealm();
                        r.insertOrUpdate(liveItems);

                    });

                    if (favNames.size() > 0) {
                        for (String name : favNames) {
                            realm.executeTransaction(r -> {
                                EPGChannel epgChannel = r.where(EPGChannel.class).equalTo("name", name).findFirst();
                                if (epgChannel != null)
                                    epgChannel.setIs_favorite(true);
                            });
                        }
                    }
                }

                getLiveCategoryModels(liveItems);
            });

            this.fetchChannelsTask.setOnGenericExceptionListener(e -> {
                runOnUiThread(() -> {
                    Toasty.error(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    doNextTask(false);
                });
                setBusy(false);
            });

            this.fetchChannelsTask.execute();
        }
    }

    /**
     * Builds the live category list from channel category names. Ids are "0", "1", … in the sorted
     * order of the internal keys, after the three fixed entries.
     */
    private void getLiveCategoryModels(List<EPGChannel> channels) {
        // A new map per call, so categories from an earlier run never carry over.
        categoryHashMap = new HashMap<>();

        for (EPGChannel liveItem : channels) {
            addChannelToCategory(liveItem);
        }

        // Keys start with a millisecond timestamp, so sorting puts categories in roughly the order
        // they were first met. For channels in "News", "Sports", "news", News gets a key first and
        // "news" reuses it, which gives "News" id "0" and "Sports" id "1".
        TreeSet<String> keys = new TreeSet<>(categoryHashMap.keySet());

        int i = 0;
        List<CategoryModel>categoryModels = new ArrayList<>();
        categoryModels.add(new CategoryModel("-1000","Recently Viewed"));
        categoryModels.add(new CategoryModel("-2000", "All"));
        categoryModels.add(new CategoryModel("-3000", "Favorites"));

        Constants.xxx_categories = new ArrayList<>();
        for (String key : keys) {
            categoryModels.add(new CategoryModel(String.valueOf(i),categoryHashMap.get(key)));
            // The whole internal key is lowercased first, so the check ignores case.
            String cat = key.toLowerCase();
            // Adult ids use the same counter as the category ids, so each entry matches the id
            // given to that category just above.
            if (cat.contains("xxx") || cat.contains("adult") || cat.contains("porn"))
                Constants.xxx_categories.add(String.valueOf(i));
            i++;

        }
        // Saving the live categories here overwrites any list saved earlier for live.
        sharedPreferenceHelper.setSharedLiveCategory(categoryModels);
        getMovieModels();
    }

    /**
     * Second M3U step. It has the same cache rule and replace rule as getChannelModels, with
     * favorites restored from the saved movie names.
     */
    private void getMovieModels() {
        realm = getRealm(this);
        RealmResults<MovieModel> movies = realm.where(MovieModel.class).findAll();
        List<String> favNames = sharedPreferenceHelper.getSharedPreferenceFavMovieNames();
        if (!is_edit && movies.size()!=0 && simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())){
            getMovieCategoryModels(new ArrayList<>(movies));
        }
        else {
            if (this.fetchVideosTask != null && !this.fetchVideosTask.isComplete()) {
                this.fetchVideosTask.abort();
            }
            this.fetchVideosTask = new FetchVideosTask();
            this.fetchVideosTask.setOnCompleteListener(videoItems -> {

                // movies holds the count from before the fetch, so with no edit and an equal
                // count, the stored movie rows are kept.
                if (is_edit || movies.size() != videoItems.size()) {
                    realm.executeTransaction(r -> {
                        r.where(MovieModel.class).findAll().deleteAllFromRealm();
                        r.insertOrUpdate(videoItems);
                    });
                    if (favNames.size() > 0) {
                        for (String name : favNames) {
                            realm.executeTransaction(r -> {
                                MovieModel movieModel = r.where(MovieModel.class).equalTo("name", name).findFirst();
                                if (movieModel != null)
                                    movieModel.setIs_favorite(true);
                            });
                        }
                    }
                }
                getMovieCategoryModels(videoItems);
            });

            this.fetchVideosTask.setOnGenericExceptionListener(e -> {
                runOnUiThread(() -> {
                    Toasty.error(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    doNextTask(false);
                });
                setBusy(false);
            });
            this.fetchVideosTask.execute();
        }
    }

    /**
     * Same build as getLiveCategoryModels, but it fills the VOD category list and its adult ids.
     */
    private void getMovieCategoryModels(List<MovieModel> movies) {
        categoryHashMap = new HashMap<>();

        for (MovieModel movieItem : movies) {
            addMovieToCategory(movieItem);
        }

        TreeSet<String> keys = new TreeSet<>(categoryHashMap.keySet());

        int i = 0;
        List<CategoryModel>categoryModels = new ArrayList<>();
        categoryModels.add(new CategoryModel("-1000","Recently Viewed"));
        categoryModels.add(new CategoryModel("-2000", "All"));
        categoryModels.add(new CategoryModel("-3000", "Favorites"));

        Constants.xxx_vod_categories = new ArrayList<>();
        for (String key : keys) {
            categoryModels.add(new CategoryModel(String.valueOf(i),categoryHashMap.get(key)));
            String cat = key.toLowerCase();
            if (cat.contains("xxx") || cat.contains("adult") || cat.contains("porn"))
                Constants.xxx_vod_categories.add(String.valueOf(i));
            i++;

        }
        sharedPreferenceHelper.setSharedVodCategory(categoryModels);
        getEpisodeModels();
    }

    /**
     * Third M3U step. Episodes have no favorites to restore. When the episodes are replaced, all
     * series rows are deleted too, and is_edit is set so that getSeriesFromEpisodes writes new
     * series rows.
     */
    private void getEpisodeModels() {
        realm = getRealm(this);
        RealmResults<EpisodeModel> episodes = realm.where(EpisodeModel.class).findAll();
        if (!is_edit && episodes.size()!=0 && simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate())){
            getSeriesFromEpisodes(new ArrayList<>(episodes));
        }
        else {
            if (this.fetchEpisodesTask != null && !this.fetchEpisodesTask.isComplete()) {
                this.fetchEpisodesTask.abort();
            }
            this.fetchEpisodesTask = new FetchEpisodeTask();

            this.fetchEpisodesTask.setOnCompleteListener(items -> {
                if (is_edit || episodes.size() != items.size()) {
                    // The first transaction deletes the episode and series rows. The new episodes
                    // go in a second transaction, so a reader in between can see both tables
                    // empty.
                    realm.executeTransaction(r -> {
                        r.where(EpisodeModel.class).findAll().deleteAllFromRealm();
                        r.where(SeriesModel.class).findAll().deleteAllFromRealm();
                    });

                    realm.executeTransaction(r -> {
                        r.insertOrUpdate(items);
                    });

                    // Setting this flag is what makes getSeriesFromEpisodes insert series. It
                    // stays true for the rest of this instance's life.
                    is_edit = true;
                }
                getSeriesFromEpisodes(items);
            });

            this.fetchEpisodesTask.setOnGenericExceptionListener(e -> {
                runOnUiThread(() -> {
                    Toasty.error(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    doNextTask(false);
                });
                setBusy(false);
            });

            this.fetchEpisodesTask.execute();
        }
    }

    /**
     * Builds one SeriesModel for each series name, in sorted name order. Category and icon come
     * from the first episode added under that name.
     */
    private void getSeriesFromEpisodes(List<EpisodeModel> items) {
        List<String> favNames = sharedPreferenceHelper.getSharedPreferenceFavSeriesNames();
        episodeModelHashMap = new HashMap<>();

        for (EpisodeModel episodeModel : items) {
            addEpisodeToSeries(episodeModel);
        }

        List<SeriesModel> seriesModels = new ArrayList<>();

        for (String key : new TreeSet<>(episodeModelHashMap.keySet())) {
            if (key == null) {
                continue;
            }

            List<EpisodeModel> episodeModelList = episodeModelHashMap.get(key);
            if (episodeModelList != null && episodeModelList.size() > 0) {
                SeriesModel seriesModel = new SeriesModel();
                seriesModel.setName(key);
                seriesModel.setCategory_name(episodeModelList.get(0).getCategory_name());
                seriesModel.setStream_icon(episodeModelList.get(0).getStream_icon());
                seriesModels.add(seriesModel);
            }
        }

        // Series rows are written only after an edit or an episode replacement. A cached run keeps
        // the stored series but still rebuilds the category list from the series built here.
        if (is_edit) {

            realm.executeTransaction(r -> {
                r.insertOrUpdate(seriesModels);
            });
            // The series rows were just rebuilt, so the favorite flags come back from the saved
            // names, first match per name.
            if (favNames.size() > 0) {
                for (String name : favNames) {
                    realm.executeTransaction(r -> {
                        SeriesModel seriesModel = r.where(SeriesModel.class).equalTo("name", name).findFirst();
                        if (seriesModel != null)
                            seriesModel.setIs_favorite(true);
                    });
                }
            }
        }

        getSeriesCategoryModels(seriesModels);
    }

    /**
     * A missing name or the literal "null" becomes "All". For example, episodes with series names
     * null, "null" and "Show A" give the two keys "All" and "Show A".
     */
    private void addEpisodeToSeries(EpisodeModel episodeItem) {
        String key = episodeItem.getSeries_name();
        if (key == null || key.equals("null")) {
            key = "All";
        }

        List<EpisodeModel> episodeModelList = episodeModelHashMap.get(key);
        if (episodeModelList == null) {
            episodeModelList = new ArrayList<>();
        }

        episodeModelList.add(episodeItem);
        episodeModelHashMap.put(key, episodeModelList);
    }

    /**
     * Final M3U step. Series categories are numbered from "0" like the others, but no adult ids
     * are collected. The playlist date is stored only after the series categories are saved.
     */
    private void getSeriesCategoryModels(List<SeriesModel> series) {
        categoryHashMap = new HashMap<>();

        for (SeriesModel seriesModel : series) {
            addSeriesToCategory(seriesModel);
        }

        TreeSet<String> keys = new TreeSet<>(categoryHashMap.keySet());
        int i = 0;
        List<CategoryModel>categoryModels = new ArrayList<>();
        categoryModels.add(new CategoryModel("-1000","Recently Viewed"));
        categoryModels.add(new CategoryModel("-2000", "All"));
        categoryModels.add(new CategoryModel("-3000", "Favorites"));

        for (String key : keys) {
            categoryModels.add(new CategoryModel(String.valueOf(i),categoryHashMap.get(key)));
            i++;
        }
        sharedPreferenceHelper.setSharedSeriesCategory(categoryModels);

        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(simpleDateFormat.format(new Date()));
        doNextTask(true);
    }

    /**
     * Reuses the key of a category whose name matches ignoring case. Otherwise it makes a new key
     * from the current time. The stored value becomes the latest spelling, so "news" after "News"
     * is shown as "news".
     */
    private void addChannelToCategory(EPGChannel liveItem) {

        String storeKey = getKeyFromCategoryName(liveItem.getCategory_name());
        if (categoryHashMap.get(storeKey) == null) {
            storeKey = new Date().getTime() + "!@#%" + liveItem.getCategory_name();
        }
        // A null category name never matches an existing key, so each such item makes a new key,
        // unless it falls in the same millisecond as the previous one.
        categoryHashMap.put(storeKey, liveItem.getCategory_name());
    }


    /**
     * Same keying rule as addChannelToCategory, applied to movie category names.
     */
    private void addMovieToCategory(MovieModel movieItem) {
        String storeKey = getKeyFromCategoryName(movieItem.getCategory_name());
        if (categoryHashMap.get(storeKey) == null) {
            storeKey = new Date().getTime() + "!@#%" + movieItem.getCategory_name();
        }
        categoryHashMap.put(storeKey, movieItem.getCategory_name());
    }

    /**
     * Same keying rule, applied to the category copied from each series' first episode.
     */
    private void addSeriesToCategory(SeriesModel seriesModel) {
        String storeKey = getKeyFromCategoryName(seriesModel.getCategory_name());
        if (categoryHashMap.get(storeKey) == null) {
            storeKey = new Date().getTime() + "!@#%" + seriesModel.getCategory_name();
        }
        categoryHashMap.put(storeKey, seriesModel.getCategory_name());
    }

    // Keys are "<timestamp>!@#%<category name>"; the limit keeps an empty name as ""
    private String getCategoryNameFromKey(String key) {
        return key.split("!@#%", -1)[1];
    }

    /**
     * Scans the current keys in sorted order and returns the first whose name part matches
     * ignoring case. It returns null when none matches or when categoryName is null.
     */
    private String getKeyFromCategoryName(String categoryName) {
        for (String key : new TreeSet<>(categoryHashMap.keySet())) {
            if (getCategoryNameFromKey(key).equalsIgnoreCase(categoryName)) {
                return key;
            }
        }
        return null;
    }
}
