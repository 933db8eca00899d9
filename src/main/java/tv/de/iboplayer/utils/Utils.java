/*
 * Gathers static helpers that the app's screens call for unit conversion, date and clock
 * formatting, stream URL building, device checks and local storage. Several helpers share
 * process-wide state on IboPlayerAPP. setServerTimeOffset writes SERVER_OFFSET, which findNowEvent
 * later subtracts from the current time, and the three filter builders replace the app's category
 * filter lists. Stream URLs come either straight from playlist entries or from the app's API
 * client, chosen by an M3U flag, using the server, username and password that setPlayListUrl
 * stores. saveToFile and ReadFile share one file name in the app's external files directory.
 */
package tv.de.iboplayer.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.google.common.base.Splitter;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.Constants;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CatchUpEpg;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.EPGChannel;
import tv.de.iboplayer.models.EpisodeModel;
import tv.de.iboplayer.models.MovieModel;

/**
 * Utility for app
 */
public class Utils {
    /**
     * Shared formatters used by Offset(long, boolean); the 12-hour one has no AM/PM marker, so
     * 14:05 renders as "02:05".
     */
    public static SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat clock12Format = new SimpleDateFormat("hh:mm");
    // VLC
    private static final String PACKAGE_NAME = "org.videolan.vlc";
    private static final String PLAYBACK_ACTIVITY = "org.videolan.vlc.gui.video.VideoPlayerActivity";
    private static final String PACKAGE_NAME_PRO = "com.mxtech.videoplayer.pro";
    private static final String PLAYBACK_ACTIVITY_PRO = "com.mxtech.videoplayer.ActivityScreen";
    private static final String PACKAGE_NAME_AD = "com.mxtech.videoplayer.ad";
    private static final String PLAYBACK_ACTIVITY_AD = "com.mxtech.videoplayer.ad.ActivityScreen";
    /**
     * Holds a single entry, and getVlcPackageInfo checks only index 0.
     */
    private static final Utils.VLCPackageInfo[] VLC_PACKAGES = new VLCPackageInfo[]{
            new VLCPackageInfo(
                    PACKAGE_NAME, PLAYBACK_ACTIVITY)
    };
    static final String TAG = Utils.class.getName();
    /**
     * Order matters: getMXPackageInfo returns the first entry that is installed and enabled, so
     * the PACKAGE_NAME_PRO entry wins when both are present.
     */
    public static final MXPackageInfo[] MX_PACKAGES = new MXPackageInfo[]{
            new MXPackageInfo(PACKAGE_NAME_PRO, PLAYBACK_ACTIVITY_PRO),
            new MXPackageInfo(PACKAGE_NAME_AD, PLAYBACK_ACTIVITY_AD)
    };
    /**
     * File name under the app's external files directory that saveToFile writes and ReadFile
     * reads.
     */
    public static String play_list = "1951k0517d1955s0421.txt";

    /**
     * Converts density-independent pixels to pixels using the display's density, then truncates
     * toward zero; at density 1.5, 3 dp gives 4.5 and returns 4.
     */
    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    // strip URL punctuation to build a domain key
    public static String getM3uDomain(String domain) {
        String newDomain = domain;
        try {
            newDomain = domain.replaceAll(":", "");
            newDomain = newDomain.replaceAll("/", "");
            newDomain = newDomain.replaceAll("\\.", "");
            newDomain = newDomain.replaceAll("\\?", "");
            newDomain = newDomain.replaceAll("=", "");
            newDomain = newDomain.replaceAll("\\&", "");
            return newDomain;
        } catch (Exception e) {
            return newDomain;
        }

    }

    public static void FullScreenCall(Activity activity) {
        // Hides the status bar and keeps the screen on while this window is shown; the
        // immersive-sticky flags below hide the navigation bar, which comes back briefly on a
        // swipe and then hides again.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View decorView = activity.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * get device id
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // Takes the first 12 characters of ANDROID_ID and groups them in pairs joined by colons,
        // so "0123456789ab" becomes "01:23:45:67:89:ab".
        String Android_Id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID).substring(0, 12);
        Iterable<String> lstMacs = Splitter.fixedLength(2).split(Android_Id);

        StringBuilder builder = new StringBuilder();
        for (String txtMac : lstMacs) {
            builder.append(txtMac);
            builder.append(":");
        }
        // The loop leaves a colon after the last pair, and trimTrailingColon removes it.
        String Device_Id = builder.toString();
        return Utils.trimTrailingColon(Device_Id);
    }

    public static String trimTrailingColon(String text) {
        // Removes exactly one trailing colon; null, empty strings and strings that don't end in a
        // colon are returned unchanged.
        if (text != null && text.length() > 0 && text.charAt(text.length() - 1) == ':')
            return text.substring(0, text.length() - 1);

        return text;
    }

    /**
     * format Date to String
     * @param fromPattern
     * @param toPattern
     * @param dateString
     * @return
     */
    public static String formatDateFromString(String fromPattern,
                                              String toPattern, String dateString) {
        // Both patterns use the device locale; a string that does not match fromPattern yields ""
        // instead of an exception.
        SimpleDateFormat formatFrom = new SimpleDateFormat(fromPattern,
                Locale.getDefault());
        SimpleDateFormat formatTo = new SimpleDateFormat(toPattern,
                Locale.getDefault());
        String toDate = "";
        try {
            toDate = formatTo.format(formatFrom.parse(dateString));
        } catch (ParseException e) {
        }

        return toDate;
    }

    /**
     * Parsing string date to date.
     * @param pattern
     * @param dateString
     * @return
     */
    public static Date getDateFromString(String pattern, String dateString) {
        // Starts as the current time, which is what callers get back when dateString does not
        // parse.
        Date test = new Date();
        SimpleDateFormat formatFrom = new SimpleDateFormat(pattern,
                Locale.getDefault());
        try {
            test = formatFrom.parse(dateString);
        } catch (ParseException e) {
        }
        return test;
    }

    /**
     * Get formatted string date from date in milliseconds.
     * @param pattern
     * @param milliseconds
     * @return
     */
    public static String getDateFromMillisecond(String pattern, long milliseconds) {
        // Formats in the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(new Date(milliseconds));
    }

    /**
     * Decoding base 64 string
     * @param encoded
     * @return
     */
    public static String decode64String(String encoded) {
        String showstr;
        byte[] bstr;
        try {
            // Any failure, such as input that is not valid Base64, is logged and turns into "".
            bstr = Base64.decode(encoded, Base64.DEFAULT);
            showstr = new String(bstr, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            showstr = "";

        }
        return showstr;
    }


    /**
     * format date as 12-hour clock time
     * @param date
     * @return
     */
    public static String Offset(Date date) {
        // Uses the device locale, so 14:05 gives "02:05 PM" with that locale's AM/PM marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
        return simpleDateFormat.format(date);
    }
    /**
     * @param offset
     *            get time with offset
     * @param isShowTime12Hour
     *            Is clock format is 12h or not
     * @return
     */
    public static String Offset(long offset, boolean isShowTime12Hour) {

        // Calendar uses the default time zone, so the clock text is local time for the given epoch
        // milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(offset);

        return isShowTime12Hour ? clock12Format.format(calendar.getTime()) : clockFormat.format(calendar.getTime());
    }

    /**
     * get Server Time Offset
     * @param timestamp
     * @param strDate
     */
    public static void setServerTimeOffset(long timestamp, String strDate) {
        try {
            // The server timestamp is in seconds and is scaled to milliseconds before the
            // subtraction; a timestamp of 1000 and a date parsing to 400000 ms give an offset of
            // 600000. A date that does not parse leaves the previous offset in place.
            IboPlayerAPP.SERVER_OFFSET = (timestamp * 1000) - Constants.stampFormat.parse(strDate).getTime();
            Log.e("offset", IboPlayerAPP.SERVER_OFFSET + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * XMLTV time ("yyyyMMddHHmmss Z", such as "20240101120000 +0100") in milliseconds; 0 when it
     * does not parse.
     */
    public static long getTimeInLocalMilli(String xmltvTime) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(xmltvTime).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The playlist's expiry as shown to the user. The panel gives it in seconds; 0 means the
     * account does not expire.
     */
    public static String getExpirationText(long expire_date) {
        // Seconds are scaled to milliseconds and formatted in the device time zone, so 86400 gives
        // "Expiration: 1970-01-02" on a UTC device.
        return expire_date == 0 ? "Expiration: Unlimited" : "Expiration: " + getDateFromMillisecond("yyyy-MM-dd", expire_date * 1000);
    }

    /**
     * The panel's timeshift URL of a past programme:
     * server/timeshift/user/password/minutes/yyyy-MM-dd:HH-mm/stream_id.ts
     */
    public static String getTimeShiftUrl(String server, String username, String password, String stream_id, long start_time, long end_time) {
        // The duration is whole minutes by integer division, so a span of 5,999,999 ms gives 99;
        // the start time is formatted in the device time zone.
        return server + "/timeshift/" + username + "/" + password + "/" + (end_time - start_time) / 60000 + "/"
                + getDateFromMillisecond("yyyy-MM-dd:HH-mm", start_time) + "/" + stream_id + ".ts";
    }

    /**
     * get Base Url, username, password from PlayList Url
     * @param m3u_url
     * @param context
     */
    public static void setPlayListUrl(String m3u_url, Context context) {
        try {
            SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
            // A malformed URL or a path with too few segments throws and is only logged. Because
            // the server URL is written first, it can end up stored even when the username and
            // password are not.
            URL url = new URL(m3u_url);
            IboPlayerAPP.instance.getApiClient().setUrl(url.getProtocol() + "://" + url.getAuthority());
            sharedPreferenceHelper.setSharedPreferenceServerUrl(url.getProtocol() + "://" + url.getAuthority());
            // getFile keeps the leading slash and the query, so index 0 is always empty. For
            // "/live/u/p/1.ts" the parts are "", "live", "u", "p", "1.ts", so username and
            // password sit one index later than in "/u/p/1". The "live" test looks at the first
            // path segment only.
            String[] parts = url.getFile().split("/");
            if ("live".equals(parts[1])) {
                sharedPreferenceHelper.setSharedPreferenceUsername(parts[2]);
                sharedPreferenceHelper.setSharedPreferencePassword(parts[3]);
            } else {
                sharedPreferenceHelper.setSharedPreferenceUsername(parts[1]);
                sharedPreferenceHelper.setSharedPreferencePassword(parts[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getDefaultAssetsPath(final Context context) {
        final String cacheDirPath;
        // Uses the external storage root when external storage is mounted or not removable;
        // otherwise it uses the app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable()) {
            cacheDirPath = getExternalDir(context).getPath();
        } else {
            cacheDirPath = context.getFilesDir().getPath();
        }
        return new File(cacheDirPath);
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public static File getExternalDir(final Context context) {
        // The path comes from Environment alone, so the result is the shared external storage root
        // for any context.
        return new File(Environment.getExternalStorageDirectory().getPath() );
    }

    /**
     * get Live stream url
     * @param context
     * @param data
     * @return
     */
    public static String getLiveChannelUrl(Context context, EPGChannel data) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        String strLiveURL;
        // Playlist (M3U) channels carry their own URL; otherwise the API client builds one from
        // the stored username and password, the channel's stream id and the extension "ts".
        if (sharedPreferenceHelper.getSharedPreferenceISM3U()) {
            strLiveURL = data.getUrl();
        }else {
           strLiveURL = IboPlayerAPP.instance.getApiClient().buildLiveStreamURL(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(),
                   data.getStream_id(), "ts");
        }
        return strLiveURL;
    }

    /**
     * get movie stream url
     * @param data
     * @return
     */
    public static String getMovieUrl(MovieModel data, String username, String password, boolean isM3U) {
        String strMovieUrl;
        // Same choice as getLiveChannelUrl, but the caller supplies the credentials and the M3U
        // flag, and the extension comes from the movie.
        if (isM3U) {
            strMovieUrl = data.getUrl();
        }else {
            strMovieUrl = IboPlayerAPP.instance.getApiClient().buildMovieStreamURL(username, password,data.getStream_id(), data.getExtension());
        }
        return strMovieUrl;
    }
    /**
     * get series stream url
     * @param data
     * @return
     */
    public static String getSeriesUrl(EpisodeModel data, String username, String password, boolean isM3U) {
        String strSeriesUrl;
        // Works like getMovieUrl, using the episode's container extension.
        if (isM3U) {
            strSeriesUrl = data.getUrl();
        }else {
            strSeriesUrl = IboPlayerAPP.instance.getApiClient().buildSeriesStreamURL(username, password, data.getStream_id(),data.getContainer_extension());
        }
        return strSeriesUrl;
    }
    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */
    public static String milliSecondsToTimer(long milliseconds){
        // Negative input returns "00:00", while zero takes the path below and returns "0:00".
        if (milliseconds < 0) {
            return "00:00";
        }
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // Minutes are not zero-padded, and the hour part appears only when nonzero; 3,725,000 ms
        // gives 1 h, 2 min and 5 s, and returns "1:2:05".
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration){
        // Both durations are cut to whole seconds before dividing, and the percentage is
        // truncated; 45,500 ms of 180,000 ms gives 45/180 and returns 25.
        Long currentSeconds = (long) (int) (currentDuration / 1000);
        Long totalSeconds = (long) (int) (totalDuration / 1000);

        // calculating percentage
        int percentage = (int) (((double) currentSeconds / totalSeconds)*100);

        // return percentage
        return percentage;
    }

    /**
     * Function to change progress to timer
     * @param progress      -
     * @param totalDuration returns current duration in milliseconds
     */
    public static int progressToTimer(int progress, long totalDuration) {
        int currentDuration;
        // The total is cut to whole seconds, so the result is a multiple of 1000; progress 25 of
        // 180,500 ms gives 0.25 × 180 = 45 and returns 45000.
        totalDuration = (int) (totalDuration / 1000);
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Function to find now event
     * @param data
     * @return
     */
    public static int findNowEvent(List<CatchUpEpg> data) {
        int nowEvent = -1;
        // Subtracts SERVER_OFFSET, as set by setServerTimeOffset, from the device clock before
        // comparing it with the event times.
        long now = System.currentTimeMillis() - IboPlayerAPP.SERVER_OFFSET;

        if (data != null)
        {
            for (int i = 0; i < data.size(); i++) {
                CatchUpEpg currentEvent = data.get(i);
                // Both bounds are inclusive and the first match wins, so when one event ends
                // exactly as the next starts, the earlier one is returned. Times are read as
                // yyyy-MM-dd HH:mm:ss in the device time zone, and an unparsable time counts as
                // the current device time. The result is -1 for null, an empty list or no match.
                if (Utils.getDateFromString(
                        "yyyy-MM-dd HH:mm:ss", currentEvent.getStart()).getTime() <= now
                        && Utils.getDateFromString(
                        "yyyy-MM-dd HH:mm:ss", currentEvent.getEnd()).getTime() >= now) {
                    nowEvent = i;
                    break;
                }
            }
        }
        return nowEvent;
    }

    /**
     * Function to clear data for Application, keeping the lib folder
     * @param context
     */
    public static void clearApplicationData(Context context) {
        File cacheDirectory = context.getCacheDir();
        // The cache directory's parent is the app's data directory; every entry in it except "lib"
        // is passed to deleteFile.
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    public static boolean deleteFile(File file) {
        // The recursive call sits before && so every child is still visited after an earlier
        // failure. The result is true only when every delete returned true, and a null file gives
        // true.
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }
        return deletedAll;
    }

    /**
     * get Order List
     * @param context
     * @return
     */
    public static List<String> getOrderLists(Context context) {
        // The label positions line up with the cases in getSortKey: 0 is name, 1 reaches the
        // default "num", 2 is added and 3 is rating.
        List<String> strings = new ArrayList<>();
        strings.add("By Name");
        strings.add("By Number");
        strings.add("By Added");
        strings.add("By Rating");
        return strings;
    }

    public static String getSortKey(Context context) {
        String sort_key;
        // Any index other than 0, 2 or 3, including 1, maps to "num".
        switch (new SharedPreferenceHelper(context).getSharedPreferenceVodOrder()) {
            case 0:
                sort_key = "name";
                break;
            case 2:
                sort_key = "added";
                break;
            case 3:
                sort_key = "rating";
                break;
            default:
                sort_key = "num";
                break;
        }
        return sort_key;
    }

    public static String getSeriesSortKey(Context context) {
        String sort_key;
        // Reads the same VOD order preference as getSortKey; only index 2 differs, mapping to
        // "last_modified".
        switch (new SharedPreferenceHelper(context).getSharedPreferenceVodOrder()) {
            case 0:
                sort_key = "name";
                break;
            case 2:
                sort_key = "last_modified";
                break;
            case 3:
                sort_key = "rating";
                break;
            default:
                sort_key = "num";
                break;
        }
        return sort_key;
    }

    public static boolean checkIsTelevision(Context context) {
        // Counts the device as a TV when the UI mode says so or any fallback check passes,
        // including a tablet resource flag; without a UiModeManager, only the fallbacks decide.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        if (uiModeManager == null) {
            return (isHdmiSwitchSet() || isAmazon() || isFireTV() || isTablet(context));
        }
        else {
            return (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION ||
                    isHdmiSwitchSet() || isAmazon() || isFireTV() || isTablet(context));
        }
    }

    private static boolean isTablet(Context context){
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isHdmiSwitchSet() {
        // Tries the virtual switch path first and falls back to the class path when the first is
        // missing.
        File f = new File("/sys/devices/virtual/switch/hdmi/state");
        if (!f.exists())
            f = new File("/sys/class/switch/hdmi/state");
          return readHdmiState(f);
    }

    private static boolean readHdmiState(File f) {
        Scanner sc = null;
        try {
            // The first integer in the file decides, and a value above zero returns true. A
            // missing file or non-numeric content returns false, and the Scanner is closed on both
            // paths.
            sc = new Scanner(f);
            int switchState = sc.nextInt();

            sc.close();
            return switchState > 0;
        } catch (Exception e) {
            if (sc != null) {
                sc.close();
            }
            return false;
        }
    }

    public static boolean isAmazon(){
        String deviceName = Build.MANUFACTURER;
        // Case-insensitive substring check on the manufacturer name.
        return deviceName.toLowerCase().contains("amazon");
    }

    public static boolean isFireTV(){
        // Case-sensitive substring check on the model name.
        return Build.MODEL.contains("AFT");
    }

    /**
     * Builds the VOD category filter, leaving out the given category ids
     */
    public static void getVodFilter(List<String> data) {
        // Rebuilds the static list on each call from the stored categories, then drops each
        // category whose id matches one of the given ids, ignoring case; null or empty data keeps
        // every category. Removal goes through CategoryModel's equals.
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(IboPlayerAPP.getInstance());
        IboPlayerAPP.vod_categories_filter = new ArrayList<>();
        List<CategoryModel> categoryModels = sharedPreferenceHelper.getSharedVodCategoryModels();
        IboPlayerAPP.vod_categories_filter.addAll(categoryModels);
        if (data != null && data.size() != 0) {
            for (int i = 0; i < categoryModels.size(); i++) {
                CategoryModel categoryModel = categoryModels.get(i);
                for (String item : data
                ) {
                    if (item.equalsIgnoreCase(categoryModel.getId())) {
                        IboPlayerAPP.vod_categories_filter.remove(categoryModel);
                    }
                }
            }
        }
    }

    /**
     * Builds the Live category filter, leaving out the given category ids
     */
    public static void getLiveFilter(List<String> data) {
        // Same steps as getVodFilter, but reads the stored Live categories and writes
        // live_categories_filter.
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(IboPlayerAPP.getInstance());
        IboPlayerAPP.live_categories_filter = new ArrayList<>();
        List<CategoryModel> categoryModels = sharedPreferenceHelper.getSharedLiveCategoryModels();
        IboPlayerAPP.live_categories_filter.addAll(categoryModels);
        if (data != null && data.size() != 0) {
            for (int i = 0; i < categoryModels.size(); i++) {
                CategoryModel categoryModel = categoryModels.get(i);
                for (String item : data
                ) {
                    if (item.equalsIgnoreCase(categoryModel.getId())) {
                        IboPlayerAPP.live_categories_filter.remove(categoryModel);
                    }
                }
            }
        }
    }
    /**
     * Builds the Series category filter, leaving out the given category ids
     */
    public static void getSeriesFilter(List<String> data) {
        // Same steps for the stored Series categories, writing series_categories_filter.
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(IboPlayerAPP.getInstance());
        IboPlayerAPP.series_categories_filter = new ArrayList<>();
        List<CategoryModel> categoryModels = sharedPreferenceHelper.getSharedSeriesCategoryModels();
        IboPlayerAPP.series_categories_filter.addAll(categoryModels);
        if (data != null && data.size() != 0) {
            for (int i = 0; i < categoryModels.size(); i++) {
                CategoryModel categoryModel = categoryModels.get(i);
                for (String item : data
                ) {
                    if (item.equalsIgnoreCase(categoryModel.getId())) {
                        IboPlayerAPP.series_categories_filter.remove(categoryModel);
                    }
                }
            }
        }
    }

    // get Vlc Activity
    public static VLCPackageInfo getVlcPackageInfo(Context context) {
        // Returns the package info only when that package is installed and enabled; a missing or
        // disabled package gives null.
        if (VLC_PACKAGES.length > 0) {
            VLCPackageInfo pi = VLC_PACKAGES[0];
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(pi.packageName, 0);

                if (info.enabled)
                    return pi;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return null;
    }

    public static MXPackageInfo getMXPackageInfo(Context context){
        // Tries each entry in array order and skips missing or disabled packages; null comes back
        // when none qualify.
        for (MXPackageInfo pi : MX_PACKAGES) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(pi.packageName, 0);

                if (info.enabled)
                    return pi;
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing; try next package
            }
        }
        return null;
    }

    /**
     * VLCPackageInfo
     */
    public static class VLCPackageInfo {
        /**
         * Package-private fields, readable only within this package; MXPackageInfo exposes the
         * same pair publicly.
         */
        final String packageName;
        final String activityName;

        VLCPackageInfo(String packageName, String activityName) {
            this.packageName = packageName;
            this.activityName = activityName;
        }
    }

    public static class MXPackageInfo{
        public final String packageName;
        public final String activityName;

        /**
         * The constructor is package-private, so instances come from the arrays above or from
         * other code in this package.
         */
        MXPackageInfo(String packageName, String activityName){
            this.packageName = packageName;
            this.activityName = activityName;
        }
    }

    public static void saveToFile(AppInfoModel appInfoModel) {
        Gson gson = new Gson();
        try {
            // The file sits in the app-specific external files directory. Deleting it first means
            // the append-mode stream below writes into an empty file, so each save replaces the
            // previous content.
            File file = new File(IboPlayerAPP.getInstance().getExternalFilesDir(null), play_list);
            if (file.exists())
                file.delete();
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file, true);
            // The model is serialized to JSON with Gson, encoded as UTF-8, then Base64 with flags
            // 0 (DEFAULT, which wraps lines), and followed by the platform line separator.
            fos.write((new String(Base64.encode(gson.toJson(appInfoModel).getBytes(StandardCharsets.UTF_8), 0)) + System.getProperty("line.separator")).getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static String ReadFile() {
        String ret = "";
        try {
            // Reads the same file saveToFile writes, using the platform default charset.
            File file = new File(IboPlayerAPP.getInstance().getExternalFilesDir(null), play_list);
            FileInputStream inputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();
            while ((receiveString = bufferedReader.readLine()) != null) {
                // Each line gets the line separator back, so the result ends with one; a missing
                // file is logged and "" is returned.
                stringBuilder.append(receiveString + System.getProperty("line.separator"));
            }
            inputStream.close();
            ret = stringBuilder.toString();
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

}
