package tv.de.iboplayer.activities;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

/**
 * Base for fragments that take key events passed on by their activity.
 */
public class MyFragment extends Fragment {
    /**
     * Lets the fragment handle a key event passed on by its activity.
     *
     * @param event The key event.
     * @return true if the event was handled
     */
    public boolean myOnKeyDown(KeyEvent event)
    {
        // yes i have handled
        return true;
    }
}
