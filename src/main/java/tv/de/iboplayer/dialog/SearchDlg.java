/*
 * Dialog with a text box that filters a channel list by name as the user types, and reports the
 * tapped channel to a listener. Each text change rebuilds search_models, either as the full list
 * or as a new list of case-insensitive substring matches, then installs a fresh ChannelListAdapter
 * over it. Clicks index into search_models, so that list and the adapter's list must stay the same
 * object.
 */
package tv.de.iboplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.ChannelListAdapter;
import tv.de.iboplayer.models.EPGChannel;

public class SearchDlg extends MyDialog implements AdapterView.OnItemClickListener {
    private EditText search_txt;
    private ListView search_list;
    private List<EPGChannel> EPGChannels, search_models;
    private ChannelListAdapter adapter;
    Context context;
    DialogSearchListener listener;
    public SearchDlg(Context context, List<EPGChannel> _datas, DialogSearchListener _listener) {
        super(context);
        this.context = context;
        this.listener = _listener;
        EPGChannels = _datas;

        setContentView(R.layout.dlg_search);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Sets search_models before the first adapter is built, so the dialog opens showing every
        // channel.
        initChannelData();

        search_txt = findViewById(R.id.search_txt);
        search_txt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke or deletion refilters the whole list.
                searchChannels(search_txt.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        search_list = findViewById(R.id.search_list);
        adapter = new ChannelListAdapter(context, search_models);
        search_list.setOnItemClickListener(this);
        search_list.setAdapter(adapter);
    }
    /**
     * search_models becomes the very list passed in, not a copy.
     */
    private void initChannelData()
    {
        search_models = EPGChannels;
    }

    private void searchChannels(String filterText)
    {
        // Null or empty text restores the full, unfiltered list.
        if (filterText == null || filterText.isEmpty())
            initChannelData();
        else {
            search_models = new ArrayList<>();
            for (int i = 0; i < EPGChannels.size(); i++){
                EPGChannel model = EPGChannels.get(i);
                // Both sides are lowercased, so the filter "news" matches a channel named "Evening
                // NEWS"; the match may fall anywhere in the name.
                if (model.getName().toLowerCase().contains(filterText.toLowerCase()))
                    search_models.add(model);
            }
        }
        // Setting a new adapter rather than updating the old one resets the list's scroll and
        // selection after each change.
        adapter = new ChannelListAdapter(context, search_models);
        search_list.setAdapter(adapter);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position refers to search_models as last filtered, which is exactly the list the current
        // adapter shows.
        listener.OnSearchClick(this, search_models.get(position));
    }

    public interface DialogSearchListener{
        void OnSearchClick(Dialog dialog, EPGChannel channel_model);
    }
}
