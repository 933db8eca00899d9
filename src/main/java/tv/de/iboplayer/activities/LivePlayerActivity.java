/*
 * Plays one past programme of a live channel from the panel's archive. onCreate rebuilds the
 * programme from the JSON in "archive_model". It combines the programme's start and end times with
 * the stored server address, the login and the "stream_id" extra into a time-shift URL. It then
 * attaches the player fragment and prepares a MediaItem titled with the programme. Playback starts
 * in onStart and is released in onStop, so each return to the foreground calls playVideo again
 * with the same item.
 */
package tv.de.iboplayer.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.gson.Gson;

import java.util.Collections;

import tv.de.iboplayer.R;
import tv.de.iboplayer.epg.epg_mobile.model.EpgEventModel;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.player.exo.ExtendExoplayerFragment;
import tv.de.iboplayer.utils.Utils;

/**
 * Plays a past programme ("archive_model", with "stream_id") from the panel's archive in the
 * embedded player.
 */
public class LivePlayerActivity extends AppCompatActivity {
    ExtendExoplayerFragment exoPlayerFragment = new ExtendExoplayerFragment();
    MediaItem mediaItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player);
        Utils.FullScreenCall(this);
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);

        // Gson returns null for a missing extra, so the launching Intent must carry
        // "archive_model" for the next line to work.
        EpgEventModel archive_model = new Gson().fromJson(getIntent().getStringExtra("archive_model"), EpgEventModel.class);
        ((TextView) findViewById(R.id.txt_name)).setText(archive_model.getProgramme_title());
        // The URL is built from the stored login and the programme's own start and end times, so
        // it covers exactly that programme.
        String content_url = Utils.getTimeShiftUrl(sharedPreferenceHelper.getSharedPreferenceServerUrl(), sharedPreferenceHelper.getSharedPreferenceUsername(),
                sharedPreferenceHelper.getSharedPreferencePassword(), getIntent().getStringExtra("stream_id"), archive_model.getStart_time(), archive_model.getEnd_time());

        getSupportFragmentManager().beginTransaction().replace(R.id.exo_fragment, exoPlayerFragment).commit();
        exoPlayerFragment.setContext(this);
        mediaItem = new MediaItem.Builder().setUri(Uri.parse(content_url))
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(archive_model.getProgramme_title()).build()).build();
    }

    /**
     * Plays once the player fragment has its view; onStop releases the player.
     */
    @Override
    protected void onStart() {
        super.onStart();
        exoPlayerFragment.playVideo(Collections.singletonList(mediaItem));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart, which plays the same item again when the activity comes back.
        exoPlayerFragment.releaseMediaPlayer();
    }
}
