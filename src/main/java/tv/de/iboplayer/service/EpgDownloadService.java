/*
 * Downloads an XMLTV guide from the saved server and turns each programme element into an EPGModel
 * row. Where two programmes on the same channel follow each other with a gap between them, a
 * filler row is added, and the whole list then replaces every stored EPGModel in Realm. While the
 * work runs, a handler rebroadcasts the shared static status every second. onDestroy sets the
 * status back to downloaded, sends it once and stops the repeat. After a parse that finishes
 * without an exception, today's date is saved as the last EPG date.
 */
package tv.de.iboplayer.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.EPGModel;
import tv.de.iboplayer.utils.Utils;

public class EpgDownloadService extends IntentService {

    public static final String BROADCAST_EPG_DOWNLOADED = "tv.de.iboplayer.epg_downloaded";
    public static final String BROADCAST_EPG_DOWNLOADING = "tv.de.iboplayer.epg_downloading";

    /**
     * Public and static, so other code can read the state between broadcasts. It starts as
     * downloaded, switches to downloading when onHandleIntent begins, and is reset in onDestroy.
     */
    public static String currentDownload_status = BROADCAST_EPG_DOWNLOADED;

    private SharedPreferenceHelper sharedPreferenceHelper;
    private EpgDownloadService mContext;
    private Realm realm;
    /**
     * Created at construction, so it posts to the looper of the thread that builds the service,
     * not to the worker thread that runs onHandleIntent.
     */
    private Handler broadCastHandler = new  Handler();

    public EpgDownloadService() {
        super("EpgDownloadService");
        mContext = this;
    }

    /**
     * Reposts itself after each run, so the broadcast repeats every 1000 ms until onDestroy
     * removes it.
     */
    Runnable broadCastRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("res_broadCastRunnable", "broadCastRunnable");
            Log.e("fetch1231_", "Success");

            //notify listeners of the current download status, repeating every second
            Intent  broadCast_Intent = new Intent();
            broadCast_Intent.setAction(currentDownload_status);
            sendBroadcast(broadCast_Intent);
            broadCastHandler.postDelayed(this,1000);

        }
    };

    @Override
    public void onDestroy() {
        Log.e("responseEPG_onDestroy", "onDestroy");
        // Reset before broadcasting, so listeners hear downloaded however the work ended,
        // including after a failed request or parse.
        currentDownload_status = BROADCAST_EPG_DOWNLOADED;

        Intent  broadCast_Intent = new Intent();
        broadCast_Intent.setAction(currentDownload_status);
        sendBroadcast(broadCast_Intent);

        // Without this removal the runnable would keep broadcasting after the service is gone,
        // because it reschedules itself on each run.
        broadCastHandler.removeCallbacks(broadCastRunnable);

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferenceHelper = new SharedPreferenceHelper(mContext);

        // A schema mismatch wipes the stored database instead of migrating it. This configuration
        // also becomes the process-wide default.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name("IboTV.realm")
                .schemaVersion(1L)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(realmConfig);
        realm = Realm.getInstance(realmConfig);

        // The credentials travel in the multipart body built in backgroundTask, not in the query
        // string, so the URL ends with a bare question mark.
        String epg_url = sharedPreferenceHelper.getSharedPreferenceServerUrl() + "/xmltv.php?";
        Log.e("fetch1231_Epg_url",epg_url);

        currentDownload_status = BROADCAST_EPG_DOWNLOADING;

        Log.e("responseEPG_Runnable", "sendBroadCastFromEPGService");
        // The first status broadcast goes out one second from now. It then repeats while the rest
        // of this method runs synchronously.
        sendBroadCastFromEPGService();
        // 1111 selects a POST request
        backgroundTask(epg_url, 1111);
    }

    private void backgroundTask(String typeUrl, int method_type) {
        try {
            // URLs without "http" are skipped without an error. Listeners still see downloading
            // until onDestroy.
            if (typeUrl != null && typeUrl.contains("http")) {
                Request.Builder okrequest = new Request.Builder();
                okrequest.url(typeUrl);

                Response epg_response = null;
                // Any value other than 1111 sends a plain GET with no credentials.
                if (method_type == 1111) {
                    MultipartBody.Builder epgRequest = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", sharedPreferenceHelper.getSharedPreferenceUsername())
                            .addFormDataPart("password", sharedPreferenceHelper.getSharedPreferencePassword());
                    RequestBody epgRequestBody = epgRequest.build();
                    okrequest.post(epgRequestBody);
                } else {
                    okrequest.get();
                }

                Request request = okrequest.build();
                OkHttpClient epgClient = new OkHttpClient.Builder()
                        .connectTimeout(3, TimeUnit.MINUTES)
                        .readTimeout(3, TimeUnit.MINUTES)
                        .writeTimeout(3, TimeUnit.MINUTES)
                        .build();

                epg_response = epgClient.newCall(request).execute();
                // The status is taken from the network response, so a response served only from
                // cache is not parsed.
                if (epg_response.networkResponse() != null && epg_response.body() != null) {
                    int status = epg_response.networkResponse().code();
                    Log.e("responseEPG_status", String.valueOf(status));
                    // 401 bodies are parsed as well as 200 ones.
                    if (status == 200 || status == 401) {
                        try {
                            InputStream list_stream = epg_response.body().byteStream();
                            parseEpgXml(list_stream);
                        } catch (Exception e) {
                            // parsing failures are ignored
                        }
                    }
                }
                // Closing releases the connection and the body stream after parsing has consumed
                // it.
                epg_response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("responseEPG_eeeee", String.valueOf(e));
        }
    }

    private void parseEpgXml(InputStream epg_response) {
        try {
            XmlPullParserFactory pullFactoryEpg = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullFactoryEpg.newPullParser();

            parser.setInput(epg_response, null);
            int event = parser.getEventType();
            EPGModel epgModel = null;

            List<EPGModel> epgModels = new ArrayList<>();
            long uid = 0;
            // Holds the most recent TEXT event, which the end of a title or desc tag copies into
            // the current programme.
            String text = "";

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("programme")) {
                            epgModel = new EPGModel();
                            epgModel.setConnection_id(SharedPreferenceHelper.USER_ID);
                            epgModel.setStart_time(Utils.getTimeInLocalMilli(parser.getAttributeValue(null, "start")));
                            epgModel.setEnd_time(Utils.getTimeInLocalMilli(parser.getAttributeValue(null, "stop")));
                            // Lower-cased so the channel comparison for gap rows, and any later
                            // lookup, match regardless of case in the feed.
                            epgModel.setEpg_channel_id(parser.getAttributeValue(null, "channel").toLowerCase());
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("programme")) {
                            if (epgModel != null) {
                                // A gap row is added only when the previous row in the list has
                                // the same channel and a different end time. For example, a
                                // programme ending at 1000 followed by one starting at 1600 on the
                                // same channel gives a filler row from 1000 to 1600 with uid n,
                                // and the programme then takes n+1.
                                if (epgModels.size() > 0) {
                                    EPGModel last_epg = epgModels.get(epgModels.size() - 1);
                                    if (last_epg.getEpg_channel_id().equals(epgModel.getEpg_channel_id())) {
                                        if (last_epg.getEnd_time() != epgModel.getStart_time()) {
                                            epgModels.add(NoItemEvent(last_epg.getEpg_channel_id(), last_epg.getEnd_time(), epgModel.getStart_time(), uid++));
                                        }
                                    }
                                }
                                // Each row, gap or programme, takes the next uid, so no row replaces
                                // another under the primary key.
                                epgModel.setUid(uid++);
                                epgModels.add(epgModel);
                            }
                        } else if (name.equalsIgnoreCase("title")) {
                            if (epgModel != null) {
                                epgModel.setProgramme_title(text);
                            }
                        } else if (name.equalsIgnoreCase("desc")) {
                            if (epgModel != null) {
                                epgModel.setProgramme_desc(text);
                            }
                        }
                        break;
                }
                event = parser.next();
            }

            // Every EPGModel row is deleted, whatever its connection id, and the parsed list is
            // inserted in the same transaction. Readers never see a half-replaced guide.
            final RealmResults<EPGModel> realmResults = realm.where(EPGModel.class).findAll();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realmResults.deleteAllFromRealm();
                    realm.insertOrUpdate(epgModels);
                }
            });

            SimpleDateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Formatted as yyyy-MM-dd in the device's default time zone. This line is reached only
            // when parsing and the write finish without an XML or IO exception.
            String set_sharedPreferenceLastEpgDate = simpleDateFormat.format(new Date());
            sharedPreferenceHelper.setSharedPreferenceLastEpgDate(set_sharedPreferenceLastEpgDate);

        } catch (XmlPullParserException e) {
            Log.e("epg1234_eee111",String.valueOf(e));
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("epg1234_eee2222",String.valueOf(e));
            e.printStackTrace();
        }
    }

    /**
     * Builds a gap entry from the previous programme's end to the next one's start; it has no
     * description and a uid of its own.
     */
    private EPGModel NoItemEvent(String epg_channel_id, long e_time, long s_time, long uid) {
        // The previous programme's end becomes this row's start, and the next programme's start
        // becomes its end. The title is fixed and no description is set.
        EPGModel noEventModel = new EPGModel();
        noEventModel.setUid(uid);
        noEventModel.setConnection_id(SharedPreferenceHelper.USER_ID);
        noEventModel.setStart_time(e_time);
        noEventModel.setEnd_time(s_time);
        noEventModel.setProgramme_title("No Programme Found.");
        noEventModel.setEpg_channel_id(epg_channel_id);
        return noEventModel;
    }

    private void sendBroadCastFromEPGService(){
        // Only schedules the first run. broadCastRunnable keeps itself going from there.
        broadCastHandler.postDelayed(broadCastRunnable,1000);
    }
}
