/*
 * Shows a two-pane series browser: picking a category loads its series into a five-column grid, a
 * search box filters that grid, and an order button re-sorts it. onCreate chooses a TV or phone
 * layout, restores the saved category position and, on TV, sets up grids that highlight the
 * selected row. setSeriesAdapter saves the chosen position and rebuilds the grid adapter, and the
 * order dialog later reads that saved position back. dispatchKeyEvent moves D-pad focus between
 * the category list, search box and grid using category_pos and series_pos, which the adapter
 * callbacks keep up to date.
 */
package tv.de.iboplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.SeriesCategoryRecyclerAdapter;
import tv.de.iboplayer.adapter.SeriesRecyclerAdapter;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.apps.LiveVerticalGridView;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.dialogFragment.OrderByDlgFragment;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.SeriesModel;
import tv.de.iboplayer.utils.Utils;

public class SeriesActivity extends AppCompatActivity {


    LiveVerticalGridView series_category;
    LiveVerticalGridView movie_grid;

    SharedPreferenceHelper sharedPreferenceHelper;
    SeriesCategoryRecyclerAdapter adapter;
    List<CategoryModel> series_categories;
    SeriesRecyclerAdapter seriesRecyclerAdapter;
    EditText et_search;
    Button btn_order;
    AppInfoModel appInfoModel;
    ImageButton btn_back;

    /**
     * category_pos indexes series_categories; series_pos is the last focused grid index, which
     * dispatchKeyEvent uses to find the top row (below 5) and the left column (a multiple of 5) of
     * the five-column grid.
     */
    int category_pos = 0, series_pos = 0;
    /**
     * Search text, refreshed by the text watcher and by setSeriesAdapter, and passed to
     * SeasonActivity as the "key" extra.
     */
    String key = "";
    List<SeriesModel> seriesModels;
    OrderByDlgFragment orderByDlgFragment;

    TextView txt_category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (Utils.checkIsTelevision(this)) {
            setContentView(R.layout.activity_series);
        } else {
            setContentView(R.layout.activity_series_phone);
        }

        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        appInfoModel.setupBackgroundActivity(this, sharedPreferenceHelper.getSharedPreferenceThemePosition());

        series_category = findViewById(R.id.category_list);

        movie_grid = findViewById(R.id.movie_grid);
        et_search = findViewById(R.id.et_search);
        txt_category = findViewById(R.id.txt_category);

        btn_order = findViewById(R.id.btn_order);
        // The stored order preference is used as an index into Utils.getOrderLists, so it must lie
        // within that list's range or get throws.
        String order = Utils.getOrderLists(this).get(sharedPreferenceHelper.getSharedPreferenceVodOrder());
        btn_order.setText(order);
        btn_order.setOnClickListener(view -> {
            showOrderDlgFragment();
        });
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> {
            finish();
        });


        // This fills IboPlayerAPP.series_categories_filter from the hidden-category preference,
        // so it must run before that list is read on the next line.
        Utils.getSeriesFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory());
        series_categories = IboPlayerAPP.series_categories_filter;

        category_pos = sharedPreferenceHelper.getSharedPreferenceSeriesCategoryPos();
        // When a category is picked, the search is cleared and the grid reloaded. When it is only
        // focused, the position is just tracked. setText("") runs before category_pos changes, so
        // the text watcher first sends an empty key to the old adapter, and then setSeriesAdapter
        // replaces that adapter.
        adapter = new SeriesCategoryRecyclerAdapter(this, series_categories, (model, position, isSelected) -> {
            if (isSelected) {
                et_search.setText("");
                category_pos = position;
                setSeriesAdapter(position);
            } else {
                category_pos = position;
            }
            return null;
        });

        series_category.setAdapter(adapter);

        if (Utils.checkIsTelevision(this)) {
            series_category.setNumColumns(1);
            series_category.setLoop(false);
            series_category.setPreserveFocusAfterLayout(true);
            // The one-element array lets the anonymous listener keep and later clear the
            // previously highlighted row, because captured locals must be effectively final.
            View[] previousSelectedView = new View[]{null};
            OnChildViewHolderSelectedListener categorySelectedListener = new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    if (previousSelectedView[0] != null) {
                        previousSelectedView[0].setSelected(false);
                    }
                    if (child != null) {
                        previousSelectedView[0] = child.itemView;
                        previousSelectedView[0].setSelected(true);
                    }
                }
            };
            series_category.setOnChildViewHolderSelectedListener(categorySelectedListener);

            // Five columns here match the % 5 and < 5 checks in dispatchKeyEvent.
            movie_grid.setNumColumns(5);
            movie_grid.setLoop(false);
            movie_grid.setPreserveFocusAfterLayout(true);
            View[] previousSelectedMovieView = new View[]{null};
            OnChildViewHolderSelectedListener gridSelectedListener = new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    if (previousSelectedMovieView[0] != null) {
                        previousSelectedMovieView[0].setSelected(false);
                    }
                    if (child != null) {
                        previousSelectedMovieView[0] = child.itemView;
                        previousSelectedMovieView[0].setSelected(true);
                    }
                }
            };
            movie_grid.setOnChildViewHolderSelectedListener(gridSelectedListener);
        } else {
            // The phone layout uses plain GridLayoutManagers with the same column counts and no
            // selection-highlight listeners.
            series_category.setLayoutManager(new GridLayoutManager(this, 1));
            series_category.setHasFixedSize(true);

            movie_grid.setLayoutManager(new GridLayoutManager(this, 5));
            movie_grid.setHasFixedSize(true);
        }

        // setSeriesAdapter calls get on series_categories, so an empty category list or a stored
        // position past its end throws here.
        setSeriesAdapter(category_pos);

        series_category.setSelectedPosition(category_pos);
        series_category.scrollToPosition(category_pos);
        // Marks the restored category as highlighted in the adapter, and requestFocus starts D-pad
        // navigation on the list.
        adapter.setSelectItem(category_pos, true);
        series_category.requestFocus();


        // The watcher is registered after the first setSeriesAdapter call, so
        // seriesRecyclerAdapter already exists when it first fires.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                key = et_search.getText().toString();
                // Filtering is handed to the adapter with a lowercased key rather than
                // re-querying, so the loaded seriesModels list stays as it is.
                seriesRecyclerAdapter.setKey(series_categories.get(category_pos), key.toLowerCase());

            }
        });

    }

    private void setSeriesAdapter(int pos) {

        key = et_search.getText().toString();
        // The query gets an empty string and the current sort key, and search filtering is applied
        // afterwards through setKey.
        seriesModels = GetRealmModels.getSeriesModels(this, series_categories.get(pos), "", Utils.getSeriesSortKey(this));

        // Saved so the order dialog re-queries this category and the next launch restores it.
        sharedPreferenceHelper.setSharedPreferenceSeriesCategoryPos(pos);

        String cat_name = series_categories.get(pos).getName();

        // the display name follows the "!@#%" separator when present
        if (cat_name.contains("!@#%")) {
            // The -1 limit keeps trailing empty strings, so "ABC!@#%" splits into ["ABC", ""] and
            // gives an empty name instead of an index error.
            cat_name = cat_name.split("!@#%", -1)[1];
        }

        txt_category.setText(cat_name);

        // A new adapter is built for each category. The text watcher and the order dialog always
        // use the field, so they reach the current adapter. Picking a series opens SeasonActivity
        // with the search key and the grid position, while focus only updates series_pos.
        seriesRecyclerAdapter = new SeriesRecyclerAdapter(this, seriesModels, (model, position, isSelected) -> {
            if (isSelected) {
                Intent intent = new Intent(SeriesActivity.this, SeasonActivity.class);
                intent.putExtra("key", key);
                intent.putExtra("position", position);
                intent.putExtra("is_all", false);
                startActivity(intent);

            } else {
                series_pos = position;

            }
            return null;
        });

        movie_grid.setAdapter(seriesRecyclerAdapter);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled. Returning true consumes the key, and anything else falls
        // through to the default focus search.
        int action = event.getAction();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    // Top row only: from position 3 UP goes to the search box, while from 7 the
                    // grid moves up a row as usual.
                    if (movie_grid.hasFocus() && series_pos < 5) {
                        et_search.setFocusable(true);
                        et_search.requestFocus();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (et_search.hasFocus()) {
                        // The search box is made unfocusable on leaving so that default D-pad
                        // moves can't land on it, and UP makes it focusable again.
                        et_search.setFocusable(false);
                        movie_grid.requestFocus();
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (series_category.hasFocus()) {
                        // RIGHT from the list re-highlights the current category before moving
                        // focus into the grid.
                        adapter.setSelectItem(category_pos, true);
                        movie_grid.requestFocus();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_DOWN) {
                    // Left column only: positions 0, 5 and 10 return to the category list with its
                    // selection restored, while 6 moves left within the grid.
                    if (movie_grid.hasFocus() && series_pos % 5 == 0) {
                        series_category.requestFocus();
                        series_category.setSelectedPosition(category_pos);
                        return true;
                    }
                }
        }
        return super.dispatchKeyEvent(event);
    }

    private void showOrderDlgFragment() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // If a dialog with this tag already exists, the method returns before showing another, and
        // the transaction is left uncommitted.
        Fragment prev = fm.findFragmentByTag("fragment_order");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        orderByDlgFragment = new OrderByDlgFragment();
        orderByDlgFragment.setSelectListener((order, pos) -> {
            // The button label is read back from the stored preference, so it matches what was
            // saved.
            sharedPreferenceHelper.setSharedPreferenceVodOrder(pos);
            String order_name = Utils.getOrderLists(this).get(sharedPreferenceHelper.getSharedPreferenceVodOrder());
            btn_order.setText(order_name);
            // The loaded category (the one setSeriesAdapter stored) is queried again and the existing
            // adapter is given the new list, keeping the grid adapter in place.
            seriesModels = GetRealmModels.getSeriesModels(this, series_categories.get(sharedPreferenceHelper.getSharedPreferenceSeriesCategoryPos()), "", Utils.getSeriesSortKey(this));
            seriesRecyclerAdapter.setSeriesModels(seriesModels);
        });
        // Shown under the same tag that the lookup above checks for.
        orderByDlgFragment.show(fm, "fragment_order");

    }

}
