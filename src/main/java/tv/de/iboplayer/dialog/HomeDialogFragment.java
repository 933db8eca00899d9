/*
 * Full-screen dialog fragment that shows a panel of on-screen buttons (back, arrows, page up and
 * down, OK) and forwards every click as the clicked view's id to a single listener.
 * setSelectedEventListener must be called before any tap, since onClick calls the listener without
 * a null check.
 */
package tv.de.iboplayer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import tv.de.iboplayer.R;

public class HomeDialogFragment extends MyDlgFragment implements View.OnClickListener {
    RelativeLayout popup_buttons;
    Button btn_back, btn_left, btn_PgUp, btn_PgDown, btn_ok, btn_right, btn_up, btn_down;
    private SelectedEvent selectedEvent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, or it has no effect.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_screen_buttons, container);

        initUI(view);
        return view;
    }
    /**
     * Binds every button and the panel to this fragment as one shared click handler.
     */
    private void initUI(View view)
    {
        popup_buttons = view.findViewById(R.id.popup_buttons);
        btn_back = view.findViewById(R.id.btn_back);
        btn_left = view.findViewById(R.id.btn_left);
        btn_PgUp = view.findViewById(R.id.btn_PgUp);
        btn_PgDown = view.findViewById(R.id.btn_PgDown);
        btn_ok = view.findViewById(R.id.btn_ok);
        btn_right = view.findViewById(R.id.btn_right);
        btn_up = view.findViewById(R.id.btn_up);
        btn_down = view.findViewById(R.id.btn_down);

        // The panel itself is also clickable, so a tap on its background reports the id of
        // popup_buttons.
        popup_buttons.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        btn_PgUp.setOnClickListener(this);
        btn_PgDown.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        btn_up.setOnClickListener(this);
        btn_down.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Passes only the view id; the listener tells buttons apart by comparing against the R.id
        // values.
        selectedEvent.onSelectedEvent(v.getId());
    }

    public void setSelectedEventListener(HomeDialogFragment.SelectedEvent selectedEvent)
    {
        this.selectedEvent = selectedEvent;
    }

    public interface SelectedEvent
    {
        void onSelectedEvent(int id);
    }
}
