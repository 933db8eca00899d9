/*
 * Shows a full-screen dialog with the device's MAC address and device key, both read from shared
 * preferences, and a description chosen by the flag given to newInstance. The OK button calls the
 * listener set through setOnOkClickListener. When the flag is true, back key presses are consumed,
 * so the dialog cannot be closed that way. Set the listener before the dialog is shown, because
 * the click handler calls it directly.
 */
package tv.de.iboplayer.dialogFragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import tv.de.iboplayer.R;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;

public class NoRegisterDlgFragment extends DialogFragment {

    /**
     * Set only by newInstance. True picks the not-registered text and blocks the back key; false
     * picks the trial-expired text and relabels the button.
     */
    boolean is_no_register = false;
    AppInfoModel appInfoModel;
    SharedPreferenceHelper sharedPreferenceHelper;
    TextView txt_mac_address, txt_device_key, txt_description;
    Button btn_ok;
    onOkClickListener listener;
    /**
     * The flag is kept in a field, not in fragment arguments, so a fragment the system recreates
     * through the no-argument constructor starts with false.
     */
    public static NoRegisterDlgFragment newInstance(boolean is_no_register) {

        NoRegisterDlgFragment myObject = new NoRegisterDlgFragment();
        myObject.is_no_register = is_no_register;
        return myObject;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = R.style.FullScreenDialogStyle;
        // The style has to be set in onCreate, before the dialog is built, for the full-screen
        // theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, theme);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_no_register, container);

        btn_ok=v.findViewById(R.id.btn_ok);
        txt_description=v.findViewById(R.id.txt_description);

        txt_device_key=v.findViewById(R.id.txt_device_key);
        txt_mac_address=v.findViewById(R.id.txt_mac_address);

        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        // The device key comes from this stored app info, while the MAC address is read separately
        // from the same helper.
        appInfoModel=sharedPreferenceHelper.getSharedPreferenceAppInfo();
        txt_mac_address.setText(sharedPreferenceHelper.getSharedPreferenceMacAddress());
        txt_device_key.setText(appInfoModel.getDevice_key());
        String payString = "Pay with Google Pay(6.99$";
        if (is_no_register) {
            btn_ok.setVisibility(View.VISIBLE);
            txt_description.setText(getString(R.string.no_registerd_description));
        } else {
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setText(payString);
            txt_description.setText(getString(R.string.trial_expired_description));
        }
        // The listener is not checked here, so it must be registered before the user can press OK.
        btn_ok.setOnClickListener(v1 -> {
            listener.onOkClick();
        });
        // Unregistered devices cannot leave the dialog with the back key
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (is_no_register) {
                // Returning true only for a back-key down event when is_no_register is set stops
                // the dialog's default back handling. Other keys, other actions and the
                // trial-expired case return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return false;
        });
        return v;
    }

    public void setOnOkClickListener(onOkClickListener listener ) {
        this.listener = listener;
    }

    public interface onOkClickListener {
        public void  onOkClick();
    }
}
