/*
 * List adapter for categories with at most one highlighted row. selectItem moves the highlight and
 * redraws the list. setStatus swaps in a new list together with an int that getStatus returns. The
 * selected row gets a fixed colour; other rows get the blue background on a television and stay
 * transparent elsewhere.
 */
package tv.de.iboplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.utils.Utils;

public class CategoryListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private List<CategoryModel> datas;
    private int status;
    private TextView title;
    private LinearLayout main_lay;

    /**
     * -1 means no row is highlighted. The value is a position, so it is not cleared when setStatus
     * replaces the list.
     */
    private int selected_pos = -1;

    public CategoryListAdapter(Context context, List<CategoryModel> datas) {

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.datas = datas;

    }

    @Override
    public int getCount() {
        // No null check is made here, so datas must never be null.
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

            view = inflater.inflate(R.layout.item_category_list, parent, false);

        }


        main_lay = (LinearLayout) view.findViewById(R.id.main_lay);
        title = (TextView) view.findViewById(R.id.categry_list_txt);


        String name = datas.get(position).getName();
        // Only the piece after the separator is shown, as in the category grid.
        if (name.contains("!@#%")) {
            name = name.split("!@#%", -1)[1];
        }

        title.setText(name);

        title.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {

                title.setTypeface(null, Typeface.BOLD);
            } else {

                title.setTypeface(null, Typeface.NORMAL);

            }

        });
        // Both branches set a background on every bind, so a reused row never keeps the highlight
        // of the row it showed before.
        if (Utils.checkIsTelevision(context)) {

            if (selected_pos == position) {

                main_lay.setBackgroundColor(Color.parseColor("#fffc8210"));

            } else {
                main_lay.setBackgroundResource(R.drawable.blue_bg);

            }


        } else {
            if (selected_pos == position) {

                main_lay.setBackgroundColor(Color.parseColor("#fffc8210"));

            } else {
                main_lay.setBackgroundColor(Color.TRANSPARENT);

            }
        }


        return view;
    }


    public void selectItem(int pos) {

        selected_pos = pos;
        notifyDataSetChanged();
    }

    public int getStatus() {

        return status;

    }

    /**
     * The status value is only stored and returned by getStatus. The new list must be non-null,
     * since getCount reads its size.
     */
    public void setStatus(int status, List<CategoryModel> datas) {

        this.status = status;

        this.datas = datas;

        notifyDataSetChanged();
    }
}
