/*
 * Lists a series' episodes, or its seasons, as numbered rows and passes each row click to a
 * callback with the model, its position and true. The constructor picks the data source once. In
 * season mode with the M3U preference set, it loads episodes through
 * GetRealmModels.getEpisodesBySeason by series and season name and ignores the passed list.
 * Otherwise it keeps the passed list. The same is_season flag also chooses between two row layouts
 * in onCreateViewHolder.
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
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.EpisodeModel;

public class EpisodeRecyclerAdapter extends RecyclerView.Adapter<EpisodeRecyclerAdapter.EpisodeHolder> {
    Context context;
    Function3<EpisodeModel, Integer, Boolean, Unit> clickFunctionListener;
    List<EpisodeModel> modelList;

    String series_name,season_name;
    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * The default true is always overwritten by the constructor argument, which then drives both
     * the data source and the row layout.
     */
    boolean is_season = true;

    public EpisodeRecyclerAdapter(Context context, List<EpisodeModel> modelList, String series_name, String season_name, boolean is_season, Function3<EpisodeModel, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.season_name = season_name;
        this.series_name = series_name;
        this.is_season = is_season;
        this.clickFunctionListener = clickFunctionListener;
        // The helper must exist before the M3U preference check below reads from it.
        sharedPreferenceHelper = new SharedPreferenceHelper(context);
        if(is_season){
            if(sharedPreferenceHelper.getSharedPreferenceISM3U()){
                this.modelList = GetRealmModels.getEpisodesBySeason(context,series_name,season_name);
            }else {
                this.modelList = modelList;
            }
        }else {
            this.modelList = modelList;
        }

    }

    @NonNull
    @Override
    public EpisodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(is_season)
            return new EpisodeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season, parent, false));
        else
            return new EpisodeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeHolder holder, int position) {
        EpisodeModel model = modelList.get(position);
        holder.txt_name.setText(model.getTitle());
        // Numbers are one-based: the row at position 0 shows "1" and the row at position 4 shows
        // "5".
        holder.txt_num.setText(String.valueOf(position+1));
        holder.itemView.setOnFocusChangeListener((view, is_focused) -> {
            // The title's selected state mirrors row focus, so any selection-based styling or
            // marquee scrolling follows the focused row.
            holder.txt_name.setSelected(is_focused);
        });
        // The third argument is always true here, and the position is the one captured when the
        // row was bound.
        holder.itemView.setOnClickListener(view -> clickFunctionListener.invoke(model,position,true));
    }

    @Override
    public int getItemCount() {
        // A null list, whether it was passed in or returned by the lookup, shows zero rows.
        return modelList == null ? 0 : modelList.size();
    }

    public class EpisodeHolder extends RecyclerView.ViewHolder {

        TextView txt_name,txt_num;

        public EpisodeHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_num = itemView.findViewById(R.id.txt_num);
        }
    }
}
