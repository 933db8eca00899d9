package tv.de.iboplayer.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.HorizontalGridView;

/**
 * The horizontal twin of LiveVerticalGridView: LEFT on the first item goes to the last, RIGHT on
 * the last goes to the first.
 */
public class HomeHorizontalGridView extends HorizontalGridView {

    public HomeHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int position = getSelectedPosition();
        // -1 means nothing is selected. Without an adapter there is nothing to wrap to.
        if (event.getAction() == KeyEvent.ACTION_DOWN && position != -1 && getAdapter() != null) {
            int end = getAdapter().getItemCount();
            // Only key-down presses wrap. Up events and other keys pass to the grid.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && position == 0) {
                setSelectedPosition(end - 1);
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && position == end - 1) {
                setSelectedPosition(0);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
