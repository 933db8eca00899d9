/*
 * Shows a list of title strings and forwards each click to the callback with the raw string, its
 * position and true. Any entry equal to "*", compared without regard to case, is displayed as
 * "All". Rows share one layout. At bind time selected_pos decides which row asks for focus, and
 * item ids are the positions.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.de.iboplayer.R;

public class FragmentSelectTitleAdapter extends RecyclerView.Adapter<FragmentSelectTitleAdapter.CategoryListViewHolder> {

    private List<String> datas;
    /**
     * While this stays at -1 it matches no position, so no row requests focus during binding.
     */
    private int selected_pos = -1;
    Function3<String, Integer, Boolean, Unit> clickListenerFunction;
    Context context;

    public FragmentSelectTitleAdapter(Context context,List<String> datas, Function3<String, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.datas = datas;
        this.clickListenerFunction = clickListenerFunction;
    }

    @NonNull
    @Override
    public CategoryListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryListViewHolder holder, int position) {
        // Only the label changes: the click callback still receives "*" itself, so callers compare
        // against the raw value and not against "All".
        if(datas.get(position).equalsIgnoreCase("*")){
            holder.txt_name.setText("All");
        }else {
            holder.txt_name.setText(datas.get(position));
        }

        holder.itemView.setOnFocusChangeListener((view, focus) -> {
            if(focus){
                holder.txt_name.setTextColor(Color.parseColor("#ffffff"));
            }else {
                holder.txt_name.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        holder.itemView.setOnClickListener(view ->{
            clickListenerFunction.invoke(datas.get(position),position,true);
        });

        // Binding the row at selected_pos moves remote or keyboard focus onto it.
        if(selected_pos == position){
            holder.itemView.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names the same item only while the list order stays
        // unchanged.
        return position;
    }

    class CategoryListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout main_lay;
        private TextView txt_name;

        public CategoryListViewHolder(View itemView) {
            super(itemView);
            main_lay = (RelativeLayout)itemView.findViewById(R.id.main_lay);
            txt_name = (TextView)itemView.findViewById(R.id.txt_name);
        }
    }
}
