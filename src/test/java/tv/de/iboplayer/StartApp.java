package tv.de.iboplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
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
        run(Intent.CATEGORY_LEANBACK_LAUNCHER, "tv");
    }

    private void run(String category, String name) throws Exception {
        StandIns.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        FragmentActivity main = (FragmentActivity) Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        shot(main, null, name + "-1-start");
        StandIns.grantStorage(main);
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_no_register") != null);
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_no_register")).getDialog();
        shot(main, dialog, name + "-2-not-registered");
        dialog.findViewById(R.id.btn_ok).performClick();
        StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Activity home = Robolectric.buildActivity(Class.forName(shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName()).asSubclass(Activity.class)).setup().get();
        shot(home, null, name + "-3-home");
        home.findViewById(R.id.cn_package).performClick();
        shadowOf(main).receiveResult(home.getIntent(), shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shot(main, null, name + "-4-playlists");
    }

    static void shot(Activity activity, Dialog dialog, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null)
            dialog.getWindow().getDecorView().draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
