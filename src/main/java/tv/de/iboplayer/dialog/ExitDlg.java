/*
 * Shows one yes/no dialog whose message depends on is_delete: deleting a playlist or exiting the
 * app. OK only calls the listener and leaves closing the dialog to it. Cancel dismisses the dialog
 * first and then calls the listener.
 */
package tv.de.iboplayer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import tv.de.iboplayer.R;

/**
 * Asks to exit the app or, with is_delete, to delete a playlist; the listener gets the answer.
 */
public class ExitDlg extends MyDialog {
    /**
     * Must be set with setOnButtonClickListener before either button is pressed, or the click
     * throws.
     */
    onButtonClickListener listener;

    public ExitDlg(Context context, boolean is_delete) {
        super(context);
        setContentView(R.layout.dlg_exit);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt_message = findViewById(R.id.txt_message);
        txt_message.setText(is_delete ? "Do you want to delete this playlist?" : "Do you want to exit the app?");
        // The dialog stays open here, and the listener decides whether to dismiss it.
        findViewById(R.id.btn_ok).setOnClickListener(view -> listener.onOkClick());
        findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            dismiss();
            listener.onCancelClick();
        });
    }

    public void setOnButtonClickListener(onButtonClickListener listener) {
        this.listener = listener;
    }

    public interface onButtonClickListener {
        void onOkClick();

        void onCancelClick();
    }
}
