/*
 * Shows a channel's past programme events grouped by calendar day, with a horizontal list of days
 * and a vertical list of the chosen day's events. onCreate reads the channel's events from the
 * store, and getFullModel sorts and groups them on a background thread. The result fills the day
 * adapter and preselects the newest day. The day listeners, the subscription and dispatchKeyEvent
 * share date_position, fullArchiveModels and currentModels, and they update them together so that
 * a clicked row maps to the event on screen. Choosing an event starts LivePlayerActivity in
 * archive mode with that event serialised as JSON.
 */
package tv.de.iboplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.TimeShiftDateAdapter;
import tv.de.iboplayer.adapter.TimeShiftProgramAdapter;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.FullArchiveModel;
import tv.de.iboplayer.utils.Utils;

public class TvProgramActivity extends AppCompatActivity {


    HListView date_list;
    ListView program_list;
    TimeShiftDateAdapter dateAdapter;
    TimeShiftProgramAdapter programAdapter;
    AppInfoModel appInfoModel;
    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Raw events for the channel; getFullModel sorts this list in place before grouping it.
     */
    List<EpgEventModel> eventModelList = new ArrayList<EpgEventModel>();
    /**
     * Each event's start time is formatted with this pattern, and events with equal strings form
     * one day, so the default locale and time zone set the day boundary. The string also becomes
     * the day's name. Only getFullModel uses it.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");
    private Disposable programSubscription;
    List<FullArchiveModel> fullArchiveModels = new ArrayList<>();

    /**
     * Index into fullArchiveModels of the day on screen. After an empty load it becomes -1, so
     * both arrow-key guards fail and the keys fall through to normal handling.
     */
    int date_position = 0;
    /**
     * Events of the shown day. A click on program_list indexes this list, so it must always be set
     * to the same list that is passed to programAdapter.setData.
     */
    List<EpgEventModel> currentModels = new ArrayList<>();
    String stream_id;
    String image_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_program);

        Utils.FullScreenCall(this);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        appInfoModel.setupBackgroundActivity(this, sharedPreferenceHelper.getSharedPreferenceThemePosition());

        date_list = (HListView) findViewById(R.id.date_list);

        // Item selection and item click both switch the day, so focus movement and touch behave
        // the same. Both index fullArchiveModels, which is empty until the background grouping has
        // finished.
        date_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                date_position = position;

                dateAdapter.selectItem(position);

                currentModels = fullArchiveModels.get(position).getEpgModels();
                programAdapter.setData(fullArchiveModels.get(position).getEpgModels());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        date_list.setOnItemClickListener((parent, view, position, id) -> {

            date_position = position;

            dateAdapter.selectItem(position);

            currentModels = fullArchiveModels.get(position).getEpgModels();
            programAdapter.setData(fullArchiveModels.get(position).getEpgModels());
        });


        program_list = (ListView) findViewById(R.id.program_list);

        programAdapter = new TimeShiftProgramAdapter(this, new ArrayList<>());

        program_list.setAdapter(programAdapter);

        // The clicked position indexes currentModels, the list the program adapter shows, so the
        // event sent to the player is the row the user picked.
        program_list.setOnItemClickListener((parent, view, position, id) -> {

            Intent intent = new Intent(TvProgramActivity.this, LivePlayerActivity.class);
            intent.putExtra("is_archive", true);
            Gson gson = new Gson();
            String archive_model = gson.toJson(currentModels.get(position));
            intent.putExtra("archive_model", archive_model);
            intent.putExtra("stream_id", stream_id);
            intent.putExtra("image_url", image_url);
            startActivity(intent);


        });
        dateAdapter = new TimeShiftDateAdapter(this, new ArrayList<>());

        date_list.setAdapter(dateAdapter);


        // The channel comes as an extra and its events are read from the store here: a whole
        // catch-up history can be too large for an extra.
        eventModelList = GetRealmModels.getEpgEvents(this, getIntent().getParcelableExtra("channel"));

        stream_id = getIntent().getStringExtra("stream_id");

        image_url = getIntent().getStringExtra("image_url");

        // Grouping runs on the io scheduler and the result is applied on the main thread. Until it
        // arrives, fullArchiveModels is empty.
        programSubscription = Observable.fromCallable(() -> getFullModel()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fullEpgModels -> {
                    fullArchiveModels = fullEpgModels;
                    dateAdapter.setData(fullEpgModels);

                    // Days are in ascending order, so the last index is the most recent day; for
                    // example, three days give position 2.
                    date_position = fullEpgModels.size() - 1;

                    dateAdapter.selectItem(fullEpgModels.size() - 1);

                    date_list.setSelection(date_position);

                    // Only a non-empty result has a day whose events can be shown. Otherwise the
                    // program list keeps its empty initial data and a toast is shown.
                    if (fullEpgModels.size() > 0) {
                        currentModels = fullArchiveModels.get(fullEpgModels.size() - 1).getEpgModels();
                        programAdapter.setData(fullEpgModels.get(fullEpgModels.size() - 1).getEpgModels());
                    } else {

                        Toast.makeText(getApplicationContext(), "No timeshift programs", Toast.LENGTH_SHORT).show();

                    }

                });


        // Starts with focus on the event list, so up and down move through events while left and
        // right change the day in dispatchKeyEvent.
        program_list.requestFocus();


    }

    // Groups the events by day, keeping only events that have already started
    private List<FullArchiveModel> getFullModel() {

        // Sorting ascending by start time puts events of one day next to each other, so a change
        // of day string closes a group. It also lets the loop stop at the first future event,
        // because every later event starts even later.
        Collections.sort(eventModelList, (epgModel1, epgModel2) ->
                Long.compare(epgModel1.getStart_time(), epgModel2.getStart_time())

        );

        Log.e("epgModels", eventModelList.toString());
        List<FullArchiveModel> fullEpgModels = new ArrayList<>();
        FullArchiveModel epgModel;
        List<EpgEventModel> epgModels = new ArrayList<>();
        String prev = null;

        Date now = new Date();

        for (EpgEventModel model : eventModelList) {

            // start_time is applied as milliseconds since the epoch.
            Date date = new Date();

            date.setTime(model.getStart_time());

            String format = simpleDateFormat.format(date);

            // The first event opens the first group.
            if (prev == null) {

                prev = format;

                epgModels = new ArrayList<>();

            }
            if (format.equals(prev)) {

                // Events that have started are kept, even if they are still running. The first one
                // starting after now ends the loop.
                if (now.before(date))
                    break;
                else
                    epgModels.add(model);

            } else {

                // The day changed: the finished group is stored under its day string, and a new
                // list is started for the new day.
                epgModel = new FullArchiveModel();

                epgModel.setName(prev);

                epgModel.setEpgModels(epgModels);

                fullEpgModels.add(epgModel);

                prev = format;

                epgModels = new ArrayList<>();

                // A future event on a new day stops the loop after the previous day is stored,
                // leaving the new list empty.
                if (now.before(date))
                    break;
                else
                    epgModels.add(model);


            }

        }

        // Stores the group still open when the loop ends. For example, with started events on days
        // 1 and 2 and a future event on day 3: day 1 is stored when day 2 appears, day 2 is stored
        // when day 3 appears, and the loop then breaks with an empty list, so nothing more is
        // added here. The result is two days.
        if (prev != null && !epgModels.isEmpty()) {

            epgModel = new FullArchiveModel();

            epgModel.setName(prev);

            epgModel.setEpgModels(epgModels);

            fullEpgModels.add(epgModel);

        }


        // The days come back oldest first, each with its events in start order. An empty event
        // list gives an empty result.
        return fullEpgModels;


    }

    @Override
    public void onStop() {
        super.onStop();

        // A screen that is only stopped keeps its grouping running; one that is finishing disposes
        // it here and in onDestroy. The isDisposed check makes the second call do nothing.
        if (isFinishing() && programSubscription != null && !programSubscription.isDisposed()) {
            programSubscription.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes the grouping if onStop did not. A second call is avoided by the isDisposed
        // check.
        if (programSubscription != null && !programSubscription.isDisposed()) {
            programSubscription.dispose();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key-down events change the day. Left and right consume the event only when the day
        // actually moves; at either end they fall through to super, so normal focus movement
        // happens.
        int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {


                    // Left moves back only while an earlier day exists, so day 0 and the -1 of an
                    // empty load are left alone.
                    if (date_position > 0) {

                        date_position--;

                        dateAdapter.selectItem(date_position);

                        currentModels = fullArchiveModels.get(date_position).getEpgModels();
                        programAdapter.setData(fullArchiveModels.get(date_position).getEpgModels());

                        return true;

                    }


                }
                break;

                case KeyEvent.KEYCODE_DPAD_RIGHT: {

                    // Right moves one day forward up to the last one. Until fullArchiveModels is
                    // loaded it is empty, so there is no day to move to.
                    if (date_position < (fullArchiveModels.size() - 1)) {

                        date_position++;

                        currentModels = fullArchiveModels.get(date_position).getEpgModels();

                        dateAdapter.selectItem(date_position);

                        programAdapter.setData(fullArchiveModels.get(date_position).getEpgModels());

                        return true;

                    }


                }
                break;
            }

        }
        return super.dispatchKeyEvent(event);
    }
}
