/*
 * Robolectric tests of the series screens, built from three helpers used in order. series() opens
 * SeriesActivity from home and selects category 1. season() searches, opens the first match and
 * waits for the season list. playing() reads the URI that SeriesPlayActivity loaded. Two tests use
 * the playlist loaded by StandIns.toHome, and the third first adds and loads an M3U playlist
 * through MainActivityTest.addPlaylist. Resume checks seek, destroy the player, then build a new
 * one from the same intent.
 */
package tv.de.iboplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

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
import tv.de.iboplayer.MainActivityTest;
import tv.de.iboplayer.R;
import tv.de.iboplayer.StandIns;
import tv.de.iboplayer.adapter.SeriesCategoryRecyclerAdapter;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.SeriesModel;

import java.util.Collections;
import tv.de.iboplayer.dialog.PositionDlg;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class SeriesActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /**
     * Builds a new HomeActivity on each call, so one test can open the series screen more than
     * once.
     */
    static SeriesActivity series() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cn_series).performClick();
        assertEquals(SeriesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LiveStreamActivityTest.click(series.findViewById(R.id.category_list), 1);
        return series;
    }

    /**
     * Most series in these tests have two seasons, so two is the default count to wait for.
     */
    static SeasonActivity season(SeriesActivity series, String search) {
        return season(series, search, 2);
    }

    static SeasonActivity season(SeriesActivity series, String search, int seasonCount) {
        ((EditText) series.findViewById(R.id.et_search)).setText(search);
        LiveStreamActivityTest.click(series.findViewById(R.id.movie_grid), 0);
        SeasonActivity season = Robolectric.buildActivity(SeasonActivity.class, shadowOf(series).getNextStartedActivity()).setup().get();
        RecyclerView seasons = season.findViewById(R.id.season_list);
        // Seasons load after setup. The wait ends only when the adapter exists and holds exactly
        // seasonCount entries.
        StandIns.waitFor(() -> seasons.getAdapter() != null && seasons.getAdapter().getItemCount() == seasonCount);
        return season;
    }

    /**
     * Idles first so the player has taken its media item before the URI is read.
     */
    static String playing(SeriesPlayActivity play) {
        shadowOf(Looper.getMainLooper()).idle();
        return play.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void seasonsEpisodesPlayResumeNextAndFavourite() {
        StandIns.toHome(MainActivity.class);
        SeriesActivity series = series();
        assertEquals(2, ((RecyclerView) series.findViewById(R.id.movie_grid)).getAdapter().getItemCount());
        // a stored name that ends in the separator shows an empty name
        SeriesCategoryRecyclerAdapter names = new SeriesCategoryRecyclerAdapter(series, Collections.singletonList(new CategoryModel("0", "1!@#%")), (category, position, selected) -> null);
        // Bound directly with the category list as parent, outside any RecyclerView layout. The
        // click callback returns null because it is never called here.
        SeriesCategoryRecyclerAdapter.SeriesCategoryHolder name = names.onCreateViewHolder(series.findViewById(R.id.category_list), 0);
        names.onBindViewHolder(name, 0);
        assertEquals("", ((TextView) name.itemView.findViewById(R.id.txt_name)).getText().toString());
        SeasonActivity season = season(series, "harbor");
        assertEquals("Harbor Town", ((TextView) season.findViewById(R.id.txt_name)).getText().toString());
        RecyclerView episodes = season.findViewById(R.id.episode_list);
        // The first season of Harbor Town lists two episodes, and selecting the second season
        // below shows three.
        assertEquals(2, episodes.getAdapter().getItemCount());
        LiveStreamActivityTest.click(season.findViewById(R.id.season_list), 1);
        assertEquals(3, episodes.getAdapter().getItemCount());

        LiveStreamActivityTest.click(episodes, 1);
        // The intent for episode index 1 is kept, and all later players are built from it.
        Intent intent = shadowOf(season).getNextStartedActivity();
        // playing a second episode keeps the series in recents
        LiveStreamActivityTest.click(episodes, 0);
        assertTrue(IboPlayerAPP.realm.where(SeriesModel.class).equalTo("series_id", "501").findFirst().isIs_recent());
        ActivityController<SeriesPlayActivity> first = Robolectric.buildActivity(SeriesPlayActivity.class, intent).setup();
        // That episode plays 5022, next moves to 5023, and previous returns to 5022 before the
        // lifecycle cycle.
        assertEquals("http://localhost:8702/series/demo/demo/5022.mkv", playing(first.get()));
        first.get().findViewById(R.id.btn_next).performClick();
        assertEquals("http://localhost:8702/series/demo/demo/5023.mkv", playing(first.get()));
        first.get().findViewById(R.id.btn_previous).performClick();
        // back from Home the episode plays again
        first.pause().stop().start().resume();
        assertEquals("http://localhost:8702/series/demo/demo/5022.mkv", playing(first.get()));
        LiveStreamActivityTest.touchSeekKeepsTheClock(first.get(), first.get(), first.get().player);
        // 20 * 60 * 1000 = 1200000 ms, which destroying the player must save for the next build.
        first.get().player.seekTo(20 * 60 * 1000);
        first.pause().stop().destroy();

        SeriesPlayActivity again = Robolectric.buildActivity(SeriesPlayActivity.class, intent).setup().get();
        ((PositionDlg) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_ok).performClick();
        assertEquals(20 * 60 * 1000, again.player.getCurrentPosition());

        // The favourite is set from the season screen, and it shows in the series grid as category
        // 2's single entry.
        season.findViewById(R.id.btn_favorite).performClick();
        LiveStreamActivityTest.click(series.findViewById(R.id.category_list), 2);
        assertEquals(1, ((RecyclerView) series.findViewById(R.id.movie_grid)).getAdapter().getItemCount());

        // sorting keeps the opened category, not one that only has focus
        View focused = ((RecyclerView) series.findViewById(R.id.category_list)).findViewHolderForAdapterPosition(1).itemView;
        // Only the focus listener fires for position 1. Sorting afterwards must keep category 2
        // open, so the count stays at one.
        focused.getOnFocusChangeListener().onFocusChange(focused, true);
        series.findViewById(R.id.btn_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment order = (DialogFragment) series.getSupportFragmentManager().findFragmentByTag("fragment_order");
        LiveStreamActivityTest.click(order.getDialog().findViewById(R.id.recycler_view), 2);
        assertEquals(1, ((RecyclerView) series.findViewById(R.id.movie_grid)).getAdapter().getItemCount());
    }

    @Test
    public void seasonsComeFromEpisodesKeyedBySeasonOrGivenAsAnArray() {
        StandIns.toHome(MainActivity.class);
        // keyed by season number: each key finds its season
        SeasonActivity keyed = season(series(), "harbor");
        // With seasons keyed by number, the first key is shown as Season 1.
        assertEquals("Season 1", ((TextView) keyed.findViewById(R.id.txt_season)).getText().toString());
        // an array of seasons is matched by index, so the first season is found as "0"
        SeasonActivity array = season(series(), "planet", 1);
        // The planet series has a single season, so season() waits for a count of 1.
        assertEquals("0", ((TextView) array.findViewById(R.id.txt_season)).getText().toString());
        assertEquals(2, ((RecyclerView) array.findViewById(R.id.episode_list)).getAdapter().getItemCount());
    }

    @Test
    public void m3uSeriesAreGroupedBySeasonFromTheEpisodeTitles() {
        // toGrid stops at the playlist grid, so an M3U playlist can be added before any login.
        MainActivity main = StandIns.toGrid(MainActivity.class);
        MainActivityTest.addPlaylist(main, "Local", "http://localhost:8702/m3u/demo/demo/playlist.m3u");
        ((GridView) main.findViewById(R.id.playlist_grid)).performItemClick(null, 1, 1);
        // The new playlist is at grid index 1, after the entry already there.
        StandIns.waitForHome(main);

        SeasonActivity season = season(series(), "harbor");
        RecyclerView episodes = season.findViewById(R.id.episode_list);
        assertEquals(2, episodes.getAdapter().getItemCount());
        LiveStreamActivityTest.click(season.findViewById(R.id.season_list), 1);
        // Seasons built from the M3U episode titles show the bare number, 2 here, as the season
        // label.
        assertEquals("2", ((TextView) season.findViewById(R.id.txt_season)).getText().toString());
        LiveStreamActivityTest.click(episodes, 2);
        Intent intent = shadowOf(season).getNextStartedActivity();
        ActivityController<SeriesPlayActivity> play = Robolectric.buildActivity(SeriesPlayActivity.class, intent).setup();
        // Episode index 2 of that season is the same stream, 5023, that the account playlist
        // gives.
        assertEquals("http://localhost:8702/series/demo/demo/5023.mkv", playing(play.get()));
        // the resume point is found again under the key it was saved with
        play.get().player.seekTo(20 * 60 * 1000);
        play.pause().stop().destroy();
        Robolectric.buildActivity(SeriesPlayActivity.class, intent).setup();
        // A new player from the same intent shows the resume dialog, so the point saved at 1200000
        // ms was found.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PositionDlg);
    }
}
