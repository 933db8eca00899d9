/*
 * Lists the archive dates for time shift by name and shows an indicator view under the chosen one.
 * selectItem moves that mark and setData swaps the list; both redraw all rows.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.models.FullArchiveModel;

public class TimeShiftDateAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    List<FullArchiveModel> fullShiftModels;

    TextView txt_date;
    View view;

    /**
     * Starts at 0, so the first date is marked before any selection is made.
     */
    int selected_pos = 0;

    public TimeShiftDateAdapter(Context context, List<FullArchiveModel> fullShiftModels) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.fullShiftModels = fullShiftModels;
    }

    @Override
    public int getCount() {
        return fullShiftModels == null ? 0 : fullShiftModels.size();
    }

    @Override
    public Object getItem(int position) {
        return fullShiftModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shift_date, parent, false);
        }

        txt_date = convertView.findViewById(R.id.txt_date);
        view = convertView.findViewById(R.id.view);

        txt_date.setText(fullShiftModels.get(position).getName());

        // Visibility is set in both branches because recycled rows must drop a mark from an
        // earlier position.
        if (selected_pos == position){
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void selectItem(int position){
        this.selected_pos = position;
        notifyDataSetChanged();
    }

    /**
     * Keeps selected_pos, so the same index stays marked in the new list; if the new list is
     * shorter, no row shows the mark.
     */
    public void setData(List<FullArchiveModel> fullShiftModels){
        this.fullShiftModels = fullShiftModels;
        notifyDataSetChanged();
    }
}
