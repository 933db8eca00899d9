/*
 * Connects MovieActivity's five view fields to views by id through ButterKnife's required lookups,
 * which fail when an id is not found. As in the login binding, the one-argument constructor
 * searches the window's decor view, and unbind nulls every field.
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

public class MovieActivity_ViewBinding implements Unbinder {
    private MovieActivity target;

    public MovieActivity_ViewBinding(MovieActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MovieActivity_ViewBinding(MovieActivity target, View source) {
        this.target = target;

        target.fullContainer = Utils.findRequiredViewAsType(source, R.id.fullContainer, "field 'fullContainer'", ConstraintLayout.class);
        // The id vod_category_recyclerview is bound as a ListView and stored in category_list.
        target.category_list = Utils.findRequiredViewAsType(source, R.id.vod_category_recyclerview, "field 'category_list'", ListView.class);
        target.txt_category = Utils.findRequiredViewAsType(source, R.id.txt_category, "field 'txt_category'", TextView.class);
        target.movie_grid = Utils.findRequiredViewAsType(source, R.id.movie_grid, "field 'movie_grid'", GridView.class);
        target.txt_search = Utils.findRequiredViewAsType(source, R.id.txt_search, "field 'txt_search'", TextView.class);
    }

    @Override
    public void unbind() {
        MovieActivity target = this.target;
        // Calling unbind a second time throws, because target was already set to null by the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fullContainer = null;
        target.category_list = null;
        target.txt_category = null;
        target.movie_grid = null;
        target.txt_search = null;
    }
}
