/*
 * Lists demo playlists by their playlist names, one row each. The row's playing button is hidden
 * on every bind.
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

public class DemoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private List<AppInfoModel.DemoModel> datas;
    private TextView txt_name;
    private Button playing;
    private int playing_pos;

    /**
     * The list is read on every call, so it must be non-null. pos is stored in playing_pos.
     */
    public DemoAdapter(Context context, List<AppInfoModel.DemoModel> datas, int pos) {

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.datas = datas;
        this.playing_pos = pos;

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

            view = inflater.inflate(R.layout.item_url, parent, false);

        }

        txt_name = (TextView) view.findViewById(R.id.txt_name);

        playing = (Button) view.findViewById(R.id.playing);

        String title = datas.get(position).getPlaylist_name();

        txt_name.setText(title);

        // The button is hidden on each bind, so a reused row never shows it.
        playing.setVisibility(View.GONE);

        return view;
    }
}
