/*
 * Two-button dialog that shows a message and hands itself to a caller-supplied listener from
 * either button, so the caller decides what each button does and whether to close it. The Menu key
 * closes it.
 */
package tv.de.iboplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import tv.de.iboplayer.R;

public class ConnectionDlg extends MyDialog {

    /**
     * Null captions fall back to the Retry and More help strings; listener must be non-null or
     * clicks throw.
     */
    public ConnectionDlg(Context context, DialogConnectionListener listener, String msg, String yes_caption, String no_caption) {
        super(context);
        setContentView(R.layout.dlg_connection);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView body = findViewById(R.id.body);
        body.setText(msg);

        if(yes_caption == null ) yes_caption = getContext().getString(R.string.retry);
        if(no_caption == null ) no_caption = getContext().getString(R.string.more_help);

        ((Button)findViewById(R.id.dlg_con_retry_btn)).setText(yes_caption);
        ((Button)findViewById(R.id.dlg_con_help_btn)).setText(no_caption);

        // Neither handler dismisses; the listener gets the dialog and must close it itself if
        // wanted.
        findViewById(R.id.dlg_con_retry_btn).setOnClickListener(view -> listener.OnYesClick(ConnectionDlg.this));
        findViewById(R.id.dlg_con_help_btn).setOnClickListener(view -> listener.OnNoClick(ConnectionDlg.this));
    }


    /**
     * Both callbacks receive the dialog, so one listener object can tell which dialog fired and
     * act on it.
     */
    public interface DialogConnectionListener {
        void OnYesClick(Dialog dlg);
        void OnNoClick(Dialog dlg);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Dismisses on Menu key down, yet still passes the event to super so the normal key
        // handling runs too.
        if ( (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) ) {
            dismiss();
        }

        return super.dispatchKeyEvent(event);
    }
}
