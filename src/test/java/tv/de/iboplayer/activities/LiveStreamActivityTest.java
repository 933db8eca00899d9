/*
 * Checks the live TV screen against the sample playlist: category and channel lists, playback
 * URLs, full-screen zapping, number keys, favourites, the PIN on the adult category, search, and
 * catch-up playback from the archive. setUp loads the playlist through the launcher, checks that
 * Home's live button starts this screen, and builds one. click drives RecyclerView rows, and
 * playing reads the URI the player holds. Each test picks categories and channels by list
 * position, so the expected counts and URLs follow from the order of the sample playlist.
 */
package tv.de.iboplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import com.google.android.exoplayer2.ExoPlayer;

import tv.de.iboplayer.MainActivity;
import tv.de.iboplayer.R;
import tv.de.iboplayer.StandIns;
import tv.de.iboplayer.adapter.LiveCategoryRecyclerAdapter;
import tv.de.iboplayer.dialog.PinDlg;
import tv.de.iboplayer.models.CatchUpEpg;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.EPGChannel;
import tv.de.iboplayer.apps.IboPlayerAPP;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class LiveStreamActivityTest {
    /**
     * Rebuilt for each test in setUp; the search test replaces it with a fresh instance partway
     * through.
     */
    LiveStreamActivity live;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Home is built only to check which activity its live button starts; the live screen
        // itself is then built directly.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Loads the sample playlist through the phone launcher, so the lists below have data.
        StandIns.toHome(MainActivity.class);
        home.findViewById(R.id.cn_live).performClick();
        assertEquals(LiveStreamActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        live = Robolectric.buildActivity(LiveStreamActivity.class).setup().get();
        // Idling lets work the activity posted during setup fill the lists before a test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row must be scrolled to and laid out, or findViewHolderForAdapterPosition gives null.
     * The second idle runs what the click posted.
     */
    static void click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A touch seek, then the player moves on: the time label follows it again.
     */
    static void touchSeekKeepsTheClock(Activity screen, SeekBar.OnSeekBarChangeListener listener, ExoPlayer player) {
        // Ends the touch, seeks the player to 10 * 60 * 1000 = 600000 ms and advances two seconds.
        // The label must then read 10:00, which shows it follows the player again after the seek.
        listener.onStopTrackingTouch(screen.findViewById(R.id.seekBar));
        player.seekTo(10 * 60 * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("10:00", ((TextView) screen.findViewById(R.id.txt_start_time)).getText().toString());
    }

    /**
     * Idles first so a channel switch posted by a key or click has reached the player before its
     * current item is read.
     */
    String playing() {
        shadowOf(Looper.getMainLooper()).idle();
        return live.exoPlayerFragment.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void playsChannelsOfACategoryFullScreenWithZappingAndShortEpg() {
        RecyclerView categories = live.findViewById(R.id.category_list);
        // The sample playlist gives seven category rows. Later steps use them by position: 1 is
        // All, 6 is the adult category, and 2 lists the favourites added in the favourites test.
        assertEquals(7, categories.getAdapter().getItemCount());
        // a stored name that ends in the separator shows an empty name
        LiveCategoryRecyclerAdapter names = new LiveCategoryRecyclerAdapter(live, Collections.singletonList(new CategoryModel("0", "1!@#%")), (category, position, selected) -> null);
        // The holder is created and bound by hand, outside the screen's list, just to read the
        // name shown for one made-up category.
        LiveCategoryRecyclerAdapter.LiveCategoryHolder name = names.onCreateViewHolder(categories, 0);
        names.onBindViewHolder(name, 0);
        assertEquals("", ((TextView) name.itemView.findViewById(R.id.txt_name)).getText().toString());
        // Position 3 holds two channels, streams 101 and 102, which appear in the URLs below.
        click(categories, 3);
        RecyclerView channels = live.findViewById(R.id.channel_list);
        assertEquals(2, channels.getAdapter().getItemCount());

        click(channels, 0);
        assertEquals("http://localhost:8702/live/demo/demo/101.ts", playing());
        // The short EPG comes later, so the test waits until the label holds the two-space gap
        // between time and title.
        StandIns.waitFor(() -> ((TextView) live.findViewById(R.id.txt_current_pro)).getText().toString().contains("  "));
        String now = ((TextView) live.findViewById(R.id.txt_current_pro)).getText().toString();
        // The current programme depends on the clock, so any of the four sample titles after an
        // HH:mm time is accepted.
        assertTrue(now, now.matches("\\d\\d:\\d\\d  (Night Bulletin|Morning News|Midday Report|Evening News)"));

        // A second click on the channel already playing switches to full screen.
        click(channels, 0);
        assertTrue(live.is_full);
        // In full screen, DPAD_UP goes to the next channel of the category and DPAD_DOWN to the
        // previous one.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("http://localhost:8702/live/demo/demo/102.ts", playing());
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("stops at the last channel", "http://localhost:8702/live/demo/demo/102.ts", playing());
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("http://localhost:8702/live/demo/demo/101.ts", playing());
        // Two Back presses are sent before the test checks that full screen has ended.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(live.is_full);

        // number keys pick a channel of the list by its number, after a pause
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        // The typed number waits for a pause; advancing three seconds lets it fire, and 2 picks
        // the second channel of the list, stream 102.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("http://localhost:8702/live/demo/demo/102.ts", playing());
        // a number past the end of all channels is dropped at once
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
        // No looper advance is needed: the key buffer and the shown number are already empty right
        // after the key.
        assertEquals("", live.key);
        assertEquals("", live.txt_number.getText().toString());
        // in All, the number equal to the count of all channels is the last channel
        click(categories, 1);
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("http://localhost:8702/live/demo/demo/401.ts", playing());
    }

    @Test
    public void favouritesToggleButNotInAdultCategoriesWhichAskForThePin() {
        RecyclerView categories = live.findViewById(R.id.category_list);
        RecyclerView channels = live.findViewById(R.id.channel_list);
        // The second channel of position 4, stream 202, is marked favourite, and position 2 then
        // lists exactly that one channel.
        click(categories, 4);
        click(channels, 1);
        live.findViewById(R.id.btn_favorite).performClick();
        click(categories, 2);
        assertEquals(1, channels.getAdapter().getItemCount());
        click(channels, 0);
        assertEquals("http://localhost:8702/live/demo/demo/202.ts", playing());
        // Pressing favourite again on the playing channel removes it. Leaving position 2 and
        // coming back rereads the list, which is then empty.
        live.findViewById(R.id.btn_favorite).performClick();
        click(categories, 0);
        click(categories, 2);
        assertEquals(0, channels.getAdapter().getItemCount());

        // Position 6 asks for the PIN before showing its channels. 1234 is refused with a toast
        // and the dialog stays open; 0000 closes it.
        click(categories, 6);
        PinDlg pin = (PinDlg) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_pin)).setText("1234");
        pin.findViewById(R.id.btn_ok).performClick();
        assertEquals("Pin incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        ((EditText) pin.findViewById(R.id.et_pin)).setText("0000");
        pin.findViewById(R.id.btn_ok).performClick();
        assertFalse(pin.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, channels.getAdapter().getItemCount());
        click(channels, 0);
        // Even after the right PIN, a channel of this category cannot be made a favourite.
        live.findViewById(R.id.btn_favorite).performClick();
        assertEquals("You can not add this channel to favorite.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the search dialog, types part of a name that matches one channel, and clicks the only
     * result. The expected stream is 102, a channel of position 3.
     */
    void searchCity() {
        live.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment search = (DialogFragment) live.getSupportFragmentManager().findFragmentByTag("fragment_search");
        ((EditText) search.getDialog().findViewById(R.id.et_search)).setText("city");
        ListView results = search.getDialog().findViewById(R.id.search_list);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:8702/live/demo/demo/102.ts", playing());
    }

    @Test
    public void searchFindsAChannelByPartOfItsNameAndPlaysIt() {
        // The first search runs with category position 3 loaded.
        click(live.findViewById(R.id.category_list), 3);
        searchCity();

        // reopened on the saved News with Sports only highlighted: the search still maps into News,
        // and picking the first category opens it
        live = Robolectric.buildActivity(LiveStreamActivity.class).setup().get();
        RecyclerView categories = live.findViewById(R.id.category_list);
        categories.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        View sports = categories.findViewHolderForAdapterPosition(4).itemView;
        // Calling the focus listener directly highlights position 4 without clicking it, so the
        // saved category stays the loaded one.
        sports.getOnFocusChangeListener().onFocusChange(sports, true);
        searchCity();
        // a channel of the loaded News goes to recents while XXX Adult is only highlighted
        View adult = categories.findViewHolderForAdapterPosition(6).itemView;
        // Position 6 is only focused, so no PIN dialog opens and the channel list still holds the
        // loaded category.
        adult.getOnFocusChangeListener().onFocusChange(adult, true);
        click(live.findViewById(R.id.channel_list), 0);
        // Playing stream 101 marks its Realm record as recent.
        assertTrue(IboPlayerAPP.realm.where(EPGChannel.class).equalTo("stream_id", "101").findFirst().isIs_recent());
        click(categories, 0);
        // Position 0 is clicked, not just focused, and then lists two channels, after 101 and 102
        // were both played in this test.
        assertEquals(2, ((RecyclerView) live.findViewById(R.id.channel_list)).getAdapter().getItemCount());
    }

    @Test
    public void catchUpListsPastProgrammesAndPlaysTheChosenOneFromTheArchive() {
        click(live.findViewById(R.id.category_list), 3);
        click(live.findViewById(R.id.channel_list), 0);
        live.findViewById(R.id.btn_catch).performClick();
        // The catch-up button on a playing channel queues CatchUpActivity.
        assertEquals(CatchUpActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());

        CatchUpActivity catchUp = Robolectric.buildActivity(CatchUpActivity.class).setup().get();
        RecyclerView programs = catchUp.findViewById(R.id.program_list);
        // The programme list loads asynchronously, and eight past programmes are expected for the
        // sample channel.
        StandIns.waitFor(() -> programs.getAdapter().getItemCount() == 8);
        // The first entry's archive flag must be 1 before it is played.
        assertEquals(1, catchUp.catchUpEpgs.get(0).getHas_archive());
        click(programs, 0);
        assertEquals(CatchUpPlayActivity.class.getName(), shadowOf(catchUp).peekNextStartedActivity().getComponent().getClassName());

        // The controller is kept so the lifecycle can be driven later, and building with the
        // queued intent passes the chosen programme on.
        ActivityController<CatchUpPlayActivity> controller = Robolectric.buildActivity(CatchUpPlayActivity.class, shadowOf(catchUp).getNextStartedActivity()).setup();
        CatchUpPlayActivity play = controller.get();
        CatchUpEpg first = catchUp.catchUpEpgs.get(0);
        // The first ten characters of the programme start form the day part of the timeshift URL.
        // Next moves to the slot at 06-00 and Previous back to 00-00.
        String day = first.getStart().substring(0, 10);
        assertEquals("http://localhost:8702/timeshift/demo/demo/360/" + day + ":00-00/101.ts", play.player.getCurrentMediaItem().playbackProperties.uri.toString());
        play.findViewById(R.id.btn_next).performClick();
        assertEquals("http://localhost:8702/timeshift/demo/demo/360/" + day + ":06-00/101.ts", play.player.getCurrentMediaItem().playbackProperties.uri.toString());
        play.findViewById(R.id.btn_previous).performClick();
        assertEquals("http://localhost:8702/timeshift/demo/demo/360/" + day + ":00-00/101.ts", play.player.getCurrentMediaItem().playbackProperties.uri.toString());

        // Idling first lets the player get ready before seeking.
        shadowOf(Looper.getMainLooper()).idle();
        play.findViewById(R.id.btn_forward).performClick();
        // Forward seeks 10000 ms from 0 and Rewind returns to 0; the play button then turns
        // playWhenReady off.
        assertEquals(10000, play.player.getCurrentPosition());
        play.findViewById(R.id.btn_rewind).performClick();
        assertEquals(0, play.player.getCurrentPosition());
        play.findViewById(R.id.btn_play).performClick();
        assertFalse(play.player.getPlayWhenReady());

        // back from Home the programme plays again
        controller.pause().stop().start().resume();
        assertEquals("http://localhost:8702/timeshift/demo/demo/360/" + day + ":00-00/101.ts", play.player.getCurrentMediaItem().playbackProperties.uri.toString());
        // Ends with the shared touch-seek clock check on this player; play is passed as both the
        // screen and the seek listener.
        touchSeekKeepsTheClock(play, play, play.player);
    }
}
