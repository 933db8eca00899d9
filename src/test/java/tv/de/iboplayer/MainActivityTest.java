/*
 * Robolectric tests that drive MainActivity through the sample playlist, an Xtream-style login,
 * adding and deleting playlists, M3U loading and the pay button. Each test then checks the
 * resulting views, toasts, preferences and Realm contents. StandIns.start runs before every test,
 * and StandIns helpers reach the Home or grid state and wait until background work finishes.
 * addPlaylist and dialogView drive the add-playlist dialog, and names flattens category lists for
 * comparison.
 */
package tv.de.iboplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.realm.Realm;
import tv.de.iboplayer.activities.HomeActivity;
import tv.de.iboplayer.apps.Constants;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.dialog.ExitDlg;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.EPGChannel;
import tv.de.iboplayer.models.EpisodeModel;
import tv.de.iboplayer.models.MovieModel;
import tv.de.iboplayer.models.SeriesModel;
import tv.de.iboplayer.net.LoadM3UItemsCommand;
import tv.de.iboplayer.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Local playlist of 17 entries: 6 live channels, 4 movies and 7 episodes. The tests below rely
     * on these counts.
     */
    static final String M3U = "http://localhost:8702/m3u/demo/demo/playlist.m3u";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void refusalShowsNotRegisteredAndOkLoadsSamplePlaylistIntoHome() {
        // Once storage is granted, the not-registered dialog appears and the main view shows the
        // device id.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.grantStorage(activity);
        StandIns.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_no_register") != null);
        assertEquals("ID: a1:b2:c3:d4:e5:f6", ((TextView) activity.findViewById(R.id.txt_mac_address)).getText().toString());

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_no_register");
        // Its OK button loads the sample playlist, and its 6 channels reach Realm.
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        StandIns.waitForHome(activity);
        assertEquals(6, IboPlayerAPP.realm.where(EPGChannel.class).findAll().size());

        // refresh from Home loads the playlist again
        shadowOf(activity).receiveResult(new Intent(activity, HomeActivity.class), Activity.RESULT_OK, new Intent().putExtra("is_reload", 2));
        StandIns.waitForHome(activity);

        // Back on the main screen opens the exit dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDlg);
    }

    @Test
    public void xtreamLoginStoresCategoriesStreamsAndAdultListsAndFailuresShowTheGrid() {
        MainActivity activity = StandIns.toHome(MainActivity.class);
        SharedPreferenceHelper preferences = new SharedPreferenceHelper(activity);
        // Each category list begins with the same three fixed entries, followed by the panel's
        // categories in the order the panel sends them.
        assertEquals(Arrays.asList("Recently Viewed", "All", "Favorites", "News", "Sports", "Kids", "XXX Adult"), names(preferences.getSharedLiveCategoryModels()));
        assertEquals(Arrays.asList("Recently Viewed", "All", "Favorites", "Action", "Comedy", "Adult Movies"), names(preferences.getSharedVodCategoryModels()));
        assertEquals(Arrays.asList("Recently Viewed", "All", "Favorites", "Drama", "Documentary"), names(preferences.getSharedSeriesCategoryModels()));
        // Only the ids of the adult categories are collected: "4" for live and "13" for movies.
        assertEquals(Arrays.asList("4"), Constants.xxx_categories);
        assertEquals(Arrays.asList("13"), Constants.xxx_vod_categories);
        assertEquals(4, IboPlayerAPP.realm.where(MovieModel.class).findAll().size());
        assertEquals(2, IboPlayerAPP.realm.where(SeriesModel.class).findAll().size());
        // The expiry is stored as the epoch-seconds value from the login answer.
        assertEquals(1893499200L, preferences.getSharedPreferenceExpireDate());

        shadowOf(activity).receiveResult(new Intent(activity, HomeActivity.class), Activity.RESULT_OK, new Intent().putExtra("is_reload", 1));
        // A wrong password and an expired account both end with the same check-URL toast, with
        // layNecessary left visible.
        for (String account : new String[]{"username=demo&password=wrong", "username=expired&password=expired"}) {
            ShadowToast.reset();
            addPlaylist(activity, "Other", "http://localhost:8702/get.php?" + account);
            GridView grid = activity.findViewById(R.id.playlist_grid);
            grid.performItemClick(null, 1, 1);
            StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.pls_check_your_url), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layNecessary).getVisibility());
            // Deletes the playlist just added, so the next pass adds its playlist at position 1
            // again.
            grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }

        // a URL without both credentials is refused before the stored playlist is touched
        String stored = preferences.getSharedPreferenceM3U();
        addPlaylist(activity, "Other", "http://localhost:8702/get.php?username=demo");
        ((GridView) activity.findViewById(R.id.playlist_grid)).performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.pls_check_your_url), ShadowToast.getTextOfLatestToast());
        assertEquals(stored, preferences.getSharedPreferenceM3U());
    }

    @Test
    public void addsAPlaylistRefusingEmptyFieldsAndDeletesAllButTheDemo() {
        MainActivity activity = StandIns.toGrid(MainActivity.class);
        GridView grid = activity.findViewById(R.id.playlist_grid);
        // The demo playlist plus the add tile at the end.
        assertEquals(2, grid.getAdapter().getCount());

        // An empty name leaves the dialog open with an error on the name field. The next call
        // reuses that dialog, because addPlaylist opens it only when it is closed.
        addPlaylist(activity, "", M3U);
        EditText name = dialogView(activity, R.id.et_name);
        assertNotNull(name.getError());
        addPlaylist(activity, "Local", "");
        assertNotNull(((EditText) dialogView(activity, R.id.et_url)).getError());
        // With both fields filled, the playlist is added before the add tile, giving 3 items.
        addPlaylist(activity, "Local", M3U);
        assertEquals(3, grid.getAdapter().getCount());
        // a playlist row drawn in the add tile's recycled view loses its add icon
        View row = grid.getAdapter().getView(0, grid.getAdapter().getView(2, null, grid), grid);
        assertNull(((ImageView) row.findViewById(R.id.image_view)).getDrawable());
        // a long press on the add tile deletes nothing
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2));
        assertEquals(3, grid.getAdapter().getCount());

        // Position 0 is the demo playlist, which refuses deletion with a toast.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals("This is Demo Playlist, you can not delete it.", ShadowToast.getTextOfLatestToast());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        // Only the demo playlist is left in the stored app info.
        assertEquals(1, new SharedPreferenceHelper(activity).getSharedPreferenceAppInfo().getResult().size());
    }

    @Test
    public void m3uPlaylistLoadsSplitIntoLiveMoviesAndSeries() {
        MainActivity activity = StandIns.toGrid(MainActivity.class);
        addPlaylist(activity, "Local", M3U);
        ((GridView) activity.findViewById(R.id.playlist_grid)).performItemClick(null, 1, 1);
        StandIns.waitForHome(activity);

        Realm realm = IboPlayerAPP.realm;
        assertEquals(6, realm.where(EPGChannel.class).findAll().size());
        assertEquals(4, realm.where(MovieModel.class).findAll().size());
        // 7 episodes, of which three share series "Harbor Town" and season "2", both read from
        // their titles' season mark.
        assertEquals(7, realm.where(EpisodeModel.class).findAll().size());
        assertEquals(3, realm.where(EpisodeModel.class).equalTo("series_name", "Harbor Town").equalTo("season_name", "2").findAll().size());
        assertEquals(2, realm.where(SeriesModel.class).findAll().size());
        SharedPreferenceHelper preferences = new SharedPreferenceHelper(activity);
        assertTrue(preferences.getSharedPreferenceISM3U());
        List<String> live = names(preferences.getSharedLiveCategoryModels());
        assertEquals(Arrays.asList("Recently Viewed", "All", "Favorites"), live.subList(0, 3));
        // M3U categories carry the group names themselves
        assertEquals(new HashSet<>(Arrays.asList("News", "Sports", "Kids", "XXX Adult")), new HashSet<>(live.subList(3, live.size())));
        // Movie groups follow the same layout, at positions 3 to 5 after the fixed entries.
        assertEquals(new HashSet<>(Arrays.asList("Action", "Comedy", "Adult Movies")), new HashSet<>(names(preferences.getSharedVodCategoryModels()).subList(3, 6)));
        // adult groups are found whatever the case of their names
        for (CategoryModel category : preferences.getSharedLiveCategoryModels())
            assertEquals(category.getName(), category.getName().endsWith("XXX Adult"), Constants.xxx_categories.contains(category.getId()));
        for (CategoryModel category : preferences.getSharedVodCategoryModels())
            assertEquals(category.getName(), category.getName().endsWith("Adult Movies"), Constants.xxx_vod_categories.contains(category.getId()));
        assertEquals(Arrays.asList("Recently Viewed", "All", "Favorites"), names(preferences.getSharedSeriesCategoryModels()).subList(0, 3));
        assertEquals(new HashSet<>(Arrays.asList("Drama", "Documentary")), new HashSet<>(names(preferences.getSharedSeriesCategoryModels()).subList(3, 5)));
    }

    @Test
    public void m3uFileIsFetchedAtMostOnceADay() throws Exception {
        LoadM3UItemsCommand command = new LoadM3UItemsCommand(M3U, null);
        // The first run downloads the playlist and parses all 17 entries.
        assertEquals(17, command.execute().size());

        // The cached copy sits in the app's external files folder, named after the playlist's
        // domain plus ".m3u".
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Utils.getM3uDomain(M3U) + ".m3u");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("#EXTM3U\n#EXTINF:-1 group-title=\"News\",Kept\nhttp://localhost:8702/live/demo/demo/1.ts\n");
        }
        // On the same day the cached file is parsed instead of downloading again, so the one-entry
        // file gives 1.
        assertEquals(1, command.execute().size());

        // An old date marks the cache as stale and forces a new download.
        IboPlayerAPP.getInstance().setM3uDate("2000-01-01");
        assertEquals(17, command.execute().size());

        // a failed download stamps no date, so the next run fetches again
        IboPlayerAPP.getInstance().setM3uDate("2000-01-01");
        // A wrong password in the path makes the download fail. The result is an empty list rather
        // than an exception.
        assertEquals(0, new LoadM3UItemsCommand("http://localhost:8702/m3u/demo/wrong/playlist.m3u", null).execute().size());
        assertEquals("2000-01-01", IboPlayerAPP.getInstance().getM3uDate());
    }

    @Test
    public void payAnswersUnpaid() {
        MainActivity activity = StandIns.toGrid(MainActivity.class);
        ShadowToast.reset();
        // The purchase ends in a toast starting with "Error", while the button stays visible and
        // the paid flag stays false.
        activity.findViewById(R.id.btn_pay).performClick();
        StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pay).getVisibility());
        assertTrue(!new SharedPreferenceHelper(activity).getSharedPreferenceAppInfo().isIs_google_paid());
    }

    /**
     * Opens the add dialog by clicking the last grid item, but only if the dialog is not already
     * open, so a second call can retry in a dialog left open by a field error. It then fills both
     * fields, presses add and idles the main looper so the click's work finishes before it
     * returns.
     */
    public static void addPlaylist(MainActivity activity, String name, String url) {
        if (activity.getSupportFragmentManager().findFragmentByTag("fragment_player") == null) {
            GridView grid = activity.findViewById(R.id.playlist_grid);
            grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        ((EditText) dialogView(activity, R.id.et_name)).setText(name);
        ((EditText) dialogView(activity, R.id.et_url)).setText(url);
        dialogView(activity, R.id.btn_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Finds the view inside the dialog of the fragment tagged "fragment_player", so that dialog
     * must be open.
     */
    static <T extends View> T dialogView(MainActivity activity, int id) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_player")).getDialog().findViewById(id);
    }

    /**
     * Category names in list order, so tests can assert both content and order.
     */
    static List<String> names(List<CategoryModel> categories) {
        List<String> names = new ArrayList<>();
        for (CategoryModel category : categories)
            names.add(category.getName());
        return names;
    }
}
