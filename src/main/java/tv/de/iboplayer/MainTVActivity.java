/*
 * Resolves this device's account data and decides whether a playlist may load, then hands off to
 * HomeActivity. On start it keys everything to a stored device ID. It reads account data from a
 * Base64 encoded local file, going through a storage permission check on API 23+. If no cached
 * data is found, it fetches the data from the activation endpoint. Both routes normalise the saved
 * theme and language indexes and end in checkExpiredDate, which shows the playlist grid, shows the
 * not-registered dialog, or auto-loads a playlist through getDataLoading. Meanwhile a Play Billing
 * client asynchronously checks owned purchases and may set is_paid, which the activation result
 * and the expiry check read. appInfoModel is shared by every path and is written to preferences
 * and to the file after each change.
 */
package tv.de.iboplayer;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import tv.de.iboplayer.activities.HomeActivity;
import tv.de.iboplayer.adapter.PlaylistAdapter;
import tv.de.iboplayer.apps.Constants;
import tv.de.iboplayer.apps.IboPlayerAPP;
import tv.de.iboplayer.apps.LoadingActivity;
import tv.de.iboplayer.apps.Security;
import tv.de.iboplayer.dialog.ExitDlg;
import tv.de.iboplayer.dialogFragment.NoRegisterDlgFragment;
import tv.de.iboplayer.dialogFragment.SelectExternalDlgFragment;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.LanguageModel;
import tv.de.iboplayer.net.GetEpgData;
import tv.de.iboplayer.utils.Utils;

/**
 * Purchase results from either billing client arrive in onPurchasesUpdated, and the activation
 * request's JSON arrives in onGetEpgResultsData.
 */
public class MainTVActivity extends LoadingActivity implements PurchasesUpdatedListener, GetEpgData.OnGetEpgResultsListener {

    /**
     * Panel holding the grid, device ID and notification texts; it is hidden while loading and
     * shown only by showGridLayout.
     */
    ConstraintLayout layNecessary;
    TextView txt_right_first, txt_right_second, txt_right_third, txt_right_fourth;
    TextView str_mac, txt_mac_address, str_device_key, txt_device_key;
    TextView notiTitle, notiContent;

    GridView playlist_grid;
    PlaylistAdapter adapter;
    GifImageView splash_gif;

    SharedPreferenceHelper sharedPreferenceHelper;
    Button btn_pay;
    AppInfoModel appInfoModel;

    List<AppInfoModel.UrlModels> urlModels;
    /**
     * Last "is_reload" value returned by HomeActivity; a value of 1 makes Back reopen HomeActivity
     * instead of offering to exit.
     */
    int exit_position = 0;
    /**
     * True until the first onResume, so the grid rebuild in onResume is skipped on launch, when
     * onCreate's own path builds the screen.
     */
    boolean is_create = true;
    /**
     * Language code matched case-insensitively against the account's language list; it is replaced
     * by "en" when no entry matches.
     */
    String str_lang = "en";

    /**
     * Set only in handlePurchases when an acknowledged purchase of PRODUCT_ID is seen. Because the
     * billing query is asynchronous, it can still be false when the activation result or the
     * expiry check reads it.
     */
    boolean is_paid = false;

    //  In App Billing
    BillingClient billingClient;
    /**
     * The single in-app product that is queried, bought and compared with each purchase's first
     * SKU.
     */
    private final String PRODUCT_ID = "iboplayer_product";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tvactivity);

        //  Setting up full screen
        Utils.FullScreenCall(this);

        //  Measuring the real display
        IboPlayerAPP.instance.measureScreen(this);

        //  Setting up preference helper and views
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // Must run before the ID is shown and before any path touches btn_pay, splash_gif or the
        // grid, since those fields are assigned here.
        initView();

        //  Setup mac address & language
        if (sharedPreferenceHelper.getSharedPreferenceMacAddress().isEmpty())
            sharedPreferenceHelper.setSharedPreferenceMacAddress(Utils.getDeviceId(this));
        // The device ID is generated only when preferences hold none, so it stays stable across
        // launches; the activation URL is built from it.
        txt_mac_address.setText("ID: " + sharedPreferenceHelper.getSharedPreferenceMacAddress());

        // A saved language takes priority over the system locale; either one is checked later
        // against the account's language list.
        if (sharedPreferenceHelper.getSharedPreferenceLanguage() != null) {
            str_lang = sharedPreferenceHelper.getSharedPreferenceLanguage();
        } else {
            str_lang = Locale.getDefault().getLanguage();
        }

        //  Setting up billings
        checkBillingClient();

        //  Checking Requesting Permission
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API 23+ loading continues from CheckSDK23Permission, or from
            // onRequestPermissionsResult when a request is made, instead of the inline branch
            // below.
            CheckSDK23Permission();
        } else {

            //  SDK <= 22, no runtime permission needed
            Gson gson = new Gson();
            // Cached account data is stored as Base64 encoded JSON. A null result means there is
            // nothing usable, which triggers the network activation in the else branch.
            appInfoModel = gson.fromJson(new String(Base64.decode(Utils.ReadFile(), Base64.DEFAULT), StandardCharsets.UTF_8), new TypeToken<AppInfoModel>() {}.getType());

            if (appInfoModel != null) {

                //  If successfully have app info model, hide pay button
                btn_pay.setVisibility(View.GONE);

                // Preferences receive the cached model before the checks, so onResume and later
                // steps read the same data.
                sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);

                //  Confirm theme index and language index
                if (appInfoModel.getThemeLists().size() <= sharedPreferenceHelper.getSharedPreferenceThemePosition())
                    sharedPreferenceHelper.setSharedPreferenceThemePosition(0);

                // Stores the index of the first language whose code matches str_lang ignoring
                // case, so "DE" matches "de". If none matches, a second pass looks for "en". If
                // "en" is also absent, the stored language position and code are left as they
                // were.
                boolean availableLanguage = false;
                for (int i = 0; i < appInfoModel.getLanguageModels().size(); i++) {
                    LanguageModel languageModel = appInfoModel.getLanguageModels().get(i);
                    if (str_lang.equalsIgnoreCase(languageModel.getCode())) {
                        sharedPreferenceHelper.setSharedPreferenceLanguagePosition(i);
                        sharedPreferenceHelper.setSharedPreferenceLanguage(str_lang);
                        availableLanguage = true;
                        break;
                    }
                }
                if (!availableLanguage) {
                    str_lang = "en";
                    for (int i = 0; i < appInfoModel.getLanguageModels().size(); i++) {
                        LanguageModel languageModel = appInfoModel.getLanguageModels().get(i);
                        if (str_lang.equalsIgnoreCase(languageModel.getCode())) {
                            sharedPreferenceHelper.setSharedPreferenceLanguagePosition(i);
                            sharedPreferenceHelper.setSharedPreferenceLanguage(str_lang);
                            break;
                        }
                    }
                }

                //  Check mac address is expired or not
                checkExpiredDate(appInfoModel);
            } else {
                // No cached data, so the account is fetched from the server and processing resumes
                // in onGetEpgResultsData.
                getActivateMacAddress();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        //  When we are not first launching the app, set the previous urls on the grid view
        if (is_create) {
            // The first resume follows onCreate, whose own load path already drives the screen.
            is_create = false;
        } else {

            // Later resumes, such as a return from HomeActivity, rebuild the grid from the
            // preference copy so that added or deleted playlists appear.
            appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
            if (appInfoModel != null && appInfoModel.getResult() != null) {
                urlModels = appInfoModel.getResult();

                int lastPosition = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
                // Clamps a stale index. With 3 playlists, size-1 is 2, so a saved position of 5
                // becomes 0.
                if (appInfoModel.getResult().size() - 1 < lastPosition) {
                    lastPosition = 0;
                }

                adapter = new PlaylistAdapter(this, lastPosition, urlModels, appInfoModel.isIs_google_paid());
                playlist_grid.setAdapter(adapter);
            }
        }
    }

    //  Initialize the views of this screen at onCreate
    private void initView() {
        layNecessary = findViewById(R.id.layNecessary);

        txt_right_first = findViewById(R.id.txt_right_first);
        txt_right_second = findViewById(R.id.txt_right_second);
        txt_right_third = findViewById(R.id.txt_right_third);
        txt_right_fourth = findViewById(R.id.txt_right_fourth);

        str_mac = findViewById(R.id.str_mac);
        txt_mac_address = findViewById(R.id.txt_mac_address);
        str_device_key = findViewById(R.id.str_device_key);
        txt_device_key = findViewById(R.id.txt_device_key);

        notiTitle = findViewById(R.id.notiTitle);
        notiContent = findViewById(R.id.notiContent);

        playlist_grid = findViewById(R.id.playlist_grid);
        splash_gif = findViewById(R.id.splash_gif);

        // Stays hidden until showGridLayout decides to show the list.
        layNecessary.setVisibility(View.GONE);
        btn_pay = findViewById(R.id.btn_pay);
        // Each tap builds a new billing client and starts the purchase flow once it connects.
        btn_pay.setOnClickListener(view -> setUpBillingClient());

        if (!Utils.checkIsTelevision(this))
            playlist_grid.setNumColumns(2);
    }

    //  Get the information of given mac address
    //  Request api to ibo activate server
    private void getActivateMacAddress() {
        // The splash stays visible until checkExpiredDate hides it; on a failed request it remains
        // shown alongside the error toast.
        splash_gif.setVisibility(View.VISIBLE);
        layNecessary.setVisibility(View.GONE);

        GetEpgData getEpgData = new GetEpgData(this);
        // The request URL is Constants.activate_url with the stored device ID appended.
        getEpgData.getEpgData(null, Constants.activate_url + sharedPreferenceHelper.getSharedPreferenceMacAddress());
        // Registers this activity to receive the JSON result in onGetEpgResultsData.
        getEpgData.onGetEpgResultsData(this);
    }

    @Override
    public void onGetEpgResultsData(JSONObject jsonObject) {
        // A null result and any exception while parsing or processing both end in the same
        // "Network Error!" toast.
        if (jsonObject != null) {
            try {
                Gson gson = new Gson();
                appInfoModel = gson.fromJson(jsonObject.toString(), new TypeToken<AppInfoModel>() {
                }.getType());

                //  For demo user and non-registered, make the fixed playlist and m3u urls
                if (appInfoModel.getResult() != null) {
                    // An empty list, or a list holding only the entry with id "demo", is replaced
                    // by one fixed entry. That entry is the paid playlist, with the paid flag set,
                    // if a purchase was already seen; otherwise it is the sample playlist.
                    if (appInfoModel.getResult().size() == 0) {
                        List<AppInfoModel.UrlModels> urlModels = new ArrayList<>();
                        if (is_paid) {
                            urlModels.add(Constants.getPaidUrlModel());
                            appInfoModel.setIs_google_paid(true);
                        } else {
                            urlModels.add(Constants.getSampleUrlModel());
                        }
                        appInfoModel.setResult(urlModels);
                    } else if (appInfoModel.getResult().size() == 1) {
                        AppInfoModel.UrlModels sampleUrl = appInfoModel.getResult().get(0);
                        if (sampleUrl.getId().equals("demo")) {
                            List<AppInfoModel.UrlModels> urlModels = new ArrayList<>();
                            if (is_paid) {
                                urlModels.add(Constants.getPaidUrlModel());
                                appInfoModel.setIs_google_paid(true);
                            } else {
                                urlModels.add(Constants.getSampleUrlModel());
                            }
                            appInfoModel.setResult(urlModels);
                        }
                    }
                }

                // Persisted before the index checks, so preferences hold the normalised playlist
                // list even if a later step throws.
                sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);

                //  Confirm theme index and language index
                if (appInfoModel.getThemeLists().size() <= sharedPreferenceHelper.getSharedPreferenceThemePosition()) {
                    sharedPreferenceHelper.setSharedPreferenceThemePosition(0);
                }

                //  Save the current language index
                boolean availableLanguage = false;
                // Uses the same two-pass match as onCreate: first str_lang, then "en" when no
                // entry matches.
                for (int i = 0; i < appInfoModel.getLanguageModels().size(); i++) {
                    LanguageModel languageModel = appInfoModel.getLanguageModels().get(i);
                    if (str_lang.equalsIgnoreCase(languageModel.getCode())) {
                        sharedPreferenceHelper.setSharedPreferenceLanguagePosition(i);
                        sharedPreferenceHelper.setSharedPreferenceLanguage(str_lang);
                        availableLanguage = true;
                        break;
                    }
                }
                if (!availableLanguage) {
                    str_lang = "en";
                    for (int i = 0; i < appInfoModel.getLanguageModels().size(); i++) {
                        LanguageModel languageModel = appInfoModel.getLanguageModels().get(i);
                        if (str_lang.equalsIgnoreCase(languageModel.getCode())) {
                            sharedPreferenceHelper.setSharedPreferenceLanguagePosition(i);
                            sharedPreferenceHelper.setSharedPreferenceLanguage(str_lang);
                            break;
                        }
                    }
                }

                // The pay button is hidden for is_trial values 2 and 3, or once a purchase has
                // been seen.
                if (appInfoModel.getIs_trial() == 2 || appInfoModel.getIs_trial() == 3 || is_paid) {
                    btn_pay.setVisibility(View.GONE);
                }

                // Writes the model to the local file so the next launch reads it instead of
                // calling the server.
                Utils.saveToFile(appInfoModel);
                checkExpiredDate(appInfoModel);
            } catch (Exception e) {
                Toasty.error(this, "Network Error!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toasty.error(this, "Network Error!", Toast.LENGTH_SHORT).show();
        }
    }

    //  Check this device model is expired or not
    private void checkExpiredDate(AppInfoModel appInfoModel) {
        // Both the splash and the panel are hidden; each branch below then shows whatever it
        // needs.
        splash_gif.setVisibility(View.GONE);
        layNecessary.setVisibility(View.GONE);

        // A false success flag shows the dialog in registration mode instead of checking expiry.
        if (appInfoModel.getSuccess()) {
            int lastPosition = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
            // A saved position of -1 shows the grid for the user to choose; any other value
            // auto-loads that playlist if access is allowed.
            if (lastPosition == -1) {
                showGridLayout(appInfoModel);
            } else {
                // A Google purchase flag or is_trial 2 or 3 skips the date check entirely.
                if (appInfoModel.isIs_google_paid() || appInfoModel.getIs_trial() == 2 || appInfoModel.getIs_trial() == 3) {
                    getDataLoading(appInfoModel);
                } else {
                    // The expiry string is parsed with the yyyy-MM-dd pattern; the remaining time
                    // in milliseconds decides between loading and blocking.
                    Date expiredDate = Utils.getDateFromString("yyyy-MM-dd", appInfoModel.getExpiredDate());
                    if (expiredDate != null) {
                        long remainTime = expiredDate.getTime() - System.currentTimeMillis();
                        // When the date has passed, a purchase already seen upgrades the account:
                        // it is marked paid, persisted and loaded. Without a purchase, the dialog
                        // opens in payment mode.
                        if (remainTime < 0) {
                            if (is_paid) {
                                appInfoModel.setIs_google_paid(true);
                                sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                                Utils.saveToFile(appInfoModel);

                                getDataLoading(appInfoModel);
                            } else {
                                showNoRegisterDlgFragment(false);
                            }
                        } else {
                            getDataLoading(appInfoModel);
                        }
                    } else {
                        // An unparseable expiry date is treated exactly like a passed one.
                        if (is_paid) {
                            appInfoModel.setIs_google_paid(true);
                            sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                            Utils.saveToFile(appInfoModel);

                            getDataLoading(appInfoModel);
                        } else {
                            showNoRegisterDlgFragment(false);
                        }
                    }
                }
            }
        } else {
            showNoRegisterDlgFragment(true);
        }
    }

    /**
     * is_register true comes from a failed success flag, and OK then loads the first playlist.
     * false comes from an expired account, and OK then starts the purchase flow.
     */
    private void showNoRegisterDlgFragment(boolean is_register) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // If a dialog with this tag is already present, the method returns without showing a
        // second one.
        Fragment prevFrag = fm.findFragmentByTag("fragment_no_register");
        if (null != prevFrag) {
            ft.remove(prevFrag);
            ft.addToBackStack(null);
            return;
        }

        NoRegisterDlgFragment noRegisterDlgFragment = NoRegisterDlgFragment.newInstance(is_register);
        noRegisterDlgFragment.setOnOkClickListener(() -> {
            noRegisterDlgFragment.dismiss();

            if (is_register) {
                // Forcing position 0 makes getDataLoading load the first playlist. It reads the
                // appInfoModel field as it is at click time.
                sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(0);
                getDataLoading(appInfoModel);
            } else {
                //  Launch billing activity
                setUpBillingClient();
            }
        });
        noRegisterDlgFragment.show(fm, "fragment_no_register");
    }

    //  Load the last selected playlist
    private void getDataLoading(AppInfoModel appInfoModel) {
        // The splash is shown while the playlist loads.
        splash_gif.setVisibility(View.VISIBLE);
        layNecessary.setVisibility(View.GONE);

        int lastPosition = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
        // Clamps the saved index the same way as onResume; with 2 playlists, a position of 2
        // becomes 0.
        if (appInfoModel.getResult().size() - 1 < lastPosition) {
            lastPosition = 0;
        }

        // With an empty list nothing is loaded and the splash stays visible.
        if (appInfoModel.getResult().size() > 0) {
            String url = appInfoModel.getResult().get(lastPosition).getUrl();
            AppInfoModel.UrlModels urlModel = appInfoModel.getResult().get(lastPosition);
            // A URL containing "username", or a playlist type of "xc", is loaded through goToLogin
            // with the M3U flag stored as false. Any other entry is loaded as M3U. Both helpers
            // are inherited from LoadingActivity.
            if (url.contains("username") || urlModel.getPlaylist_type().equals("xc")) { //xtream code
                sharedPreferenceHelper.setSharedPreferenceISM3U(false);
                goToLogin(url, urlModel);
            } else {
                sharedPreferenceHelper.setSharedPreferenceISM3U(true);
                reloadM3UData(appInfoModel.getResult().get(lastPosition).getUrl());
            }
        }
    }

    //  Make Urls List with GridView
    private void showGridLayout(AppInfoModel appInfoModel) {
        // Shows the list panel and hides the splash, the reverse of getDataLoading.
        layNecessary.setVisibility(View.VISIBLE);
        splash_gif.setVisibility(View.GONE);

        txt_device_key.setText("Key: " + appInfoModel.getDevice_key());
        notiTitle.setText(appInfoModel.getNotification().getTitle());
        // Accounts marked as Google-paid get a hint about deleting by long click; other accounts
        // see the server's notification text.
        if (appInfoModel.isIs_google_paid()) {
            notiContent.setText("To delete the playlist, please long click the item");
        } else {
            notiContent.setText(appInfoModel.getNotification().getContent());
        }

        // Applies the background for the saved theme index; earlier steps reset that index to 0
        // when it is beyond the theme list.
        appInfoModel.setupBackgroundActivity(this, sharedPreferenceHelper.getSharedPreferenceThemePosition());

        // urlModels keeps the same list object that appInfoModel returns, so the add and delete
        // handlers change the model's list directly.
        urlModels = appInfoModel.getResult();

        int lastPosition = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
        if (appInfoModel.getResult().size() - 1 < lastPosition) {
            lastPosition = 0;
        }

        adapter = new PlaylistAdapter(this, lastPosition, urlModels, appInfoModel.isIs_google_paid());
        playlist_grid.setAdapter(adapter);
        // Focus and selection put a remote's D-pad on the last used playlist.
        playlist_grid.requestFocus();
        playlist_grid.setSelection(lastPosition);
        playlist_grid.setOnItemClickListener((adapterView, view, position, l) -> {
            // The position equal to urlModels.size() is the extra tile after the playlists. With 3
            // playlists, position 3 opens the add dialog.
            if (position == urlModels.size()) {
                showAddPlaylist();
            } else {
                // Saving the position before getDataLoading makes that method load the tapped
                // entry, and it is remembered for the next launch.
                sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(position);
                getDataLoading(appInfoModel);
            }
        });
        playlist_grid.setOnItemLongClickListener((adapterView, view, position, l) -> {
            // A long click on the add tile is consumed and does nothing.
            if (position == urlModels.size())
                return true;
            // The entry with id "demo" cannot be deleted; every other entry asks for confirmation
            // first.
            if (urlModels.get(position).getId().equalsIgnoreCase("demo")) {
                Toast.makeText(this, "This is Demo Playlist, you can not delete it.", Toast.LENGTH_SHORT).show();
            } else {
                showDeletePlaylistDlg(position);
            }
            return true;
        });
    }

    //  Clicked last grid item..
    private void showAddPlaylist() {
        //  Show PlaylistDlg
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Uses the same tag guard as the register dialog, so a second add dialog is not shown.
        Fragment prevFrag = fm.findFragmentByTag("fragment_player");
        if (null != prevFrag) {
            ft.remove(prevFrag);
            ft.addToBackStack(null);
            return;
        }

        SelectExternalDlgFragment playerDlgFragment = SelectExternalDlgFragment.newInstance();
        playerDlgFragment.setSelectItemClickListener((name, url) -> {

            // A null list is replaced by a new one. Otherwise the new entry is appended to the
            // list object the model already holds.
            List<AppInfoModel.UrlModels> parseModels = appInfoModel.getResult();
            if(parseModels == null)
                parseModels = new ArrayList<>();

            AppInfoModel.UrlModels parseModel = new AppInfoModel.UrlModels();
            parseModel.setPlaylist_name(name);
            parseModel.setUrl(url);
            // The type "general" means getDataLoading treats the entry as M3U unless its URL
            // contains "username".
            parseModel.setPlaylist_type("general");

            parseModels.add(parseModel);
            appInfoModel.setResult(parseModels);

            // The adapter, preferences and file are all updated, so the grid and the next launch
            // both show the new playlist.
            urlModels = appInfoModel.getResult();
            adapter.setUrlModels(urlModels);

            sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
            Utils.saveToFile(appInfoModel);

            playerDlgFragment.dismiss();
        });
        playerDlgFragment.show(fm, "fragment_player");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 is the HomeActivity launch. A value of 1 returns to the grid, 2 reloads the
        // current playlist, and any other value exits the app; a missing extra defaults to 0 and
        // also exits.
        if ((requestCode == 1000) && (data != null) && (resultCode == RESULT_OK)) {
            exit_position = data.getIntExtra("is_reload", 0);
            if (exit_position == 1) {
                showGridLayout(appInfoModel);
            } else if (exit_position == 2) {
                getDataLoading(appInfoModel);
            } else {
                Log.e("finish", "finish");
                finishAffinity();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (manager != null) {
                    List<ActivityManager.AppTask> appTaskList = manager.getAppTasks();
                    if (appTaskList != null && appTaskList.size() > 0) {
                        appTaskList.get(0).setExcludeFromRecents(true);
                    }
                }
                finishAndRemoveTask();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void doNextTask(boolean is_ok) {
        // On success HomeActivity opens with request code 1000, and its answer comes back in
        // onActivityResult. On failure the grid is shown so another playlist can be chosen.
        if (is_ok) {
            Log.e("success", "success");
            Intent intent = new Intent(MainTVActivity.this, HomeActivity.class);
            intent.putExtra("is_url_bad", false);
            startActivityForResult(intent, 1000);
        } else {
            Toasty.error(this, R.string.pls_check_your_url, Toast.LENGTH_SHORT).show();
            showGridLayout(appInfoModel);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back is always consumed. After HomeActivity returned with 1, Back reopens HomeActivity;
        // otherwise the exit dialog appears.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exit_position == 1) {
                Intent intent = new Intent(MainTVActivity.this, HomeActivity.class);
                intent.putExtra("is_url_bad", false);
                startActivityForResult(intent, 1000);
            } else {
                showExitDlg();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //  Warning for exit app...
    private void showExitDlg() {
        ExitDlg exitDlg = new ExitDlg(this, false);
        exitDlg.setOnButtonClickListener(new ExitDlg.onButtonClickListener() {
            @Override
            public void onOkClick() {
                // Confirming ends the process and removes the task from recents; cancelling leaves
                // the screen unchanged.
                exitDlg.dismiss();

                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());

                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (manager != null) {
                    List<ActivityManager.AppTask> appTaskList = manager.getAppTasks();
                    if (appTaskList != null && appTaskList.size() > 0) {
                        appTaskList.get(0).setExcludeFromRecents(true);
                    }
                }
                finishAndRemoveTask();
            }

            @Override
            public void onCancelClick() {
            }
        });
        exitDlg.show();
    }

    //  Delete the playlist on the list
    private void showDeletePlaylistDlg(int position) {
        ExitDlg exitDlg = new ExitDlg(this, true);
        exitDlg.setOnButtonClickListener(new ExitDlg.onButtonClickListener() {
            @Override
            public void onOkClick() {
                exitDlg.dismiss();
                // The position comes from the long click, which already excludes the add tile and
                // the demo entry. The removal changes the model's list, which is then persisted
                // and given to the adapter.
                urlModels.remove(position);
                appInfoModel.setResult(urlModels);
                sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                adapter.setUrlModels(urlModels);
                Utils.saveToFile(appInfoModel);
            }

            @Override
            public void onCancelClick() {
            }
        });
        exitDlg.show();
    }

    //////////////////////////////////////
    //  Checking Permission Functions...
    private void CheckSDK23Permission() {
        // Only the external storage write permission is checked; the cached account file is read
        // only after this check.
        String[] STORAGE_PERMISSONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        String[] PERMISSIONS_STRING = {"READ / WRITE SD CARD"};
        List<String> nonpermissions = new ArrayList<>();
        List<String> permissions = new ArrayList<>();

        // addPermission puts the permission into permissions only when it is not yet granted.
        if (!addPermission(permissions, STORAGE_PERMISSONS[0]))
            nonpermissions.add(PERMISSIONS_STRING[0]);

        if (permissions.size() > 0) {
            // When anything is missing, request code 124 is sent and loading resumes in
            // onRequestPermissionsResult.
            requestPermissions(permissions.toArray(new String[permissions.size()]), 124);
        } else {
            //  We Already Have permission
            Gson gson = new Gson();
            // Same cached-file read as the pre-API-23 path in onCreate.
            appInfoModel = gson.fromJson(new String(Base64.decode(Utils.ReadFile(), Base64.DEFAULT), StandardCharsets.UTF_8), new TypeToken<AppInfoModel>() {}.getType());

            if (appInfoModel != null) {
                sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                if (appInfoModel.getThemeLists().size() <= sharedPreferenceHelper.getSharedPreferenceThemePosition())
                    sharedPreferenceHelper.setSharedPreferenceThemePosition(0);
                // Unlike the onCreate path, the language position here is only range-checked and
                // is not matched against str_lang.
                if (appInfoModel.getLanguageModels().size() < sharedPreferenceHelper.getSharedPreferenceLanguagePosition())
                    sharedPreferenceHelper.setSharedPreferenceLanguagePosition(0);

                checkExpiredDate(appInfoModel);
            } else {
                getActivateMacAddress();
            }
        }
    }

    /**
     * Returns true when the permission is already granted. Otherwise it adds the permission to the
     * list and returns whether a rationale should be shown.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return shouldShowRequestPermissionRationale(permission);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Runs whatever grantResults holds, so loading continues exactly as in the already-granted
        // branch.
        Gson gson = new Gson();
        appInfoModel = gson.fromJson(new String(Base64.decode(Utils.ReadFile(), Base64.DEFAULT), StandardCharsets.UTF_8), new TypeToken<AppInfoModel>() {}.getType());
        if (appInfoModel != null) {
            sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
            if (appInfoModel.getThemeLists().size() <= sharedPreferenceHelper.getSharedPreferenceThemePosition())
                sharedPreferenceHelper.setSharedPreferenceThemePosition(0);
            if (appInfoModel.getLanguageModels().size() < sharedPreferenceHelper.getSharedPreferenceLanguagePosition())
                sharedPreferenceHelper.setSharedPreferenceLanguagePosition(0);

            checkExpiredDate(appInfoModel);
        } else {
            getActivateMacAddress();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    ////////////////////////////////////////////////////////////////////////
    //  Implements In App Billing Function

    //  Billing Client Check and when starting app.
    //  If user had payed for this app, remove pay button..
    private void checkBillingClient() {
        // The client built at startup only checks purchase history; it never opens the purchase
        // flow itself.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Owned purchases are checked only after a successful connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //We have succesfully connected to Google Play Billing service
                    getHistoryDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // On disconnect, setUpBillingClient builds a new client and, once connected,
                // starts the product query and purchase flow.
                setUpBillingClient();
            }
        });
    }

    private void getHistoryDetails() {
        //Check already purached item avaialble or not.
        Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();

        if (alreadyPurchases != null && alreadyPurchases.size() > 0) {
            handlePurchases(alreadyPurchases);
        }
    }

    //  Set up billing client and start the purchase flow
    private void setUpBillingClient() {
        // Replaces the billingClient field, so later queries and acknowledgements use this new
        // client.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //We have succesfully connected to Google Play Billing service
                    getProductDetails();
                } else {
                    //Play Billing service not avaialble
                    Toast.makeText(MainTVActivity.this, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects by building yet another client through this same method.
                setUpBillingClient();
            }
        });
    }

    private void getProductDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(PRODUCT_ID);
        // Requests details for the single in-app product.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {

            if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (skuDetailsList != null)) {
                // Only PRODUCT_ID was requested, so the first entry is taken as that product.
                SkuDetails skuDetails = skuDetailsList.get(0);
                //launch the Billing Purchase Flow and get Response Code
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                billingClient.launchBillingFlow(MainTVActivity.this, billingFlowParams);
            } else {
                Toast.makeText(this, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //  OnPurchaseUpdate function called from Billing Client.
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // OK with a list processes the new purchases. ITEM_ALREADY_OWNED re-queries owned
        // purchases so an existing purchase is still acknowledged or marked paid.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                && (purchases != null)) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if (alreadyPurchases != null) {
                handlePurchases(alreadyPurchases);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after acknowledgePurchase completes.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                // On OK the account is marked paid, and an empty list or a demo-only list is
                // swapped for the paid playlist, as in onGetEpgResultsData. is_paid and the pay
                // button change only in handlePurchases.
                appInfoModel.setIs_google_paid(true);

                if (appInfoModel.getResult() != null) {
                    if (appInfoModel.getResult().size() == 0) {
                        List<AppInfoModel.UrlModels> urlModels = new ArrayList<>();
                        urlModels.add(Constants.getPaidUrlModel());

                        appInfoModel.setResult(urlModels);
                    } else if (appInfoModel.getResult().size() == 1) {
                        AppInfoModel.UrlModels sampleUrl = appInfoModel.getResult().get(0);
                        if (sampleUrl.getId().equals("demo")) {
                            List<AppInfoModel.UrlModels> urlModels = new ArrayList<>();
                            urlModels.add(Constants.getPaidUrlModel());

                            appInfoModel.setResult(urlModels);
                        }
                    }
                }

                sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                Utils.saveToFile(appInfoModel);

                Toast.makeText(MainTVActivity.this, "Your mac address is activated successfully", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * An IOException from verification maps to false, so that purchase counts as invalid.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each purchase is matched on its first SKU only; purchases of any other product are ignored.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            //if item is purchased
            if (PRODUCT_ID.equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // A failed signature check shows an error and returns, so purchases later in the
                // list are not processed.
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    // Invalid purchase
                    // show error to user
                    Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                    return;
                }
                // else purchase is valid
                //if item is purchased and not acknowledged
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                } else {
                    //  Purchase is acknowledged, mark as paid
                    is_paid = true;
                    btn_pay.setVisibility(View.GONE);
                }
            } else if (PRODUCT_ID.equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending and unspecified states only show a toast; nothing is marked paid.
                Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
            } else if (PRODUCT_ID.equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Toast.makeText(getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
