package tv.de.iboplayer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.SettingListAdapter;
import tv.de.iboplayer.apps.CategoryType;
import tv.de.iboplayer.apps.Constants;
import tv.de.iboplayer.apps.Security;
import tv.de.iboplayer.models.SideMenu;
import tv.de.iboplayer.dialog.AccountDlg;
import tv.de.iboplayer.dialog.ChangeLanguageDlg;
import tv.de.iboplayer.dialog.ChangeThemeDlg;
import tv.de.iboplayer.dialog.HideCategoryDlg;
import tv.de.iboplayer.dialog.ParentControlDlg;
import tv.de.iboplayer.dialogFragment.SelectExternalDlgFragment;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.models.CategoryModel;
import tv.de.iboplayer.models.WordModel;
import tv.de.iboplayer.utils.Utils;

public class SettingActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    Button btn_pay;
    SettingListAdapter adapter;
    GridView setting_grid;
    ImageButton btn_back;
    List<SideMenu> settingList;


    SharedPreferenceHelper sharedPreferenceHelper;
    AppInfoModel appInfoModel;
    WordModel wordModel;

    String[] category_names;
    String[] category_ids;
    boolean[] checkedItems;

    List<String> selectedIds = new ArrayList<>();
    boolean is_changed = false;

    BillingClient billingClient;

    private final String PRODUCT_ID = "iboplayer_product";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Utils.FullScreenCall(this);


        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();
        appInfoModel.setupBackgroundActivity(this, sharedPreferenceHelper.getSharedPreferenceThemePosition());

        btn_pay = findViewById(R.id.btn_pay);
        btn_back = findViewById(R.id.btn_back);

        // The pay button stays visible only when the app is not marked as paid and the trial value
        // is neither 2 nor 3.
        if(appInfoModel.isIs_google_paid() || appInfoModel.getIs_trial() == 3 || appInfoModel.getIs_trial() == 2){
            btn_pay.setVisibility(View.GONE);
        }

        btn_pay.setOnClickListener(view -> {
            setUpBillingClient();
        });

        btn_back.setOnClickListener(view -> {
            finish();
        });

        if(Utils.checkIsTelevision(this)){
            btn_back.setVisibility(View.GONE);
        }

        setting_grid = findViewById(R.id.setting_grid);
        settingList = getSettingLists();
        adapter = new SettingListAdapter(this, settingList);
        setting_grid.setAdapter(adapter);
        setting_grid.setOnItemClickListener((adapterView, view, i, l) -> {
            String key = settingList.get(i).getStr_con();

            // These keys must match the third SideMenu argument in getSettingLists exactly,
            // including spelling. A key with no match does nothing.
            switch (key){
                case "change_theme":
                    showChangeThemeDlg();
                    break;
                case "change_langauge":
                    showChangeLanguageDlg();
                    break;
                case "parental_control":
                    showParentalControlDlg();
                    break;
                case "hide_live":
                    showMultiSelection(CategoryType.live);
                    break;
                case "hide_movie":
                    showMultiSelection(CategoryType.vod);
                    break;
                case "hide_series":
                    showMultiSelection(CategoryType.series);
                    break;
                case "account":
                    showAccountDlg();
                    break;
                case "external_player":
                    showExternalPlayerDlg();
                    break;
            }
        });

    }

    private void showExternalPlayerDlg() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("fragment_player");

        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }

        SelectExternalDlgFragment dialogFragment = SelectExternalDlgFragment.newInstance();
        dialogFragment.setSelectItemClickListener((name, link) -> {
            // When a result list already exists, it is changed in place. A null result is replaced
            // by a new list, which is then stored on the model.
            List<AppInfoModel.UrlModels> urlModelsList = appInfoModel.getResult();
            if(urlModelsList == null){
                urlModelsList = new ArrayList<>();
            }

            AppInfoModel.UrlModels model = new AppInfoModel.UrlModels();
            model.setPlaylist_name(name);
            model.setUrl(link);
            model.setPlaylist_type("general");
            urlModelsList.add(model);
            appInfoModel.setResult(urlModelsList);
            // The new entry is written to shared preferences and to the file, so both copies stay
            // the same.
            sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
            Utils.saveToFile(appInfoModel);
            dialogFragment.dismiss();
        });
        dialogFragment.show(fm, "fragment_player");
    }

    private List<SideMenu> getSettingLists() {
        List<SideMenu> settingList = new ArrayList<>();
        // The stored language position is used as an index into the language models. It must be in
        // range, or get throws.
        wordModel = appInfoModel.getLanguageModels().get(sharedPreferenceHelper.getSharedPreferenceLanguagePosition()).getWordModel();

        settingList.add(new SideMenu(wordModel.getParent_control(), R.drawable.ic_lock, "parental_control"));
        settingList.add(new SideMenu(wordModel.getHide_live_category(), R.drawable.icon_hiding, "hide_live"));
        settingList.add(new SideMenu(wordModel.getHide_vod_category(), R.drawable.icon_hiding, "hide_movie"));
        settingList.add(new SideMenu(wordModel.getHide_series_category(), R.drawable.icon_hiding, "hide_series"));
        settingList.add(new SideMenu(wordModel.getUser_account(), R.drawable.ic_account, "account"));
        settingList.add(new SideMenu(wordModel.getChange_language(), R.drawable.change_languange, "change_langauge"));
        settingList.add(new SideMenu(wordModel.getChange_theme(), R.drawable.change_theme, "change_theme"));

        // The "Add Playlist" entry is only added when the trial value is 2. Its label is fixed
        // text and does not come from wordModel.
        if(appInfoModel.getIs_trial() == 2){
            settingList.add(new SideMenu("Add Playlist", R.drawable.ic_external_play, "external_player"));
        }

        return settingList;
    }

    private void showChangeThemeDlg(){
        ChangeThemeDlg dlg = new ChangeThemeDlg(this);
        dlg.setOnChangeThemeListener(position -> {
            dlg.dismiss();
            // The theme position is saved before the background is applied, so that onCreate uses
            // the same theme next time.
            sharedPreferenceHelper.setSharedPreferenceThemePosition(position);
            appInfoModel.setupBackgroundActivity(this, position);
        });
        dlg.show();
    }

    private void showChangeLanguageDlg(){
        ChangeLanguageDlg dlg = new ChangeLanguageDlg(this);
        dlg.setOnChangeThemeListener(position -> {
            dlg.dismiss();
            // is_changed is reported back to the caller when the back key is pressed. The list is
            // rebuilt because its labels come from the word model of the selected language.
            is_changed = true;
            sharedPreferenceHelper.setSharedPreferenceLanguagePosition(position);
            settingList = getSettingLists();
            adapter.setSettingData(settingList);
        });
        dlg.show();
    }

    private void showParentalControlDlg() {
        ParentControlDlg dlg = new ParentControlDlg(this, new ParentControlDlg.DialogUpdateListener() {
            @Override
            public void OnUpdateNowClick(Dialog mDialog, int SkippedVersionCode) {
                mDialog.dismiss();
            }

            @Override
            public void OnUpdateSkipClick(Dialog mDialog, int SkippedVersionCode) {
                mDialog.dismiss();
            }
        });

        dlg.show();
    }

    private void showMultiSelection(CategoryType categoryType) {

        switch (categoryType){
            case live:
                selectedIds = sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory();
                // The first three category models are skipped, so index i in the arrays maps to
                // model i + 3. Fewer than three models gives a negative array size and the
                // allocation throws. For example, 10 models give 7 rows, built from models 3 to 9.
                category_names = new String[sharedPreferenceHelper.getSharedLiveCategoryModels().size() - 3];
                category_ids = new String[sharedPreferenceHelper.getSharedLiveCategoryModels().size() - 3];
                checkedItems = new boolean[category_names.length];
                for(int i = 0; i < sharedPreferenceHelper.getSharedLiveCategoryModels().size() - 3; i++){
                    CategoryModel model = sharedPreferenceHelper.getSharedLiveCategoryModels().get(i + 3);
                    category_names[i] = model.getName();
                    category_ids[i] = model.getId();
                    // A checked row means the category is visible. selectedIds holds the hidden
                    // ids, so the check state is the inverse of membership.
                    checkedItems[i] = !selectedIds.contains(model.getId());
                }
                break;
            case vod:
                selectedIds = sharedPreferenceHelper.getSharedPreferenceInvisibleVodCategory();
                category_names = new String[sharedPreferenceHelper.getSharedVodCategoryModels().size() - 3];
                category_ids = new String[sharedPreferenceHelper.getSharedVodCategoryModels().size() - 3];
                checkedItems = new boolean[category_names.length];
                for(int i = 0; i < sharedPreferenceHelper.getSharedVodCategoryModels().size() - 3; i++){
                    CategoryModel model = sharedPreferenceHelper.getSharedVodCategoryModels().get(i + 3);
                    category_names[i] = model.getName();
                    category_ids[i] = model.getId();
                    checkedItems[i] = !selectedIds.contains(model.getId());
                }
                break;
            case series:
                selectedIds = sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory();
                category_names = new String[sharedPreferenceHelper.getSharedSeriesCategoryModels().size() - 3];
                category_ids = new String[sharedPreferenceHelper.getSharedSeriesCategoryModels().size() - 3];
                checkedItems = new boolean[category_names.length];
                for(int i = 0; i < sharedPreferenceHelper.getSharedSeriesCategoryModels().size() - 3; i++){
                    CategoryModel model = sharedPreferenceHelper.getSharedSeriesCategoryModels().get(i + 3);
                    category_names[i] = model.getName();
                    category_ids[i] = model.getId();
                    checkedItems[i] = !selectedIds.contains(model.getId());
                }
                break;
        }

        HideCategoryDlg dlg = new HideCategoryDlg(this, category_names, checkedItems, (dialog, which, isChecked) -> {
            // Unchecking adds the id once. Checking removes every copy of it, so duplicates in
            // stored data are cleared too.
            if(!isChecked){
                if(!selectedIds.contains(category_ids[which])) {
                    selectedIds.add(category_ids[which]);
                }
            }else{
                if(selectedIds.contains(category_ids[which])) {
                    selectedIds.removeAll(Collections.singletonList(category_ids[which]));
                }
            }

            // Every single toggle is saved and the filter is refreshed at once. There is no
            // separate confirm step.
            switch (categoryType) {
                case live:
                    sharedPreferenceHelper.setSharedPreferenceInvisibleLiveCategory(selectedIds);
                    Utils.getLiveFilter(selectedIds);
                    break;
                case vod:
                    sharedPreferenceHelper.setSharedPreferenceInvisibleVodCategory(selectedIds);
                    Utils.getVodFilter(selectedIds);
                    break;
                case series:
                    sharedPreferenceHelper.setSharedPreferenceInvisibleSeriesCategory(selectedIds);
                    Utils.getSeriesFilter(selectedIds);
                    break;
            }
        });
        dlg.show();
    }

    private void showAccountDlg(){
        new AccountDlg(this).show();
    }


    /**
     * A new client is built on every pay tap and on every disconnect. This activity is its
     * listener, so purchase results arrive in onPurchasesUpdated.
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
                    Toast.makeText(SettingActivity.this, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, the connection is restarted with a new client, and on
                // success the product query runs again.
                setUpBillingClient();
            }
        });
    }

    private void getProductDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(PRODUCT_ID);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        SettingActivity activity = this;
        // Only the first SKU detail returned is used. An OK response with a null or empty list is
        // shown as "not found".
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                SkuDetails skuDetails = skuDetailsList.get(0);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            } else {
                Toast.makeText(SettingActivity.this, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        }

        else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if (alreadyPurchases!= null){
                handlePurchases(alreadyPurchases);
            }
        }

        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                appInfoModel.setIs_google_paid(true);

                // The playlist list is replaced by the paid URL only when it is empty or holds
                // exactly one entry with id "demo". Any other list is kept as it is, and a null
                // list stays null.
                if(appInfoModel.getResult() != null){
                    if(appInfoModel.getResult().size() == 0){
                        List<AppInfoModel.UrlModels> urlModels = new ArrayList<>();
                        urlModels.add(Constants.getPaidUrlModel());
                        appInfoModel.setResult(urlModels);
                    }else if(appInfoModel.getResult().size() == 1 ){
                        if(appInfoModel.getResult().get(0).getId().equals("demo")){
                            List<AppInfoModel.UrlModels> urlModels = new ArrayList<>();
                            urlModels.add(Constants.getPaidUrlModel());
                            appInfoModel.setResult(urlModels);
                        }
                    }
                }

                sharedPreferenceHelper.setSharedPreferenceAppInfo(appInfoModel);
                Utils.saveToFile(appInfoModel);
                Toast.makeText(SettingActivity.this, "Your mac address is activated successfully", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * An IOException from verification is treated as an invalid signature.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        String base64Key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        try {
            return Security.verifyPurchase(base64Key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only the first SKU of each purchase is compared with PRODUCT_ID. A signature failure
            // returns from the whole method, so purchases later in the list are not handled.
            if (PRODUCT_ID.equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The paid flag is set only in ackPurchase, which runs only after a fresh
                // acknowledgement. A purchase that is already acknowledged changes nothing here.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                }
            } else if (PRODUCT_ID.equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
            } else if (PRODUCT_ID.equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Toast.makeText(getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The result carrying is_changed is set only here, on the back key. Finishing
                // through btn_back does not set it.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("is_changed", is_changed);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
