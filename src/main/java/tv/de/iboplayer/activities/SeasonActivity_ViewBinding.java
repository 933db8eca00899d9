/*
 * Binds SeasonActivity's season strip, episode list, poster and text fields to views found by id
 * under a root view, and clears them on unbind. Each lookup throws if the id is absent or the view
 * is not of the field's class; season_list must be the library's horizontal list widget. unbind
 * works once and throws if called again.
 */
package tv.de.iboplayer.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.sephiroth.android.library.widget.HListView;

import tv.de.iboplayer.R;

public class SeasonActivity_ViewBinding implements Unbinder {
  private SeasonActivity target;

  public SeasonActivity_ViewBinding(SeasonActivity target) {
    // Uses the activity's decor view as root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public SeasonActivity_ViewBinding(SeasonActivity target, View source) {
    this.target = target;

    target.season_list = Utils.findRequiredViewAsType(source, R.id.season_list, "field 'season_list'", HListView.class);
    target.series_image = Utils.findRequiredViewAsType(source, R.id.series_image, "field 'series_image'", ImageView.class);
    target.episode_list = Utils.findRequiredViewAsType(source, R.id.episode_list, "field 'episode_list'", ListView.class);
    target.txt_name = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txt_name'", TextView.class);
    target.txt_release = Utils.findRequiredViewAsType(source, R.id.txt_release, "field 'txt_release'", TextView.class);
    target.txt_description = Utils.findRequiredViewAsType(source, R.id.txt_description, "field 'txt_description'", TextView.class);
    target.txt_episode = Utils.findRequiredViewAsType(source, R.id.txt_episode, "field 'txt_episode'", TextView.class);
  }

  @Override
  public void unbind() {
    SeasonActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.season_list = null;
    target.series_image = null;
    target.episode_list = null;
    target.txt_name = null;
    target.txt_release = null;
    target.txt_description = null;
    target.txt_episode = null;
  }
}
