/*
 * Robolectric tests of the login screen in a landscape 800 by 450 dp configuration, each run after
 * StandIns.start(). One test stores no playlist and checks the device id and key, the web link and
 * the one-entry demo grid. The other stores an app info holding three playlists and checks which
 * one each login opens. Each login ends in waitForHome, and the stored preferences and the
 * EPGChannel count in Realm then show what was loaded.
 */
package tv.de.iboplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.MainActivity;
import tv.de.iboplayer.R;
import tv.de.iboplayer.StandIns;
import tv.de.iboplayer.apps.Constants;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.EPGChannel;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /**
     * Polls until the login activity has queued a started activity, then asserts it is
     * HomeActivity. getNextStartedActivity removes that intent from the queue, so the next check
     * sees only later starts.
     */
    static void waitForHome(LoginActivity login) {
        StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedDeviceShowsItsIdAndKeyAndTheDemoPlaylistLoadsIntoHome() {
        MainActivity main = StandIns.toHome(MainActivity.class);
        SharedPreferenceHelper preferences = new SharedPreferenceHelper(main);
        preferences.setSharedPreferenceM3U("");
        // no playlist stored: the demo grid's type comes from the demo model
        AppInfoModel appInfo = preferences.getSharedPreferenceAppInfo();
        // An empty result list stores an app info with no playlists, so the login button can only
        // offer the demo grid of one entry checked below.
        appInfo.setResult(new ArrayList<>());
        preferences.setSharedPreferenceAppInfo(appInfo);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Drops anything queued during setup, so the intent read after the link click is the one
        // that click started.
        shadowOf(login).clearNextStartedActivities();
        assertEquals("a1:b2:c3:d4:e5:f6", ((TextView) login.findViewById(R.id.txt_device)).getText().toString());
        assertEquals(preferences.getSharedPreferenceAppInfo().getDevice_key(), ((TextView) login.findViewById(R.id.txt_key)).getText().toString());

        // The click queues a WebViewActivity intent, and building that activity from it shows
        // which URL the page loads.
        login.findViewById(R.id.txt_url).performClick();
        WebView page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get().findViewById(R.id.web_view);
        assertEquals(Constants.web_url, shadowOf(page).getLastLoadedUrl());

        login.findViewById(R.id.btn_login).performClick();
        GridView demo = login.findViewById(R.id.playlist_grid);
        assertEquals(View.VISIBLE, demo.getVisibility());
        assertEquals(1, demo.getAdapter().getCount());
        // Choosing the only demo entry loads its data, and six EPG channels in Realm show that it
        // was stored before home opened.
        demo.performItemClick(null, 0, 0);
        waitForHome(login);
        assertEquals(6, IboPlayerAPP.realm.where(EPGChannel.class).findAll().size());
    }

    @Test
    public void storedPlaylistsLogInToTheLastOneWithCredentialsReadByPosition() {
        // begins behind the licence check: an app info as the activation server gives a registered
        // device; the second playlist names its credentials otherwise, and they are read by place
        String appInfo = "{\"success\":true,\"device_key\":\"123456\",\"notification\":{\"title\":\"t\",\"content\":\"c\"},\"result\":["
                + "{\"id\":\"1\",\"playlist_name\":\"Panel\",\"playlist_type\":\"xc\",\"url\":\"http://localhost:8702\",\"username\":\"demo\",\"password\":\"demo\"},"
                + "{\"id\":\"2\",\"playlist_name\":\"Other\",\"url\":\"http://localhost:8702/get.php?u=demo&p=demo&username=x\"},"
                + "{\"id\":\"3\",\"playlist_name\":\"File\",\"url\":\"http://localhost:8702/m3u/demo/demo/playlist.m3u\"}]}";
        // The preferences are written through the application before LoginActivity is built, so
        // the activity reads them when it is created.
        SharedPreferenceHelper preferences = new SharedPreferenceHelper(org.robolectric.RuntimeEnvironment.getApplication());
        preferences.setSharedPreferenceAppInfo(new Gson().fromJson(appInfo, AppInfoModel.class));
        // Position 0 is the first playlist, the xc one with username demo. The activity opens it
        // without any grid click, and the username read back confirms which one it was.
        preferences.setSharedPreferenceLastPlaylistPosition(0);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForHome(login);
        assertEquals("demo", preferences.getSharedPreferenceUsername());
        assertEquals(6, IboPlayerAPP.realm.where(EPGChannel.class).findAll().size());

        // With requestCode 1 the activity shows the playlist grid instead of logging in at once,
        // which the item clicks below rely on.
        Intent chooser = new Intent().putExtra("requestCode", 1);
        login = Robolectric.buildActivity(LoginActivity.class, chooser).setup().get();
        shadowOf(login).clearNextStartedActivities();
        ((GridView) login.findViewById(R.id.playlist_grid)).performItemClick(null, 1, 1);
        waitForHome(login);
        // The untyped second playlist keeps its whole URL as the M3U address, although that URL
        // carries u, p and username parameters. The stored last position moves to 1.
        assertEquals("http://localhost:8702/get.php?u=demo&p=demo&username=x", preferences.getSharedPreferenceM3U());
        assertEquals(1, preferences.getSharedPreferenceLastPlaylistPosition());

        // a plain M3U file marks its adult group whatever its case
        login = Robolectric.buildActivity(LoginActivity.class, chooser).setup().get();
        shadowOf(login).clearNextStartedActivities();
        ((GridView) login.findViewById(R.id.playlist_grid)).performItemClick(null, 2, 2);
        waitForHome(login);
        // Each live category's name is the assertion message, so a failure names the category.
        // Only the one named exactly "XXX Adult" may have its id in Constants.xxx_categories.
        for (CategoryModel category : preferences.getSharedLiveCategoryModels())
            assertEquals(category.getName(), category.getName().equals("XXX Adult"), Constants.xxx_categories.contains(category.getId()));

        // a registered device with no playlist logs in to nothing
        preferences.setSharedPreferenceAppInfo(new Gson().fromJson(appInfo.substring(0, appInfo.indexOf("\"result\"")) + "\"result\":[]}", AppInfoModel.class));
        // The app info was rebuilt by cutting the JSON before "result" and closing it with an
        // empty array, which keeps success, key and notification. Built without requestCode, the
        // activity starts nothing, so the queue is empty.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
