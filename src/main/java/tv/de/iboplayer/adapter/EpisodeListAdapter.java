/*
 * Episode rows with a title, an image loaded by Glide and a "playing" label on the selected row.
 * selectItem moves the label and redraws the list.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.models.EpisodeModel;

public class EpisodeListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<EpisodeModel> datas;
    private TextView title;
    private TextView playing;
    private ImageView image_episode;

    /**
     * -1 means no row carries the "playing" label.
     */
    private int selected_pos = -1;

    public EpisodeListAdapter(Context context, List<EpisodeModel> datas) {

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
    public Object getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {

            view = inflater.inflate(R.layout.item_episode_list, parent, false);

        }


        title = (TextView) view.findViewById(R.id.txt_episode);

        title.setText(datas.get(position).getTitle());

        image_episode = (ImageView) view.findViewById(R.id.image_episode);

        // Any exception while building the request, including one from reading the image path,
        // falls back to loading the default series image.
        try {
            // The default image is shown while loading and again if the load fails.
            Glide.with(context)
                    .load(datas.get(position).getEpisodeInfoModel().getMovie_image())
                    .placeholder(R.drawable.default_series)
                    .error(R.drawable.default_series)
                    .into(image_episode);

        } catch (Exception e) {

            Glide.with(context).load(R.drawable.default_series).into(image_episode);


        }


        playing = (TextView) view.findViewById(R.id.playing);

        // The label is set in both branches, so a reused row never keeps the label of the row it
        // showed before.
        if (selected_pos == position)
            playing.setVisibility(View.VISIBLE);

        else


            playing.setVisibility(View.GONE);



        return view;
    }


    public void selectItem(int pos) {

        selected_pos = pos;
        notifyDataSetChanged();
    }
}
