/*
 * Connects HomeActivity's menu layouts and its expiry text field to views from the layout by id.
 * The constructor assigns each field, and unbind sets the same ten fields back to null. An
 * instance can be unbound only once.
 */
package tv.de.iboplayer.activities;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.de.iboplayer.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  /**
   * Searches the window's decor view, so the activity's content view must already be set before
   * this runs.
   */
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredViewAsType throws when an id is missing or the view has another type, and the
   * quoted field name appears in that error. Fields assigned before a failing lookup stay set.
   */
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.menu_lay = Utils.findRequiredViewAsType(source, R.id.menu_lay, "field 'menu_lay'", ConstraintLayout.class);
    target.Cn_live = Utils.findRequiredViewAsType(source, R.id.cn_live, "field 'Cn_live'", ConstraintLayout.class);
    target.Cn_movie = Utils.findRequiredViewAsType(source, R.id.cn_movie, "field 'Cn_movie'", ConstraintLayout.class);
    target.Cn_series = Utils.findRequiredViewAsType(source, R.id.cn_series, "field 'Cn_series'", ConstraintLayout.class);
    target.Cn_package = Utils.findRequiredViewAsType(source, R.id.cn_package, "field 'Cn_package'", ConstraintLayout.class);
    target.Cn_setting = Utils.findRequiredViewAsType(source, R.id.cn_setting, "field 'Cn_setting'", ConstraintLayout.class);
    target.Cn_guide = Utils.findRequiredViewAsType(source, R.id.cn_guide, "field 'Cn_guide'", ConstraintLayout.class);
    // Unlike the other fields, this one's id does not follow the field name.
    target.Cn_shift = Utils.findRequiredViewAsType(source, R.id.cn_time_shift, "field 'Cn_shift'", ConstraintLayout.class);
    target.Cn_refresh = Utils.findRequiredViewAsType(source, R.id.cn_refresh, "field 'Cn_refresh'", ConstraintLayout.class);
    target.txt_expired = Utils.findRequiredViewAsType(source, R.id.txt_expired, "field 'txt_expired'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind call fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's reference is cleared before the fields, so any later call reaches the check
    // above.
    this.target = null;

    target.menu_lay = null;
    target.Cn_live = null;
    target.Cn_movie = null;
    target.Cn_series = null;
    target.Cn_package = null;
    target.Cn_setting = null;
    target.Cn_guide = null;
    target.Cn_shift = null;
    target.Cn_refresh = null;
    target.txt_expired = null;
  }
}
