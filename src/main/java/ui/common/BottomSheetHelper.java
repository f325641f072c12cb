package ui.common;

import android.app.Activity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.utils.LgeLog;

/**
 * The country picker sheet: a search field over the country list. It opens at its peek height;
 * while the keyboard or the end of the list needs room it is expanded to full height.
 */
public class BottomSheetHelper {
    private static final String TAG = "BottomSheetHelper";

    public static BottomSheetDialog createBottomSheet(Activity activity) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.bottom_sheet_country);
        return dialog;
    }

    public static void updateCountries(Activity activity, BottomSheetDialog dialog, String[] countries, int selectedIndex) {
        if (dialog == null || activity.isFinishing()) {
            return;
        }
        LgeLog.d(TAG, "expand, countries : " + countries.length + ", selected : " + selectedIndex);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public static void resetCountryList(Activity activity, BottomSheetDialog dialog) {
        if (dialog == null || activity.isFinishing()) {
            return;
        }
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
