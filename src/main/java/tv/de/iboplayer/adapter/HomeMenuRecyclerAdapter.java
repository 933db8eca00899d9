/*
 * Builds the home menu from SideMenu entries, each shown with a name and a drawable icon.
 * onCreateViewHolder uses Utils.checkIsTelevision on the stored context to choose the TV or the
 * phone row layout. Focus changes rescale a row and swap its background. A click passes the
 * entry's getStr_con value and its position to the callback. setHomeLists replaces the list and
 * redraws every row.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import tv.de.iboplayer.R;
import tv.de.iboplayer.models.SideMenu;
import tv.de.iboplayer.utils.Utils;

public class HomeMenuRecyclerAdapter extends RecyclerView.Adapter<HomeMenuRecyclerAdapter.HomelistHolder> {
    List<SideMenu> homeLists;

    Function2<String, Integer, Unit> clickFunctionListener;
    Context context;

    public HomeMenuRecyclerAdapter(Context context, List<SideMenu> homeLists, Function2<String, Integer, Unit> clickFunctionListener) {
        this.homeLists = homeLists;
        this.clickFunctionListener = clickFunctionListener;
        this.context = context;
    }

    @NonNull
    @Override
    public HomelistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(Utils.checkIsTelevision(context)){
            return new HomelistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
        }else
            return new HomelistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_phone, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HomelistHolder holder, int position) {
        holder.txt_name.setText(homeLists.get(position).getName());
        // getImage_resource must return a drawable resource id.
        holder.image_logo.setImageResource(homeLists.get(position).getImage_resource());

        // A focused row is drawn at full size on the rounded background, while unfocused rows
        // shrink to 90% on a transparent one. The focused item stands out by contrast, not by
        // growing past its normal size.
        holder.itemView.setOnFocusChangeListener((view, is_focus) -> {
            if(is_focus) {
                holder.itemView.setScaleX(1);
                holder.itemView.setScaleY(1);
                holder.txt_name.setSelected(true);
                holder.itemView.setBackgroundResource(R.drawable.round_home_item_bg);
            }else {
                holder.itemView.setScaleX(0.9f);
                holder.itemView.setScaleY(0.9f);
                holder.txt_name.setSelected(false);
                holder.itemView.setBackgroundResource(R.color.transparent);
            }
        });

        holder.itemView.setOnClickListener(view ->{
            // The callback receives getStr_con, not the display name, so the caller must dispatch
            // on that value.
            clickFunctionListener.invoke(homeLists.get(position).getStr_con(),position);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so setHomeLists(null) leaves the menu empty.
        return homeLists == null ? 0 : homeLists.size();
    }

    public class HomelistHolder extends RecyclerView.ViewHolder {

        ImageView image_logo;
        TextView txt_name;
        public HomelistHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            image_logo = itemView.findViewById(R.id.image_logo);
        }
    }

    public void setHomeLists(List<SideMenu> homeLists){
        this.homeLists = homeLists;
        // Every row is rebound, because the new list may differ from the old one in both size and
        // content.
        notifyDataSetChanged();
    }
}
