/*
 * Base fragment whose focus and key hooks both return true unless a subclass overrides them.
 */
package tv.de.iboplayer.fragment;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class MyFragment extends Fragment {
    public boolean setMyFirstFocus(boolean is_up_down) {
        return true;
    }
    public boolean myOnKeyDown(KeyEvent keyEvent) {
        return true;
    }
}
