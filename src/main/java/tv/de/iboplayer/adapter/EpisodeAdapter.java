/*
 * Episode rows labelled by position, where position 0 reads "Episode 1", with a progress bar that
 * appears only when the episode has non-zero progress. setEpisodeModels swaps the list and redraws
 * it. selectItem stores a position and redraws the list.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.models.EpisodeModel;

public class EpisodeAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    int selected_pos;
    List<EpisodeModel> datas;


    public EpisodeAdapter(Context context, List<EpisodeModel> datas) {

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.datas = datas;


    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Object getItem(int i) {
        return this.datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {

            view = inflater.inflate(R.layout.item_episode,
                    viewGroup, false);


        }

        TextView textView = (TextView) view.findViewById(R.id.episode_item_txt);

        // The number comes from the row position, not from the model, so it follows list order.
        textView.setText("Episode " + (i + 1));

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);

        // A progress of 0 hides the bar. Any other value shows the bar with that progress, and the
        // visibility is set in both branches for reused rows.
        if (datas.get(i).getPro() != 0) {

            seekBar.setVisibility(View.VISIBLE);

            seekBar.setProgress(datas.get(i).getPro());


        } else {

            seekBar.setVisibility(View.GONE);


        }


        return view;
    }


    public void selectItem(int pos) {

        this.selected_pos = pos;

        notifyDataSetChanged();

    }

    public void setEpisodeModels(List<EpisodeModel> episodeModels) {

        this.datas = episodeModels;

        notifyDataSetChanged();

    }
}
