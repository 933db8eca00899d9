/*
 * Shows the detail screen for one series. onCreate picks the series from a category list using
 * intent extras, fills the header views, and then loads seasons in one of two ways: by fetching
 * and parsing the server's series-info JSON on an io thread, or, in M3U mode, by reading them from
 * Realm. The season list drives the episode list, and picking an episode either opens
 * SeriesPlayActivity or hands a built stream URL to an external player chosen by a stored
 * preference. startGetSeries writes seasonModelList and background_url, which setSeasonAdapter
 * then reads on the main thread.
 */
package tv.de.iboplayer.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rishabhharit.roundedimageview.RoundedImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.EpisodeRecyclerAdapter;
import tv.de.iboplayer.adapter.SeasonRecyclerAdapter;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.apps.LiveVerticalGridView;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.EpisodeInfoModel;
import tv.de.iboplayer.models.EpisodeModel;
import tv.de.iboplayer.models.SeasonModel;
import tv.de.iboplayer.models.SeriesModel;
import tv.de.iboplayer.models.WordModel;
import tv.de.iboplayer.utils.Utils;

public class SeasonActivity extends AppCompatActivity {
    /**
     * Holds the background season fetch started in onCreate; onStop and onDestroy dispose it so
     * its result is not delivered to a stopped screen.
     */
    Disposable seasonSubscription;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    WordModel wordModel;
    ImageButton btn_back;
    ImageView image_bg;
    RoundedImageView image_movie;
    TextView txt_name, txt_season, str_release, txt_release;
    TextView txt_rating;
    RatingBar ratingBar;
    Button btn_favorite;

    LiveVerticalGridView season_list, episode_list;
    SeasonRecyclerAdapter seasonRecyclerAdapter;
    EpisodeRecyclerAdapter episodeRecyclerAdapter;
    /**
     * series_pos indexes seriesModelList; category_pos is the stored series category index, used
     * only when is_all is false.
     */
    int series_pos = 0, category_pos = 0;
    /**
     * When true, the series list is built from the category at index 0 instead of the stored
     * category position.
     */
    boolean is_all = false;
    /**
     * Passed with the category to GetRealmModels.getSeriesModels; it is null when the intent has
     * no "key" extra, since getStringExtra returns null for a missing extra.
     */
    String key = "";

    /**
     * Set by startGetSeries to the first backdrop_path entry; while it stays empty or null,
     * setSeasonAdapter leaves image_bg unchanged.
     */
    String background_url = "";
    SeriesModel seriesModel;
    String series_id, series_name;

    List<CategoryModel> categoryModelList;
    List<SeriesModel> seriesModelList;
    List<SeasonModel> seasonModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must define every id that initView looks up, because the lookups run for
        // either layout.
        if (Utils.checkIsTelevision(SeasonActivity.this))
            setContentView(R.layout.activity_season);
        else
            setContentView(R.layout.activity_season_phone);
        Utils.FullScreenCall(SeasonActivity.this);
        sharedPreferenceHelper = new SharedPreferenceHelper(SeasonActivity.this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        appInfoModel.setupBackgroundActivity(this, sharedPreferenceHelper.getSharedPreferenceThemePosition());
        // Labels come from the language model at the stored language position; initView reads
        // wordModel, so this must be set before it runs.
        wordModel = appInfoModel.getLanguageModels().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        // Must run before the code below, which uses btn_favorite, txt_name, ratingBar and the two
        // lists that initView assigns.
        initView();

        series_pos = getIntent().getIntExtra("position", 0);
        is_all = getIntent().getBooleanExtra("is_all", false);
        key = getIntent().getStringExtra("key");
        categoryModelList = IboPlayerAPP.series_categories_filter;
        category_pos = sharedPreferenceHelper.getSharedPreferenceSeriesCategoryPos();
        // The "position" extra is used as an index into this list, so it picks the intended series
        // only if the list is built with the same category, key and sort key that produced that
        // index.
        if (is_all)
            seriesModelList = GetRealmModels.getSeriesModels(this, categoryModelList.get(0), key, Utils.getSeriesSortKey(this));
        else
            seriesModelList = GetRealmModels.getSeriesModels(this, categoryModelList.get(category_pos), key, Utils.getSeriesSortKey(this));
        seriesModel = seriesModelList.get(series_pos);
        // The button label reflects the series' favorite flag as loaded, so the first click shows
        // the opposite label.
        if (seriesModel.isIs_favorite()) {
            btn_favorite.setText(wordModel.getRemove_favorites());
        } else {
            btn_favorite.setText(wordModel.getAdd_to_favorite());
        }
        this.series_id = seriesModel.getSeries_id();
        this.series_name = seriesModel.getName();
        txt_name.setText(seriesModel.getName());
        ratingBar.setRating(seriesModel.getRating());
        txt_rating.setText(String.valueOf(seriesModel.getRating()));
        // If the Glide call throws, the catch loads the default drawable instead, so image_movie
        // always gets a request.
        try {
            Glide.with(this)
                    .load(seriesModel.getStream_icon())
                    .placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(image_movie);
        } catch (Exception e) {
            Glide.with(this)
                    .load(R.drawable.default_bg)
                    .placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(image_movie);
        }

        // Outside M3U mode, the fetch and JSON parsing run on an io thread and the list is
        // delivered to setSeasonAdapter on the main thread. startGetSeries catches its own
        // exceptions and returns an empty list on failure.
        if (!sharedPreferenceHelper.getSharedPreferenceISM3U()) {
            seasonSubscription = Observable.fromCallable(this::startGetSeries).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(this::setSeasonAdapter);
        } else {
            // In M3U mode, seasons are read from Realm on the main thread; when none exist, no
            // adapter is set and both lists stay empty.
            seasonModelList = GetRealmModels.getSeasonBySeries(this, seriesModel);
            if (seasonModelList.size() > 0) {
                setSeasonAdapter(seasonModelList);
                if (seasonModelList.size() > 0)
                    setEpisodeAdapter(seasonModelList.get(0));
            }
        }
    }

    /**
     * Builds the season adapter, whose callback rebuilds the episode list only for a selection
     * event (isSelected true). It then shows the first season's episodes right away and loads the
     * backdrop if the fetch found one.
     */
    private void setSeasonAdapter(List<SeasonModel> seasonModelList) {
        seasonRecyclerAdapter = new SeasonRecyclerAdapter(this, seasonModelList, (data, position, isSelected) -> {
            if (isSelected) {
                setEpisodeAdapter(data);
            }
            return null;
        });
        season_list.setAdapter(seasonRecyclerAdapter);
        if (seasonModelList.size() > 0)
            setEpisodeAdapter(seasonModelList.get(0));
        // background_url is only set by startGetSeries, so in M3U mode it stays empty and no
        // backdrop is loaded.
        if (background_url != null && !background_url.isEmpty()) {
            Glide.with(this).load(background_url).into(image_bg);
        }
    }

    /**
     * Replaces the episode adapter on every call and updates the season header. The episode
     * callback receives the chosen EpisodeModel and its index within item's episodes.
     */
    private void setEpisodeAdapter(SeasonModel item) {
        String season_name = item.getName();
        txt_season.setText(season_name);
        episodeRecyclerAdapter = new EpisodeRecyclerAdapter(this, item.getEpisodeModels(), series_name, season_name, true, (data, position, isSelected) -> {
            if (isSelected) {
                // The URL is built before the branch from the stored credentials and M3U flag, but
                // only the external player cases use it.
                String url = Utils.getSeriesUrl(data, sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), sharedPreferenceHelper.getSharedPreferenceISM3U());
                int external_player = sharedPreferenceHelper.getSharedPreferenceExternalPlayer();
                // The series is recorded as recent on every selection, even when the preference
                // value matches no case or an external player is missing.
                GetRealmModels.setRecentSeries(SeasonActivity.this, series_id);
                // Preference 0 plays in SeriesPlayActivity, 1 uses externalvlcplayer and 2 uses
                // externalMXplayer; any other value starts nothing.
                switch (external_player) {
                    case 0:
                        // Outside M3U mode the whole episode list is stored in preferences, while
                        // the intent carries only the episode index and the season and series
                        // names.
                        if (!sharedPreferenceHelper.getSharedPreferenceISM3U()) {
                            sharedPreferenceHelper.setSharedPreferenceCurrentEpisodes(item.getEpisodeModels());
                        }
                        Intent intent = new Intent(SeasonActivity.this, SeriesPlayActivity.class);
                        intent.putExtra("episode_pos", position);
                        intent.putExtra("season_name", season_name);
                        intent.putExtra("series_name", series_name);
                        startActivity(intent);
                        break;
                    case 1: {
                        // A null package info result means the player is not installed, so the
                        // user is offered the store dialog for code 1 instead.
                        if (Utils.getVlcPackageInfo(SeasonActivity.this) != null) {
                            externalvlcplayer(url, data.getTitle());
                        } else {
                            showExternalPlayerDialog(1);
                        }
                        break;
                    }
                    case 2: {
                        Utils.MXPackageInfo mxPackageInfo = Utils.getMXPackageInfo(SeasonActivity.this);
                        if (mxPackageInfo != null) {
                            externalMXplayer(mxPackageInfo.packageName, mxPackageInfo.activityName, url);
                        } else {
                            showExternalPlayerDialog(2);
                        }
                        break;
                    }
                }
            }
            return null;
        });
        episode_list.setAdapter(episodeRecyclerAdapter);
    }

    /**
     * Runs on the io thread. It maps the "seasons" array to SeasonModel objects with Gson, then
     * attaches episodes from "episodes". That field is first read as an object keyed by season
     * number; if this branch throws, it is read as an array indexed by position. Any other failure
     * returns an empty list.
     */
    private List<SeasonModel> startGetSeries() {
        try {
            JSONObject jsonObject = new JSONObject(IboPlayerAPP.instance.getApiClient().getSeriesInfo(sharedPreferenceHelper.getSharedPreferenceUsername(),
                    sharedPreferenceHelper.getSharedPreferencePassword(),
                    series_id));
            Gson gson = new Gson();
            List<SeasonModel> seasonModels;
            try {
                // Without a "seasons" array the method returns an empty list, even if episodes are
                // present.
                JSONArray jsonArraySeasons = jsonObject.getJSONArray("seasons");
                // The field is reset before filling, so the list returned below holds only the
                // seasons built in this call.
                seasonModelList = new ArrayList<>();
                seasonModels = new ArrayList<>(gson.fromJson(jsonArraySeasons.toString(), new TypeToken<List<SeasonModel>>() {
                }.getType()));
            } catch (JSONException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
            try {
                JSONObject episodeObject = jsonObject.getJSONObject("episodes");
                Iterator<String> keysIterator = episodeObject.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    // Each key in "episodes" is matched against the season numbers as strings; for
                    // example, key "2" finds the season whose number is 2. The order of
                    // seasonModelList follows the key order of "episodes", and a season with no
                    // key there is never added.
                    SeasonModel seasonModel = getSeasonByKey(new ArrayList<>(seasonModels), key);

                    try {
                        JSONArray seasonEpisodeObject = episodeObject.getJSONArray(key);
                        ArrayList<EpisodeModel> episodeModels = new ArrayList<>();
                        for (int k = 0; k < seasonEpisodeObject.length(); k++) {
                            try {
                                // An entry that is not an object, or that lacks an "info" object,
                                // throws JSONException here and is skipped without a log.
                                JSONObject episodeJson = seasonEpisodeObject.getJSONObject(k);
                                try {
                                    EpisodeModel episodeModel = gson.fromJson(episodeJson.toString(), EpisodeModel.class);
                                    episodeModel.setEpisodeInfoModel(gson.fromJson(episodeJson.getJSONObject("info").toString(), EpisodeInfoModel.class));
                                    episodeModels.add(episodeModel);
                                } catch (JSONException e) {
                                }
                            } catch (JSONException e) {
                            }
                        }
                        // total is the count actually parsed, so skipped episodes are not counted.
                        seasonModel.setEpisodeModels(episodeModels);
                        seasonModel.setTotal(episodeModels.size());
                    } catch (JSONException e) {
                    }
                    // The season is added even when its episode array could not be read; in that
                    // case setEpisodeModels was never called for it.
                    seasonModelList.add(seasonModel);
                }

                // Only the first backdrop_path element is used, converted with toString. A
                // JSONException here, such as backdrop_path not being an array, also falls into
                // the catch below; since "episodes" was an object, getJSONArray fails there
                // silently and the seasons already added are returned.
                if (jsonObject.has("info")) {
                    JSONObject info = jsonObject.getJSONObject("info");
                    if (info.has("backdrop_path")) {
                        JSONArray back_array = info.getJSONArray("backdrop_path");
                        Log.e("back_array", "" + back_array.toString());
                        if (back_array.length() > 0) {
                            background_url = back_array.get(0).toString();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Fall back to "episodes" given as an array of seasons
                try {
                    // The m-th array element is paired with season number m as a string, so index
                    // 0 matches a season numbered 0. A season numbered 1 therefore gets the second
                    // element.
                    JSONArray jsonArraySeasons = jsonObject.getJSONArray("episodes");
                    for (int m = 0; m < jsonArraySeasons.length(); m++) {
                        SeasonModel seasonModel = getSeasonByKey(new ArrayList<>(seasonModels), m + "");
                        try {
                            JSONArray seasonEpisodeObject = jsonArraySeasons.getJSONArray(m);
                            ArrayList<EpisodeModel> episodeModels = new ArrayList<>();
                            for (int k = 0; k < seasonEpisodeObject.length(); k++) {
                                try {
                                    JSONObject episodeJson = seasonEpisodeObject.getJSONObject(k);
                                    EpisodeModel episodeModel = gson.fromJson(episodeJson.toString(), EpisodeModel.class);
                                    episodeModel.setEpisodeInfoModel(gson.fromJson(episodeJson.getJSONObject("info").toString(), EpisodeInfoModel.class));
                                    episodeModels.add(episodeModel);
                                } catch (JSONException f) {
                                }
                            }
                            seasonModel.setEpisodeModels(episodeModels);
                            seasonModel.setTotal(episodeModels.size());
                        } catch (JSONException f) {
                            // Unlike per-episode failures, a season element that is not an array
                            // is logged, and the season is still added below.
                            f.printStackTrace();
                        }
                        seasonModelList.add(seasonModel);
                    }

                    if (jsonObject.has("info")) {
                        JSONObject info = jsonObject.getJSONObject("info");
                        if (info.has("backdrop_path")) {
                            JSONArray back_array = info.getJSONArray("backdrop_path");
                            Log.e("back_array", "" + back_array.toString());
                            if (back_array.length() > 0) {
                                background_url = back_array.get(0).toString();
                            }
                        }
                    }
                } catch (JSONException f) {
                }
            }

            // Returns the field itself, so setSeasonAdapter receives the same list object that
            // seasonModelList holds.
            return seasonModelList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Linear search comparing key with each season number turned into a string. When nothing
     * matches it returns new SeasonModel(key), so every episodes key yields a season.
     */
    private SeasonModel getSeasonByKey(List<SeasonModel> seasonModels, String key){
        for (SeasonModel seasonModel : seasonModels){
            if (key.equals(seasonModel.getSeason_number()+"")){
                return seasonModel;
            }
        }
        return new SeasonModel(key);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; OK opens the store page for code 1 or
     * 2, and an ActivityNotFoundException, thrown when no app handles the link, is ignored.
     */
    private void showExternalPlayerDialog(int playerCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SeasonActivity.this);
        builder.setTitle(wordModel.getInstall_player());
        builder.setMessage(wordModel.getWant_external_player())
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    try {
                        startActivity(playerCode == 1
                                ? new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("https://play.google.com/store/apps/details?id=org.videolan.vlc&hl=en_US"))
                                : playerCode == 2
                                ? new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad"))
                                : null);
                    } catch (ActivityNotFoundException e) {
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Targets the exact package and activity found by Utils.getMXPackageInfo and tags the URI with
     * the HLS MIME type; if that activity cannot be started, the exception is ignored and nothing
     * plays.
     */
    private void externalMXplayer(String packageName, String activityName, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(packageName);
            intent.setClassName(packageName, activityName);
            intent.setDataAndType(uri, "application/x-mpegURL");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Sends an explicit intent to the player's video activity with the title as an extra.
     * setDataAndTypeAndNormalize lowercases the URI scheme and the MIME type. Callers reach this
     * only after Utils.getVlcPackageInfo returned non-null.
     */
    private void externalvlcplayer(String url, String name) {
        Uri uri = Uri.parse(url);
        Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
        vlcIntent.setPackage("org.videolan.vlc");
        vlcIntent.setDataAndTypeAndNormalize(uri, "video/*");
        vlcIntent.putExtra("title", name);
        vlcIntent.putExtra("from_start", true);
        vlcIntent.putExtra("position", 90000L);
        vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
        startActivity(vlcIntent);
    }

    /**
     * Looks up the views and sets both lists to a single column with no wrap-around and kept
     * focus, then wires the favorite and back buttons.
     */
    private void initView() {
        image_movie = findViewById(R.id.image_movie);
        image_bg = findViewById(R.id.image_bg);
        txt_name = findViewById(R.id.txt_name);
        txt_season = findViewById(R.id.txt_season);
        str_release = findViewById(R.id.str_release);
        txt_release = findViewById(R.id.txt_release);
        txt_rating = findViewById(R.id.txt_rating);
        ratingBar = findViewById(R.id.rating_bar);
        season_list = findViewById(R.id.season_list);
        episode_list = findViewById(R.id.episode_list);

        season_list.setLoop(false);
        season_list.setNumColumns(1);
        season_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener keep the last selected item view between
        // calls, because captured locals must be effectively final. The old view is deselected
        // before the new one is marked, so at most one season item shows as selected.
        final View[] previousSeasonView = new View[1];
        season_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSeasonView[0] != null) {
                    previousSeasonView[0].setSelected(false);
                }
                if (child != null) {
                    previousSeasonView[0] = child.itemView;
                    previousSeasonView[0].setSelected(true);
                }
            }
        });
        // On non-TV devices both lists get a one-column GridLayoutManager with fixed size; on TV
        // the lists keep their own layout manager.
        if (!Utils.checkIsTelevision(this)) {
            season_list.setLayoutManager(new GridLayoutManager(this, 1));
            season_list.setHasFixedSize(true);
            episode_list.setLayoutManager(new GridLayoutManager(this, 1));
            episode_list.setHasFixedSize(true);
        }

        episode_list.setNumColumns(1);
        episode_list.setLoop(false);
        episode_list.setPreserveFocusAfterLayout(true);
        // Same single-selection tracking as the season list, kept in its own array so the two
        // lists do not clear each other's selection.
        final View[] previousEpisodeView = new View[1];
        episode_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousEpisodeView[0] != null) {
                    previousEpisodeView[0].setSelected(false);
                }
                if (child != null) {
                    previousEpisodeView[0] = child.itemView;
                    previousEpisodeView[0].setSelected(true);
                }
            }
        });
        btn_favorite = findViewById(R.id.btn_favorite);

        str_release.setText(wordModel.getRelease_date());
        // The new label is chosen from seriesModel's favorite flag as read before setFavSeries
        // runs. Afterwards the favorite series names stored in preferences are refreshed from
        // Realm.
        btn_favorite.setOnClickListener(view -> {
            if (!seriesModel.isIs_favorite()) {
                btn_favorite.setText(wordModel.getRemove_favorites());
            } else {
                btn_favorite.setText(wordModel.getAdd_to_favorite());
            }
            GetRealmModels.setFavSeries(SeasonActivity.this, series_id);
            sharedPreferenceHelper.setSharedPreferenceFavSeriesNames(GetRealmModels.favSeriesNames(SeasonActivity.this));
        });

        btn_back = findViewById(R.id.btn_back);
        // Back only finishes this activity; the season fetch is then disposed in onStop or
        // onDestroy.
        btn_back.setOnClickListener(view -> finish());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Because the fetch starts only in onCreate, a stop before it completes leaves the lists
        // empty when the screen is shown again.
        if (seasonSubscription != null && !seasonSubscription.isDisposed()) {
            seasonSubscription.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isDisposed check makes this a no-op when onStop has already disposed the
        // subscription.
        if (seasonSubscription != null && !seasonSubscription.isDisposed()) {
            seasonSubscription.dispose();
        }
    }
}
