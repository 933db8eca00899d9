/*
 * Home menu that opens the content screens and hands control back to its caller with a reload
 * code. onCreate binds the tiles through ButterKnife, shows the account's expiry text and wires
 * each tile. Live, movies, series, guide and catch-up start their screens directly, and settings
 * starts with request code 200. The playlist and refresh tiles finish with codes 1 and 2. A back
 * press asks for confirmation through ExitDlg and finishes with code 0.
 */
package tv.de.iboplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import tv.de.iboplayer.R;
import tv.de.iboplayer.dialog.ExitDlg;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.utils.Utils;

/**
 * The menu shown once a playlist is loaded. It finishes with "is_reload" for MainActivity: 1 to
 * change the playlist, 2 to load it again, 0 to exit.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Assigned by ButterKnife.bind in onCreate, so they are null before that call.
     */
    ConstraintLayout menu_lay, Cn_live, Cn_movie, Cn_series, Cn_package, Cn_setting, Cn_guide, Cn_shift, Cn_refresh;
    TextView txt_expired;
    SharedPreferenceHelper sharedPreferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must run before any view field below is used, because the layout views are assigned
        // here.
        ButterKnife.bind(this);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        txt_expired.setText(Utils.getExpirationText(sharedPreferenceHelper.getSharedPreferenceExpireDate()));

        Cn_live.setOnClickListener(view -> startActivity(new Intent(this, LiveStreamActivity.class)));
        Cn_movie.setOnClickListener(view -> startActivity(new Intent(this, MovieActivity.class)));
        Cn_series.setOnClickListener(view -> startActivity(new Intent(this, SeriesActivity.class)));
        Cn_guide.setOnClickListener(view -> startActivity(new Intent(this, EpgCategoryActivity.class)));
        // Catch-up reuses the guide's category screen; the "is_catch" flag tells that screen to
        // work in catch-up mode.
        Cn_shift.setOnClickListener(view -> startActivity(new Intent(this, EpgCategoryActivity.class).putExtra("is_catch", true)));
        // Request code 200 is matched in onActivityResult.
        Cn_setting.setOnClickListener(view -> startActivityForResult(new Intent(this, SettingActivity.class), 200));
        Cn_package.setOnClickListener(view -> finishWithReload(1));
        Cn_refresh.setOnClickListener(view -> finishWithReload(2));
    }

    private void finishWithReload(int is_reload) {
        Intent intent = new Intent();
        intent.putExtra("is_reload", is_reload);
        // The code travels in the result Intent; setResult has to come before finish for the
        // caller to receive it.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Settings report a changed language with "is_changed": the menu is built again in it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && data != null && data.getBooleanExtra("is_changed", false))
            recreate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key press is taken; the key release falls through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ExitDlg dlg = new ExitDlg(this, false);
            dlg.setOnButtonClickListener(new ExitDlg.onButtonClickListener() {
                @Override
                public void onOkClick() {
                    dlg.dismiss();
                    finishWithReload(0);
                }

                @Override
                public void onCancelClick() {
                }
            });
            dlg.show();
            // Consuming back keeps the activity open until the dialog's OK is pressed.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
