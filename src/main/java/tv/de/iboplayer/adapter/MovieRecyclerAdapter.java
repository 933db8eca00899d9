/*
 * Lists movies as poster tiles in a RecyclerView, inflating the TV or phone tile layout depending
 * on Utils.checkIsTelevision. Each bind loads the poster with Glide, shows the favourite mark from
 * the model, and wires focus and click to one Function3 callback, with false for focus and true
 * for a click. The list can be replaced wholesale, either directly through setMovieData or by
 * re-querying GetRealmModels.getMovieModels for a category and key through setKey; both refresh
 * every row.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.MovieModel;
import tv.de.iboplayer.utils.Utils;

public class MovieRecyclerAdapter extends RecyclerView.Adapter<MovieRecyclerAdapter.MovieHolder> {

    List<MovieModel> modelList;
    Context context;
    /**
     * Receives the movie, its adapter position, and whether the event was a click (true) or a
     * focus gain (false).
     */
    Function3<MovieModel, Integer, Boolean, Unit> clickFunctionListener;

    public MovieRecyclerAdapter(Context context, List<MovieModel> movieModelList, Function3<MovieModel, Integer, Boolean, Unit> clickFunctionListener){
        this.context = context;
        this.clickFunctionListener = clickFunctionListener;
        this.modelList = movieModelList;
    }

    @NonNull
    @Override
    public MovieHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (Utils.checkIsTelevision(context)) {
            return new MovieHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_child, parent, false));
        } else {
            return new MovieHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_child_phone, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MovieHolder holder, int position) {
        MovieModel movieModel = modelList.get(position);
        holder.txt_name.setText(movieModel.getName());
        // A null or empty icon URL skips the remote load and shows default_bg directly; a URL that
        // fails to load also falls back to default_bg through error().
        if (movieModel.getStream_icon() != null && !movieModel.getStream_icon().isEmpty()) {
            Glide.with(context) .load(movieModel.getStream_icon())
                    .error(R.drawable.default_bg)
                    .into(holder.image_movie);
        } else {
            Glide.with(context)
                    .load(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(holder.image_movie);
        }
        // Visibility is set in both branches because views are recycled, and a tile last bound to
        // a favourite would otherwise keep the mark for a non-favourite.
        if (movieModel.isIs_favorite()) {
            holder.image_fav.setVisibility(View.VISIBLE);
        } else {
            holder.image_fav.setVisibility(View.GONE);
        }
        // A focused tile is drawn at full size and an unfocused one at 0.9 scale; the name's
        // selected state follows focus the same way.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(movieModel, position, false);
                holder.itemView.setScaleX(1.0f);
                holder.itemView.setScaleY(1.0f);
                holder.txt_name.setSelected(true);
            } else {
                holder.itemView.setScaleX(0.9f);
                holder.itemView.setScaleY(0.9f);
                holder.txt_name.setSelected(false);
            }
        });
        holder.itemView.setOnClickListener(view -> clickFunctionListener.invoke(movieModel, position, true));
    }

    @Override
    public int getItemCount() {
        return modelList == null ? 0 : modelList.size();
    }

    public class MovieHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        ImageView image_movie, image_fav;
        public MovieHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.movie_name);
            image_movie = itemView.findViewById(R.id.movie_image);
            image_fav = itemView.findViewById(R.id.image_fav);
        }
    }

    /**
     * Re-reads the list using the sort key from Utils.getSortKey, so the order follows that
     * setting; notifyDataSetChanged rebinds all rows because no per-item diff is computed.
     */
    public void setKey(CategoryModel categoryModel, String key) {
        modelList = GetRealmModels.getMovieModels(context, categoryModel, key, Utils.getSortKey(context));
        notifyDataSetChanged();
    }
    /**
     * Takes the given list as is; a null list shows no rows, since getItemCount then returns 0.
     */
    public void setMovieData(List<MovieModel> movieModels) {
        this.modelList = movieModels;
        notifyDataSetChanged();
    }
}
