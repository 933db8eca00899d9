/*
 * Shows VOD category names in a RecyclerView and reports focus and click on each row to one
 * Function3 callback, whose Boolean is false when a row gains focus and true when it is clicked. A
 * click records the row through setSelectItem, which rebinds the old and new rows. Each bind then
 * runs setBackgroundColor, which paints the focused row with the selection drawable, and also the
 * clicked row while is_selected still holds.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.de.iboplayer.R;
import tv.de.iboplayer.models.CategoryModel;

public class MovieCategoryRecyclerAdapter extends RecyclerView.Adapter<MovieCategoryRecyclerAdapter.MovieCategoryHolder> {

    Context context;
    List<CategoryModel> vod_categories;
    /**
     * Called with the category, its adapter position, and true for a click or false for a focus
     * gain; it also fires with false during a bind of a row that is already focused.
     */
    Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener;
    /**
     * Row last clicked; NO_POSITION until the first click, which lets setSelectItem skip
     * refreshing a previous row.
     */
    int selected_position = RecyclerView.NO_POSITION;
    boolean is_selected = false;

    public MovieCategoryRecyclerAdapter(Context context, List<CategoryModel> vod_categories, Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.vod_categories = vod_categories;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public MovieCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MovieCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MovieCategoryHolder holder, int position) {

        String name = vod_categories.get(position).getName();
        // Only the part after the "!@#%" separator is shown
        if (name.contains("!@#%")) {
            // For a name like "Drama!@#%Action" the row shows "Action"; with "a!@#%b!@#%c" the
            // split gives three parts and only "b" is shown.
            name = name.split("!@#%", -1)[1];
        }
        holder.txt_name.setText(name);
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> setBackgroundColor(holder, position, hasFocus));

        holder.itemView.setOnClickListener(v -> {
            setSelectItem(position, true);
            clickFunctionListener.invoke(vod_categories.get(position), position, true);
        });
        // Applies the colours at once for the current focus state, because a recycled view may
        // bind while already focused and the focus listener only fires on a change.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
    }

    /**
     * Gaining focus clears is_selected, so once any row takes focus, later binds stop highlighting
     * selected_position unless that row is itself focused.
     */
    private void setBackgroundColor(@NonNull MovieCategoryHolder holder, int position, boolean hasFocus) {

        if (hasFocus) {
            is_selected = false;
            CategoryModel model = vod_categories.get(position);
            clickFunctionListener.invoke(model, position, false);
            holder.txt_name.setBackgroundResource(R.drawable.item_category_sel);
        } else {
            holder.txt_name.setBackgroundResource(R.color.transparent);
        }

        if (position == selected_position && is_selected) {
            holder.txt_name.setBackgroundResource(R.drawable.item_category_sel);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return vod_categories == null ? 0 : vod_categories.size();
    }

    public class MovieCategoryHolder extends RecyclerView.ViewHolder {
        TextView txt_name;

        public MovieCategoryHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }

    /**
     * The flag is stored before notifying so the rebinds of the old and new rows see it; e.g.
     * moving from row 2 to row 5 rebinds both, clearing row 2 and marking row 5.
     */
    public void setSelectItem(int select, boolean is_selected) {
        this.is_selected = is_selected;
        int previousItem = selected_position;
        selected_position = select;
        if (previousItem != RecyclerView.NO_POSITION)
            notifyItemChanged(previousItem);
        notifyItemChanged(selected_position);
    }
}
