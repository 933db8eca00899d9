/*
 * Adapter for channel rows, each with a logo, a name, a number, a favourite star, a catch-up clock
 * icon and a highlight for the selected row. setData swaps the list and clears the selection.
 * selectItem moves the highlight and redraws the list. On a television, unselected rows get the
 * blue background; elsewhere they are transparent.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.models.EPGChannel;
import tv.de.iboplayer.utils.Utils;

public class ChannelListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private List<EPGChannel> datas;


    private TextView title;
    private TextView num;
    private ImageView image_star;
    private ImageView image_clock;
    private ImageView channel_logo;
    private LinearLayout main_lay;
    /**
     * Position of the highlighted row; -1 means none.
     */
    int selected_pos = -1;

    public ChannelListAdapter(Context context, List<EPGChannel> datas) {

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.datas = datas;


    }

    public void setData(List<EPGChannel> channels) {

        this.datas = channels;

        // The old position would point at a different channel in the new list, so the selection is
        // dropped.
        selected_pos = -1;

        notifyDataSetChanged();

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

            view = inflater.inflate(R.layout.item_main_list, parent, false);

        }


        main_lay = (LinearLayout) view.findViewById(R.id.main_lay);
        title = (TextView) view.findViewById(R.id.main_list_txt);
        num = (TextView) view.findViewById(R.id.main_list_num);
        image_star = (ImageView) view.findViewById(R.id.image_star);
        image_clock = (ImageView) view.findViewById(R.id.image_clock);
        channel_logo = (ImageView) view.findViewById(R.id.channel_logo);

        EPGChannel channel = datas.get(position);


        // A missing or empty icon loads the built-in placeholder instead. Picasso then replaces
        // the image and the pending request of a reused view, so a row never shows the logo of the
        // row that used the view before.
        if (channel.getStream_icon() != null && !channel.getStream_icon().isEmpty()) {

            Picasso.get().load(channel.getStream_icon()).error(R.mipmap.nonlogotv).placeholder(R.mipmap.nonlogotv).into(channel_logo);

        } else {

            Picasso.get().load(R.mipmap.nonlogotv).error(R.mipmap.nonlogotv).placeholder(R.mipmap.nonlogotv).into(channel_logo);

        }

        channel_logo.setVisibility(View.VISIBLE);

        title.setText(channel.getName());
        num.setText(channel.getNum());

        // The star and clock visibilities are set in both branches because reused views keep the
        // state of their last row.
        if (channel.is_favorite()) {

            image_star.setVisibility(View.VISIBLE);

        } else {

            image_star.setVisibility(View.GONE);

        }


        // The clock is shown only when tv_archive equals "1", ignoring case. Any other value hides
        // it, and getTv_archive must not return null.
        if (channel.getTv_archive().equalsIgnoreCase("1")) {

            image_clock.setVisibility(View.VISIBLE);

        } else {

            image_clock.setVisibility(View.GONE);

        }


        // The selected row gets the fixed colour in both modes. Only the background of unselected
        // rows depends on whether the device is a television.
        if (!Utils.checkIsTelevision(context)) {

            if (selected_pos == position) {

                main_lay.setBackgroundColor(Color.parseColor("#fffc8210"));

            } else {
                main_lay.setBackgroundColor(Color.TRANSPARENT);

            }


        } else {
            if (selected_pos == position) {

                main_lay.setBackgroundColor(Color.parseColor("#fffc8210"));

            } else {
                main_lay.setBackgroundResource(R.drawable.blue_bg);

            }
        }


        return view;
    }


    public void selectItem(int pos) {

        selected_pos = pos;
        notifyDataSetChanged();
    }
}
