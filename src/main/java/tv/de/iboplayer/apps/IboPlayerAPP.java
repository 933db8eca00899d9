/*
 * Application subclass that, on start, creates the API client and opens the app's Realm database,
 * then exposes process-wide state through static fields and instance accessors. The static
 * instance is set in onCreate, so getInstance returns the live application once the platform has
 * created it. Screen size, version name and category filter lists are static and shared by all
 * callers. The M3U item lists live on the instance and are replaced whole by their setters. The
 * last M3U date is read from and written to shared preferences on each call.
 */
package tv.de.iboplayer.apps;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import iptvclient.ApiClient;
import iptvclient.Iptvclient;

import java.util.ArrayList;
import java.util.List;

import m3u.iptv.parser.M3UItem;

import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.CategoryModel;

public class IboPlayerAPP extends MultiDexApplication {
    /**
     * Opened with the configuration built in onCreate; null until onCreate has run.
     */
    public static Realm realm;
    public static IboPlayerAPP instance;

    public static long SERVER_OFFSET;
    private ApiClient apiClient;
    public static String version_name;

    /**
     * Landscape defaults used until measureScreen measures the real display.
     */
    public static float SCREEN_WIDTH = 1920;
    public static float SCREEN_HEIGHT = 1080;

    /**
     * Static mutable lists, so every caller reads and edits the same filter objects.
     */
    public static List<CategoryModel> vod_categories_filter = new ArrayList<>();
    public static List<CategoryModel> live_categories_filter = new ArrayList<>();
    public static List<CategoryModel> series_categories_filter = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        apiClient = Iptvclient.newApiClient();

        // Realm must be initialised with a context before a configuration is built or any instance
        // is opened.
        Realm.init(this);
        // deleteRealmIfMigrationNeeded makes a schema version change wipe the stored data instead
        // of migrating it; allowWritesOnUiThread lets write transactions run on the main thread.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("IboTV.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        // Installing the configuration as the default lets Realm.getDefaultInstance elsewhere open
        // this same named file.
        Realm.setDefaultConfiguration(config);
        realm = Realm.getInstance(config);
    }
    /**
     * Stores the full physical display size, swapped so width is the longer side (1080x1920
     * portrait becomes 1920x1080).
     */
    public void measureScreen(Activity activity){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        SCREEN_HEIGHT = displayMetrics.heightPixels;
        SCREEN_WIDTH = displayMetrics.widthPixels;
        if (SCREEN_WIDTH < SCREEN_HEIGHT) {
            float temp = SCREEN_WIDTH;
            SCREEN_WIDTH = SCREEN_HEIGHT;
            SCREEN_HEIGHT = temp;
        }
    }
    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Looks up this app's own package info and stores its versionName in the static field shared
     * with other callers.
     */
    public void loadVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version_name = pInfo.versionName;
    }

    /**
     * Replaces the calling thread's StrictMode policy with one that permits everything, so checks
     * such as network or disk access on that thread are not flagged; it affects only the thread
     * that calls it.
     */
    public void versionCheck(){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Returns the object set in onCreate; if called before that, it builds a new object that the
     * platform never attached a context to.
     */
    public static IboPlayerAPP getInstance() {
        if (instance == null)
            instance = new IboPlayerAPP();
        return instance;
    }

    /**
     * Start empty; the setters store the passed reference rather than copying it, so the caller
     * and this object share one list.
     */
    private List<M3UItem> m3UChannelsItems=new ArrayList<>();
    private List<M3UItem> m3UVideosItems=new ArrayList<>();
    private List<M3UItem> m3USeriesItems=new ArrayList<>();

    public List<M3UItem> getM3UChannelsItems() {
        return m3UChannelsItems;
    }

    public void setM3UChannelsItems(List<M3UItem> m3UChannelsItems) {
        this.m3UChannelsItems = m3UChannelsItems;
    }

    public List<M3UItem> getM3UVideosItems() {
        return m3UVideosItems;
    }

    public void setM3UVideosItems(List<M3UItem> m3UVideosItems) {
        this.m3UVideosItems = m3UVideosItems;
    }

    public List<M3UItem> getM3USeriesItems() {
        return m3USeriesItems;
    }
    public void setM3USeriesItems(List<M3UItem> m3USeriesItems) {
        this.m3USeriesItems = m3USeriesItems;
    }

    /**
     * Each call goes through a new SharedPreferenceHelper, so the date is never cached on this
     * object.
     */
    public String getM3uDate()
    {
        SharedPreferenceHelper sp=new SharedPreferenceHelper(this);
        return sp.getSharedPreferenceLastM3uDate();
    }
    public void setM3uDate(String date)
    {
        SharedPreferenceHelper sp=new SharedPreferenceHelper(this);
        sp.setSharedPreferenceLastM3uDate(date);
    }
}
