/*
 * Walks the app under Robolectric from its manifest launcher through the main screens and saves a
 * PNG of each screen reached, once with a phone configuration and once as a television. run
 * resolves the launcher for the given category, does the user's steps up to Home, calls screens
 * for the screens reached from Home, and then returns to the playlists. open, started and pick
 * drive navigation: a click queues an intent on the shadow, started builds the activity that
 * intent names, and the main looper is idled around each step so posted work settles. shot draws
 * the decor view, with an optional dialog centred over it, into target/screens.
 */
package tv.de.iboplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import org.robolectric.shadows.ShadowDialog;

import tv.de.iboplayer.activities.LoginActivity;
import tv.de.iboplayer.activities.SettingActivity;
import tv.de.iboplayer.service.EpgDownloadService;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: starts the stand-ins, then the launcher of the manifest under
 * Robolectric, doing the user's part (storage permission, OK on the not-registered dialog), and
 * writes a PNG of each screen reached to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @Config(qualifiers = "w800dp-h450dp-land")
    public void phone() throws Exception {
        run(Intent.CATEGORY_LAUNCHER, "phone");
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void tv() throws Exception {
        // This runs before run builds anything, so the UI mode is already television when the
        // leanback launcher activity is created.
        StandIns.television();
        run(Intent.CATEGORY_LEANBACK_LAUNCHER, "tv");
    }

    private void run(String category, String name) throws Exception {
        StandIns.start();
        // setPackage limits resolution to this app, and the category decides which entry activity
        // is found, so phone and TV each resolve their own.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first match is used; if nothing matches, get(0) throws and the test fails.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Building with the launch intent gives the activity the same action and category it was
        // resolved by.
        FragmentActivity main = (FragmentActivity) Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        shot(main, null, name + "-1-start");
        // This answers the storage request the launcher made on start, and only afterwards does
        // the test wait for the not-registered dialog.
        StandIns.grantStorage(main);
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_no_register") != null);
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_no_register")).getDialog();
        shot(main, dialog, name + "-2-not-registered");
        // OK lets the launcher go on to load the sample playlist and ask for Home, which the next
        // wait watches for.
        dialog.findViewById(R.id.btn_ok).performClick();
        StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // Home is built from the class the launcher actually asked for, not a fixed class, so this
        // shot follows whatever the launcher starts.
        Activity home = Robolectric.buildActivity(Class.forName(shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName()).asSubclass(Activity.class)).setup().get();
        shot(home, null, name + "-3-home");
        screens(home, name);
        // The package button finishes Home with a result. Handing that result to the launcher and
        // idling the looper lets the launcher show its playlist grid for the last shot.
        home.findViewById(R.id.cn_package).performClick();
        shadowOf(main).receiveResult(home.getIntent(), shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shot(main, null, name + "-4-playlists");
    }

    /**
     * The screens behind Home, each opened as the user would.
     */
    private void screens(Activity home, String name) throws Exception {
        // On the live screen the test picks category position 3, then the first channel of that
        // category.
        Activity live = open(home, R.id.cn_live);
        pick(live, R.id.category_list, 3);
        pick(live, R.id.channel_list, 0);
        // the short EPG comes a moment after the choice
        Thread.sleep(1000);
        // A real sleep and a looper advance are both needed: the guide answer arrives from
        // loopback off the main thread, and its posted update runs only when the looper is
        // advanced.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        shot(live, null, name + "-live");
        Activity catchUp = open(live, R.id.btn_catch);
        // The catch-up list fills asynchronously, so the shot waits until at least one programme
        // is present.
        StandIns.waitFor(() -> ((RecyclerView) catchUp.findViewById(R.id.program_list)).getAdapter().getItemCount() > 0);
        shot(catchUp, null, name + "-catch-up");
        pick(catchUp, R.id.program_list, 0);
        // started picks up the player activity that the programme click queued.
        shot(started(catchUp), null, name + "-catch-up-play");

        // Movies and series both use category position 1 and the first item of movie_grid, which
        // pick drives as a RecyclerView.
        Activity movies = open(home, R.id.cn_movie);
        pick(movies, R.id.category_list, 1);
        shot(movies, null, name + "-movies");
        pick(movies, R.id.movie_grid, 0);
        Activity details = started(movies);
        // The movie details arrive after the activity starts, so a non-empty description is the
        // signal that the screen is ready.
        StandIns.waitFor(() -> ((android.widget.TextView) details.findViewById(R.id.txt_description)).getText().length() > 0);
        shot(details, null, name + "-movie-info");
        Activity play = open(details, R.id.btn_play);
        shot(play, null, name + "-movie-play");

        Activity series = open(home, R.id.cn_series);
        pick(series, R.id.category_list, 1);
        shot(series, null, name + "-series");
        pick(series, R.id.movie_grid, 0);
        Activity season = started(series);
        // The episode list has no adapter until the season data is in, so a null adapter means the
        // screen is not ready yet.
        StandIns.waitFor(() -> ((RecyclerView) season.findViewById(R.id.episode_list)).getAdapter() != null);
        shot(season, null, name + "-season");
        pick(season, R.id.episode_list, 0);
        shot(started(season), null, name + "-episode-play");

        // The playlist load queued the guide download service. Running it here fills the guide
        // data before the guide and time-shift screens open.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(EpgDownloadService.class, service).create().handleIntent();
        Activity categories = open(home, R.id.cn_guide);
        shot(categories, null, name + "-guide-categories");
        ((GridView) categories.findViewById(R.id.category_grid)).performItemClick(null, 0, 0);
        shot(started(categories), null, name + "-guide");
        // Time shift goes through three lists, category grid, channels, then programmes, and each
        // click queues the next activity.
        Activity archive = open(home, R.id.cn_time_shift);
        ((GridView) archive.findViewById(R.id.category_grid)).performItemClick(null, 0, 0);
        Activity channels = started(archive);
        shot(channels, null, name + "-time-shift-channels");
        ((ListView) channels.findViewById(R.id.channel_list)).performItemClick(null, 0, 0);
        Activity programmes = started(channels);
        // Programmes load after the channel screen opens, so the shot waits for a non-empty list.
        StandIns.waitFor(() -> ((ListView) programmes.findViewById(R.id.program_list)).getAdapter().getCount() > 0);
        shot(programmes, null, name + "-time-shift-programmes");
        ((ListView) programmes.findViewById(R.id.program_list)).performItemClick(null, 0, 0);
        shot(started(programmes), null, name + "-time-shift-play");

        // Settings is started for a result, so its intent is taken with
        // getNextStartedActivityForResult rather than through started, which reads plain starts.
        home.findViewById(R.id.cn_setting).performClick();
        Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        shot(settings, null, name + "-settings");
        ((GridView) settings.findViewById(R.id.setting_grid)).performItemClick(null, 0, 0);
        // The first setting item opens a dialog, and getLatestDialog fetches it so it can be drawn
        // over the settings shot.
        shot(settings, ShadowDialog.getLatestDialog(), name + "-settings-pin");

        // started by nothing in the program: the login screen, started directly
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shot(login, null, name + "-login");
    }

    /**
     * Clicks the view with this id and returns the activity the click started; if the click starts
     * nothing, started throws on the null intent.
     */
    static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return started(from);
    }

    /**
     * The first idle lets a start posted by the click get recorded. Building with the same intent
     * passes its extras on, and the second idle lets the new activity's setup work finish.
     */
    static Activity started(Activity from) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return next;
    }

    /**
     * The list is scrolled and idled first because findViewHolderForAdapterPosition gives null for
     * a position that is not laid out. Focus is requested before the click, in the order a remote
     * gives them.
     */
    static void pick(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        item.requestFocus();
        item.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void shot(Activity activity, Dialog dialog, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            // a dialog window is drawn centred over its activity
            View window = dialog.getWindow().getDecorView();
            // The dialog window is outside the activity's view tree, so it is measured with the
            // activity's size as an upper bound and laid out at the origin. For example, on a 960
            // by 540 root a 400 by 200 window is translated by 280 and 170.
            window.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File dir = new File("target/screens");
        // mkdirs does nothing when the directory exists, and the stream overwrites an earlier PNG
        // of the same name.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
