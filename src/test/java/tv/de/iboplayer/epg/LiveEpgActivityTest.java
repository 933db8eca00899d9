/*
 * Checks the programme guide. The EPG rows stored in Realm for citynews include a filler row that
 * spans the gap between programmes, and Utils converts XMLTV times with their offsets. The guide
 * flow goes from the home card to categories, then LiveEpgActivity, whose preview player follows
 * taps on the phone grid. A television configuration lists channel rows instead. Each test starts
 * from toHomeWithGuide.
 */
package tv.de.iboplayer.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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

import java.util.List;

import tv.de.iboplayer.apps.IboPlayerAPP;
import io.realm.Sort;
import it.sephiroth.android.library.widget.HListView;
import tv.de.iboplayer.activities.EpgCategoryActivity;
import tv.de.iboplayer.activities.HomeActivity;
import tv.de.iboplayer.R;
import tv.de.iboplayer.StandIns;
import tv.de.iboplayer.models.EPGModel;
import tv.de.iboplayer.service.EpgDownloadService;
import tv.de.iboplayer.utils.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class LiveEpgActivityTest {
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        home = StandIns.toHomeWithGuide();
    }

    @Test
    public void xmltvLandsInRealmWithGapRowsKeptUnderTheirOwnUid() {
        // Sorted by start_time so the list index follows broadcast order.
        List<EPGModel> city = IboPlayerAPP.realm.where(EPGModel.class).equalTo("epg_channel_id", "citynews").sort("start_time", Sort.ASCENDING).findAll();
        // two days of City Overnight, a gap, City Today
        assertEquals(6, city.size());
        // The filler row must meet its neighbours exactly: it starts at row 0's end and ends at
        // row 2's start. Here that span is 2 × 60 × 60 × 1000 = 7,200,000 ms.
        assertEquals("City Overnight", city.get(0).getProgramme_title());
        assertEquals("No Programme Found.", city.get(1).getProgramme_title());
        assertEquals(city.get(0).getEnd_time(), city.get(1).getStart_time());
        assertEquals(city.get(2).getStart_time(), city.get(1).getEnd_time());
        assertEquals(2 * 60 * 60 * 1000, city.get(1).getEnd_time() - city.get(1).getStart_time());
        // The UTC offset is honoured. The same clock time read at +0100 gives 3,600,000 ms less
        // than at +0000.
        assertEquals(1704110400000L, Utils.getTimeInLocalMilli("20240101120000 +0000"));
        assertEquals(1704106800000L, Utils.getTimeInLocalMilli("20240101120000 +0100"));
    }

    @Test
    public void guideShowsCategoriesWithCountsAndPreviewsAChannel() {
        home.findViewById(R.id.cn_guide).performClick();
        EpgCategoryActivity categories = Robolectric.buildActivity(EpgCategoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = categories.findViewById(R.id.category_grid);
        // Four categories: the first counts 2 channels and the last is named "XXX Adult". Position
        // 0 is opened.
        assertEquals(4, grid.getAdapter().getCount());
        TextView count = grid.getAdapter().getView(0, null, grid).findViewById(R.id.txt_count);
        assertEquals("2", count.getText().toString());
        TextView last = grid.getAdapter().getView(3, null, grid).findViewById(R.id.txt_name);
        assertEquals("XXX Adult", last.getText().toString());
        grid.performItemClick(null, 0, 0);

        LiveEpgActivity guide = Robolectric.buildActivity(LiveEpgActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
        // Idling lets the guide load its 2 channels, the first with 8 programmes, and start the
        // preview on stream 101.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, guide.channelList.size());
        assertEquals(8, guide.channelList.get(0).getEpg_list().size());
        // the first channel plays in the preview as the guide opens
        assertEquals("http://localhost:8702/live/demo/demo/101.ts", guide.exoPlayerFragment.player.getCurrentMediaItem().playbackProperties.uri.toString());

        // a tap on City News's programme on now, in the phone guide
        View epg = guide.findViewById(R.id.epg_mobile);
        // Coordinates are given in dp and scaled by density, so the tap hits the same cell at any
        // screen density.
        float density = guide.getResources().getDisplayMetrics().density;
        long time = SystemClock.uptimeMillis();
        // A down event followed by an up event 50 ms later at the same point forms a tap.
        epg.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 175 * density, 106 * density, 0));
        epg.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 175 * density, 106 * density, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The tap moves the preview to stream 102.
        assertEquals("http://localhost:8702/live/demo/demo/102.ts", guide.exoPlayerFragment.player.getCurrentMediaItem().playbackProperties.uri.toString());
        String programme = ((TextView) guide.findViewById(R.id.epg_current_programme_name)).getText().toString();
        // Which of the three titles is on depends on the current time, so any of them is accepted.
        assertTrue(programme, programme.matches("City Overnight|No Programme Found.|City Today"));
    }

    /**
     * This test overrides the class qualifiers with a television screen.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void tvGuideListsTheChannelRows() {
        StandIns.television();
        home.findViewById(R.id.cn_guide).performClick();
        EpgCategoryActivity categories = Robolectric.buildActivity(EpgCategoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((GridView) categories.findViewById(R.id.category_grid)).performItemClick(null, 1, 1);
        LiveEpgActivity guide = Robolectric.buildActivity(LiveEpgActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) guide.findViewById(R.id.live_vertical_grid)).getAdapter().getItemCount());
    }
}
