/*
 * Shows a list of names in a RecyclerView with one position checked, and forwards the chosen
 * position to an OnChangeListener. The public constructor reads the language names from the stored
 * app info and the stored language position. The protected one accepts any list and position,
 * which is how ChangeThemeDlg reuses the same layout and adapter. The listener has to be set
 * before the user picks an entry.
 */
package tv.de.iboplayer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.de.iboplayer.R;
import tv.de.iboplayer.adapter.LanguageRecyclerAdapter;
import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.LanguageModel;

/**
 * The app info's languages, the one in use checked; choosing one hands its position on.
 */
public class ChangeLanguageDlg extends MyDialog {
    /**
     * Set through setOnChangeThemeListener and null until then.
     */
    OnChangeListener listener;

    public ChangeLanguageDlg(Context context) {
        // The names come from a static method because no instance code can run before the
        // this(...) delegation.
        this(context, languageNames(context), new SharedPreferenceHelper(context).getSharedPreferenceLanguagePosition());
    }

    /**
     * A list of names to choose one from, the one at position checked.
     */
    protected ChangeLanguageDlg(Context context, List<String> names, int position) {
        super(context);
        setContentView(R.layout.dlg_change_language);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RecyclerView language_list = findViewById(R.id.language_list);
        language_list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter's callback returns a value, so the lambda returns null after forwarding. A
        // pick made before a listener is set throws a NullPointerException.
        language_list.setAdapter(new LanguageRecyclerAdapter(names, position, chosen -> {
            listener.onChange(chosen);
            return null;
        }));
    }

    private static List<String> languageNames(Context context) {
        // The names keep the order of the app info's language list, so a chosen position indexes
        // that same list.
        List<String> names = new ArrayList<>();
        for (LanguageModel languageModel : new SharedPreferenceHelper(context).getSharedPreferenceAppInfo().getLanguageModels())
            names.add(languageModel.getName());
        return names;
    }

    /**
     * This one setter serves every subclass, so it receives language picks and theme picks alike.
     */
    public void setOnChangeThemeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public interface OnChangeListener {
        void onChange(int position);
    }
}
