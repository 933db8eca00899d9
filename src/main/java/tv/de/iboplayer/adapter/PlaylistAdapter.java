/*
 * Backs a playlist list view with one row per saved URL model plus a trailing "Add Playlists" row,
 * so the count is always one more than the list size, or 1 when the list is null. Each row shows
 * the playlist name, and the row whose index equals selected_position also shows its playing
 * label.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.utils.Utils;

public class PlaylistAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    List<AppInfoModel.UrlModels> urlModels;
    /**
     * Row views are held in fields and looked up again on every getView call, so these fields only
     * describe the row most recently bound.
     */
    ImageView image_view;
    TextView txt_name, txt_playing;
    int selected_position = -1;
    boolean is_google_pay = false;

    public PlaylistAdapter(Context context, int selected_position, List<AppInfoModel.UrlModels> urlModels, boolean is_google_pay) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.urlModels = urlModels;
        this.selected_position = selected_position;
        this.is_google_pay = is_google_pay;
    }

    @Override
    public int getCount() {
        if (urlModels != null) {
            // E.g. three playlists give four rows: indices 0 to 2 for playlists and 3 for the add
            // entry.
            return 1 + urlModels.size();
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int i) {
        return urlModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            if (Utils.checkIsTelevision(context)) {
                view = inflater.inflate(R.layout.item_playlist, viewGroup, false);
            } else {
                view = inflater.inflate(R.layout.item_playlist_phone, viewGroup, false);
            }
        }

        image_view = view.findViewById(R.id.image_view);
        txt_name = view.findViewById(R.id.txt_name);
        txt_playing = view.findViewById(R.id.txt_playing);

        // The last row is the "add playlist" entry
        if (urlModels == null || i == urlModels.size()) {
            image_view.setImageResource(R.drawable.ic_add);
            txt_name.setText("Add Playlists");
        } else {
            // Clears the add icon that a recycled add row may have left on this view.
            image_view.setImageDrawable(null);
            txt_name.setText(urlModels.get(i).getPlaylist_name());
        }

        // A selected_position of -1 matches no row, so no playing label is shown.
        if (selected_position == i) {
            txt_playing.setVisibility(View.VISIBLE);
        } else {
            txt_playing.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Replacing the list moves the add row to the new end index on the next redraw.
     */
    public void setUrlModels(List<AppInfoModel.UrlModels> urlModelsList) {
        urlModels = urlModelsList;
        notifyDataSetChanged();
    }
}
