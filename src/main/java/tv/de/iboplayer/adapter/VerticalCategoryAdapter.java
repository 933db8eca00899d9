/*
 * Feeds a RecyclerView of category names. A click goes straight to the callback with the category,
 * its position and the current category type. Focus is debounced, so an item gets the focused look
 * only after it has kept focus for about half a second. setSelectedPos gives the chosen item a
 * highlight background, and setCategoryModels swaps both list and type.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.CategoryType;
import tv.de.iboplayer.models.CategoryModel;

public class VerticalCategoryAdapter extends RecyclerView.Adapter<VerticalCategoryAdapter.CategoryRecyclerViewHolder> {
    Context context;

    private List<CategoryModel> data;

    /**
     * -1 means no item is selected or focused.
     */
    int selectedPos = -1;
    int focusedPos = -1;

    CategoryType categoryType;

    /**
     * categoryType passed here stays null until setCategoryModels sets it.
     */
    Function3<CategoryModel, Integer, CategoryType, Unit> clickListenerFunction;

    int focus_time;

    /**
     * Created with no looper argument, so it binds to the constructing thread's looper, and that
     * thread must have one.
     */
    Handler focusHandler = new Handler();

    Runnable focusRunnable;

    public VerticalCategoryAdapter(Context context,
                                   List<CategoryModel> data,
                                   Function3<CategoryModel, Integer, CategoryType, Unit> clickListener
    ) {
        this.context = context;
        // The constructor copies the list, while setCategoryModels keeps the caller's list.
        this.data = new ArrayList<>(data);
        this.clickListenerFunction = clickListener;
    }

    @NonNull
    @Override
    public CategoryRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vertical_category_list, viewGroup, false);
        return new CategoryRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryRecyclerViewHolder viewHolder, final int i) {

        // A name holding the "!@#%" marker shows only the part after the first marker. For
        // example, "A!@#%B!@#%C" shows "B", and "A!@#%" shows an empty name because the -1 limit
        // keeps trailing empty parts.
        if(data.get(i).getName().contains("!@#%")){
            viewHolder.txt_name.setText(data.get(i).getName().split("!@#%", -1)[1]);
        }
        else {
            viewHolder.txt_name.setText(data.get(i).getName());
        }

        viewHolder.itemView.setOnClickListener(view->{
            // Uses the position captured at bind time, so rows must be rebound after the list
            // changes for clicks to reach the right item.
            clickListenerFunction.invoke(data.get(i), i, categoryType);
        });

        viewHolder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus){
                // Drops the pending timer of the previously focused item, so only the newest focus
                // can become focusedPos.
                focusHandler.removeCallbacks(focusRunnable);
                focusTimer(i);
            }
        });

        if (selectedPos == i) {
            viewHolder.itemView.setBackgroundResource(R.color.colorPrimaryFocus);
        } else {
            viewHolder.itemView.setBackgroundResource(R.color.trans_parent);
        }

        // The text's selected state follows focusedPos, which changes only after the delay.
        viewHolder.txt_name.setSelected(focusedPos == i);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Redraws both the old and the new position so the old highlight is cleared.
     */
    public void setSelectedPos(int pos) {
        int prevPosition = this.selectedPos;

        this.selectedPos = pos;
        notifyItemChanged(prevPosition);
        notifyItemChanged(selectedPos);
    }

    private void setFocusedPos(int pos) {
        int prevPosition = this.focusedPos;

        this.focusedPos = pos;
        notifyItemChanged(prevPosition);
        notifyItemChanged(focusedPos);
    }

    public static class CategoryRecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_name;

        public CategoryRecyclerViewHolder(View view) {
            super(view);

            this.txt_name = view.findViewById(R.id.categry_list_txt);
        }
    }

    // Marks the item as focused only after it has kept focus for one timer tick
    private void focusTimer(int pos){
        // The runnable first runs at once with 1, counts down to 0 and posts itself 500 ms later;
        // on that second run it sets the focused position.
        focus_time = 1;
        focusRunnable = () -> {
            if(focus_time < 1){
                setFocusedPos(pos);
            } else {
                runNextFocusTimer();
            }
        };

        focusRunnable.run();
    }

    private void runNextFocusTimer(){
        focus_time -= 1;
        long uptime = SystemClock.uptimeMillis() + 500;
        // Scheduled on uptime, so time spent in deep sleep does not count toward the delay.
        focusHandler.postAtTime(focusRunnable, uptime);
    }

    public void setCategoryModels(List<CategoryModel> categoryModels, CategoryType type){
        // Replaces the list without copying and leaves selectedPos and focusedPos as they were.
        this.data = categoryModels;
        this.categoryType = type;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
