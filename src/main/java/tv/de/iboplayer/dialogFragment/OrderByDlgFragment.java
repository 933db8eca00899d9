/*
 * Lists the sort orders from Utils.getOrderLists and starts with the stored VOD order selected.
 * Picking an entry dismisses the dialog and passes the order text and its index to the SelectList
 * listener. A child-selection listener keeps the highlight on just one row, the one the grid
 * currently has selected.
 */
package tv.de.iboplayer.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.FragmentSelectTitleAdapter;
import tv.de.iboplayer.apps.LiveVerticalGridView;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.utils.Utils;

public class OrderByDlgFragment extends DialogFragment {

    List<String> orderLists = new ArrayList<>();
    SharedPreferenceHelper sharedPreferenceHelper;
    private SelectList selectListener;
    private LiveVerticalGridView recyclerView;
    FragmentSelectTitleAdapter adapter;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = R.style.FullScreenDialogStyle;
        setStyle(DialogFragment.STYLE_NORMAL, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_by, container);
        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        // The saved index becomes the grid's initial position, so it is expected to fall within
        // orderLists. For example, 0 starts on the first order.
        int selected=sharedPreferenceHelper.getSharedPreferenceVodOrder();

        recyclerView = v.findViewById(R.id.recycler_view);

        orderLists = Utils.getOrderLists(getContext());

        // Dismisses first, then notifies the listener. Returning null satisfies the callback's
        // declared return type.
        adapter = new FragmentSelectTitleAdapter(requireContext(), orderLists, (order, position, focus) -> {
            dismiss();
            selectListener.onSelect(order,position);
            return null;
        });

        recyclerView.setAdapter(adapter);
        // Starts the grid on the stored order instead of the first row.
        recyclerView.setSelectedPosition(selected);
        recyclerView.setLoop(false);
        // Keeps focus on the selected row when the grid lays itself out again.
        recyclerView.setPreserveFocusAfterLayout(true);




        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            // Remembers the last highlighted row view so it can be unmarked when the selection
            // moves.
            View prev_selected_view=null;
            @Override
            public void onChildViewHolderSelected(RecyclerView parent,
                                                  RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Clears the old highlight before setting the new one. If child is null, nothing
                // is left marked.
                if (prev_selected_view != null) {
                    prev_selected_view.setSelected(false);
                }
                if (child != null) {
                    prev_selected_view = child.itemView;
                    prev_selected_view.setSelected(true);
                }
            }
        });


        return v;
    }
    /**
     * Must be set before the user picks an order, since the adapter callback calls it without a
     * null check.
     */
    public void setSelectListener(SelectList listener ) {
        this.selectListener = listener;
    }
    public interface SelectList {
        public void  onSelect(String order, int position);
    }
}
