/*
 * Shows language names with a check mark on the chosen one and moves the mark when a row is
 * clicked. new_pos holds the checked position, and its first value comes from the constructor. A
 * click first reports the position to the callback, then records the old and new positions and
 * refreshes only those two rows.
 */
package tv.de.iboplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tv.de.iboplayer.R;

public class LanguageRecyclerAdapter extends RecyclerView.Adapter<LanguageRecyclerAdapter.LanguageViewHolder> {
    List<String> language_data;

    Function1<Integer, Unit> clickFunctionListener;
    /**
     * old_pos only carries the previous checked row between the two refresh calls in the click
     * handler. The click handler assigns it before reading it, so its -1 start value is never
     * read.
     */
    int new_pos, old_pos = -1;

    public LanguageRecyclerAdapter(List<String> language_data, int pos,Function1<Integer, Unit> clickFunctionListener) {
        this.language_data = language_data;
        this.clickFunctionListener = clickFunctionListener;
        this.new_pos = pos;
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        holder.txt_language.setText(language_data.get(position));
        if(new_pos == position)
            holder.image_check.setVisibility(View.VISIBLE);
        else
            holder.image_check.setVisibility(View.GONE);
        // Example: with row 2 checked, clicking row 5 sets old_pos to 2 and new_pos to 5. Rows 2
        // and 5 then rebind: row 2 hides its check and row 5 shows one.
        holder.itemView.setOnClickListener(view -> {
            clickFunctionListener.invoke(position);
            old_pos = new_pos;
            new_pos = position;
            notifyItemChanged(old_pos);
            notifyItemChanged(new_pos);
        });
    }

    @Override
    public int getItemCount() {
        return language_data.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        TextView txt_language;
        ImageView image_check;
        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_language = itemView.findViewById(R.id.txt_language);
            image_check = itemView.findViewById(R.id.image_check);
        }
    }
}
