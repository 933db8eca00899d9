/*
 * Shows series posters with names and favourite marks, and reports focus and clicks to the screen
 * through one callback. setSeriesModels swaps the list wholesale. setKey reloads it from the local
 * database for a category and search key. Both then redraw every item. The item layout is chosen
 * by device type, and a focused poster is shown at full size while an unfocused one shrinks to
 * 90%.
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
import tv.de.iboplayer.models.SeriesModel;
import tv.de.iboplayer.utils.Utils;

/**
 * Adapter for series posters; focusing a poster reports it with false, clicking reports it with
 * true.
 */
public class SeriesRecyclerAdapter extends RecyclerView.Adapter<SeriesRecyclerAdapter.SeriesHolder> {

    List<SeriesModel> modelList;
    Context context;
    /**
     * Receives the model, its adapter position, and true for a click or false for a focus gain;
     * the return value is not used.
     */
    Function3<SeriesModel, Integer, Boolean, Unit> clickFunctionListener;

    public SeriesRecyclerAdapter(Context context, List<SeriesModel> seriesModelList, Function3<SeriesModel, Integer, Boolean, Unit> clickFunctionListener){
        this.context = context;
        this.clickFunctionListener = clickFunctionListener;
        this.modelList = seriesModelList;
    }

    @NonNull
    @Override
    public SeriesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Television and phone item layouts differ but share the view ids looked up in
        // SeriesHolder.
        if (Utils.checkIsTelevision(context)) {
            return new SeriesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_child, parent, false));
        } else {
            return new SeriesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_child_phone, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesHolder holder, int position) {
        SeriesModel seriesModel = modelList.get(position);
        holder.txt_name.setText(seriesModel.getName());
        // Without an icon URL the default image is loaded, so a recycled view never keeps another
        // series's poster.
        if (seriesModel.getStream_icon() != null && !seriesModel.getStream_icon().isEmpty()) {
            Glide.with(context) .load(seriesModel.getStream_icon())
                    .error(R.drawable.default_bg)
                    .into(holder.image_movie);
        } else {
            Glide.with(context)
                    .load(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(holder.image_movie);
        }
        // Set both ways because holders are reused across positions.
        if (seriesModel.isIs_favorite()) {
            holder.image_fav.setVisibility(View.VISIBLE);
        } else {
            holder.image_fav.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind, so a reused view reports its current series and
        // position.
        holder.itemView.setOnFocusChangeListener((view, b) -> {
            if (b) {
                clickFunctionListener.invoke(seriesModel, position, false);
                holder.itemView.setScaleX(1.0f);
                holder.itemView.setScaleY(1.0f);
                // Selecting the name lets a long title scroll, if the layout's TextView is set to
                // marquee.
                holder.txt_name.setSelected(true);
            } else {
                // Unfocused posters are drawn at 90% so the focused one stands out at full size.
                holder.itemView.setScaleX(0.9f);
                holder.itemView.setScaleY(0.9f);
            }
        });
        holder.itemView.setOnClickListener(view -> clickFunctionListener.invoke(seriesModel, position, true));
    }

    @Override
    public int getItemCount() {
        // A null list shows no items instead of failing.
        return modelList == null ? 0 : modelList.size();
    }

    public class SeriesHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        ImageView image_movie, image_fav;
        public SeriesHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.movie_name);
            image_movie = itemView.findViewById(R.id.movie_image);
            image_fav = itemView.findViewById(R.id.image_fav);
        }
    }

    /**
     * Queries the category's series filtered by key in the current sort order, then redraws every
     * item.
     */
    public void setKey(CategoryModel categoryModel, String key) {
        modelList = GetRealmModels.getSeriesModels(context, categoryModel, key, Utils.getSortKey(context));
        notifyDataSetChanged();
    }
    public void setSeriesModels(List<SeriesModel> seriesModels) {
        this.modelList = seriesModels;
        notifyDataSetChanged();
    }
}
