/*
 * Shows a grid of live categories for either the programme guide or the time-shift archive, with
 * the mode taken from the "is_catch" intent extra. onCreate sets up the theme background and calls
 * Utils.getLiveFilter with the hidden-category preference. Only after that does it read the shared
 * IboPlayerAPP.live_categories_filter list, from index 3 on, and pass it to CategoryGridAdapter. A
 * tap in archive mode opens TvArchiveActivity with the category's name and id. Otherwise it stores
 * the matching filter index as the live category position and opens LiveEpgActivity.
 */
package tv.de.iboplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.CategoryGridAdapter;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.epg.LiveEpgActivity;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.utils.Utils;

public class EpgCategoryActivity extends AppCompatActivity {

    GridView category_grid;
    TextView str_category;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    CategoryGridAdapter adapter;
    boolean is_catch = false;
    /**
     * Grid positions index this list directly. In guide mode, position p corresponds to filter
     * index p + 3.
     */
    List<CategoryModel> categoryModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_category);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        appInfoModel.setupBackgroundActivity(this, sharedPreferenceHelper.getSharedPreferenceThemePosition());

        category_grid = findViewById(R.id.category_grid);
        str_category = findViewById(R.id.str_category);

        // A missing extra yields false, so the screen falls back to guide mode.
        is_catch = getIntent().getBooleanExtra("is_catch", false);
        if (is_catch) {
            str_category.setText("TimeShift Categories");
        } else {
            str_category.setText("EPG Categories");
        }

        Utils.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());

        if (is_catch) {
            categoryModelList = new ArrayList<>();
            // Skips the first three entries, matching the subList range in the other branch. Each
            // remaining category is kept only if it has at least one archive channel.
            for (int i = 3; i < IboPlayerAPP.live_categories_filter.size(); i++) {
                // Runs one archive-channel lookup per category inside onCreate, so the cost grows
                // with the number of categories.
                if (GetRealmModels.get_archive_count_channels(this, IboPlayerAPP.live_categories_filter.get(i).getId()).size() > 0) {
                    categoryModelList.add(IboPlayerAPP.live_categories_filter.get(i));
                }
            }
        } else {
            // A view over the shared filter list, not a copy; it needs at least three entries or
            // subList throws.
            categoryModelList = IboPlayerAPP.live_categories_filter.subList(3, IboPlayerAPP.live_categories_filter.size());
        }

        adapter = new CategoryGridAdapter(this, categoryModelList, is_catch);
        category_grid.setAdapter(adapter);
        // Puts focus on the grid at start so key navigation begins there.
        category_grid.requestFocus();

        category_grid.setOnItemClickListener((parent, view, position, id) -> {
            if (is_catch) {
                Intent intent = new Intent(EpgCategoryActivity.this, TvArchiveActivity.class);
                // The archive list may leave out categories, so positions can't be turned back
                // into filter indexes by adding three. Name and id are read from categoryModelList
                // itself.
                intent.putExtra("category_name", categoryModelList.get(position).getName());
                intent.putExtra("category_id", categoryModelList.get(position).getId());
                startActivity(intent);
            } else {
                // Converts the grid position back to a filter index. For example, position 0 is
                // stored as 3, the first entry after the three skipped ones.
                sharedPreferenceHelper.setSharedPreferenceLiveCategoryPos(position + 3);
                startActivity(new Intent(EpgCategoryActivity.this, LiveEpgActivity.class));
            }
        });
    }
}
