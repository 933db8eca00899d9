/*
 * Shows details for one on-demand video and lets the user toggle its favorite state, open its
 * trailer or play it. onCreate takes the item from the locally stored list of the category saved
 * in preferences, using the "movie_pos" extra as the index. It shows the name and poster, then
 * asks the server for extended details; the asynchronous reply fills the text fields later through
 * setModelInfo. Because movieInfoResponse stays null until that reply, the trailer and play
 * handlers check it before use. On Back it returns result code 100 with an "is_changed" flag
 * telling whether the favorite button was pressed.
 */
package tv.de.iboplayer.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.GetRealmModels;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.MovieInfoResponse;
import tv.de.iboplayer.models.MovieModel;
import tv.de.iboplayer.remote.RetroClass;
import tv.de.iboplayer.utils.Utils;

public class MovieInfoActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.movie_image)
    ImageView movie_image;
    @BindView(R.id.txt_name)
    TextView txt_name;
    @BindView(R.id.txt_description)
    TextView txt_description;
    @BindView(R.id.txt_release)
    TextView txt_release;
    @BindView(R.id.txt_director)
    TextView txt_director;
    @BindView(R.id.txt_age)
    TextView txt_age;
    @BindView(R.id.txt_length)
    TextView txt_length;
    @BindView(R.id.txt_cast)
    TextView txt_cast;
    @BindView(R.id.txt_rating)
    TextView txt_rating;
    @BindView(R.id.rating_bar)
    RatingBar ratingBar;
    @BindView(R.id.btn_fav)
    Button btn_fav;
    @BindView(R.id.btn_play)
    Button btn_play;
    @BindView(R.id.btn_trailer)
    Button btn_trailer;
    @BindView(R.id.image_bg)
    ImageView image_bg;

    /**
     * Null until the get_vod_info reply arrives; read by setModelInfo and by the trailer and play
     * branches of onClick.
     */
    private MovieInfoResponse movieInfoResponse;
    /**
     * Items of the saved category in the saved sort order; movie_pos indexes into this list, and
     * the same index is forwarded to the in-app player.
     */
    List<MovieModel> movieModelList;
    MovieModel movieModel;
    int movie_pos;
    int category_pos;
    String stream_id;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    /**
     * Becomes true on the first favorite press and stays true even if a second press toggles it
     * back; returned to the caller on Back.
     */
    boolean is_changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_info);

        Utils.FullScreenCall(this);
        ButterKnife.bind(this);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        appInfoModel.setupBackgroundActivity(this, sharedPreferenceHelper.getSharedPreferenceThemePosition());

        // set text scroller
        txt_description.setMovementMethod(new ScrollingMovementMethod());

        btn_fav.setOnClickListener(this);
        btn_trailer.setOnClickListener(this);
        btn_play.setOnClickListener(this);


        // Poster width is a quarter of the screen width minus a 20 dp margin, and height keeps a 1
        // : 1.35 ratio; on a 1920 px wide screen where 20 dp is 20 px, width is 480 - 20 = 460 and
        // height is 621.
        int width = (int) (IboPlayerAPP.SCREEN_WIDTH * (1.f / 4.f) - Utils.dp2px(this, 20));

        ViewGroup.LayoutParams layoutParams = movie_image.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) (layoutParams.width * 1.35);
        movie_image.setLayoutParams(layoutParams);

        // The category index comes from preferences, not the intent, so the list built below must
        // match the caller's list for movie_pos to name the same item; an index past the end
        // throws.
        category_pos = sharedPreferenceHelper.getSharedPreferenceVodCategoryPos();
        movie_pos = getIntent().getIntExtra("movie_pos", 0);


        movieModelList = GetRealmModels.getMovieModels(this, IboPlayerAPP.vod_categories_filter.get(category_pos), "", Utils.getSortKey(this));
        movieModel = movieModelList.get(movie_pos);

        stream_id = movieModel.getStream_id();
        txt_name.setText(movieModel.getName());

        // set movie_image
        try {
            // Both caches are skipped, so the poster is fetched fresh on each visit; if building
            // the request throws, the catch loads the default drawable, while load failures
            // reported later show the error drawable.
            Picasso.get().load(movieModel.getStream_icon())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.default_bg)
                    .into(movie_image);
        } catch (Exception e){
            Picasso.get().load(R.drawable.default_bg)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.default_bg)
                    .into(movie_image);
        }

        // The favorite label depends only on the local item, so it is set before the server reply.
        setAddFavText();

        getMovieInfo();
    }

    /**
     * Reads the favorite flag of the locally held item; called again after each toggle so the
     * label follows the stored state.
     */
    private void setAddFavText() {
        if (movieModel.isIs_favorite()){
            btn_fav.setText(getResources().getString(R.string.remove_favorites));
        } else {
            btn_fav.setText(getResources().getString(R.string.add_to_favorite));
        }
    }

    // get vod info
    private void getMovieInfo() {

        // Server URL and credentials are read from preferences on each call; the request is queued
        // asynchronously, so onCreate returns before any details appear.
        Call<MovieInfoResponse> getMovieInfoCall = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceServerUrl())
                .get_vod_info(sharedPreferenceHelper.getSharedPreferenceUsername(),
                sharedPreferenceHelper.getSharedPreferencePassword(), stream_id);
        getMovieInfoCall.enqueue(new Callback<MovieInfoResponse>() {
            @Override
            public void onResponse(Call<MovieInfoResponse> call, Response<MovieInfoResponse> response) {

                // For a non-success reply body() is null, and setModelInfo then throws; the catch
                // leaves the fields as they were.
                movieInfoResponse = response.body();
                try {
                    setModelInfo();
                } catch (Exception ignored){}
            }

            // Network failures are dropped: the fields keep their layout text and
            // movieInfoResponse stays null, so play sends the no-information description.
            @Override
            public void onFailure(Call<MovieInfoResponse> call, Throwable t) {

            }
        });
    }

    // setVod Info
    private void setModelInfo() {
        // A null info object throws on this first line, so no field is filled; the exception is
        // swallowed by the caller.
        txt_description.setText(movieInfoResponse.getInfo().getDescription());
        txt_cast.setText(movieInfoResponse.getInfo().getCast());
        txt_length.setText(movieInfoResponse.getInfo().getDuration());
        txt_director.setText(movieInfoResponse.getInfo().getDirector());
        txt_age.setText(movieInfoResponse.getInfo().getAge());
        txt_release.setText(movieInfoResponse.getInfo().getReleasedate());
        txt_rating.setText(String.valueOf(movieInfoResponse.getInfo().getRating()));
        ratingBar.setRating(movieInfoResponse.getInfo().getRating());
        // The trailer button is only ever made visible here, when the reply names a non-empty
        // trailer; nothing in this class hides it again.
        if (movieInfoResponse.getInfo().getYoutube_trailer() != null && !movieInfoResponse.getInfo().getYoutube_trailer().isEmpty()){
            btn_trailer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three buttons registered in onCreate reach this switch.
        switch (view.getId()){
            case R.id.btn_fav:
                // The stored favorite is changed by stream_id, then the label is read back from
                // movieModel.
                is_changed = true;
                GetRealmModels.setFavMovie(this, stream_id);
                setAddFavText();
                break;
            case R.id.btn_trailer:
                // A missing reply and an empty trailer field both end in the same error toast.
                if (movieInfoResponse != null){
                    String youtube_link = movieInfoResponse.getInfo().getYoutube_trailer();
                    if (youtube_link != null && !youtube_link.isEmpty()) {
                        watchYoutubeVideo(this, youtube_link);
                    } else {
                        Toasty.error(this, "No Trailer", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toasty.error(this, "No Trailer", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.btn_play:
                // Playback is recorded as recent with the current time in whole seconds before any
                // player starts, so the entry is written even if the chosen player then fails to
                // open.
                GetRealmModels.setRecentMovies(this, stream_id, System.currentTimeMillis() / 1000);
                // Built from the item, the credentials and the saved M3U flag; only the external
                // players use it, since the in-app player receives movie_pos instead.
                String video_url = Utils.getMovieUrl(movieModel, sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), sharedPreferenceHelper.getSharedPreferenceISM3U());

                int external_player = sharedPreferenceHelper.getSharedPreferenceExternalPlayer();
                // 0 selects the in-app player, 1 and 2 the two external players; any other value
                // starts nothing.
                switch (external_player){
                    case 0:
                        Intent intent = new Intent(this, VideoPlayActivity.class);
                        intent.putExtra("movie_pos", movie_pos);
                        intent.putExtra("is_episode", false);
                        // The description falls back to a fixed string when details have not
                        // arrived.
                        if (movieInfoResponse != null && movieInfoResponse.getInfo() != null){
                            intent.putExtra("description", movieInfoResponse.getInfo().getDescription());
                        } else {
                            intent.putExtra("description", getString(R.string.no_information));
                        }
                        startActivity(intent);
                        break;
                    case 1:
                        // When the external player's package is not found, a dialog offering to
                        // install it replaces playback.
                        Utils.MXPackageInfo mxPlayer = Utils.getMXPackageInfo(this);
                        if (mxPlayer != null){
                            externalMXplayer(mxPlayer.packageName, mxPlayer.activityName, video_url);

                        } else {
                            showExternalPlayerDialog(external_player);
                        }
                        break;
                    case 2:
                        if (Utils.getVlcPackageInfo(this) != null){
                            externalvlcplayer(video_url, movieModel.getName());
                        } else {
                            showExternalPlayerDialog(external_player);
                        }
                        break;
                }

                break;
        }
    }

    /**
     * external_player uses the same 1 and 2 codes as the play switch to pick which store page OK
     * opens; a missing handler for that page is ignored.
     */
    private void showExternalPlayerDialog(int external_player) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.install_external_player));
        builder.setMessage(getString(R.string.want_external_player))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    Intent movieIntent = null;
                    switch (external_player){
                        case 1:
                            movieIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad"));
                            break;
                        case 2:
                            movieIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=org.videolan.vlc&hl=en_US"));
                            break;
                    }
                    try {
                        startActivity(movieIntent);
                    } catch (ActivityNotFoundException ex) {
                    }

                }).setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());

        final AlertDialog alert = builder.create();
        // Marking the window not focusable and setting immersive flags before show, then clearing
        // the flag after, keeps the navigation bar hidden while the dialog appears yet lets it
        // take key focus; the dismiss listener reapplies the same flags.
        alert.setOnDismissListener(dialog -> {
            alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alert.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alert.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        alert.show();
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Tries the app scheme first and falls back to the web page when no app handles it; on devices
     * whose manufacturer name contains the checked string the web intent is used directly. The id
     * is appended to both as given, and both start in a new, cleared task kept out of recents,
     * which a non-activity context requires.
     */
    public static void watchYoutubeVideo(Context context, String id){
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (Build.MANUFACTURER.toLowerCase().contains("amazon")) {
            context.startActivity(webIntent);
        } else {
            try {
                context.startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                context.startActivity(webIntent);
            }
        }
    }

    /**
     * Targets the exact package and activity found by the package lookup and types the data as an
     * HLS playlist; a failed launch is ignored.
     */
    private void externalMXplayer(String mx_package, String mx_activity, String video_url) {
        try {

            Uri uri = Uri.parse(video_url);
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setPackage(mx_package);
            mIntent.setClassName(mx_package,mx_activity);
            mIntent.setDataAndType(uri, "application/x-mpegURL");
            startActivity(mIntent);

        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Sends the URL to an explicit component in the external player's package with the data scheme
     * and type normalized; the title, start and position extras are left for that player to read.
     */
    private void externalvlcplayer(String vlcUrl, String videoTitle) {
        Uri uri = Uri.parse(vlcUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("org.videolan.vlc");
        intent.setDataAndTypeAndNormalize(uri, "video/*");
        intent.putExtra("title", videoTitle);
        intent.putExtra("from_start",true);
        intent.putExtra("position", 90000L);
        intent.setComponent(new ComponentName("org.videolan.vlc","org.videolan.vlc.gui.video.VideoPlayerActivity"));
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On Back key down the result is set before finish so the caller receives code 100 and
        // is_changed; the event still passes to the superclass afterwards.
        if (event.getAction()==KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    Intent intent = new Intent();
                    intent.putExtra("is_changed", is_changed);
                    setResult(100, intent);
                    finish();
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
