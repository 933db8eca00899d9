/*
 * Connects LiveActivity's player views by id. These include the category and channel lists, the
 * buttons, four programme time/title rows, the current/next programme info, the playback controls
 * and the category navigation arrows. The constructor assigns every field, and unbind nulls the
 * same 37 fields in the same order. After the first unbind the binding no longer holds the
 * activity, and further calls throw.
 */
package tv.de.iboplayer.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.de.iboplayer.R;

public class LiveActivity_ViewBinding implements Unbinder {
  private LiveActivity target;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set on
   * the activity.
   */
  public LiveActivity_ViewBinding(LiveActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is absent from the source view or the view can't be cast to the
   * requested type. The quoted field name identifies which binding failed, and fields bound
   * earlier keep their values.
   */
  public LiveActivity_ViewBinding(LiveActivity target, View source) {
    this.target = target;

    // The field name does not match its id here, so renaming the layout id means editing this line
    // rather than following the field name.
    target.main_lay = Utils.findRequiredViewAsType(source, R.id.fullContainer, "field 'main_lay'", ConstraintLayout.class);
    target.ly_surface = Utils.findRequiredViewAsType(source, R.id.ly_surface, "field 'ly_surface'", RelativeLayout.class);
    target.category_list = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'category_list'", ListView.class);
    target.channel_list = Utils.findRequiredViewAsType(source, R.id.channel_list, "field 'channel_list'", ListView.class);
    target.btn_fav = Utils.findRequiredViewAsType(source, R.id.btn_fav, "field 'btn_fav'", Button.class);
    target.btn_search = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'btn_search'", Button.class);
    target.btn_guide = Utils.findRequiredViewAsType(source, R.id.btn_guide, "field 'btn_guide'", Button.class);
    target.txt_channel_name = Utils.findRequiredViewAsType(source, R.id.txt_channel_name, "field 'txt_channel_name'", TextView.class);
    // The first row uses a "txt_" prefixed id, while the second to fourth rows use ids equal to
    // their field names.
    target.firstTime = Utils.findRequiredViewAsType(source, R.id.txt_firstTime, "field 'firstTime'", TextView.class);
    target.firstTitle = Utils.findRequiredViewAsType(source, R.id.txt_firstTitle, "field 'firstTitle'", TextView.class);
    target.secondTime = Utils.findRequiredViewAsType(source, R.id.secondTime, "field 'secondTime'", TextView.class);
    target.secondTitle = Utils.findRequiredViewAsType(source, R.id.secondTitle, "field 'secondTitle'", TextView.class);
    target.thirdTime = Utils.findRequiredViewAsType(source, R.id.thirdTime, "field 'thirdTime'", TextView.class);
    target.thirdTitle = Utils.findRequiredViewAsType(source, R.id.thirdTitle, "field 'thirdTitle'", TextView.class);
    target.fourthTime = Utils.findRequiredViewAsType(source, R.id.fourthTime, "field 'fourthTime'", TextView.class);
    target.fourthTitle = Utils.findRequiredViewAsType(source, R.id.fourthTitle, "field 'fourthTitle'", TextView.class);
    target.txt_num = Utils.findRequiredViewAsType(source, R.id.txt_num, "field 'txt_num'", TextView.class);
    target.channel_logo = Utils.findRequiredViewAsType(source, R.id.channel_logo, "field 'channel_logo'", ImageView.class);
    target.txt_current_program = Utils.findRequiredViewAsType(source, R.id.txt_current_program, "field 'txt_current_program'", TextView.class);
    target.txt_current_time = Utils.findRequiredViewAsType(source, R.id.txt_current_time, "field 'txt_current_time'", TextView.class);
    // Bound as a SeekBar despite the field name, so the layout view must be a SeekBar or a
    // subclass of it.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", SeekBar.class);
    target.txt_next_program = Utils.findRequiredViewAsType(source, R.id.txt_next_program, "field 'txt_next_program'", TextView.class);
    target.txt_next_program_time = Utils.findRequiredViewAsType(source, R.id.txt_next_program_time, "field 'txt_next_program_time'", TextView.class);
    target.im_epg = Utils.findRequiredViewAsType(source, R.id.im_epg, "field 'im_epg'", ImageView.class);
    target.im_prev = Utils.findRequiredViewAsType(source, R.id.im_prev, "field 'im_prev'", ImageView.class);
    target.im_rew = Utils.findRequiredViewAsType(source, R.id.im_rew, "field 'im_rew'", ImageView.class);
    target.im_pause = Utils.findRequiredViewAsType(source, R.id.im_pause, "field 'im_pause'", ImageView.class);
    target.im_play = Utils.findRequiredViewAsType(source, R.id.im_play, "field 'im_play'", ImageView.class);
    target.im_fwd = Utils.findRequiredViewAsType(source, R.id.im_fwd, "field 'im_fwd'", ImageView.class);
    target.im_next = Utils.findRequiredViewAsType(source, R.id.im_next, "field 'im_next'", ImageView.class);
    target.im_ratio = Utils.findRequiredViewAsType(source, R.id.im_ratio, "field 'im_ratio'", ImageView.class);
    // The only lookup without a type argument, so any View type in the layout is accepted for this
    // id.
    target.info = Utils.findRequiredView(source, R.id.info, "field 'info'");
    target.txt_count = Utils.findRequiredViewAsType(source, R.id.txt_count, "field 'txt_count'", TextView.class);
    // Bound as AppCompatImageView, so the layout must use that class or a subclass, not a plain
    // ImageView.
    target.btn_category_back = Utils.findRequiredViewAsType(source, R.id.btn_category_back, "field 'btn_category_back'", AppCompatImageView.class);
    target.btn_category_fwd = Utils.findRequiredViewAsType(source, R.id.btn_category_fwd, "field 'btn_category_fwd'", AppCompatImageView.class);
    target.tv_categories_view = Utils.findRequiredViewAsType(source, R.id.tv_categories_view, "field 'tv_categories_view'", TextView.class);
    target.tvNavEPG = Utils.findRequiredViewAsType(source, R.id.tvNavEPG, "field 'tvNavEPG'", TextView.class);
  }

  @Override
  public void unbind() {
    LiveActivity target = this.target;
    // Guards against a repeated unbind, which would otherwise null fields on an activity already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the guard above trips on any later call, even if the nulling below is
    // interrupted.
    this.target = null;

    // Every field assigned in the constructor is nulled here. A new binding needs both an
    // assignment above and a matching line in this block.
    target.main_lay = null;
    target.ly_surface = null;
    target.category_list = null;
    target.channel_list = null;
    target.btn_fav = null;
    target.btn_search = null;
    target.btn_guide = null;
    target.txt_channel_name = null;
    target.firstTime = null;
    target.firstTitle = null;
    target.secondTime = null;
    target.secondTitle = null;
    target.thirdTime = null;
    target.thirdTitle = null;
    target.fourthTime = null;
    target.fourthTitle = null;
    target.txt_num = null;
    target.channel_logo = null;
    target.txt_current_program = null;
    target.txt_current_time = null;
    target.progressBar = null;
    target.txt_next_program = null;
    target.txt_next_program_time = null;
    target.im_epg = null;
    target.im_prev = null;
    target.im_rew = null;
    target.im_pause = null;
    target.im_play = null;
    target.im_fwd = null;
    target.im_next = null;
    target.im_ratio = null;
    target.info = null;
    target.txt_count = null;
    target.btn_category_back = null;
    target.btn_category_fwd = null;
    target.tv_categories_view = null;
    target.tvNavEPG = null;
  }
}
