/*
 * Robolectric tests of the movie screens. setUp opens home, clicks the movie tile and builds
 * MovieActivity, so each test starts with the grid loaded. The tests drive category clicks, the
 * sort dialog, search text, MovieInfoActivity, VideoPlayActivity and MoviePlayerActivity, and
 * name() reads titles from bound grid cells. The main looper is idled after clicks so that posted
 * work and dialog fragments settle before views are read. LiveStreamActivityTest supplies the
 * click helper and the touch-seek check.
 */
package tv.de.iboplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.de.iboplayer.MainActivity;
import tv.de.iboplayer.R;
import tv.de.iboplayer.StandIns;
import tv.de.iboplayer.dialog.PackageDlg;
import tv.de.iboplayer.dialog.PositionDlg;
import tv.de.iboplayer.helper.SharedPreferenceHelper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class MovieActivityTest {
    /**
     * Built fresh in setUp for every test and read by name() and the tests.
     */
    MovieActivity movies;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.toHome(MainActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cn_movie).performClick();
        // Robolectric only queues the start, so the test checks the intent and then builds
        // MovieActivity itself.
        assertEquals(MovieActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        movies = Robolectric.buildActivity(MovieActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles so the grid binds its cells first. findViewHolderForAdapterPosition gives null for a
     * position with no bound cell, so only positions on screen can be read.
     */
    String name(int position) {
        RecyclerView grid = movies.findViewById(R.id.movie_grid);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.movie_name)).getText().toString();
    }

    @Test
    public void categoriesSearchAndSortNarrowAndOrderTheGrid() {
        RecyclerView grid = movies.findViewById(R.id.movie_grid);
        LiveStreamActivityTest.click(movies.findViewById(R.id.category_list), 1);
        // Category 1 narrows the grid to four movies, with Fast Road first in the default order.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Fast Road", name(0));

        movies.findViewById(R.id.btn_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment order = (DialogFragment) movies.getSupportFragmentManager().findFragmentByTag("fragment_order");
        // Entry 2 of the order dialog sorts By Added, which moves Fast Road from first to third.
        LiveStreamActivityTest.click(order.getDialog().findViewById(R.id.recycler_view), 2);
        assertEquals("By Added", ((TextView) movies.findViewById(R.id.btn_order)).getText().toString());
        assertEquals("Big Escape", name(0));
        assertEquals("Fast Road", name(2));

        ((EditText) movies.findViewById(R.id.et_search)).setText("laugh");
        // A lowercase search still matches the capitalised title and leaves one movie.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Laugh Out", name(0));
    }

    @Test
    public void detailsFavouritePlayResumeAndNextPrevious() {
        LiveStreamActivityTest.click(movies.findViewById(R.id.category_list), 1);
        ((EditText) movies.findViewById(R.id.et_search)).setText("laugh");
        LiveStreamActivityTest.click(movies.findViewById(R.id.movie_grid), 0);
        Intent info = shadowOf(movies).getNextStartedActivity();
        // The only grid cell is at position 0, yet movie_pos is 2, so the extra indexes the
        // category's unfiltered list.
        assertEquals(2, info.getIntExtra("movie_pos", -1));

        MovieInfoActivity details = Robolectric.buildActivity(MovieInfoActivity.class, info).setup().get();
        assertEquals("Laugh Out", ((TextView) details.findViewById(R.id.txt_name)).getText().toString());
        // At the 800 wide configuration the poster is a quarter of the width less 20: 200 - 20 =
        // 180.
        assertEquals(800 / 4 - 20, details.findViewById(R.id.movie_image).getLayoutParams().width);
        // The description arrives after setup, so the test waits for it to be filled.
        StandIns.waitFor(() -> ((TextView) details.findViewById(R.id.txt_description)).getText().length() > 0);
        assertEquals("A week of jokes gone wrong.", ((TextView) details.findViewById(R.id.txt_description)).getText().toString());
        details.findViewById(R.id.btn_fav).performClick();
        assertEquals(details.getString(R.string.remove_favorites), ((TextView) details.findViewById(R.id.btn_fav)).getText().toString());

        details.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        // The controller is kept so that the lifecycle can be driven to destroy after seeking.
        ActivityController<VideoPlayActivity> first = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:8702/movie/demo/demo/1003.mp4", first.get().player.getCurrentMediaItem().playbackProperties.uri.toString());
        // 10 * 60 * 1000 = 600000 ms, ten minutes. Destroying the activity next must save this
        // point.
        first.get().player.seekTo(10 * 60 * 1000);
        first.pause().stop().destroy();

        VideoPlayActivity again = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        // A second player built from the same intent offers the saved point, and OK seeks back to
        // 600000.
        PositionDlg resume = (PositionDlg) ShadowDialog.getLatestDialog();
        resume.findViewById(R.id.btn_ok).performClick();
        assertEquals(10 * 60 * 1000, again.player.getCurrentPosition());

        // A right D-pad press opens the controls fragment tagged fragment_alert.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment controls = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        // a held forward whose touch is cancelled stops seeking
        View forward = controls.getView().findViewById(R.id.image_forward);
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        long held = again.player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the cancel, two more seconds of looper time leave the position where it stood.
        assertEquals(held, again.player.getCurrentPosition());

        controls.getView().findViewById(R.id.image_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next moves to the movie after the current one in the same list.
        assertEquals("http://localhost:8702/movie/demo/demo/1004.mp4", again.player.getCurrentMediaItem().playbackProperties.uri.toString());

        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PackageDlg);
        // OK on the resolution dialog without a new choice keeps the mode
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.package_list)).performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting item 2 and pressing OK leaves current_resolution at 1.
        assertEquals(1, again.current_resolution);

        LiveStreamActivityTest.click(movies.findViewById(R.id.category_list), 2);
        // The favourite added on the details screen makes category 2 hold exactly one movie.
        assertEquals(1, ((RecyclerView) movies.findViewById(R.id.movie_grid)).getAdapter().getItemCount());

        // VLC chosen and missing: its store page has no app to open it here, and the details stay
        shadowOf(details).clearNextStartedActivities();
        new SharedPreferenceHelper(details).setSharedPreferenceExternalPlayer(2);
        // From here a start whose intent no installed activity resolves fails instead of being
        // queued, so the VLC store page cannot open.
        shadowOf(details.getApplication()).checkActivities(true);
        details.findViewById(R.id.btn_play).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was queued, so the details screen stays open.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void moviePlayerPlaysTheMovieOfTheStoredCategory() {
        // Storing VOD category 1 lets movie_pos 2 find the same movie that the details test
        // played.
        new SharedPreferenceHelper(movies).setSharedPreferenceVodCategoryPos(1);
        Intent intent = new Intent().putExtra("movie_pos", 2).putExtra("key", "");
        ActivityController<MoviePlayerActivity> controller = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup();
        MoviePlayerActivity player = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:8702/movie/demo/demo/1003.mp4", player.player.getCurrentMediaItem().playbackProperties.uri.toString());
        // back from Home the movie plays again
        controller.pause().stop().start().resume();
        assertEquals("http://localhost:8702/movie/demo/demo/1003.mp4", player.player.getCurrentMediaItem().playbackProperties.uri.toString());
        LiveStreamActivityTest.touchSeekKeepsTheClock(player, player, player.player);
    }
}
