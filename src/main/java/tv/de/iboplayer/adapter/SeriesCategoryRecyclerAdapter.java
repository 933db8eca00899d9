/*
 * Shows series category names in a RecyclerView using the same row layout as the movie categories,
 * and sends focus and click events to one Function3 callback, with false for focus and true for
 * click. A click records the row through setSelectItem, which rebinds the old and new rows.
 * setBackgroundColor then highlights the focused row, and also the clicked row while is_selected
 * is still true.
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

public class SeriesCategoryRecyclerAdapter extends RecyclerView.Adapter<SeriesCategoryRecyclerAdapter.SeriesCategoryHolder> {

    Context context;
    List<CategoryModel> series_categories;
    Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener;
    /**
     * NO_POSITION until the first click, so setSelectItem skips refreshing a previous row the
     * first time.
     */
    int selected_position = RecyclerView.NO_POSITION;
    /**
     * Set by a click and cleared whenever any row gains focus.
     */
    boolean is_selected = false;

    public SeriesCategoryRecyclerAdapter(Context context, List<CategoryModel> series_categories, Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.series_categories = series_categories;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public SeriesCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeriesCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesCategoryHolder holder, int position) {

        // E.g. "Kids!@#%Cartoons" shows "Cartoons"; names without the separator are shown whole.
        String name = series_categories.get(position).getName();
        // Only the part after the "!@#%" separator is shown
        if (name.contains("!@#%")) {
            // split() returns the text after the first separator only; the limit keeps an empty
            // second part for a name ending in the separator.
            name = name.split("!@#%", -1)[1];
        }
        holder.txt_name.setText(name);
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> setBackgroundColor(holder, position, hasFocus));

        holder.itemView.setOnClickListener(v -> {
            setSelectItem(position, true);
            clickFunctionListener.invoke(series_categories.get(position), position, true);
        });
        // Paints the row for its current focus state now, since focus listeners only run on a
        // change and a recycled view may bind while focused.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
    }

    /**
     * Focus takes priority, clears is_selected and reports the category with false; an unfocused
     * row turns transparent, then the clicked row is painted again if it is still flagged.
     */
    private void setBackgroundColor(@NonNull SeriesCategoryHolder holder, int position, boolean hasFocus) {

        if (hasFocus) {
            is_selected = false;
            CategoryModel model = series_categories.get(position);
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
        // A null list gives zero rows.
        return series_categories == null ? 0 : series_categories.size();
    }

    public class SeriesCategoryHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        public SeriesCategoryHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }

    /**
     * E.g. clicking row 4 after row 1 refreshes row 1, which loses its mark, and row 4, which
     * gains it while is_selected is true.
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
