package tv.de.iboplayer.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import tv.de.iboplayer.R;

/**
 * Lists category names with a check on each shown one; unchecking hides a category. Each change
 * goes to the listener as it is made.
 */
public class HideCategoryDlg extends MyDialog {

    /**
     * checkedItems[i] is the starting state of names[i]. The array is only read, never updated;
     * the listener gets each change.
     */
    public HideCategoryDlg(Context context, String[] names, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        super(context);
        setContentView(R.layout.dlg_package);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView list = findViewById(R.id.package_list);
        // Must come before setItemChecked, which does nothing while the list has no choice mode.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < checkedItems.length; i++)
            list.setItemChecked(i, checkedItems[i]);
        // The list has already toggled the row when the click arrives, so isItemChecked gives the
        // new state. The dialog itself is passed as the DialogInterface.
        list.setOnItemClickListener((parent, view, position, id) -> listener.onClick(this, position, list.isItemChecked(position)));
    }
}
