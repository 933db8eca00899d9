/*
 * Connects LoginActivity's view fields to views in its layout by id, and clears those fields again
 * on unbind. The one-argument constructor uses the activity window's decor view as the root to
 * search, while the two-argument one performs each lookup. The "required" lookups from ButterKnife
 * fail at bind time if an id is not found. Each lookup is given a label naming the field it fills.
 */
package tv.de.iboplayer.activities;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.de.iboplayer.R;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null means the bindings are already gone.
     */
    private LoginActivity target;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // Searches the whole window, so every id below must exist somewhere in the activity's
        // current layout.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // The quoted field label is used only to name the field in the error raised when a lookup
        // fails.
        target.txt_first_line = Utils.findRequiredViewAsType(source, R.id.txt_first_line, "field 'txt_first_line'", TextView.class);
        target.txt_url = Utils.findRequiredViewAsType(source, R.id.txt_url, "field 'txt_url'", TextView.class);
        target.txt_device = Utils.findRequiredViewAsType(source, R.id.txt_device, "field 'txt_device'", TextView.class);
        target.txt_key = Utils.findRequiredViewAsType(source, R.id.txt_key, "field 'txt_key'", TextView.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.playlist_grid, "field 'gridView'", GridView.class);
        target.txt_device_right = Utils.findRequiredViewAsType(source, R.id.txt_device_right, "field 'txt_device_right'", TextView.class);
        target.txt_key_right = Utils.findRequiredViewAsType(source, R.id.txt_key_right, "field 'txt_key_right'", TextView.class);
        target.cn_right = Utils.findRequiredViewAsType(source, R.id.cn_right, "field 'cn_right'", ConstraintLayout.class);
        target.cn_login = Utils.findRequiredViewAsType(source, R.id.cn_login, "field 'cn_login'", ConstraintLayout.class);
        target.btn_login = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btn_login'", Button.class);
        // The view with id textView8 is stored in the field str_playlists.
        target.str_playlists = Utils.findRequiredViewAsType(source, R.id.textView8, "field 'str_playlists'", TextView.class);
        target.btn_playlist = Utils.findRequiredViewAsType(source, R.id.btn_playlist, "field 'btn_playlist'", Button.class);
        // divide_view is declared as a plain View, so it is looked up without a type check.
        target.divide_view = Utils.findRequiredView(source, R.id.divide_view, "field 'divide_view'");
        target.notiTitle = Utils.findRequiredViewAsType(source, R.id.notiTitle, "field 'notiTitle'", TextView.class);
        target.notiContent = Utils.findRequiredViewAsType(source, R.id.notiContent, "field 'notiContent'", TextView.class);
        target.layNecessary = Utils.findRequiredViewAsType(source, R.id.layNecessary, "field 'layNecessary'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second call to unbind throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes that check hold, even though the fields below are nulled
        // after it.
        this.target = null;

        target.txt_first_line = null;
        target.txt_url = null;
        target.txt_device = null;
        target.txt_key = null;
        target.gridView = null;
        target.txt_device_right = null;
        target.txt_key_right = null;
        target.cn_right = null;
        target.cn_login = null;
        target.btn_login = null;
        target.str_playlists = null;
        target.btn_playlist = null;
        target.divide_view = null;
        target.notiTitle = null;
        target.notiContent = null;
        target.layNecessary = null;
    }
}
