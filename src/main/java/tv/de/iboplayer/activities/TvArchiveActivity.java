/*
 * Lists the channels of one live category fetched with the archive flag, each with its EPG events,
 * and opens the program screen for the chosen channel. The category id and display name arrive as
 * intent extras, and the name is shown as the heading after its marker part is cut. Events are
 * attached to every channel before the adapter is built, and a tap passes that channel's stream
 * id, icon and model to TvProgramActivity.
 */
package tv.de.iboplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.TimeShiftChannelAdapter;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;
import tv.de.iboplayer.epg.epg_mobile.model.LiveChannelWithEpgModel;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.utils.Utils;

public class TvArchiveActivity extends AppCompatActivity {
    SharedPreferenceHelper sharedPreferenceHelper;
    ListView channel_list;
    TextView txt_category;
    TimeShiftChannelAdapter adapter;
    List<LiveChannelWithEpgModel> liveChannelWithEpgModels;
    String category_name, category_id;
    AppInfoModel appInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_archive);

        Utils.FullScreenCall(this);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        appInfoModel.setupBackgroundActivity(this, sharedPreferenceHelper.getSharedPreferenceThemePosition());

        channel_list = (ListView) findViewById(R.id.channel_list);
        txt_category = findViewById(R.id.txt_category);

        // The category_name extra must be present; without it the contains check below throws.
        category_name = getIntent().getStringExtra("category_name");
        category_id = getIntent().getStringExtra("category_id");
        // Names with the "!@#%" marker keep only the part after the first marker, which may be
        // empty.
        if (category_name.contains("!@#%")){
            // The -1 limit keeps trailing empty pieces, so a name ending in the marker still
            // yields two elements; without it name[1] would be out of range.
            String [] name = category_name.split("!@#%", -1);
            category_name = name[1];
        }
        // set category_name
        txt_category.setText(category_name);

        // get all archive channels with epg models
        liveChannelWithEpgModels = GetRealmModels.getLiveChannelByCategory(this, category_id, true);

        // set epgs
        if (liveChannelWithEpgModels.size() > 0){
            // The channel models are filled in place before the adapter receives the same list.
            setEpgEvents();
        }

        adapter = new TimeShiftChannelAdapter(this, liveChannelWithEpgModels);
        channel_list.setAdapter(adapter);

        channel_list.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(this, TvProgramActivity.class);
            // TvProgramActivity reads the channel's EPG list from the store itself; the list can be
            // too large for an extra.
            intent.putExtra("stream_id", liveChannelWithEpgModels.get(i).getLiveTVModel().getStream_id());
            intent.putExtra("image_url", liveChannelWithEpgModels.get(i).getLiveTVModel().getStream_icon());
            // The cast requires the live channel model to be Parcelable, or it throws at tap time.
            intent.putExtra("channel", (Parcelable) liveChannelWithEpgModels.get(i).getLiveTVModel());
            startActivity(intent);
        });

        // Focus starts on the list so key navigation works at once.
        channel_list.requestFocus();
    }
    // get epg event list
    private void setEpgEvents() {
        // One store query per channel, written back at the same index, so adapter rows and click
        // positions still match the channels.
        for (int i = 0 ; i < liveChannelWithEpgModels.size(); i++){

            List<EpgEventModel> epgEventModels = GetRealmModels.getEpgEvents(this, liveChannelWithEpgModels.get(i).getLiveTVModel());
            liveChannelWithEpgModels.get(i).setEpg_list(epgEventModels);

        }
    }
}
