package tv.de.iboplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the app's dialogs: no title bar.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
        // Must run before setContentView, which every subclass calls right after super().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
