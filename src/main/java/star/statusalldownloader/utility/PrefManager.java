/*
 * Stores permission flags and a shown-once dialog flag as booleans in one private
 * SharedPreferences file; any key never written reads as false.
 */
package star.statusalldownloader.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    public static final String KEY_DIALOG_HOW_TO = "dialog_how_to";

    private static final String PREF_NAME = "app_pref";
    /**
     * Static, so it is opened once with the first Context given and shared by every later
     * instance.
     */
    private static SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        if (pref == null) {
            pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    public void setPermissionStatus(String permission, boolean status) {
        editor = pref.edit();
        editor.putBoolean(permission, status);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public boolean getPermissionStatus(String permission) {
        return pref.getBoolean(permission, false);
    }

    public void setDialogHowToIsShown() {
        editor = pref.edit();
        editor.putBoolean(KEY_DIALOG_HOW_TO, true);
        editor.commit();
    }

    public boolean isDialogHowToShown() {
        return pref.getBoolean(KEY_DIALOG_HOW_TO, false);
    }

}
