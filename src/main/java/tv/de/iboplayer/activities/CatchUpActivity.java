/*
 * Lists the archived programmes of the channel last chosen on the live screen and opens playback
 * for one that has an archive. onCreate reads the selected channel and the panel login from
 * SharedPreferenceHelper. It builds an adapter over an empty list, then asks the server for the
 * channel's archive table asynchronously. When the answer arrives, the list is stored in
 * preferences before the adapter gets it. The player screen then reads that same stored list and
 * indexes it with the position passed in "item_pos".
 */
package tv.de.iboplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.ProgramRecyclerAdapter;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.CatchUpEpg;
import tv.de.iboplayer.models.CatchUpEpgResponse;
import tv.de.iboplayer.models.SelectedChannel;
import tv.de.iboplayer.remote.RetroClass;
import tv.de.iboplayer.utils.Utils;

/**
 * The past programmes of the channel chosen on the live screen, from the panel's archive table.
 * A programme with an archive plays in CatchUpPlayActivity, which reads the stored list.
 */
public class CatchUpActivity extends AppCompatActivity {
    SharedPreferenceHelper sharedPreferenceHelper;
    ProgramRecyclerAdapter adapter;
    /**
     * Starts empty so the adapter has a list to show before the request answers; on success it is
     * replaced, not filled.
     */
    List<CatchUpEpg> catchUpEpgs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_up);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        SelectedChannel selectedChannel = sharedPreferenceHelper.getSharedPreferenceSelectedChannel();
        ((TextView) findViewById(R.id.txt_name)).setText(selectedChannel.getChannel_num() + ".  " + selectedChannel.getChannel_name());

        RecyclerView program_list = findViewById(R.id.program_list);
        program_list.setLayoutManager(new LinearLayoutManager(this));
        // The third argument is true for a click; focus reports are ignored, and so is a click on
        // a programme whose has_archive is not 1.
        adapter = new ProgramRecyclerAdapter(this, catchUpEpgs, (catchUpEpg, position, is_clicked) -> {
            if (is_clicked && catchUpEpg.getHas_archive() == 1) {
                Intent intent = new Intent(this, CatchUpPlayActivity.class);
                // Only the position travels; the player screen finds the programme in the list
                // saved to preferences in onResponse.
                intent.putExtra("item_pos", position);
                startActivity(intent);
            }
            return null;
        });
        program_list.setAdapter(adapter);

        RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl())
                .get_simple_data_table(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), selectedChannel.getStream_id())
                .enqueue(new Callback<CatchUpEpgResponse>() {
                    @Override
                    public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                        // A missing body or a null listing leaves the empty list on screen.
                        if (response.body() != null && response.body().getEpg_listings() != null) {
                            catchUpEpgs = response.body().getEpg_listings();
                            // Saved before the adapter update so that the stored list and the
                            // shown list match when a row is clicked.
                            sharedPreferenceHelper.setSharedPreferenceCatchUpModels(catchUpEpgs);
                            adapter.setProgramList(catchUpEpgs);
                        }
                    }

                    @Override
                    public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                    }
                });
    }
}
