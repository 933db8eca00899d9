/*
 * Shows season names in a RecyclerView and forwards focus and click on each row to one Function3
 * callback, with false for a focus gain and true for a click. It keeps no selection state: only
 * the focused row's name is marked selected.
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
import tv.de.iboplayer.models.SeasonModel;

public class SeasonRecyclerAdapter extends RecyclerView.Adapter<SeasonRecyclerAdapter.SeasonHolder> {

    Context context;
    List<SeasonModel> modelList;
    Function3<SeasonModel, Integer, Boolean, Unit> clickFunctionListener;

    public SeasonRecyclerAdapter(Context context, List<SeasonModel> modelList, Function3<SeasonModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.modelList = modelList;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public SeasonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeasonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeasonHolder holder, int position) {
        holder.txt_name.setText(modelList.get(position).getName());
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // The season is read from the list when the event fires, using the position
                // captured at bind time.
                clickFunctionListener.invoke(modelList.get(position), position, false);
                holder.txt_name.setSelected(true);
            } else {
                holder.txt_name.setSelected(false);
            }
        });
        // A click reports the same season and position as focus does, with true as the third
        // argument.
        holder.itemView.setOnClickListener(v -> clickFunctionListener.invoke(modelList.get(position), position, true));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return modelList == null ? 0 : modelList.size();
    }

    public class SeasonHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        public SeasonHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }
}
