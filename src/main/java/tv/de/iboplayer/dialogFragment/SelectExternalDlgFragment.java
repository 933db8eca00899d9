/*
 * A form that collects a playlist name and URL. Add checks the fields in order and shows an error
 * on the first empty one. When both are filled, it passes the trimmed values to the
 * SelectItemClickListener. The dialog is not dismissed here, so closing it is up to the caller.
 */
package tv.de.iboplayer.dialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import tv.de.iboplayer.R;

public class SelectExternalDlgFragment extends DialogFragment {

    EditText et_name, et_url;
    Button btn_add;

    SelectItemClickListener listener;
    public static SelectExternalDlgFragment newInstance() {

        return new SelectExternalDlgFragment();
    }
    public interface SelectItemClickListener {
        public void  onItemClick(String name, String url);
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = R.style.FullScreenDialogStyle;
        setStyle(DialogFragment.STYLE_NORMAL, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is not added to the container.
        View v = inflater.inflate(R.layout.fragment_external_player, container,false);
        et_name=v.findViewById(R.id.et_name);
        et_url=v.findViewById(R.id.et_url);
        btn_add=v.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(v1 -> {

            // The check runs on untrimmed text. A name made only of spaces passes it and is
            // reported as "" after trimming.
            if (et_name.getText().toString().isEmpty()) {
                et_name.setError("Please put the Playlist Name!");
                // Returning here means the URL field is not checked until the name is filled.
                return;
            }
            if (et_url.getText().toString().isEmpty()) {
                et_url.setError("Please put the Playlist Url!");
                return;
            }
            // The listener must be set through setSelectItemClickListener before Add is pressed.
            listener.onItemClick(et_name.getText().toString().trim(), et_url.getText().toString().trim());
        });
        return v;
    }

    public void setSelectItemClickListener(SelectItemClickListener listener) {
        this.listener = listener;
    }
}
