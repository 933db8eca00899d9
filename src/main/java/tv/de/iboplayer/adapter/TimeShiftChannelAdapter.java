/*
 * Fills the time-shift channel list. Each row shows the channel logo, number and name, plus the
 * title, time span and progress of the channel's current programme taken from its EPG list. The
 * adapter only reads the list it was built with and offers no setter for it.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.Constants;
import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;
import tv.de.iboplayer.epg.epg_mobile.model.LiveChannelWithEpgModel;

public class TimeShiftChannelAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<LiveChannelWithEpgModel> liveChannelWithEpgModels;

    ImageView image_logo;
    TextView txt_num;
    TextView txt_name;
    TextView txt_program;
    TextView txt_time;
    SeekBar seekBar;

    /**
     * Shared EPG time formatter, used for both ends of the time span.
     */
    SimpleDateFormat simpleDateFormat;

    public TimeShiftChannelAdapter(Context context, List<LiveChannelWithEpgModel> liveChannelWithEpgModels) {
        simpleDateFormat = Constants.getEPGTimeFormat();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.liveChannelWithEpgModels = liveChannelWithEpgModels;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of failing in getCount.
        return liveChannelWithEpgModels == null ? 0 : liveChannelWithEpgModels.size();
    }

    @Override
    public Object getItem(int position) {
        return liveChannelWithEpgModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_time_shift, parent, false);
        }

        // These fields point at the views of whichever row was bound last; every call reassigns
        // them, so nothing outside this call can rely on them.
        image_logo = convertView.findViewById(R.id.image_logo);
        txt_num = convertView.findViewById(R.id.txt_num);
        txt_name = convertView.findViewById(R.id.txt_name);
        txt_program = convertView.findViewById(R.id.txt_program);
        txt_time = convertView.findViewById(R.id.txt_time);
        seekBar = convertView.findViewById(R.id.seekBar);

        LiveChannelWithEpgModel liveChannelWithEpgModel = liveChannelWithEpgModels.get(position);

        // A null or empty icon loads the launcher icon directly; a URL that fails to load shows it
        // too, through the error image.
        if (liveChannelWithEpgModel.getLiveTVModel().getStream_icon() != null && !liveChannelWithEpgModel.getLiveTVModel().getStream_icon().isEmpty()) {
            Picasso.get()
                    .load(liveChannelWithEpgModel.getLiveTVModel().getStream_icon())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(image_logo);
        } else {
            Picasso.get()
                    .load(R.mipmap.ic_launcher)
                    .into(image_logo);
        }

        txt_num.setText(liveChannelWithEpgModel.getLiveTVModel().getNum());
        txt_name.setText(liveChannelWithEpgModel.getLiveTVModel().getName());

        // Only the first event flagged as current is shown; later ones are ignored. A row without
        // one shows none, not a recycled row's programme.
        seekBar.setProgress(0);
        txt_time.setText("");
        txt_program.setText("");
        for (EpgEventModel epgEventModel: liveChannelWithEpgModel.getEpg_list()) {
            if(epgEventModel.isCurrent()){
                // The event's progress goes to the bar unchanged, so it must already be on the
                // bar's scale.
                seekBar.setProgress(epgEventModel.getProgress());
                // Start and end are formatted separately with the same pattern and joined as
                // "start - end".
                txt_time.setText(String.format("%s - %s", simpleDateFormat.format(epgEventModel.getStart_time()), simpleDateFormat.format(epgEventModel.getEnd_time())));
                txt_program.setText(epgEventModel.getProgramme_title());
                break;
            }
        }

        return convertView;
    }
}
