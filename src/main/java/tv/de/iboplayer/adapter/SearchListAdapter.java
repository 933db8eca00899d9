/*
 * Feeds a search result list view with names from one of three sources picked by lay_pos: 0 for
 * live channels, 1 for movies, 2 for series. The constructor and setKey fill only the list
 * matching lay_pos from GetRealmModels, with movies and series ordered by their own sort keys from
 * Utils. getCount, getItem and getView switch on the same value to read that list, and setKey
 * re-runs the query for a new key within the same category and redraws the list.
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
import tv.de.iboplayer.models.EPGChannel;
import tv.de.iboplayer.models.MovieModel;
import tv.de.iboplayer.models.SeriesModel;
import tv.de.iboplayer.utils.Utils;

public class SearchListAdapter extends BaseAdapter {

    List<EPGChannel> epgChannelList;
    List<MovieModel> movieModelList;
    List<SeriesModel> seriesModelList;
    TextView txt_name;
    LayoutInflater inflater;
    Context context;
    CategoryModel categoryModel;
    String key;
    /**
     * Set once at construction and never changed, so the adapter serves one kind of result; any
     * value other than 0, 1 or 2 leaves all three lists unset.
     */
    int lay_pos;

    public SearchListAdapter(Context context, CategoryModel categoryModel, String key, int lay_pos){

        this.context = context;
        this.categoryModel = categoryModel;
        this.key = key;
        this.lay_pos = lay_pos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (lay_pos) {
            case 0:
                epgChannelList = GetRealmModels.getLiveChannels(context, categoryModel, key);
                break;
            case 1:
                movieModelList = GetRealmModels.getMovieModels(context, categoryModel, key, Utils.getSortKey(context));
                break;
            case 2:
                seriesModelList = GetRealmModels.getSeriesModels(context, categoryModel, key, Utils.getSeriesSortKey(context));
                break;
        }
    }

    @Override
    public int getCount() {

        switch (lay_pos) {
            case 0:
                return epgChannelList.size() ;
            case 1:
                return movieModelList.size() ;
            case 2:
                return seriesModelList.size() ;
        }
        // Reached only for a lay_pos other than 0, 1 or 2, so the view shows no rows.
        return 0;
    }

    @Override
    public Object getItem(int i) {
        switch (lay_pos) {
            case 0:
                return epgChannelList.get(i);
            case 1:
                return movieModelList.get(i);
            case 2:
                return seriesModelList.get(i);
        }
        // Returned only for an unknown lay_pos.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.item_search, viewGroup, false);
        }
        // Looked up on each call because the field is shared by all rows and a recycled view may
        // have belonged to a different row.
        txt_name = view.findViewById(R.id.txt_name);

        switch (lay_pos) {
            case 0:
                txt_name.setText(epgChannelList.get(i).getName());
                break;
            case 1:
                txt_name.setText(movieModelList.get(i).getName());
                break;
            case 2:
                txt_name.setText(seriesModelList.get(i).getName());
                break;
        }
        return view;
    }

    /**
     * The category stays as given to the constructor and only the key changes; e.g. switching the
     * key from "ab" to "abc" re-queries the same category with the longer key.
     */
    public void setKey(String key) {

        this.key = key;
        switch (lay_pos) {
            case 0:
                epgChannelList = GetRealmModels.getLiveChannels(context, categoryModel, key);
                break;
            case 1:
                movieModelList = GetRealmModels.getMovieModels(context, categoryModel, key, Utils.getSortKey(context));
                break;
            case 2:
                seriesModelList = GetRealmModels.getSeriesModels(context, categoryModel, key, Utils.getSeriesSortKey(context));
                break;
        }

        notifyDataSetChanged();
    }
}
