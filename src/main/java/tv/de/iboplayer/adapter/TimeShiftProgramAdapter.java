/*
 * Shows the programmes of one time-shift day. Each row holds the title and the start and end times
 * in the shared EPG format, and setData swaps the event list and redraws.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.Constants;
import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;

public class TimeShiftProgramAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<EpgEventModel> models;

    SimpleDateFormat simpleDateFormat;

    TextView txt_program;
    TextView txt_time;

    public TimeShiftProgramAdapter(Context context, List<EpgEventModel> models) {
        simpleDateFormat = Constants.getEPGTimeFormat();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so passing null to setData empties the view.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shift_program, parent, false);
        }

        txt_program = convertView.findViewById(R.id.txt_program);
        txt_time = convertView.findViewById(R.id.txt_time);

        // Each row reads only its own event and keeps no state between binds, so recycled rows
        // need no reset.
        txt_program.setText(models.get(position).getProgramme_title());
        // Start and end go through the same formatter and are joined as "start - end".
        txt_time.setText(String.format("%s - %s", simpleDateFormat.format(models.get(position).getStart_time()),
                simpleDateFormat.format(models.get(position).getEnd_time())));

        return convertView;
    }

    /**
     * Keeps the caller's reference; later edits to that list appear only after another notify.
     */
    public void setData(List<EpgEventModel> models){
        this.models = models;
        notifyDataSetChanged();
    }
}
