/*
 * Dialog that lists strings through PackageListAdapter and passes the tapped row's position,
 * together with the dialog, to a listener. The Back key closes it.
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
import tv.de.iboplayer.adapter.PackageListAdapter;

public class PackageDlg extends MyDialog implements AdapterView.OnItemClickListener {
    List<String> datas;
    DialogPackageListener listener;

    public PackageDlg(Context context, List<String> _datas, final DialogPackageListener _listener) {
        super(context);

        listener = _listener;

        setContentView(R.layout.dlg_package);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Stored by reference, and the adapter receives this same list object.
        datas = _datas;
        ListView package_list = findViewById(R.id.package_list);
        package_list.setAdapter(new PackageListAdapter(context, datas));

        package_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands back only the row index; the listener looks it up in its own list and must dismiss
        // the dialog itself if wanted.
        listener.OnItemClick(this, position);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key down dismisses, and the event still goes on to super.
        if ( (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) ) {
            dismiss();
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * A single callback; the dialog argument lets the listener close or reuse the dialog that
     * fired.
     */
    public interface DialogPackageListener {
        void OnItemClick(Dialog dlg, int index);
    }
}
