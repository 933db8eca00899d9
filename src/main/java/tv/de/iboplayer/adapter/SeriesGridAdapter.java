/*
 * Binds series entries to poster cells of a grid. Each cell shows the remote icon or a default
 * series image, a favorite star and the name, and is sized from the screen width. Callers swap the
 * list with setData and ask for a cell to take focus with selectItem; both redraw the whole grid,
 * and the next getView call for that position uses up the focus request.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rishabhharit.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.models.SeriesModel;
import tv.de.iboplayer.utils.Utils;

public class SeriesGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    private List<SeriesModel> datas;
    private ConstraintLayout main_lay;
    private RoundedImageView movie_image;
    private TextView movie_title;
    private ImageView img_star;

    /**
     * Position waiting to take focus; -1 means no request is pending, since getView never gets a
     * negative position.
     */
    private int selected_pos = -1;

    private int width = 0;
    private int height = 0;

    public SeriesGridAdapter(Context context, List<SeriesModel> datas) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.datas = datas;
    }

    /**
     * Stores the caller's list reference as is and redraws every visible cell from it.
     */
    public void setData(List<SeriesModel> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public List<SeriesModel> getList() {
        return this.datas;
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
        // A recycled cell is reused when the grid offers one, so the view lookups below must run
        // on every bind, not only after inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vod, parent, false);
        }

        main_lay = convertView.findViewById(R.id.lay_main);
        movie_title = convertView.findViewById(R.id.movie_name);
        movie_image = convertView.findViewById(R.id.movie_image);
        img_star = convertView.findViewById(R.id.image_fav);

        SeriesModel model = datas.get(position);
        // A null or empty icon goes straight to the default image; a URL that fails to load also
        // ends on that image through error().
        if (model.getStream_icon() != null && !model.getStream_icon().equals("")) {
            Picasso.get()
                    .load(model.getStream_icon())
                    .placeholder(R.drawable.default_series)
                    .error(R.drawable.default_series)
                    .into(movie_image);
        } else {
            Picasso.get()
                    .load(R.drawable.default_series)
                    .into(movie_image);
        }

        if (model.isIs_favorite()) {
            img_star.setVisibility(View.VISIBLE);
        } else {
            img_star.setVisibility(View.GONE);
        }

        movie_title.setText(model.getName());

        // Three quarters of the screen width less 70 dp, split over five columns in float math.
        // For example, a width of 1920 with 70 dp = 105 px gives (1440 - 105) / 5 = 267 px wide
        // and 373 px tall at the 1.4 ratio.
        width = (int)((IboPlayerAPP.SCREEN_WIDTH * 3f/4 - Utils.dp2px(context, 70)) / 5f);
        height = (int)(width * 1.4);

        ViewGroup.LayoutParams layoutParams = main_lay.getLayoutParams();
        // A freshly inflated cell may have no params yet, so a new pair with the same size is
        // made.
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
        } else {
            layoutParams = new ViewGroup.LayoutParams(width , height);
        }
        main_lay.setLayoutParams(layoutParams);

        // The selected cell takes focus once, whenever it is bound, and the request is cleared.
        if (selected_pos == position) {
            main_lay.requestFocus();
            selected_pos = -1;
        }

        return convertView;
    }

    /**
     * Takes effect only when the grid rebinds that position after the redraw; an off-screen
     * position keeps the request until it is bound.
     */
    public void selectItem(int pos){
        this.selected_pos = pos;
        notifyDataSetChanged();
    }
}
