/*
 * Supplies settings menu entries to an AdapterView, each an icon and a name taken from a SideMenu.
 * A view is inflated only when no recycled one is given, and it is refilled for its position
 * either way. setSettingData swaps the list and redraws.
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
import tv.de.iboplayer.models.SideMenu;

/**
 * The entries of the settings grid: an icon and a name each.
 */
public class SettingListAdapter extends BaseAdapter {
    Context context;
    List<SideMenu> settingList;

    public SettingListAdapter(Context context, List<SideMenu> settingList) {
        this.context = context;
        this.settingList = settingList;
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return settingList.size();
    }

    @Override
    public Object getItem(int position) {
        return settingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused; the icon and the name are both set every time, so it never
        // keeps a previous entry.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
        ((ImageView) view.findViewById(R.id.image_logo)).setImageResource(settingList.get(position).getImage_resource());
        ((TextView) view.findViewById(R.id.txt_name)).setText(settingList.get(position).getName());
        return view;
    }

    /**
     * Replaces the list reference and asks the AdapterView to redraw.
     */
    public void setSettingData(List<SideMenu> settingList) {
        this.settingList = settingList;
        notifyDataSetChanged();
    }
}
