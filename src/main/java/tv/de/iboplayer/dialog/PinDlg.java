/*
 * Collects a PIN and passes the raw text, with the dialog itself, to DialogPinListener.OnPinClick.
 * The listener checks the PIN and is responsible for closing the dialog. Cancel just dismisses.
 */
package tv.de.iboplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import tv.de.iboplayer.R;

/**
 * Asks for the parental PIN and hands what was typed to the listener, which decides.
 */
public class PinDlg extends MyDialog {

    public PinDlg(Context context, DialogPinListener listener) {
        super(context);
        setContentView(R.layout.dlg_pin);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText et_pin = findViewById(R.id.et_pin);
        // Nothing is validated here, so an empty field reaches the listener as "".
        findViewById(R.id.btn_ok).setOnClickListener(view -> listener.OnPinClick(PinDlg.this, et_pin.getText().toString()));
        findViewById(R.id.btn_cancel).setOnClickListener(view -> dismiss());
    }

    public interface DialogPinListener {
        void OnPinClick(Dialog dlg, String pin);
    }
}
