package tv.de.iboplayer.apps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import tv.de.iboplayer.models.AppInfoModel;

/**
 * Server settings and values shared by the screens. The URLs are settings: they point at the
 * activation server, its website and the sample playlist's panel on this machine.
 */
public class Constants {
    public static String activate_url = "http://localhost:8701/activate/";
    public static String web_url = "http://localhost:8701/";
    public static String sample_url = "http://localhost:8702/get.php?username=demo&password=demo&type=m3u_plus&output=ts";

    /**
     * Format of the panel's server time ("time_now" of the login answer).
     */
    public static SimpleDateFormat stampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Ids of the adult live and VOD categories, rebuilt by each playlist load.
     */
    public static List<String> xxx_categories = new ArrayList<>();
    public static List<String> xxx_vod_categories = new ArrayList<>();

    /**
     * Returns a new formatter on each call, because SimpleDateFormat is not safe to share between
     * threads.
     */
    public static SimpleDateFormat getEPGTimeFormat() {
        return new SimpleDateFormat("HH:mm");
    }

    /**
     * Returns a fresh model on each call, so callers may change it freely.
     */
    public static AppInfoModel.UrlModels getSampleUrlModel() {
        AppInfoModel.UrlModels urlModel = new AppInfoModel.UrlModels();
        urlModel.setId("demo");
        urlModel.setPlaylist_name("Demo Playlist");
        urlModel.setUrl(sample_url);
        urlModel.setPlaylist_type("general");
        return urlModel;
    }

    public static AppInfoModel.UrlModels getPaidUrlModel() {
        // Uses the same URL and type as the sample playlist. Only the id and name differ.
        AppInfoModel.UrlModels urlModel = getSampleUrlModel();
        urlModel.setId("paid");
        urlModel.setPlaylist_name("Playlist");
        return urlModel;
    }
}
