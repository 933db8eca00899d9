package tv.de.iboplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import tv.de.iboplayer.activities.HomeActivity;
import tv.de.iboplayer.models.EPGChannel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void refusalShowsNotRegisteredAndOkLoadsSamplePlaylistIntoHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.grantStorage(activity);
        StandIns.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_no_register") != null);
        assertEquals("ID: a1:b2:c3:d4:e5:f6", ((TextView) activity.findViewById(R.id.txt_mac_address)).getText().toString());

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_no_register");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        StandIns.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent home = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(6, Realm.getDefaultInstance().where(EPGChannel.class).findAll().size());
    }
}
