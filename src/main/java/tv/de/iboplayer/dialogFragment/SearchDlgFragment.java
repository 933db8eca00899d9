/*
 * A search dialog with a text field above a list whose adapter is built from the category model
 * and lay_pos passed to newInstance. After each edit, the typed text is stored and handed to the
 * adapter in lower case through setKey. A list click reports the row position and the stored key
 * to the SearchItemClickListener. newInstance sets the category and position as plain fields, not
 * as arguments.
 */
package tv.de.iboplayer.dialogFragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.SearchListAdapter;
import tv.de.iboplayer.models.CategoryModel;

public class SearchDlgFragment extends DialogFragment {

    /**
     * Holds the latest text in the case the user typed it. It stays "" until the first edit, so an
     * early click reports an empty key.
     */
    String key="";
    EditText et_search;
    ListView search_list;
    SearchListAdapter adapter;
    SearchItemClickListener listener;
    public static SearchDlgFragment newInstance(CategoryModel categoryModel, int lay_pos) {

        SearchDlgFragment fragment = new SearchDlgFragment();
        fragment.categoryModel = categoryModel;
        fragment.lay_pos = lay_pos;
        return fragment;
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = R.style.FullScreenDialogStyle;
        setStyle(DialogFragment.STYLE_NORMAL, theme);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    int lay_pos;
    CategoryModel categoryModel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container);
        et_search=v.findViewById(R.id.et_search);
        search_list=v.findViewById(R.id.search_list);
        // The adapter starts with an empty key, before any text is entered.
        adapter=new SearchListAdapter(getContext(),categoryModel,"",lay_pos);
        search_list.setAdapter(adapter);
        search_list.setOnItemClickListener((parent, view, position, id) -> {
            // The position refers to the adapter's current rows, and the key is sent without
            // lowercasing even though the adapter got the lowercased form.
            listener.onSearchItemClick(position,key);
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Reads from the EditText rather than s; both hold the same text once the edit is
                // done.
                key = et_search.getText().toString();
                // Only the adapter gets the lowercased key, for example "News" becomes "news". The
                // key field keeps "News".
                adapter.setKey(key.toLowerCase());
            }
        });

        return v;
    }

    public void setSearchItemClickListener(SearchItemClickListener listener) {
        this.listener = listener;
    }
    public interface SearchItemClickListener {
        public void  onSearchItemClick(int pos, String key);
    }
}
