/*
 * Fills SeriesActivity's container, category list, grid and text fields from its layout and nulls
 * them again on unbind, which throws if run twice. Every lookup is required and checks the view's
 * class.
 */
package tv.de.iboplayer.activities;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.de.iboplayer.R;

public class SeriesActivity_ViewBinding implements Unbinder {
  private SeriesActivity target;

  public SeriesActivity_ViewBinding(SeriesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SeriesActivity_ViewBinding(SeriesActivity target, View source) {
    this.target = target;

    target.fullContainer = Utils.findRequiredViewAsType(source, R.id.fullContainer, "field 'fullContainer'", ConstraintLayout.class);
    target.txt_category = Utils.findRequiredViewAsType(source, R.id.txt_category, "field 'txt_category'", TextView.class);
    // The id vod_category_recyclerview is bound to the category_list field and must resolve to a
    // ListView.
    target.category_list = Utils.findRequiredViewAsType(source, R.id.vod_category_recyclerview, "field 'category_list'", ListView.class);
    target.movie_grid = Utils.findRequiredViewAsType(source, R.id.movie_grid, "field 'movie_grid'", GridView.class);
    target.txt_search = Utils.findRequiredViewAsType(source, R.id.txt_search, "field 'txt_search'", TextView.class);
  }

  @Override
  public void unbind() {
    SeriesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fullContainer = null;
    target.txt_category = null;
    target.category_list = null;
    target.movie_grid = null;
    target.txt_search = null;
  }
}
