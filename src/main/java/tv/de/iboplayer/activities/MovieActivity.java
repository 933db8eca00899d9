/*
 * Movie browser with a category list beside a poster grid, laid out for television or phone.
 * Categories come from IboPlayerAPP.vod_categories_filter after hidden ones are removed. The
 * chosen index is kept in category_pos and saved to preferences each time a category loads.
 * setMovieAdapter fetches a category's movies through GetRealmModels in the stored sort order and
 * builds a new grid adapter. The search box and the sort dialog then refilter or reorder that
 * adapter. On television, dispatchKeyEvent moves focus between search box, grid and category list,
 * relying on the five-column layout.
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
import tv.de.iboplayer.adapter.MovieCategoryRecyclerAdapter;
import tv.de.iboplayer.adapter.MovieRecyclerAdapter;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.apps.LiveVerticalGridView;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.dialogFragment.OrderByDlgFragment;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.MovieModel;
import tv.de.iboplayer.utils.Utils;

/**
 * Movies by category, with search and sort; a movie opens MovieInfoActivity with its place in
 * the category's whole list, which is what the movie screens index.
 */
public class MovieActivity extends AppCompatActivity {


    /**
     * Leanback grids in both layouts; on phones they get ordinary GridLayoutManagers instead of
     * the leanback setup.
     */
    LiveVerticalGridView vod_category;
    LiveVerticalGridView movie_grid;

    SharedPreferenceHelper sharedPreferenceHelper;
    MovieCategoryRecyclerAdapter adapter;
    List<CategoryModel> vod_categories;
    MovieRecyclerAdapter movieRecyclerAdapter;
    EditText et_search;
    Button btn_order;
    AppInfoModel appInfoModel;
    ImageButton btn_back;

    /**
     * category_pos is the category last focused or selected; movie_pos is the focused poster's
     * grid index, used for the edge checks in dispatchKeyEvent.
     */
    int category_pos = 0, movie_pos = 0;
    /**
     * Latest search text, kept so the grid can be refiltered after returning from the info screen.
     */
    String key = "";
    List<MovieModel> movieModels;
    OrderByDlgFragment orderByDlgFragment;

    TextView txt_category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Television and phone use different layouts, but the same view ids are looked up in both.
        if (Utils.checkIsTelevision(this)) {
            setContentView(R.layout.activity_movie);
        } else {
            setContentView(R.layout.activity_movie_phone);
        }

        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        // Applies the background of the saved theme.
        appInfoModel.setupBackgroundActivity(this, sharedPreferenceHelper.getSharedPreferenceThemePosition());

        vod_category = findViewById(R.id.category_list);

        movie_grid = findViewById(R.id.movie_grid);
        et_search = findViewById(R.id.et_search);
        txt_category = findViewById(R.id.txt_category);

        btn_order = findViewById(R.id.btn_order);
        // The saved sort index picks the label from Utils.getOrderLists, so it must be a valid
        // index of that list.
        String order = Utils.getOrderLists(this).get(sharedPreferenceHelper.getSharedPreferenceVodOrder());
        btn_order.setText(order);
        btn_order.setOnClickListener(view -> {
            showOrderDlgFragment();
        });
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> {
            finish();
        });
        // Rebuilds IboPlayerAPP.vod_categories_filter without the categories hidden in
        // preferences; this must run before the next line reads that list.
        Utils.getVodFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory());
        vod_categories = IboPlayerAPP.vod_categories_filter;

        // Saved position from the last visit; it must lie within vod_categories, which
        // setMovieAdapter indexes directly.
        category_pos = sharedPreferenceHelper.getSharedPreferenceVodCategoryPos();
        // A selection (true) clears the search and loads the category; a focus move (false) only
        // records the position, which RIGHT and LEFT then use.
        adapter = new MovieCategoryRecyclerAdapter(this, vod_categories, (model, position, isSelected) -> {
            if (isSelected) {
                // If the box held text, clearing it fires afterTextChanged, which refilters the
                // current grid before setMovieAdapter replaces it.
                et_search.setText("");
                category_pos = position;
                setMovieAdapter(position);
            } else {
                category_pos = position;
            }
            return null;
        });

        vod_category.setAdapter(adapter);

        if (Utils.checkIsTelevision(this)) {
            vod_category.setNumColumns(1);
            vod_category.setLoop(false);
            vod_category.setPreserveFocusAfterLayout(true);
            // One-element array so the anonymous listener can replace the row it remembers as
            // marked selected.
            View[] previousSelectedView = new View[]{null};
            OnChildViewHolderSelectedListener categorySelectedListener = new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    // Unmarks the previous row first, so only one category row shows as selected.
                    if (previousSelectedView[0] != null) {
                        previousSelectedView[0].setSelected(false);
                    }
                    if (child != null) {
                        previousSelectedView[0] = child.itemView;
                        previousSelectedView[0].setSelected(true);
                    }
                }
            };
            vod_category.setOnChildViewHolderSelectedListener(categorySelectedListener);

            // Five columns; dispatchKeyEvent's movie_pos < 5 and % 5 checks rely on this count.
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
            // Phones get plain layout managers and no selection listeners.
            vod_category.setLayoutManager(new GridLayoutManager(this, 1));
            vod_category.setHasFixedSize(true);

            movie_grid.setLayoutManager(new GridLayoutManager(this, 5));
            movie_grid.setHasFixedSize(true);
        }
        // Loads the saved category's movies before the list is positioned on it.
        setMovieAdapter(category_pos);

        vod_category.setSelectedPosition(category_pos);
        vod_category.scrollToPosition(category_pos);
        // Marks the category as selected in the adapter so it is highlighted before it has focus.
        adapter.setSelectItem(category_pos, true);
        vod_category.requestFocus();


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
                // Passes the lowercased text and the current category to the adapter, which does
                // the filtering.
                movieRecyclerAdapter.setKey(vod_categories.get(category_pos), key.toLowerCase());

            }
        });

    }
    /**
     * Rebuilds the grid for the category at pos. It fetches the category's movies unfiltered in
     * the current sort order, saves pos as the category to reopen, shows the category name and
     * swaps in a new adapter.
     */
    private void setMovieAdapter(int pos) {

        key = et_search.getText().toString();
        // The empty key fetches the whole category; search text is applied later through setKey.
        movieModels = GetRealmModels.getMovieModels(this, vod_categories.get(pos), "", Utils.getSortKey(this));

        sharedPreferenceHelper.setSharedPreferenceVodCategoryPos(pos);

        String cat_name = vod_categories.get(pos).getName();
        // For a name containing "!@#%", only the second field of the split is shown, e.g.
        // "A!@#%Drama" shows "Drama".
        if (cat_name.contains("!@#%")) {
            cat_name = cat_name.split("!@#%", -1)[1];
        }

        txt_category.setText(cat_name);
        movieRecyclerAdapter = new MovieRecyclerAdapter(this, movieModels, (model, position, isSelected) -> {
            if (isSelected) {
                Intent intent = new Intent(MovieActivity.this, MovieInfoActivity.class);
                // The index comes from a fresh unfiltered query of the category, not the grid
                // position. It stays right while a search narrows the grid, and it is -1 when
                // indexOf finds no equal model.
                intent.putExtra("movie_pos", GetRealmModels.getMovieModels(this, vod_categories.get(category_pos), "", Utils.getSortKey(this)).indexOf(model));
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent, 100);

            } else {
                // Focus moves report the grid position, so movie_pos follows the focused poster.
                movie_pos = position;

            }
            return null;
        });

        movie_grid.setAdapter(movieRecyclerAdapter);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    // On the top row (positions 0 to 4), UP goes to the search box, which is made
                    // focusable only at this point.
                    if (movie_grid.hasFocus() && movie_pos < 5) {
                        et_search.setFocusable(true);
                        et_search.requestFocus();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (et_search.hasFocus()) {
                        // Made unfocusable again so normal DPAD moves in the grid do not land in
                        // the box.
                        et_search.setFocusable(false);
                        movie_grid.requestFocus();
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (vod_category.hasFocus()) {
                        // RIGHT from the category list marks category_pos as selected and moves
                        // focus into the grid.
                        adapter.setSelectItem(category_pos, true);
                        movie_grid.requestFocus();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_DOWN) {
                    // In the first column (positions 0, 5, 10 and so on), LEFT returns to the
                    // category list at category_pos.
                    if (movie_grid.hasFocus() && movie_pos % 5 == 0) {
                        vod_category.requestFocus();
                        vod_category.setSelectedPosition(category_pos);
                        return true;
                    }
                }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows the sort dialog under the tag "fragment_order"; a chosen order is saved, relabels the
     * button and reloads the current category in that order.
     */
    private void showOrderDlgFragment() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_order");
        // When a dialog with that tag already exists, no new one is shown.
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        orderByDlgFragment = new OrderByDlgFragment();
        orderByDlgFragment.setSelectListener((order, pos) -> {
            sharedPreferenceHelper.setSharedPreferenceVodOrder(pos);
            String order_name = Utils.getOrderLists(this).get(sharedPreferenceHelper.getSharedPreferenceVodOrder());
            btn_order.setText(order_name);
            // Queried again with an empty key in the new order and handed to the existing adapter.
            movieModels = GetRealmModels.getMovieModels(this, vod_categories.get(category_pos), "", Utils.getSortKey(this));
            movieRecyclerAdapter.setMovieData(movieModels);
        });
        orderByDlgFragment.show(fm, "fragment_order");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the info screen returns "is_changed", the grid is queried again with the current
        // category and search text.
        if (requestCode == 100 && data != null && data.getBooleanExtra("is_changed", false))
            movieRecyclerAdapter.setKey(vod_categories.get(category_pos), key.toLowerCase());
    }
}
