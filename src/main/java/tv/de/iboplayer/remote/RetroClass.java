/*
 * Builds Retrofit services against a panel base URL. Gson maps the JSON to the model classes, and
 * asynchronous callbacks are posted through a main-looper Handler. Every endpoint is a GET to
 * player_api.php with the username and password as query parameters. Most add a fixed action that
 * picks the data set, and the EPG and movie-info calls also add a stream or vod id.
 */
package tv.de.iboplayer.remote;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import tv.de.iboplayer.models.CatchUpEpgResponse;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.EPGChannel;
import tv.de.iboplayer.models.LoginResponse;
import tv.de.iboplayer.models.MovieInfoResponse;
import tv.de.iboplayer.models.MovieModel;
import tv.de.iboplayer.models.SeriesModel;

/**
 * Retrofit client of the panel's Xtream-style player_api.php; answers arrive on the main thread.
 */
public class RetroClass {

    /**
     * Builds a new Retrofit instance on every call. The trailing slash is needed because Retrofit
     * resolves "player_api.php" against the base URL and rejects a base URL that lacks one. The
     * callback executor affects only enqueued calls; a synchronous execute still returns on the
     * calling thread.
     */
    public static APIService getAPIService(String serverUrl) {
        return new Retrofit.Builder()
                .baseUrl(serverUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(APIService.class);
    }

    public interface APIService {
        /**
         * Sends no action parameter, and the answer is the account and server info read into
         * LoginResponse.
         */
        @GET("player_api.php")
        Call<LoginResponse> authentication(@Query("username") String username, @Query("password") String password);

        @GET("player_api.php?action=get_vod_categories")
        Call<List<CategoryModel>> get_vod_categories(@Query("username") String username, @Query("password") String password);

        @GET("player_api.php?action=get_live_categories")
        Call<List<CategoryModel>> get_live_categories(@Query("username") String username, @Query("password") String password);

        @GET("player_api.php?action=get_series_categories")
        Call<List<CategoryModel>> get_series_categories(@Query("username") String username, @Query("password") String password);

        @GET("player_api.php?action=get_live_streams")
        Call<List<EPGChannel>> get_live_streams(@Query("username") String username, @Query("password") String password);

        @GET("player_api.php?action=get_vod_streams")
        Call<List<MovieModel>> get_vod_streams(@Query("username") String username, @Query("password") String password);

        /**
         * Both EPG calls parse into CatchUpEpgResponse and differ only in their action; stream_id
         * selects the channel.
         */
        @GET("player_api.php?action=get_short_epg")
        Call<CatchUpEpgResponse> get_short_epg(@Query("username") String username, @Query("password") String password, @Query("stream_id") String stream_id);

        @GET("player_api.php?action=get_simple_data_table")
        Call<CatchUpEpgResponse> get_simple_data_table(@Query("username") String username, @Query("password") String password, @Query("stream_id") String stream_id);

        @GET("player_api.php?action=get_vod_info")
        Call<MovieInfoResponse> get_vod_info(@Query("username") String username, @Query("password") String password, @Query("vod_id") String vod_id);

        @GET("player_api.php?action=get_series")
        Call<List<SeriesModel>> get_series(@Query("username") String username, @Query("password") String password);
    }
}
