/*
 * Lists catch-up programme entries in a RecyclerView, with a TV or phone row layout chosen by
 * Utils.checkIsTelevision. Each bind shows the title passed through Utils.decode64String, the
 * start time from Utils.Offset, and the archive and live markers from the model's integer flags.
 * Focus and click both go to one Function3 callback, false for focus and true for click. On non-TV
 * devices a click also records the row through setSelectItem, so setBackgroundColor keeps the
 * clicked row highlighted while is_selected holds.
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

import java.util.List;

import javax.annotation.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import tv.de.iboplayer.R;
import tv.de.iboplayer.models.CatchUpEpg;
import tv.de.iboplayer.utils.Utils;

public class ProgramRecyclerAdapter extends RecyclerView.Adapter<ProgramRecyclerAdapter.ProgramHolder> {

    Context context;
    List<CatchUpEpg> programList;
    Function3<CatchUpEpg, Integer, Boolean, Unit> clickFunctionListener;
    /**
     * Last clicked row, NO_POSITION until then; clicks change it only on non-TV devices, otherwise
     * only outside calls to setSelectItem do.
     */
    int selected_pos = RecyclerView.NO_POSITION;
    boolean is_selected = false;

    public ProgramRecyclerAdapter(Context context, List<CatchUpEpg> programList, Function3<CatchUpEpg, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.programList = programList;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public ProgramHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (Utils.checkIsTelevision(context)) {
            return new ProgramHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program_tv, parent, false));
        } else {
            return new ProgramHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramHolder holder, int position) {
        CatchUpEpg catchUpEpg = programList.get(position);
        String title = Utils.decode64String(catchUpEpg.getTitle());
        holder.txt_program.setText(title);

        // The start timestamp is scaled by 1000 before formatting, e.g. 90 becomes 90000; the long
        // literal makes the product a long even if the getter returns an int.
        String start_time = Utils.Offset(catchUpEpg.getStart_timestamp() * 1000L, true);
        holder.txt_time.setText(start_time);

        // Only a flag of exactly 1 shows the marker and any other value hides it; both branches
        // are needed because row views are recycled.
        if (catchUpEpg.getHas_archive() == 1) {
            holder.catch_image.setVisibility(View.VISIBLE);
        } else {
            holder.catch_image.setVisibility(View.GONE);
        }

        if (catchUpEpg.getNow_playing() == 1) {
            holder.txt_live.setVisibility(View.VISIBLE);
        } else {
            holder.txt_live.setVisibility(View.GONE);
        }

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> setBackgroundColor(holder, position, hasFocus));
        holder.itemView.setOnClickListener(v -> {
            // On TV the highlight comes from focus alone, so only other devices mark the clicked
            // row.
            if (!Utils.checkIsTelevision(context)) {
                setSelectItem(position, true);
            }
            clickFunctionListener.invoke(catchUpEpg, position, true);
        });
        // Applies the current focus state right away, because a recycled view may already be
        // focused and the listener only fires on a change.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
    }

    /**
     * Any row gaining focus clears is_selected and reports a focus event, so the clicked-row
     * highlight is dropped at that row's next rebind. Focus wins the background; otherwise the row
     * is transparent unless it is the selected row and the flag is still set.
     */
    private void setBackgroundColor(@NonNull ProgramHolder holder, int position, boolean hasFocus) {
        CatchUpEpg catchUpEpg = programList.get(position);
        if (hasFocus) {
            is_selected = false;
            clickFunctionListener.invoke(catchUpEpg, position, false);
            holder.itemView.setBackgroundResource(R.drawable.item_category_sel);
        } else {
            holder.itemView.setBackgroundResource(R.color.transparent);
        }

        if (position == selected_pos && is_selected) {
            holder.itemView.setBackgroundResource(R.drawable.item_category_sel);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return programList.size();
    }

    public class ProgramHolder extends RecyclerView.ViewHolder {
        TextView txt_time, txt_live, txt_program;
        ImageView catch_image;
        public ProgramHolder(@Nullable View view) {
            super(view);
            txt_time = view.findViewById(R.id.txt_time);
            txt_live = view.findViewById(R.id.txt_live);
            txt_program = view.findViewById(R.id.txt_program);
            catch_image = view.findViewById(R.id.catch_image);
        }
    }

    /**
     * Replaces the list and rebinds all rows; selected_pos is kept, so it now points at the same
     * index in the new list.
     */
    public void setProgramList(List<CatchUpEpg> programList) {
        this.programList = programList;
        notifyDataSetChanged();
    }
    /**
     * The flag is set before notifying so both rebinds see it; the previous row is refreshed only
     * if one was recorded.
     */
    public void setSelectItem(int select, boolean is_selected) {
        this.is_selected = is_selected;
        int previousItem = selected_pos;
        selected_pos = select;
        if (previousItem != RecyclerView.NO_POSITION)
            notifyItemChanged(previousItem);
        notifyItemChanged(selected_pos);
    }
}
