/*
 * Base dialog fragment that keeps the navigation bar hidden with sticky immersive mode when its
 * view is created and again on dismiss. On devices not detected as televisions it also marks the
 * dialog window not focusable.
 */
package tv.de.iboplayer.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import tv.de.iboplayer.utils.Utils;

public class MyDlgFragment extends DialogFragment {
    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // hide system ui in dialog
        if (!Utils.checkIsTelevision(getContext())) {
            // A not-focusable window takes no key input focus, which suits touch devices. On
            // television the flag is skipped, so the dialog can still receive remote control keys.
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // hide system ui in dialog
        if (getDialog() != null && !Utils.checkIsTelevision(getContext())) {
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getDialog().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }
}
