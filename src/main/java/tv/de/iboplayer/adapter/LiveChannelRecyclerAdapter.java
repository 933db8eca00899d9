/*
 * Lists live channels, each with its number, name, a logo loaded by Glide and a favorite marker.
 * One four-argument callback reports three kinds of interaction. A row gaining focus passes
 * (false, false), a click passes (true, false) and a long press passes (false, true). On non-TV
 * devices, selected_position and is_selected mark the tapped row. setSelectItem moves that mark,
 * and setChannelList replaces the list and clears the mark. The same styling routine runs both at
 * bind time and on each focus change, and in both cases a focused row also triggers the focus
 * callback.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import tv.de.iboplayer.R;
import tv.de.iboplayer.models.EPGChannel;
import tv.de.iboplayer.utils.Utils;

public class LiveChannelRecyclerAdapter extends RecyclerView.Adapter<LiveChannelRecyclerAdapter.LiveChannelHolder> {
    List<EPGChannel> epgChannelList;
    boolean is_selected = false;
    int selected_position = -1;
    Context context;
    Function4<EPGChannel, Integer, Boolean, Boolean, Unit> clickFunctionListener;

    public LiveChannelRecyclerAdapter(Context context, List<EPGChannel> epgChannelList,  Function4<EPGChannel, Integer, Boolean, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.epgChannelList = epgChannelList;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public LiveChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LiveChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LiveChannelHolder holder, int position) {
        EPGChannel channel = epgChannelList.get(position);
        holder.txt_num.setText(channel.getNum());
        holder.txt_name.setText(channel.getName());

        // A null or empty icon URL falls back to the launcher icon, so a recycled row does not
        // keep the previous channel's logo.
        if(channel.getStream_icon() == null || channel.getStream_icon().isEmpty()){
            Glide.with(context).load(R.mipmap.ic_launcher).into(holder.image_logo);
        }else {
            Glide.with(context).load(channel.getStream_icon()).into(holder.image_logo);
        }

        if(channel.is_favorite())
            holder.image_fav.setVisibility(View.VISIBLE);
        else
            holder.image_fav.setVisibility(View.GONE);


        holder.itemView.setOnFocusChangeListener((view, is_focus) -> {
            setBackgroundColor(holder, position, is_focus);
        });

        holder.itemView.setOnClickListener(view -> {
            if(!Utils.checkIsTelevision(context))
                setSelectItem(position, true);
            // On phones the row is marked before the callback runs, so the highlight is already
            // set when the caller reacts.
            clickFunctionListener.invoke(channel,position,true, false);
        });

        // Returning true consumes the long press, so the click listener does not also fire for it.
        holder.itemView.setOnLongClickListener(view -> {
            clickFunctionListener.invoke(channel,position,false, true);
            return true;
        });

        // Focus styling is applied at bind time as well, because a rebound view that already holds
        // focus may not get a new focus-change event. For such a row this also sends the (false,
        // false) focus report.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
    }

    private void setBackgroundColor(LiveChannelHolder holder, int position, boolean is_focus){
        if(is_focus){
            // Gaining focus clears the tap mark, so on TV the focus highlight alone decides how a
            // row looks.
            is_selected = false;
            EPGChannel channel = epgChannelList.get(position);
            clickFunctionListener.invoke(channel,position,false, false);
            // Focused rows use item_category_bg, a different drawable from the item_category_sel
            // used for the tapped row below.
            holder.info_lay.setBackgroundResource(R.drawable.item_category_bg);
        }else {
            holder.info_lay.setBackgroundResource(R.color.transparent);
        }

        // This check runs after the focus branch, so the selection drawable replaces the focus
        // background. The row also requests focus, which moves focus to a row tapped on a phone.
        if(position == selected_position && is_selected) {
            holder.info_lay.setBackgroundResource(R.drawable.item_category_sel);
            holder.itemView.requestFocus();
        }

    }

    @Override
    public int getItemCount() {
        return epgChannelList == null ? 0 : epgChannelList.size();
    }

    public class LiveChannelHolder extends RecyclerView.ViewHolder {

        TextView txt_num,txt_name;
        ImageView image_logo,image_fav;
        ConstraintLayout info_lay;

        public LiveChannelHolder(@NonNull View itemView) {
            super(itemView);

            txt_num = itemView.findViewById(R.id.txt_num);
            txt_name = itemView.findViewById(R.id.txt_name);
            image_logo = itemView.findViewById(R.id.image_logo);
            image_fav = itemView.findViewById(R.id.image_fav);

            info_lay = itemView.findViewById(R.id.info_lay);


        }
    }

    /**
     * Positions from the old list are meaningless in the new one, so the selection is reset before
     * every row is rebound.
     */
    public void setChannelList(List<EPGChannel> epgChannelList){
        this.epgChannelList = epgChannelList;
        this.selected_position = -1;
        this.is_selected = false;
        notifyDataSetChanged();
    }

    /**
     * The previous row is rebound to drop its mark unless none was set (-1), and then the new row
     * is rebound. With is_selected false the position is stored but no row is marked.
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
