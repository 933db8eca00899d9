/*
 * Lets a leanback vertical grid wrap its selection with the remote's up and down keys while loop
 * is on. UP on the first row selects the last one, and DOWN on the last row selects the first. All
 * other keys and positions go to the base grid, except that UP on any other row, or with loop off,
 * is reported as not handled. page is only stored and returned for callers.
 */
package tv.de.iboplayer.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

public class LiveVerticalGridView extends VerticalGridView {

    private int page = 0;
    private boolean loop = true;

    public LiveVerticalGridView(Context context) {
        super(context);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int position = getSelectedPosition();
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN: {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        if (position != -1 && getAdapter() != null) {
                            int end = getAdapter().getItemCount();
                            // Returning false here skips the base grid's handling and reports the
                            // key as not handled.
                            if (position == 0 && loop) {
                                // For example, with 10 items, UP on position 0 selects position 9.
                                setSelectedPosition(end - 1);
                                return true;
                            } else {
                                return false;
                            }
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        // With 10 items, DOWN on position 9 selects position 0. DOWN on any other
                        // row goes to the base grid.
                        if (position != -1 && getAdapter() != null && position == getAdapter().getItemCount() - 1 && loop) {
                            setSelectedPosition(0);
                            return true;
                        }
                        break;
                    }
                }
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
