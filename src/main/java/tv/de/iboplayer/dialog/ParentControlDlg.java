/*
 * Changes the parental PIN using three fields. On OK, the old PIN is compared with the stored one,
 * and then the new PIN must be non-empty and equal to the confirmation. Only then is it written to
 * preferences and OnUpdateNowClick called. Each failure shows a short toast and keeps the dialog
 * open. Cancel calls OnUpdateSkipClick, and neither path dismisses the dialog itself.
 */
package tv.de.iboplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.Toast;

import tv.de.iboplayer.R;
import tv.de.iboplayer.helper.SharedPreferenceHelper;

/**
 * Changes the parental PIN: the old PIN must match the stored one and the new one be typed twice
 * alike; then it is stored and the listener told.
 */
public class ParentControlDlg extends MyDialog {

    public ParentControlDlg(Context context, DialogUpdateListener listener) {
        super(context);
        setContentView(R.layout.dlg_parent_control);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);

        EditText et_old_pin = findViewById(R.id.et_old_pin);
        EditText et_new_pin = findViewById(R.id.et_new_pin);
        EditText et_confirm_pin = findViewById(R.id.et_confirm_pin);
        findViewById(R.id.btn_ok).setOnClickListener(view -> {
            // Read once so that the emptiness check and the match check use the same text.
            String new_pin = et_new_pin.getText().toString();
            // This is an exact string compare, so "1234 " does not match a stored "1234".
            if (!et_old_pin.getText().toString().equals(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                Toast.makeText(context, "The old PIN is not correct.", Toast.LENGTH_SHORT).show();
            } else if (new_pin.isEmpty() || !new_pin.equals(et_confirm_pin.getText().toString())) {
                Toast.makeText(context, "The new PINs do not match.", Toast.LENGTH_SHORT).show();
            } else {
                sharedPreferenceHelper.setSharedPreferencePinCode(new_pin);
                // The second argument is always 0 on this path. The dialog stays open unless the
                // listener closes it.
                listener.OnUpdateNowClick(this, 0);
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(view -> listener.OnUpdateSkipClick(this, 0));
    }

    public interface DialogUpdateListener {
        void OnUpdateNowClick(Dialog dialog, int SkippedVersionCode);

        void OnUpdateSkipClick(Dialog dialog, int SkippedVersionCode);
    }
}
