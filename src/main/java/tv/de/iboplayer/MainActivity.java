/*
 * Starts the app and decides what the user sees first. It picks a TV or phone layout, makes sure a
 * device ID is stored, then gets the account record (AppInfoModel). The record is read from a
 * Base64 JSON file on storage or, when that gives no record, fetched from an activation URL built
 * from the device ID. checkExpiredDate then shows the playlist grid, sends the chosen playlist to
 * login or M3U loading, or shows a register dialog. In parallel, a Play Billing client looks up
 * purchases of one in-app product, and a verified purchase sets is_paid. Whenever the record is
 * edited here, it is written to both SharedPreferenceHelper and Utils.saveToFile.
 */
package tv.de.iboplayer;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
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

public class MainActivity extends LoadingActivity
        implements PurchasesUpdatedListener, GetEpgData.OnGetEpgResultsListener {

    TextView txt_right_first;
    TextView txt_right_second;
    TextView txt_right_third;
    TextView txt_right_fourth;
    TextView str_mac;
    TextView txt_mac_address;
    /**
     * Holds the "is_reload" extra from the last HomeActivity result. 1 re-shows the grid, 2
     * reloads the playlist, and any other value ends the app. While it is 1, Back reopens
     * HomeActivity instead of showing the exit dialog.
     */
    int exit_position = 0;
    /**
     * Lets onResume skip the call that follows onCreate, so the grid is rebuilt from saved
     * preferences only on later resumes.
     */
    boolean is_create = true;
    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    String str_lang = "en";
    GifImageView splash_gif;
    /**
     * Playlists the grid adapter shows. A click on the index equal to its size is treated as the
     * "add playlist" cell rather than an entry.
     */
    List<AppInfoModel.UrlModels> urlModels;
    GridView playlist_grid;
    PlaylistAdapter adapter;
    ConstraintLayout layNecessary;
    TextView str_device_key, txt_device_key;
    // InApp Purchase
    BillingClient billingClient;
    /**
     * Set to true only in handlePurchases, for an already acknowledged purchase of PRODUCT_ID. It
     * is read when the activation reply arrives and when an expired record is checked.
     */
    boolean is_paid = false;
    Button btn_pay;
    /**
     * The single in-app product. It is requested in getProductDetails and compared with the first
     * SKU of each purchase.
     */
    private final String PRODUCT_ID = "iboplayer_product";
    TextView notiTitle;
    TextView notiContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up views by ID, so the layout chosen here must be set before it runs.
        // Both layouts are expected to carry the same IDs.
        if (Utils.checkIsTelevision(MainActivity.this))
            setContentView(R.layout.activity_main);
        else
            setContentView(R.layout.activity_main_phone);
        Utils.FullScreenCall(MainActivity.this);
        IboPlayerAPP.instance.measureScreen(MainActivity.this);
        sharedPreferenceHelper = new SharedPreferenceHelper(MainActivity.this);
        initView();
        // The device ID is generated once and then reused. It is shown to the user and appended to
        // the activation URL.
        if (sharedPreferenceHelper.getSharedPreferenceMacAddress().isEmpty()) {
            sharedPreferenceHelper.setSharedPreferenceMacAddress(Utils.getDeviceId(MainActivity.this));
        }
        txt_mac_address.setText("ID: " + sharedPreferenceHelper.getSharedPreferenceMacAddress());

        // A saved language code wins; otherwise the system locale's language is used, for example
        // "de". Either way, the code is later matched against the record's language list.
        if (sharedPreferenceHelper.getSharedPreferenceLanguage() != null)
            str_lang = sharedPreferenceHelper.getSharedPreferenceLanguage();
        else {
            str_lang = Locale.getDefault().getLanguage();
        }
        // Billing starts for both SDK branches. Purchase history arrives asynchronously through
        // getHistoryDetails, separate from the record loading below.
        checkBillingClient();
        // API 22 and lower grant storage permission at install, so the stored file is read right
        // away. Newer versions go through the runtime permission request in CheckSDK23Permission.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            String mac_file = Utils.ReadFile();
            // The stored text is decoded from Base64 and the bytes are parsed as UTF-8 JSON into
            // AppInfoModel. A null result sends the flow to online activation instead.
            byte[] decodedString = Base64.decode(mac_file, Base64.DEFAULT);

            Gson gson = new Gson();
            appInfoModel = gson.fromJson(new String(decodedString, StandardCharsets.UTF_8), new TypeToken<AppInfoModel>() {
            }.getType());
            if (appInfoModel != null) {
                // A record found locally hides the pay button before any purchase check has
                // finished.
                btn_pay.setVisibility(View.GONE);
                sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                // Keeps the saved theme index inside the record's theme list. For example, with 3
                // themes a saved index of 3 is reset to 0.
                if (appInfoModel.getThemeLists().size() <= sharedPreferenceHelper.getSharedPreferenceThemePosition())
                    sharedPreferenceHelper.setSharedPreferenceThemePosition(0);
                // Takes the first language entry whose code equals str_lang, ignoring case, and
                // saves both its index and the code.
                boolean is_support = false;
                for (int i = 0; i < appInfoModel.getLanguageModels().size(); i++) {
                    if (str_lang.equalsIgnoreCase(appInfoModel.getLanguageModels().get(i).getCode())) {
                        sharedPreferenceHelper.setSharedPreferenceLanguagePosition(i);
                        sharedPreferenceHelper.setSharedPreferenceLanguage(str_lang);
                        is_support = true;
                        break;
                    }
                }
                // Falls back to "en". If the list has no English entry either, nothing is saved,
                // but str_lang still becomes "en".
                if (!is_support) {
                    str_lang = "en";
                    for (int i = 0; i < appInfoModel.getLanguageModels().size(); i++) {
                        if (str_lang.equalsIgnoreCase(appInfoModel.getLanguageModels().get(i).getCode())) {
                            sharedPreferenceHelper.setSharedPreferenceLanguagePosition(i);
                            sharedPreferenceHelper.setSharedPreferenceLanguage(str_lang);
                            break;
                        }
                    }
                }
                checkExpiredDate(appInfoModel);
            } else {
                getActivateMacAddress();
            }
        } else {
            CheckSDK23Permission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes right after onCreate, which already drives the UI, so only later
        // resumes rebuild the grid.
        if (is_create) {
            is_create = false;
        } else {
            // Rebuilds the grid from the copy in preferences, which reflects adds and deletes. A
            // saved index past the end is reset to 0: with 2 playlists, index 5 becomes 0. A saved
            // -1 passes through unchanged.
            appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
            if (appInfoModel != null) {
                if (appInfoModel.getResult() != null) {
                    urlModels = appInfoModel.getResult();
                    int position = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
                    if (appInfoModel.getResult().size() - 1 < position)
                        position = 0;
                    adapter = new PlaylistAdapter(MainActivity.this, position, urlModels, appInfoModel.isIs_google_paid());
                    playlist_grid.setAdapter(adapter);
                }
            }
        }
    }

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
        // The panel holding the grid, key and notification stays hidden until showGridLayout.
        layNecessary.setVisibility(View.GONE);
        btn_pay = findViewById(R.id.btn_pay);
        // The pay button opens a new billing connection that leads to the purchase flow in
        // getProductDetails.
        btn_pay.setOnClickListener(view -> setUpBillingClient());
        // Phones show the playlist grid in two columns; TV keeps the layout's own column count.
        if (!Utils.checkIsTelevision(MainActivity.this))
            playlist_grid.setNumColumns(2);
    }

    /**
     * Shows the splash and requests activate_url followed by the device ID through GetEpgData. The
     * reply is delivered to onGetEpgResultsData, since this activity registers itself as the
     * listener.
     */
    private void getActivateMacAddress() {
        splash_gif.setVisibility(View.VISIBLE);
        layNecessary.setVisibility(View.GONE);
        GetEpgData getEpgData = new GetEpgData(MainActivity.this);
        getEpgData.getEpgData(null, Constants.activate_url + sharedPreferenceHelper.getSharedPreferenceMacAddress());
        getEpgData.onGetEpgResultsData(MainActivity.this);
    }

    @Override
    public void onGetEpgResultsData(JSONObject result) {
        // A null reply and any exception thrown while applying it both end in the same "Network
        // Error!" toast.
        if (result != null) {
            try {
                Gson gson = new Gson();
                appInfoModel = gson.fromJson(result.toString(), new TypeToken<AppInfoModel>() {
                }.getType());
                // An empty playlist list, or a list holding only the "demo" entry, is replaced by
                // one built-in playlist: the paid one if is_paid, otherwise the sample. For
                // example, a reply of one "demo" entry with is_paid true becomes a single paid
                // model with is_google_paid set. Lists of two or more entries are kept as sent.
                if (appInfoModel.getResult() != null) {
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
                        if (appInfoModel.getResult().get(0).getId().equals("demo")) {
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
                // Saved before the theme and language checks, so later steps read the adjusted
                // playlist list from preferences.
                sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);

                if (appInfoModel.getThemeLists().size() <= sharedPreferenceHelper.getSharedPreferenceThemePosition())
                    sharedPreferenceHelper.setSharedPreferenceThemePosition(0);
                boolean is_support = false;
                for (int i = 0; i < appInfoModel.getLanguageModels().size(); i++) {
                    if (str_lang.equalsIgnoreCase(appInfoModel.getLanguageModels().get(i).getCode())) {
                        sharedPreferenceHelper.setSharedPreferenceLanguagePosition(i);
                        sharedPreferenceHelper.setSharedPreferenceLanguage(str_lang);
                        is_support = true;
                        break;
                    }
                }
                if (!is_support) {
                    str_lang = "en";
                    for (int i = 0; i < appInfoModel.getLanguageModels().size(); i++) {
                        if (str_lang.equalsIgnoreCase(appInfoModel.getLanguageModels().get(i).getCode())) {
                            sharedPreferenceHelper.setSharedPreferenceLanguagePosition(i);
                            sharedPreferenceHelper.setSharedPreferenceLanguage(str_lang);
                            break;
                        }
                    }
                }
                // Trial values 2 and 3 and a known purchase hide the pay button. The same trial
                // values also skip the expiry check in checkExpiredDate.
                if (appInfoModel.getIs_trial() == 2 || appInfoModel.getIs_trial() == 3 || is_paid)
                    btn_pay.setVisibility(View.GONE);
                Utils.saveToFile(appInfoModel);
                // The record was just saved to preferences and file, so later resumes and restarts
                // see it.
                checkExpiredDate(appInfoModel);
            } catch (Exception e) {
                Toasty.error(MainActivity.this, "Network Error!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toasty.error(MainActivity.this, "Network Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Central decision for a loaded record. An unsuccessful record gets the retry dialog. A
     * last-playlist index of -1 (none chosen yet) shows the grid. Paid or trial 2/3 records load
     * the playlist directly. Any other record is checked against its expiry date.
     */
    private void checkExpiredDate(AppInfoModel appInfoModel) {
        splash_gif.setVisibility(View.GONE);
        layNecessary.setVisibility(View.GONE);
        if (appInfoModel.getSuccess()) {
            if (sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition() == -1) {
                showGridLayout(appInfoModel);
            } else if (appInfoModel.isIs_google_paid() || appInfoModel.getIs_trial() == 2 || appInfoModel.getIs_trial() == 3) {
                getDataLoading(appInfoModel);
            } else {
                // The expiry is parsed with pattern "yyyy-MM-dd". The record counts as expired
                // when that time is earlier than now.
                Date date_source = Utils.getDateFromString("yyyy-MM-dd", appInfoModel.getExpiredDate());
                if (date_source != null) {
                    if (date_source.getTime() < System.currentTimeMillis()) {
                        // An expired record with a known purchase is upgraded to paid and saved in
                        // both places before loading. Without a purchase, the register dialog
                        // offers to buy.
                        if (is_paid) {
                            appInfoModel.setIs_google_paid(true);
                            sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                            Utils.saveToFile(appInfoModel);
                            getDataLoading(appInfoModel);
                        } else
                            showNoRegisterDlgFragment(false);
                    } else {
                        getDataLoading(appInfoModel);
                    }
                } else {
                    if (is_paid) {
                        appInfoModel.setIs_google_paid(true);
                        sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                        Utils.saveToFile(appInfoModel);
                        getDataLoading(appInfoModel);
                    } else
                        showNoRegisterDlgFragment(false);
                }
            }
        } else {
            showNoRegisterDlgFragment(true);
        }
    }

    /**
     * Shows the register dialog once, under tag "fragment_no_register". If a fragment with that
     * tag already exists, the method returns without showing a second one.
     */
    private void showNoRegisterDlgFragment(boolean is_retry) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_no_register");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        NoRegisterDlgFragment fragment = NoRegisterDlgFragment.newInstance(is_retry);
        // With is_retry, OK resets the last-playlist index to 0 and loads the first playlist of
        // the record held in the field. Without it, OK starts the purchase flow.
        fragment.setOnOkClickListener(() -> {
            fragment.dismiss();
            if (is_retry) {
                sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(0);
                getDataLoading(appInfoModel);
            } else {
                setUpBillingClient();
            }
        });
        fragment.show(fm, "fragment_no_register");
    }

    /**
     * Loads the saved playlist, with its index reset to 0 when past the end of the list. With an
     * empty list nothing is loaded and the splash stays visible.
     */
    private void getDataLoading(AppInfoModel appInfoModel) {
        splash_gif.setVisibility(View.VISIBLE);
        layNecessary.setVisibility(View.GONE);
        int position = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
        if (appInfoModel.getResult().size() - 1 < position)
            position = 0;
        if (appInfoModel.getResult().size() > 0) {
            String url = appInfoModel.getResult().get(position).getUrl();
            AppInfoModel.UrlModels selected_model = appInfoModel.getResult().get(position);
            // A URL containing "username", or a playlist typed "xc", goes to goToLogin. Everything
            // else is reloaded as M3U. The choice is stored in the ISM3U preference.
            if (url.contains("username") || selected_model.getPlaylist_type().equals("xc")) {
                sharedPreferenceHelper.setSharedPreferenceISM3U(false);
                goToLogin(url, selected_model);
            } else {
                sharedPreferenceHelper.setSharedPreferenceISM3U(true);
                reloadM3UData(appInfoModel.getResult().get(position).getUrl());
            }
        }
    }


    /**
     * Shows the playlist panel with the device key and the server notification. Paid records get a
     * hint about long-click deletion instead of the server text.
     */
    private void showGridLayout(AppInfoModel appInfoModel) {
        layNecessary.setVisibility(View.VISIBLE);
        splash_gif.setVisibility(View.GONE);
        txt_device_key.setText("Key: " + appInfoModel.getDevice_key());
        notiTitle.setText(appInfoModel.getNotification().getTitle());
        if (appInfoModel.isIs_google_paid())
            notiContent.setText("To delete the playlist, please long click the item");
        else
            notiContent.setText(appInfoModel.getNotification().getContent());
        // Applies the background for the saved theme index, which the loading paths keep inside
        // the theme list.
        appInfoModel.setupBackgroundActivity(this, sharedPreferenceHelper.getSharedPreferenceThemePosition());
        urlModels = appInfoModel.getResult();
        int position = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();
        if (appInfoModel.getResult().size() - 1 < position)
            position = 0;
        adapter = new PlaylistAdapter(MainActivity.this, position, urlModels, appInfoModel.isIs_google_paid());
        playlist_grid.setAdapter(adapter);
        int finalPosition = position;
        // Reads the field urlModels at click time, so the add-cell check follows adds and deletes.
        // A playlist click saves its index, which also moves past the -1 first-run state, so later
        // starts load it directly.
        playlist_grid.setOnItemClickListener((parent, view, position1, id) -> {
            if (position1 == urlModels.size()) {
                showAddPlaylist();
            } else {
                sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(position1);
                getDataLoading(appInfoModel);
            }
        });
        playlist_grid.requestFocus();
        playlist_grid.setSelection(finalPosition);
        // Returning true consumes the long press so no click follows it. The add cell is ignored,
        // "demo" entries (compared ignoring case) are protected, and any other entry asks for
        // delete confirmation.
        playlist_grid.setOnItemLongClickListener((parent, view, position1, id) -> {
            if (position1 == urlModels.size())
                return true;
            if (urlModels.get(position1).getId().equalsIgnoreCase("demo"))
                Toast.makeText(MainActivity.this, "This is Demo Playlist, you can not delete it.", Toast.LENGTH_SHORT).show();
            else
                showDeletePlaylistDlg(position1);
            return true;
        });
    }

    /**
     * Shows the add-playlist dialog under tag "fragment_player", and only if no fragment with that
     * tag exists.
     */
    private void showAddPlaylist() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_player");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }
        SelectExternalDlgFragment dialogFragment = SelectExternalDlgFragment.newInstance();
        // Appends a new "general" playlist to the record's list, creating the list if it is null.
        // It then hands the list to the grid adapter and saves the record in both places before
        // closing the dialog.
        dialogFragment.setSelectItemClickListener((playlist_name, url) -> {
            List<AppInfoModel.UrlModels> urls = appInfoModel.getResult();
            if (urls == null)
                urls = new ArrayList<>();
            AppInfoModel.UrlModels urlModel = new AppInfoModel.UrlModels();
            urlModel.setPlaylist_name(playlist_name);
            urlModel.setUrl(url);
            urlModel.setPlaylist_type("general");
            urls.add(urlModel);
            appInfoModel.setResult(urls);
            urlModels = appInfoModel.getResult();
            adapter.setUrlModels(urlModels);
            sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
            Utils.saveToFile(appInfoModel);
            dialogFragment.dismiss();
        });
        dialogFragment.show(fm, "fragment_player");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1000 is the HomeActivity launch from doNextTask and the Back handler. Results
        // without data or without RESULT_OK are ignored.
        if (requestCode == 1000) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing "is_reload" extra reads as 0 and falls into the exit branch.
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
                        ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        if (mngr != null) {
                            List<ActivityManager.AppTask> tasks = mngr.getAppTasks();

                            if ((tasks != null) && (tasks.size() > 0))
                                tasks.get(0).setExcludeFromRecents(true);
                        }

                        finishAndRemoveTask();
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void doNextTask(boolean is_success) {
        if (is_success) {
            Log.e("success", "success");
            Intent intent = new Intent(MainActivity.this, HomeActivity.class);
            intent.putExtra("is_url_bad", false);
            startActivityForResult(intent, 1000);
        } else {
            Toasty.error(MainActivity.this, R.string.pls_check_your_url, Toast.LENGTH_SHORT).show();
            showGridLayout(appInfoModel);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a Back key press is handled here. It always returns true, so the default Back
        // behaviour never closes this activity; all other keys go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    if (exit_position == 1) {
                        Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                        intent.putExtra("is_url_bad", false);
                        startActivityForResult(intent, 1000);
                    } else {
                        showExitDlg();
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * OK ends the process and removes the task from recents; Cancel leaves everything as is.
     */
    private void showExitDlg() {
        ExitDlg dlg = new ExitDlg(MainActivity.this, false);
        dlg.setOnButtonClickListener(new ExitDlg.onButtonClickListener() {
            @Override
            public void onOkClick() {
                dlg.dismiss();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
                ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (mngr != null) {
                    List<ActivityManager.AppTask> tasks = mngr.getAppTasks();
                    if ((tasks != null) && (tasks.size() > 0)) {
                        tasks.get(0).setExcludeFromRecents(true);
                    }
                }
                finishAndRemoveTask();
            }

            @Override
            public void onCancelClick() {

            }
        });
        dlg.show();
    }

    /**
     * Removes the long-clicked entry from urlModels, stores that list back into the record, and
     * saves it in both places. The saved last-playlist index is not changed here; onResume and
     * getDataLoading reset it to 0 only when it falls past the end.
     */
    private void showDeletePlaylistDlg(int position) {
        ExitDlg dlg = new ExitDlg(MainActivity.this, true);
        dlg.setOnButtonClickListener(new ExitDlg.onButtonClickListener() {
            @Override
            public void onOkClick() {
                dlg.dismiss();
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
        dlg.show();
    }

    /**
     * Runs after acknowledging a new purchase. On OK it marks the record paid and swaps an empty
     * or demo-only list for the paid playlist, the same rule as in onGetEpgResultsData. It then
     * saves the record in both places. Other response codes are ignored.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                appInfoModel.setIs_google_paid(true);
                if (appInfoModel.getResult() != null) {
                    if (appInfoModel.getResult().size() == 0) {
                        List<AppInfoModel.UrlModels> urlModels = new ArrayList<>();
                        urlModels.add(Constants.getPaidUrlModel());
                        appInfoModel.setResult(urlModels);
                    } else if (appInfoModel.getResult().size() == 1) {
                        if (appInfoModel.getResult().get(0).getId().equals("demo")) {
                            List<AppInfoModel.UrlModels> urlModels = new ArrayList<>();
                            urlModels.add(Constants.getPaidUrlModel());
                            appInfoModel.setResult(urlModels);
                        }
                    }
                }
                sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                Utils.saveToFile(appInfoModel);
                Toast.makeText(MainActivity.this,
                        "Your mac address is activated successfully", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Requests WRITE_EXTERNAL_STORAGE with code 124 when it is not granted. If no request is
     * needed, it reads the stored record right away. Unlike the pre-23 branch, this path only
     * range-checks the saved language index instead of matching str_lang.
     */
    private void CheckSDK23Permission() {
        List<String> permissions = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();
        if (!addPermission(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add("READ / WRITE SD CARD");
        }
        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 124);
        } else {
            String mac_file = Utils.ReadFile();
            byte[] decodedString = Base64.decode(mac_file, Base64.DEFAULT);

            Gson gson = new Gson();
            appInfoModel = gson.fromJson(new String(decodedString, StandardCharsets.UTF_8), new TypeToken<AppInfoModel>() {
            }.getType());
            if (appInfoModel != null) {
                sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                if (appInfoModel.getThemeLists().size() <= sharedPreferenceHelper.getSharedPreferenceThemePosition())
                    sharedPreferenceHelper.setSharedPreferenceThemePosition(0);
                // The language check uses "<", so a saved index equal to the list size is kept.
                // For example, with 4 languages an index of 5 is reset to 0, but 4 is not.
                if (appInfoModel.getLanguageModels().size() < sharedPreferenceHelper.getSharedPreferenceLanguagePosition())
                    sharedPreferenceHelper.setSharedPreferenceLanguagePosition(0);
                checkExpiredDate(appInfoModel);
            } else {
                getActivateMacAddress();
            }
        }
    }

    /**
     * Adds the permission to the list whenever it is not granted. It returns false when it is not
     * granted and no rationale should be shown, otherwise true. The caller decides on the list
     * size alone.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reads the stored record whatever the request code or grant results, so a denied
        // permission still continues startup from here.
        String mac_file = Utils.ReadFile();
        byte[] decodedString = Base64.decode(mac_file, Base64.DEFAULT);

        Gson gson = new Gson();
        appInfoModel = gson.fromJson(new String(decodedString, StandardCharsets.UTF_8), new TypeToken<AppInfoModel>() {
        }.getType());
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

    /*In APP Purchase*/

    private void checkBillingClient() {
        // Builds a client with pending purchases enabled and this activity as the purchase
        // listener. Each call replaces the field. On disconnect the method calls itself again and
        // reconnects.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Past purchases are checked only after setup reports OK; other codes show the
                    // debug message.
                    getHistoryDetails();
                } else {
                    Toast.makeText(MainActivity.this, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                checkBillingClient();
            }
        });
    }

    private void getHistoryDetails() {
        // Reads the cached in-app purchases synchronously. Only a non-empty list reaches
        // handlePurchases.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        if (purchases != null && purchases.size() > 0) {
            handlePurchases(purchases);
        }
    }

    /**
     * Passes the purchase JSON and its signature to Security.verifyPurchase with the embedded
     * Base64 key. An IOException counts as an invalid signature.
     */
    private boolean verifyValidSignature(String signedData, String signature) {

        try {

            String base64Key = "YOUR_BASE64_LICENSE_KEY";

            return Security.verifyPurchase(base64Key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same setup as checkBillingClient, but a successful connection goes on to the product lookup
     * and purchase flow instead of the history check.
     */
    private void setUpBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getProductDetails();
                } else {
                    Toast.makeText(MainActivity.this, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                setUpBillingClient();
            }
        });
    }

    private void getProductDetails() {

        List<String> skuList = new ArrayList<>();
        skuList.add(PRODUCT_ID);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        // Launches the billing flow for the first returned product. The outcome arrives in
        // onPurchasesUpdated. An error or an empty result shows "Purchase Item not Found".
        billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                SkuDetails skuDetails = list.get(0);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(MainActivity.this, flowParams);
            } else {
                Toast.makeText(MainActivity.this, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            handlePurchases(list);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null) {
                handlePurchases(purchases);
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only purchases whose first SKU is PRODUCT_ID are considered. A PURCHASED one needs a valid
     * signature; an invalid one stops the whole loop. If not yet acknowledged it is acknowledged,
     * with the result going to ackPurchase; if already acknowledged it sets is_paid and hides the
     * pay button. PENDING and UNSPECIFIED_STATE only show a toast.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {

            if (PRODUCT_ID.equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                } else {
                    is_paid = true;
                    btn_pay.setVisibility(View.GONE);
                }
            } else if (PRODUCT_ID.equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
            } else if (PRODUCT_ID.equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Toast.makeText(getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
