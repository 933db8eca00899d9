/*
 * Builds a read-only account panel once, in the constructor, from stored preferences. It shows the
 * device id, the device key from the cached app info, the stored playlist value and an expiry text
 * that Utils builds from the stored expire date. Nothing is refreshed while the dialog is open,
 * and the OK button only dismisses it.
 */
package tv.de.iboplayer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import tv.de.iboplayer.R;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;
import tv.de.iboplayer.utils.Utils;

/**
 * The account: device id and key, the playlist in use and its expiry.
 */
public class AccountDlg extends MyDialog {

    public AccountDlg(Context context) {
        super(context);
        setContentView(R.layout.dlg_account);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        // appInfoModel is dereferenced below without a null check, so the helper has to return an
        // object here.
        AppInfoModel appInfoModel = sharedPreferenceHelper.getSharedPreferenceAppInfo();

        ((TextView) findViewById(R.id.txt_mac_address)).setText("Device ID: " + sharedPreferenceHelper.getSharedPreferenceMacAddress());
        ((TextView) findViewById(R.id.txt_device_key)).setText("Device key: " + appInfoModel.getDevice_key());
        ((TextView) findViewById(R.id.txt_playlist)).setText("Playlist: " + sharedPreferenceHelper.getSharedPreferenceM3U());
        ((TextView) findViewById(R.id.txt_expired)).setText(Utils.getExpirationText(sharedPreferenceHelper.getSharedPreferenceExpireDate()));
        findViewById(R.id.btn_ok).setOnClickListener(view -> dismiss());
    }
}
