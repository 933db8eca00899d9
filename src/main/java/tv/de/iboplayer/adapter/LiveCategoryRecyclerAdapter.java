/*
 * Lists live categories and highlights the focused row and, on non-TV devices, the tapped row.
 * Focus does more than draw. Each time a row gains focus, the callback fires with false and the
 * selection flag is cleared. A focus move therefore both reports the category and drops any tap
 * highlight. A click fires the callback with true, and on phones it first calls setSelectItem,
 * which rebinds the old and new rows so the highlight moves.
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
import tv.de.iboplayer.utils.Utils;

public class LiveCategoryRecyclerAdapter extends RecyclerView.Adapter<LiveCategoryRecyclerAdapter.LiveCategoryHolder> {
    List<CategoryModel> categoryModelList ;
    /**
     * The tapped-row highlight shows only while is_selected is true and selected_position matches
     * the row. Any row gaining focus sets is_selected back to false.
     */
    boolean is_selected = false;
    int selected_position = -1;
    Context context;
    Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener;

    public LiveCategoryRecyclerAdapter(Context context, List<CategoryModel> categoryModelList, Function3<CategoryModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.categoryModelList = categoryModelList;
        this.clickFunctionListener = clickFunctionListener;
        this.context = context;
    }

    @NonNull
    @Override
    public LiveCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LiveCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LiveCategoryHolder holder, int position) {
        CategoryModel categoryModel = categoryModelList.get(position);

        String pre_name = categoryModel.getName();
        // show only the part after the separator when the name carries one
        if(pre_name.contains("!@#%")){
            // Example: "A!@#%B!@#%C" splits into three pieces and the row shows "B"; any text
            // after a second separator is dropped.
            String[] temp = pre_name.split("!@#%", -1);
            // Only the second piece is kept; the limit keeps it, empty, for a name ending in the
            // separator.
            pre_name = temp[1];
        }
        holder.txt_name.setText(pre_name);

        holder.itemView.setOnFocusChangeListener((view, is_focus) -> {
            setBackgroundColor(holder, position, is_focus);
        });

        holder.itemView.setOnClickListener(view -> {
            if(!Utils.checkIsTelevision(context))
                setSelectItem(position, true);
            clickFunctionListener.invoke(categoryModel,position,true);
        });

        // Binding applies the focus styling directly, because a rebound view that already holds
        // focus may not receive a new focus-change event. For such a row this also fires the
        // callback with false.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
    }

    private void setBackgroundColor(LiveCategoryHolder holder, int position, boolean is_focus){
        if(is_focus){
            is_selected = false;
            CategoryModel categoryModel = categoryModelList.get(position);
            // The false flag separates this focus report from the click report, which passes true.
            clickFunctionListener.invoke(categoryModel,position,false);
            holder.txt_name.setBackgroundResource(R.drawable.item_category_sel);
        }else {
            holder.txt_name.setBackgroundResource(R.color.transparent);
        }

        // This check runs after the focus branch, so a selected row keeps its highlight even
        // without focus.
        if(position == selected_position && is_selected)
            holder.txt_name.setBackgroundResource(R.drawable.item_category_sel);
    }

    @Override
    public int getItemCount() {
        return categoryModelList == null ? 0 : categoryModelList.size();
    }

    public class LiveCategoryHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        public LiveCategoryHolder(@NonNull View itemView) {
            super(itemView);

            txt_name = itemView.findViewById(R.id.txt_name);


        }
    }

    /**
     * Stores the position, then rebinds the previous row to remove its highlight and the new row
     * to draw it. The previous row is skipped when none was set (-1). Passing false stores the
     * position but highlights nothing.
     */
    public void setSelectItem(int position, boolean is_selected){
        this.is_selected = is_selected;
        int old_pos = selected_position;
        selected_position = position;
        if(old_pos != -1)
            notifyItemChanged(old_pos);
        notifyItemChanged(selected_position);
    }
}
