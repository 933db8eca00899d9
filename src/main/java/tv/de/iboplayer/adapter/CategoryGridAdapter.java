/*
 * Grid adapter for categories. Each cell shows the category name and a count of its channels read
 * from the store: archive channels when is_catch is set, live channels otherwise.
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
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.models.CategoryModel;

public class CategoryGridAdapter extends BaseAdapter {

    TextView txt_name;
    TextView txt_count;
    Context context;
    boolean is_catch = false;
    private LayoutInflater inflater;
    List<CategoryModel> fullModelList;


    public CategoryGridAdapter(Context context, List<CategoryModel> categoryModels, boolean is_catch) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.fullModelList = categoryModels;
        this.is_catch = is_catch;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still need a list.
        return fullModelList == null ? 0 : fullModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return fullModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {

            view = inflater.inflate(R.layout.item_category_item, parent, false);

        }

        String name = fullModelList.get(position).getName();

        // A name holding this separator shows only the piece after its first occurrence. The limit
        // -1 keeps trailing empty pieces, so "x!@#%" gives ["x", ""] and shows an empty name
        // instead of failing. Names without the separator are shown unchanged.
        if (name.contains("!@#%")) {
            name = name.split("!@#%", -1)[1];
        }

        txt_name = (TextView) view.findViewById(R.id.txt_name);

        txt_count = (TextView) view.findViewById(R.id.txt_count);

        txt_name.setText(name);

        // The count is queried from the store each time a cell is bound, including when cells are
        // reused while scrolling.
        if (is_catch)
            txt_count.setText("" + GetRealmModels.get_archive_count_channels(context, fullModelList.get(position).getId()).size());
        else
            txt_count.setText("" + GetRealmModels.getLiveChannels(context, fullModelList.get(position).getId()).size());

        return view;
    }
}
