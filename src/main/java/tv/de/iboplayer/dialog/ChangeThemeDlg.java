/*
 * Reuses the language chooser for themes by passing the theme names from the stored app info and
 * the stored theme position. The chosen position still arrives through OnChangeListener.
 */
package tv.de.iboplayer.dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.de.iboplayer.helper.SharedPreferenceHelper;
import tv.de.iboplayer.models.AppInfoModel;

/**
 * The app info's themes, the one in use checked; choosing one hands its position on.
 */
public class ChangeThemeDlg extends ChangeLanguageDlg {

    public ChangeThemeDlg(Context context) {
        super(context, themeNames(context), new SharedPreferenceHelper(context).getSharedPreferenceThemePosition());
    }

    /**
     * The names keep the theme list's order, so a chosen position indexes getThemeLists, as
     * AppInfoModel.setupBackgroundActivity expects.
     */
    private static List<String> themeNames(Context context) {
        List<String> names = new ArrayList<>();
        for (AppInfoModel.ThemeList theme : new SharedPreferenceHelper(context).getSharedPreferenceAppInfo().getThemeLists())
            names.add(theme.getName());
        return names;
    }
}
