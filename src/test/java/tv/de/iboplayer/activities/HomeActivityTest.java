/*
 * Checks what Home shows and what it hands back to the launcher. It shows the stored expiry as a
 * date, or as Unlimited when the expiry is zero. It sets the is_reload extra on its result before
 * finishing: 1 for the package button, 2 for refresh, 0 after Back is confirmed.
 */
package tv.de.iboplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.de.iboplayer.R;
import tv.de.iboplayer.helper.SharedPreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void showsExpiryAndFinishesWithWhatMainActivityReads() {
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).setSharedPreferenceExpireDate(1893499200L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Expiration: 2030-01-01", ((TextView) home.findViewById(R.id.txt_expired)).getText().toString());
        home.findViewById(R.id.cn_package).performClick();
        // A default of -1 tells a missing extra apart from all three codes the test expects.
        assertEquals(1, shadowOf(home).getResultIntent().getIntExtra("is_reload", -1));
        assertTrue(home.isFinishing());

        // An expiry of zero is the case that must show Unlimited instead of a date.
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).setSharedPreferenceExpireDate(0);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Expiration: Unlimited", ((TextView) home.findViewById(R.id.txt_expired)).getText().toString());
        home.findViewById(R.id.cn_refresh).performClick();
        assertEquals(2, shadowOf(home).getResultIntent().getIntExtra("is_reload", -1));

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Back goes through dispatchKeyEvent so Home's own key handling opens the confirmation
        // dialog, and only OK on that dialog sets the result.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(0, shadowOf(home).getResultIntent().getIntExtra("is_reload", -1));
        assertTrue(home.isFinishing());
    }
}
