/*
 * Lists playlists by name and shows a playing button on the row at playing_pos. The constructor
 * sets the first playing row, and setSelected moves it and redraws all rows.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.models.AppInfoModel;

public class UrlAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    private List<AppInfoModel.UrlModels> datas;
    private TextView txt_name;
    private Button playing;

    /**
     * Index of the playing row; a value outside the list marks no row.
     */
    private int playing_pos = 0;

    public UrlAdapter(Context context, List<AppInfoModel.UrlModels> datas, int playing_pos) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.datas = datas;
        this.playing_pos = playing_pos;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_url, parent, false);
        }

        txt_name = convertView.findViewById(R.id.txt_name);
        playing = convertView.findViewById(R.id.playing);

        txt_name.setText(datas.get(position).getPlaylist_name());
        // Both branches set visibility, so a recycled row never keeps the button from another
        // position.
        if (position == playing_pos){
            playing.setVisibility(View.VISIBLE);
        } else {
            playing.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only moves the mark and redraws; the list itself is left unchanged.
     */
    public void setSelected(int position){
        this.playing_pos = position;
        notifyDataSetChanged();
    }
}
