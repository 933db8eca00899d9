/*
 * Connects MovieInfoActivity's annotated view fields to views in its layout and clears them later.
 * The one-argument constructor searches the window's decor view, while the two-argument one
 * searches a given root. Each lookup is required, so a missing id or a view of another class fails
 * at bind time with a message naming the field.
 */
package tv.de.iboplayer.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.de.iboplayer.R;

public class MovieInfoActivity_ViewBinding implements Unbinder {
  private MovieInfoActivity target;

  public MovieInfoActivity_ViewBinding(MovieInfoActivity target) {
    // The decor view only holds the layout after setContentView, so binding must follow it, as in
    // onCreate.
    this(target, target.getWindow().getDecorView());
  }

  public MovieInfoActivity_ViewBinding(MovieInfoActivity target, View source) {
    this.target = target;

    target.movie_image = Utils.findRequiredViewAsType(source, R.id.movie_image, "field 'movie_image'", ImageView.class);
    target.txt_name = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txt_name'", TextView.class);
    target.txt_description = Utils.findRequiredViewAsType(source, R.id.txt_description, "field 'txt_description'", TextView.class);
    target.txt_release = Utils.findRequiredViewAsType(source, R.id.txt_release, "field 'txt_release'", TextView.class);
    target.txt_director = Utils.findRequiredViewAsType(source, R.id.txt_director, "field 'txt_director'", TextView.class);
    target.txt_age = Utils.findRequiredViewAsType(source, R.id.txt_age, "field 'txt_age'", TextView.class);
    target.txt_length = Utils.findRequiredViewAsType(source, R.id.txt_length, "field 'txt_length'", TextView.class);
    target.txt_cast = Utils.findRequiredViewAsType(source, R.id.txt_cast, "field 'txt_cast'", TextView.class);
    target.txt_rating = Utils.findRequiredViewAsType(source, R.id.txt_rating, "field 'txt_rating'", TextView.class);
    // The rating_bar id maps to the camelCase field ratingBar; every other field shares its id's
    // name.
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
    target.btn_fav = Utils.findRequiredViewAsType(source, R.id.btn_fav, "field 'btn_fav'", Button.class);
    target.btn_play = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'btn_play'", Button.class);
    target.btn_trailer = Utils.findRequiredViewAsType(source, R.id.btn_trailer, "field 'btn_trailer'", Button.class);
    target.image_bg = Utils.findRequiredViewAsType(source, R.id.image_bg, "field 'image_bg'", ImageView.class);
  }

  @Override
  public void unbind() {
    MovieInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are nulled, so a second unbind fails the check above
    // instead of repeating the work.
    this.target = null;

    target.movie_image = null;
    target.txt_name = null;
    target.txt_description = null;
    target.txt_release = null;
    target.txt_director = null;
    target.txt_age = null;
    target.txt_length = null;
    target.txt_cast = null;
    target.txt_rating = null;
    target.ratingBar = null;
    target.btn_fav = null;
    target.btn_play = null;
    target.btn_trailer = null;
    target.image_bg = null;
  }
}
