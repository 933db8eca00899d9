/*
 * Drives the settings screen through Robolectric. setUp goes from the main activity to home,
 * clicks the settings card and builds SettingActivity from the intent home started for a result.
 * Each test then clicks a grid entry by position, acts on the dialog it opens and checks the
 * stored preferences or another activity's views. The shared fields are rebuilt before every test,
 * and open and pin keep the dialog handling short. The positions used are 0 PIN, 1 and 2 hidden
 * categories, 4 account, 5 language, 6 theme, and 7 add playlist on a trial device.
 */
package tv.de.iboplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import tv.de.iboplayer.MainActivity;
import tv.de.iboplayer.R;
import tv.de.iboplayer.StandIns;
import tv.de.iboplayer.dialog.AccountDlg;
import tv.de.iboplayer.dialog.PinDlg;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;

/**
 * Every test uses a landscape 800 by 450 dp configuration, so the layouts are the ones chosen for
 * those qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class SettingActivityTest {
    /**
     * setUp sets these before each test; aTrialDeviceAddsAPlaylist swaps settings and grid for a
     * freshly built activity.
     */
    HomeActivity home;
    SettingActivity settings;
    GridView grid;
    /**
     * Built on the settings context, so it reads the same stored values that the activity and its
     * dialogs write.
     */
    SharedPreferenceHelper preferences;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.toHome(MainActivity.class);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home starts the settings screen for a result. Building it from the started intent gives
        // it the same extras, and it also makes the back-key result intent readable later.
        home.findViewById(R.id.cn_setting).performClick();
        settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        grid = settings.findViewById(R.id.setting_grid);
        preferences = new SharedPreferenceHelper(settings);
    }

    /**
     * The click uses the entry as both position and id with no view. The returned dialog is
     * whichever was shown last, so an entry that opens no dialog returns an earlier one.
     */
    Dialog open(int entry) {
        grid.performItemClick(null, entry, entry);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills old, new and confirm in that order. Fewer strings leave the later fields as they were,
     * and more than three overflow ids. The same dialog is reused between calls, so each call
     * overwrites the text.
     */
    static void pin(Dialog dialog, String... pins) {
        int[] ids = {R.id.et_old_pin, R.id.et_new_pin, R.id.et_confirm_pin};
        for (int i = 0; i < pins.length; i++)
            ((EditText) dialog.findViewById(ids[i])).setText(pins[i]);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void pinChangeRefusesAWrongOldPinAndLiveThenAsksForTheNewOne() {
        // the refused device gets no "Add Playlist" entry
        assertEquals(7, grid.getAdapter().getCount());
        // Trace: old "1111" is refused, old "0000" with 1234/4321 is refused for the mismatch, and
        // only 1234/1234 closes the dialog and stores "1234".
        Dialog dialog = open(0);
        pin(dialog, "1111", "1234", "1234");
        assertEquals("The old PIN is not correct.", ShadowToast.getTextOfLatestToast());
        pin(dialog, "0000", "1234", "4321");
        assertEquals("The new PINs do not match.", ShadowToast.getTextOfLatestToast());
        // A refused attempt must leave the dialog open so the user can retry with the fields kept.
        assertTrue(dialog.isShowing());
        pin(dialog, "0000", "1234", "1234");
        assertFalse(dialog.isShowing());
        assertEquals("1234", preferences.getSharedPreferencePinCode());

        // The live screen must now accept only the new PIN: "0000" leaves the PIN dialog showing,
        // while "1234" dismisses it.
        LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class).setup().get();
        LiveStreamActivityTest.click(live.findViewById(R.id.category_list), 6);
        PinDlg asked = (PinDlg) ShadowDialog.getLatestDialog();
        ((EditText) asked.findViewById(R.id.et_pin)).setText("0000");
        asked.findViewById(R.id.btn_ok).performClick();
        assertTrue(asked.isShowing());
        ((EditText) asked.findViewById(R.id.et_pin)).setText("1234");
        asked.findViewById(R.id.btn_ok).performClick();
        assertFalse(asked.isShowing());
    }

    @Test
    public void hidingSkipsTheFixedCategoriesAndTakesOneOutOfLive() {
        // The live hiding dialog lists 4 categories starting with News. Clicking position 1 stores
        // ["2"] as hidden, and the live category list then holds 6 items.
        ListView list = open(1).findViewById(R.id.package_list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("News", list.getAdapter().getItem(0));
        list.performItemClick(null, 1, 1);
        assertEquals(Collections.singletonList("2"), preferences.getSharedPreferenceInvisibleLiveCategory());
        LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class).setup().get();
        assertEquals(6, ((RecyclerView) live.findViewById(R.id.category_list)).getAdapter().getItemCount());

        // A second click on the same row toggles it back, so the hidden list ends empty rather
        // than holding a duplicate.
        list.performItemClick(null, 1, 1);
        assertTrue(preferences.getSharedPreferenceInvisibleLiveCategory().isEmpty());
        // Entry 2 lists the movie categories in this order: Action, Comedy, Adult Movies.
        ListView movies = open(2).findViewById(R.id.package_list);
        assertEquals(Arrays.asList("Action", "Comedy", "Adult Movies"), Arrays.asList(movies.getAdapter().getItem(0), movies.getAdapter().getItem(1), movies.getAdapter().getItem(2)));
    }

    @Test
    public void accountLanguageThemeAndPay() {
        // The account dialog prefixes the stored device id and expiry with "Device ID: " and
        // "Expiration: ".
        Dialog account = open(4);
        assertTrue(account instanceof AccountDlg);
        assertEquals("Device ID: a1:b2:c3:d4:e5:f6", ((TextView) account.findViewById(R.id.txt_mac_address)).getText().toString());
        assertEquals("Expiration: 2030-01-01", ((TextView) account.findViewById(R.id.txt_expired)).getText().toString());

        // Languages and themes reuse the language_list layout. Choosing theme position 1 stores 1
        // as the theme position.
        RecyclerView languages = open(5).findViewById(R.id.language_list);
        assertEquals(1, languages.getAdapter().getItemCount());
        LiveStreamActivityTest.click(languages, 0);
        RecyclerView themes = open(6).findViewById(R.id.language_list);
        assertEquals(2, themes.getAdapter().getItemCount());
        LiveStreamActivityTest.click(themes, 1);
        assertEquals(1, preferences.getSharedPreferenceThemePosition());

        // Reset first so the wait below cannot be satisfied by a toast from an earlier step. The
        // pay attempt must fail with an "Error" toast and leave is_google_paid false.
        ShadowToast.reset();
        settings.findViewById(R.id.btn_pay).performClick();
        StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertFalse(preferences.getSharedPreferenceAppInfo().isIs_google_paid());

        // After the language and theme picks, the back key finishes with a result intent whose
        // is_changed extra is true.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("is_changed", false));
    }

    @Test
    public void aTrialDeviceAddsAPlaylist() {
        // begins behind the licence check: an app info that the activation server gave a trial
        AppInfoModel appInfo = new com.google.gson.Gson().fromJson("{\"success\":true,\"is_trial\":2,\"result\":[],\"languages\":[{\"code\":\"en\",\"name\":\"English\",\"words\":{}}]}", AppInfoModel.class);
        // Stored before the new SettingActivity is built, so its grid reads the trial app info and
        // shows 8 entries instead of 7. It is built here without the intent from home.
        preferences.setSharedPreferenceAppInfo(appInfo);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        grid = settings.findViewById(R.id.setting_grid);
        assertEquals(8, grid.getAdapter().getCount());
        grid.performItemClick(null, 7, 7);
        // The add-playlist dialog is a fragment shown through a transaction on the main looper, so
        // the looper must be idled before the "fragment_player" tag can be found.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog add = ((androidx.fragment.app.DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("fragment_player")).getDialog();
        ((EditText) add.findViewById(R.id.et_name)).setText("Mine");
        ((EditText) add.findViewById(R.id.et_url)).setText("http://localhost:8702/m3u/demo/demo/playlist.m3u");
        add.findViewById(R.id.btn_add).performClick();
        // The result list starts empty, so the added playlist "Mine" is at index 0.
        assertEquals("Mine", preferences.getSharedPreferenceAppInfo().getResult().get(0).getPlaylist_name());
    }
}
