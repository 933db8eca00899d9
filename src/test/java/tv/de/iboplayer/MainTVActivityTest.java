/*
 * Runs the TV launcher with a television configuration. After the sample playlist loads and Home
 * is asked for, Back opens the exit dialog. Once Home reports a reload, the playlist grid shows
 * two entries, handles a long press on the second, and asks for Home again when the first is
 * clicked.
 */
package tv.de.iboplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.de.iboplayer.dialog.ExitDlg;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MainTVActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.television();
    }

    @Test
    public void tvStartLoadsSamplePlaylistAndGridAsksToExit() {
        MainTVActivity activity = StandIns.toHome(MainTVActivity.class);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDlg);

        activity = StandIns.toGrid(MainTVActivity.class);
        GridView grid = activity.findViewById(R.id.playlist_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // A return value of true means the grid's long-press listener reports the press as
        // handled.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1));
        grid.performItemClick(null, 0, 0);
        StandIns.waitForHome(activity);
    }
}
