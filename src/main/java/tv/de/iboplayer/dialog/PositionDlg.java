/*
 * Shows a resume prompt built on the exit dialog's layout, with the saved position formatted by
 * Utils.milliSecondsToTimer. Both buttons dismiss the dialog before calling the listener, so the
 * listener never has to close it.
 */
package tv.de.iboplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import tv.de.iboplayer.R;
import tv.de.iboplayer.utils.Utils;

/**
 * Offers to resume at the saved position: yes or no, each closes the dialog and tells the
 * listener.
 */
public class PositionDlg extends MyDialog {

    public PositionDlg(Context context, long position, PositionDlgListener listener) {
        super(context);
        setContentView(R.layout.dlg_exit);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Without this, Back or a touch outside would close the prompt with neither listener
        // method called.
        setCancelable(false);

        ((TextView) findViewById(R.id.txt_message)).setText("Resume from " + Utils.milliSecondsToTimer(position) + "?");
        findViewById(R.id.btn_ok).setOnClickListener(view -> {
            dismiss();
            listener.OnYesClick(PositionDlg.this);
        });
        findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            dismiss();
            listener.OnNoClick(PositionDlg.this);
        });
    }

    public interface PositionDlgListener {
        void OnYesClick(Dialog dialog);

        void OnNoClick(Dialog dialog);
    }
}
