/*
 * Sends one Volley JSON request per getEpgData call and reports the outcome to the single
 * registered listener. Success passes the response object. The listener gets null when the request
 * fails, when building or queueing it throws, or when the listener throws while handling the
 * response. Register the listener with onGetEpgResultsData before calling getEpgData, because
 * every path calls it.
 */
package tv.de.iboplayer.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class GetEpgData {
    Context context;
    private OnGetEpgResultsListener listener;

    /**
     * Per-attempt timeout of 20,000 ms given to the retry policy; with Volley's default retry
     * count and backoff, a timed-out request may be sent again before the error listener fires.
     */
    private int MY_SOCKET_TIMEOUT_MS = 1000 * 20;

    public GetEpgData(Context mContext) {
        context = mContext;
    }

    public void getEpgData(JSONObject jsonData, String urlServer) {

        // A new request queue is built on every call rather than shared between calls.
        RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        try {

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.GET, urlServer, jsonData, response -> {
                Log.e("response", "" + response.toString());
                try {
                    listener.onGetEpgResultsData(response);
                } catch (Exception e) {
                    // If the listener throws on a good response it is called again with null, so
                    // one request can produce both a result and a null.
                    listener.onGetEpgResultsData(null);
                    e.printStackTrace();
                }
            }, error -> {
                listener.onGetEpgResultsData(null);
            });
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            mRequestQueue.add(jsObjRequest);
        } catch (Exception ex) {
            listener.onGetEpgResultsData(null);
        }
    }

    public void onGetEpgResultsData(OnGetEpgResultsListener listener) {
        this.listener = listener;
    }

    public interface OnGetEpgResultsListener {
        void onGetEpgResultsData(JSONObject jsonObject);
    }


}
