/*
 * Dialog that lists strings through SettingListAdapter and hands the tapped position, together
 * with the dialog, to a listener. It closes on the Menu key rather than Back.
 */
package tv.de.iboplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.SettingListAdapter;

public class SettingDlg extends MyDialog implements AdapterView.OnItemClickListener {

    List<String> datas;
    DialogSettingListner listner;

    public SettingDlg(Context context, List<String> _datas, DialogSettingListner _listner) {
        super(context);

        listner = _listner;
        setContentView(R.layout.dlg_settting);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Kept by reference; the adapter receives this same list, so positions line up with the
        // caller's list.
        datas = _datas;
        ListView setting_list = (ListView) findViewById(R.id.setting_list);
        setting_list.setAdapter(new SettingListAdapter(context, datas));
        setting_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes only the row index; the listener maps it to a setting and decides whether to
        // dismiss.
        listner.OnItemClick(this, position);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu key down dismisses, and the event still goes on to super for default handling.
        if ( (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) ) {
            dismiss();
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * The dialog argument lets one listener close or reuse whichever settings dialog fired.
     */
    public interface DialogSettingListner {
        void OnItemClick(Dialog dlg, int index);
    }
}
