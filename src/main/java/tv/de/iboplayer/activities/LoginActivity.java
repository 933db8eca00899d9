/*
 * Shows the playlist picker, logs in to the chosen playlist and then moves on to HomeActivity.
 * onCreate reads the stored AppInfoModel. If it is not marked successful, a first-run layout
 * appears, and its login button swaps to a grid holding only the demo playlist. Otherwise the grid
 * lists the stored playlists and may log in straight away to the last used one. goLogin chooses
 * between goToLogin and reloadM3UData, and doNextTask then either loads themes and adverts through
 * getAppSetting or shows an error. The "requestCode" extra decides whether Back, or picking the
 * current playlist again, returns to HomeActivity.
 */
package tv.de.iboplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.DemoAdapter;
import tv.de.iboplayer.adapter.UrlAdapter;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.apps.LoadingApp;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.utils.Utils;

public class LoginActivity extends LoadingApp {

    @BindView(R.id.txt_first_line)
    TextView txt_first_line;
    @BindView(R.id.txt_url)
    TextView txt_url;
    @BindView(R.id.txt_device)
    TextView txt_device;
    @BindView(R.id.txt_key)
    TextView txt_key;
    @BindView(R.id.playlist_grid)
    GridView gridView;
    @BindView(R.id.txt_device_right)
    TextView txt_device_right;
    @BindView(R.id.txt_key_right)
    TextView txt_key_right;
    @BindView(R.id.cn_right)
    ConstraintLayout cn_right;
    @BindView(R.id.cn_login)
    ConstraintLayout cn_login;
    @BindView(R.id.btn_login)
    Button btn_login;
    @BindView(R.id.textView8)
    TextView str_playlists;
    @BindView(R.id.btn_playlist)
    Button btn_playlist;
    @BindView(R.id.divide_view)
    View divide_view;
    @BindView(R.id.notiTitle)
    TextView notiTitle;
    @BindView(R.id.notiContent)
    TextView notiContent;
    @BindView(R.id.layNecessary)
    ConstraintLayout layNecessary;
    ProgressBar progressBar;
    /**
     * Index into appInfoModel.getResult() for the playlist being logged in to. -1 marks an empty
     * list, and goLogin saves the value as the last used playlist.
     */
    private int current_position = 0;
    /**
     * Read from the intent extra "requestCode" and -1 when absent. Any other value means a
     * playlist is already active, so Back and a repeat pick of it go to HomeActivity.
     */
    private int requestCode;

    private AppInfoModel appInfoModel;
    /**
     * Holds the raw playlist URL, except for "xc" playlists in goLogin, where it is replaced by
     * the URL built with user and password.
     */
    private String server_url;
    private UrlAdapter urlAdapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    String user, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must follow setContentView, because the bound views only exist once the layout is
        // inflated.
        ButterKnife.bind(this);
        Utils.FullScreenCall(this);
        progressBar = findViewById(R.id.login_progress);
        layNecessary = findViewById(R.id.layNecessary);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // The same MAC address and device key appear in both the first-run panel and the
        // right-hand panel, so either layout shows them.
        txt_device.setText(sharedPreferenceHelper.getSharedPreferenceMacAddress());
        txt_device_right.setText(sharedPreferenceHelper.getSharedPreferenceMacAddress());

        txt_url.setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, WebViewActivity.class)));

        // Loaded once here; both branches below and every later method read this same instance.
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        txt_key.setText(appInfoModel.getDevice_key());
        txt_key_right.setText(appInfoModel.getDevice_key());
        if (!appInfoModel.getSuccess()) {
            showFirstDesign(true);
            // Pressing login switches to the grid layout and only then builds the one-item demo
            // list.
            btn_login.setOnClickListener(view -> {
                showFirstDesign(false);
                List<AppInfoModel.DemoModel> arrayList = new ArrayList<>();
                arrayList.add(appInfoModel.getDemoModel());
                DemoAdapter demoAdapter = new DemoAdapter(getApplicationContext(), arrayList, 0);
                gridView.setAdapter(demoAdapter);
                gridView.requestFocus();
                gridView.setOnItemClickListener((parent, view1, position, id) -> {
                    server_url = appInfoModel.getDemoModel().getUrl();
                    // The type and the URL both come from the demo model, the grid's one item.
                    if ("xc".equalsIgnoreCase(appInfoModel.getDemoModel().getPlaylist_type())
                            || server_url.contains("username"))
                    {
                        // Unlike goLogin, the demo path neither sets the M3U flag nor saves a last
                        // playlist position.
                        goToLogin(server_url);
                    }else {
                        reloadM3UData(server_url);
                    }
                });
            });

        } else {
            current_position = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
            // Clamps a stored position that no longer fits the list, for example 3 saved against a
            // two-entry list becomes 0; an empty list gives -1, so nothing is logged in to.
            if (current_position > appInfoModel.getResult().size() - 1)
                current_position = appInfoModel.getResult().isEmpty() ? -1 : 0;
            // The extra is read after the position is restored, and the test below uses both
            // values together.
            requestCode = getIntent().getIntExtra("requestCode", -1);
            // Started without a request code: log in to the last used playlist right away
            if (current_position != -1 && requestCode == -1) {
                // Hidden while the automatic login runs; doNextTask makes it visible again if the
                // login fails.
                layNecessary.setVisibility(View.GONE);
                goLogin();
            }
            // Runs even after an automatic goLogin, so the grid and notification are filled behind
            // the progress bar.
            showFirstDesign(false);

            // The restored position is handed to the adapter as the highlighted entry.
            urlAdapter = new UrlAdapter(this, appInfoModel.getResult(), current_position);
            gridView.setAdapter(urlAdapter);
            gridView.requestFocus();
            gridView.setOnItemClickListener((parent, view1, position, id) -> {
                // With a request code, picking the highlighted playlist again skips a new login.
                // Any other pick moves the highlight and logs in.
                if (requestCode != -1 && current_position == position) {
                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    finish();
                } else {
                    current_position = position;
                    urlAdapter.setSelected(position);
                    goLogin();
                }
            });
        }
        btn_playlist.setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, WebViewActivity.class)));
    }

    /**
     * Logs in to the entry at current_position, which must be a valid index. The "xc" type, or a
     * URL containing "username", goes through goToLogin with the M3U flag false; any other URL
     * goes through reloadM3UData with the flag true.
     */
    private void goLogin() {
        progressBar.setVisibility(View.VISIBLE);
        if (appInfoModel.getResult().get(current_position).getPlaylist_type().equalsIgnoreCase("xc")) {
            sharedPreferenceHelper.setSharedPreferenceISM3U(false);
            server_url = appInfoModel.getResult().get(current_position).getUrl();
            // The API client gets the bare server URL, before the credentials are formatted in
            // below.
            IboPlayerAPP.instance.getApiClient().setUrl(server_url);
            user = appInfoModel.getResult().get(current_position).getUsername();
            password = appInfoModel.getResult().get(current_position).getPassword();
            // R.string.url_format is filled with the server URL, user and password, in that order.
            server_url = String.format(getString(R.string.url_format), server_url, user, password);
            Log.e("server_url", appInfoModel.getResult().get(current_position).getUrl());
            goToLogin(server_url);
        } else {
            server_url = appInfoModel.getResult().get(current_position).getUrl();
            if (server_url.contains("username")){
                sharedPreferenceHelper.setSharedPreferenceISM3U(false);
                goToLogin(server_url);
            }else {
                sharedPreferenceHelper.setSharedPreferenceISM3U(true);
                reloadM3UData(appInfoModel.getResult().get(current_position).getUrl());
            }
        }
        Log.e("currentPlayList", String.valueOf(current_position));
        // The position is stored before the login result is known, so the next start reopens this
        // playlist even if the login fails.
        sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(current_position);
    }

    /**
     * true shows the first-run layout: intro line, login box and button, with the grid, right
     * panel, playlist header, divider and notification hidden. false shows the exact reverse and
     * also fills the notification title and content from appInfoModel.
     */
    private void showFirstDesign(boolean isFirst) {

        if (isFirst) {
            notiTitle.setVisibility(View.GONE);
            notiContent.setVisibility(View.GONE);
            txt_first_line.setVisibility(View.VISIBLE);
            cn_login.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            cn_right.setVisibility(View.GONE);
            str_playlists.setVisibility(View.GONE);
            divide_view.setVisibility(View.GONE);

        } else {

            notiTitle.setVisibility(View.VISIBLE);
            notiContent.setVisibility(View.VISIBLE);
            notiTitle.setText(appInfoModel.getNotification().getTitle());
            notiContent.setText(appInfoModel.getNotification().getContent());
            txt_first_line.setVisibility(View.GONE);
            cn_login.setVisibility(View.GONE);
            btn_login.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            cn_right.setVisibility(View.VISIBLE);
            str_playlists.setVisibility(View.VISIBLE);
            divide_view.setVisibility(View.VISIBLE);
        }
    }

    private void getAppSetting() {

        try {
            // The settings request is keyed by the MAC address with "/android" appended, and its
            // reply is parsed as a JSON object.
            String result = IboPlayerAPP.instance.getApiClient().getAppSetting(sharedPreferenceHelper.getSharedPreferenceMacAddress() + "/android");
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("themes");
            List<AppInfoModel.ThemeList> themeLists = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject themeObj = jsonArray.getJSONObject(i);
                AppInfoModel.ThemeList themeList = new AppInfoModel.ThemeList();
                // Each theme keeps only its "name" and "url" strings.
                themeList.setName(themeObj.getString("name"));
                themeList.setUrl(themeObj.getString("url"));
                themeLists.add(themeList);
            }
            appInfoModel.setThemeLists(themeLists);
            // The background is applied right after the theme list is set, using the stored theme
            // position as its index.
            appInfoModel.setupBackgroundActivity(this,
                    sharedPreferenceHelper.getSharedPreferenceThemePosition());
            JSONArray advertArray = jsonObject.getJSONArray("adverts");
            List<AppInfoModel.SliderEntity> sliderList = new ArrayList<>();
            for (int i = 0; i < advertArray.length(); i++) {
                JSONObject sliderObj = advertArray.getJSONObject(i);
                AppInfoModel.SliderEntity slider = new AppInfoModel.SliderEntity();
                // Advert JSON keys map onto slider fields: "title" to header, "description" to
                // body and "url" to image URL.
                slider.setHeader(sliderObj.getString("title"));
                slider.setBody(sliderObj.getString("description"));
                slider.setImageurl(sliderObj.getString("url"));
                sliderList.add(slider);
            }
            appInfoModel.setSlider(sliderList);

        } catch (Exception e) {
        }

        // Whether parsing completes or throws, this block always hides the progress bar and opens
        // HomeActivity; runOnUiThread keeps these view changes on the UI thread.
        runOnUiThread(() -> {

            progressBar.setVisibility(View.GONE);
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        });
    }

    @Override
    protected void doNextTask(boolean success) {

        if (success) {
            getAppSetting();
        } else {
            progressBar.setVisibility(View.GONE);
            Toasty.error(LoginActivity.this, R.string.add_correct_alert, Toast.LENGTH_SHORT).show();
            layNecessary.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are checked, so key-up events and every other key fall through to
        // the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // With a request code, Back returns to HomeActivity and consumes the event.
                    // Without one, the default Back handling runs.
                    if (requestCode != -1) {
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        finish();
                        return true;
                    } else {
                        break;
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
