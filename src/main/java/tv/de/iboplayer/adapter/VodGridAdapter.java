/*
 * Binds movie entries to poster cells of a grid. Each cell shows the remote icon or a default
 * background, a favorite star and the name, and is sized from the screen width. setData swaps the
 * list, and selectItem asks a cell to take focus; both redraw every cell, and the request is used
 * up by the next bind of that position.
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
import tv.de.iboplayer.models.MovieModel;
import tv.de.iboplayer.utils.Utils;

public class VodGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    private List<MovieModel> datas;
    private ConstraintLayout main_lay;
    private RoundedImageView movie_image;
    private TextView movie_title;
    private ImageView img_star;

    /**
     * -1 means no cell is waiting to take focus.
     */
    private int selected_pos = -1;

    private int width = 0;
    private int height = 0;

    public VodGridAdapter(Context context, List<MovieModel> datas) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.datas = datas;
    }

    public void setData(List<MovieModel> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public List<MovieModel> getList() {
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
        if (convertView == null) {
            // A recycled cell is reused when offered, so the view lookups below run on every bind.
            convertView = inflater.inflate(R.layout.item_vod, parent, false);
        }

        main_lay = convertView.findViewById(R.id.lay_main);
        movie_title = convertView.findViewById(R.id.movie_name);
        movie_image = convertView.findViewById(R.id.movie_image);
        img_star = convertView.findViewById(R.id.image_fav);

        MovieModel model = datas.get(position);
        // A null or empty icon loads the default background directly; a URL that fails to load
        // also shows it through error().
        if (model.getStream_icon() != null && !model.getStream_icon().equals("")) {
            Picasso.get()
                    .load(model.getStream_icon())
                    .placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(movie_image);
        } else {
            Picasso.get()
                    .load(R.drawable.default_bg)
                    .into(movie_image);
        }

        if (model.isIs_favorite()) {
            img_star.setVisibility(View.VISIBLE);
        } else {
            // GONE in the else branch keeps a recycled cell from showing an earlier favorite's
            // star.
            img_star.setVisibility(View.GONE);
        }

        movie_title.setText(model.getName());

        // Integer math: the width is cast to int before the three-quarter scaling, and each
        // division truncates. For example, 1920 gives 1440, less 70 dp at 105 px leaves 1335, and
        // dividing by 5 gives 267 wide and 373 tall.
        width = ((int)IboPlayerAPP.SCREEN_WIDTH * 3/4 - Utils.dp2px(context, 70)) / 5;
        height = (int)(width * 1.4);

        ViewGroup.LayoutParams layoutParams = main_lay.getLayoutParams();
        // A cell without params yet gets a new pair of the same size.
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
        } else {
            layoutParams = new ViewGroup.LayoutParams(width , height);
        }
        main_lay.setLayoutParams(layoutParams);

        // The selected cell takes focus once, whenever it is bound, and the selection is cleared.
        if (selected_pos == position) {
            main_lay.requestFocus();
            selected_pos = -1;
        }

        return convertView;
    }

    /**
     * Takes effect when the grid rebinds that position after the redraw; until then the request
     * stays pending.
     */
    public void selectItem(int pos){
        this.selected_pos = pos;
        notifyDataSetChanged();
    }
}
