package tv.de.iboplayer.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import tv.de.iboplayer.R;

/**
 * The entries of the player's option menu, one line each.
 */
public class PackageListAdapter extends ArrayAdapter<String> {

    public PackageListAdapter(Context context, List<String> datas) {
        // Reuses the search item layout. Each string is shown in its txt_name view.
        super(context, R.layout.item_search, R.id.txt_name, datas);
    }
}
