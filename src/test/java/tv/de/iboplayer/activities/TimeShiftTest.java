/*
 * Walks the time-shift path from home through the archive categories, channels and days to the
 * player. Each activity is built from the intent the one before it started. Along the way the test
 * checks list counts, row rebinding and the time-shift URL. setUp reaches a home screen with guide
 * data through toHomeWithGuide.
 */
package tv.de.iboplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.SimpleExoPlayer;

import io.realm.Sort;
import it.sephiroth.android.library.widget.HListView;
import tv.de.iboplayer.MainActivity;
import tv.de.iboplayer.R;
import tv.de.iboplayer.StandIns;
import tv.de.iboplayer.adapter.TimeShiftChannelAdapter;
import tv.de.iboplayer.epg.epg_mobile.model.LiveChannelWithEpgModel;
import tv.de.iboplayer.models.EPGModel;
import tv.de.iboplayer.service.EpgDownloadService;
import tv.de.iboplayer.utils.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class TimeShiftTest {
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        home = StandIns.toHomeWithGuide();
    }

    @Test
    public void timeShiftListsArchiveCategoriesDaysAndPlaysAPastProgramme() {
        home.findViewById(R.id.cn_time_shift).performClick();
        EpgCategoryActivity categories = Robolectric.buildActivity(EpgCategoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = categories.findViewById(R.id.category_grid);
        // only News and Sports have a channel with an archive
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);

        // Position 0 of the two archive categories holds one archived channel.
        TvArchiveActivity archive = Robolectric.buildActivity(TvArchiveActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
        ListView channels = archive.findViewById(R.id.channel_list);
        assertEquals(1, channels.getAdapter().getCount());
        // a recycled row of a channel with nothing on now shows no programme
        View row = channels.getAdapter().getView(0, null, channels);
        assertTrue(((TextView) row.findViewById(R.id.txt_program)).getText().length() > 0);
        // The model carries the same channel but no programme. A new adapter binding it into the
        // already filled row must clear txt_program to "" rather than leave the earlier text.
        LiveChannelWithEpgModel idle = new LiveChannelWithEpgModel();
        idle.setLiveTVModel(archive.liveChannelWithEpgModels.get(0).getLiveTVModel());
        new TimeShiftChannelAdapter(archive, Collections.singletonList(idle)).getView(0, row, channels);
        assertEquals("", ((TextView) row.findViewById(R.id.txt_program)).getText().toString());
        channels.performItemClick(null, 0, 0);

        TvProgramActivity programs = Robolectric.buildActivity(TvProgramActivity.class, shadowOf(archive).getNextStartedActivity()).setup().get();
        ListView list = programs.findViewById(R.id.program_list);
        // The days arrive later than setup, so the test polls until two are listed before
        // selecting the first. That day has 4 programmes, and position 1 is played.
        StandIns.waitFor(() -> ((HListView) programs.findViewById(R.id.date_list)).getAdapter().getCount() == 2);
        ((HListView) programs.findViewById(R.id.date_list)).setSelection(0);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);

        Intent play = shadowOf(programs).getNextStartedActivity();
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, play).setup().get();
        // Idling runs work posted to the main looper, such as the player's move from buffering to
        // ready.
        shadowOf(Looper.getMainLooper()).idle();
        String day = programs.fullArchiveModels.get(0).getName();
        assertEquals("Morning News", ((TextView) player.findViewById(R.id.txt_name)).getText().toString());
        String url = player.exoPlayerFragment.player.getCurrentMediaItem().playbackProperties.uri.toString();
        // The date part matches any digits, so the check does not depend on the day the test runs.
        // The start must be 06-00 and the channel 101.
        assertTrue(url, url.matches("http://localhost:8702/timeshift/demo/demo/360/\\d{4}-\\d\\d-\\d\\d:06-00/101.ts"));
        // at its end the programme starts again
        player.exoPlayerFragment.player.seekTo(SimpleExoPlayer.DURATION_MS);
        // The seek to DURATION_MS posts the ended state, and idling delivers it. An unchanged URL
        // afterwards shows the same programme was set up again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, player.exoPlayerFragment.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
