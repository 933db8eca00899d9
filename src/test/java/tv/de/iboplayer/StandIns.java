package tv.de.iboplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ActivationServer;
import server.PanelServer;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.activities.HomeActivity;
import tv.de.iboplayer.models.EPGModel;
import tv.de.iboplayer.service.EpgDownloadService;

/**
 * What the tests share: the stand-in servers, the host's part (device id, storage permission)
 * and waiting on the main looper for answers from loopback.
 */
public class StandIns {

    public static void start() throws Exception {
        ActivationServer.start(PanelServer.ACTIVATION_PORT);
        PanelServer.start(PanelServer.PANEL_PORT);
        // Robolectric does not start the manifest's content providers as a device does
        Robolectric.setupContentProvider(PicassoProvider.class, "tv.de.iboplayer.com.squareup.picasso");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * The device reports itself as a television, as a TV box does.
     */
    public static void television() {
        UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /**
     * Grants the storage permission the activity asked for, as the user would, and takes the
     * request off the started activities.
     */
    public static void grantStorage(Activity activity) {
        // The permission request is recorded as a started activity. Taking it off first keeps
        // waitForHome from reading it as the next start.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity's callback is called directly because Robolectric shows no permission
        // dialog. The grant above makes later permission checks pass as well.
        activity.onRequestPermissionsResult(124, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Starts the launcher, says OK to the refusal and waits until the sample playlist has loaded
     * and Home is asked for.
     */
    public static <T extends FragmentActivity> T toHome(Class<T> launcher) {
        T activity = Robolectric.buildActivity(launcher).setup().get();
        grantStorage(activity);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_no_register") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_no_register");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        waitForHome(activity);
        return activity;
    }

    /**
     * The Home intent is taken off after the check, so a later wait only sees newer starts.
     */
    public static void waitForHome(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * From Home, "change playlist": back to the playlist grid.
     */
    public static <T extends FragmentActivity> T toGrid(Class<T> launcher) {
        T activity = toHome(launcher);
        // Hands the launcher Home's "change playlist" result. An is_reload of 1 is what Home's
        // cn_package click sends.
        shadowOf(activity).receiveResult(new Intent(activity, HomeActivity.class), Activity.RESULT_OK, new Intent().putExtra("is_reload", 1));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Loads the sample playlist from the launcher, then runs the guide download the load started,
     * and returns Home.
     */
    public static HomeActivity toHomeWithGuide() {
        toHome(MainActivity.class);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EpgDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(EpgDownloadService.class, service).create().handleIntent();
        // The wait ends once 28 guide rows are stored in Realm, the count this helper expects from
        // the sample guide.
        waitFor(() -> IboPlayerAPP.realm.where(EPGModel.class).findAll().size() == 28);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Runs the main looper in 20 ms steps and also sleeps 20 ms, so answers from the loopback
     * servers, which arrive on other threads, get real time to land. It fails after 20 s, and a
     * final idle runs whatever the last step posted.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
