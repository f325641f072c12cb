/*
 * Builds the supported-country list for display. It reads country codes from an app string array,
 * finds a display name for each through the platform locales, sorts the names alphabetically and
 * then rewrites the code array so both arrays stay index-aligned. sortSupportCountryList must run
 * before getCountryCodes or getCountryNames, which return null until then. Two static helpers read
 * the country of the current configuration locale and turn underscores into hyphens.
 */
package com.lge.lglaundrymanager.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.lge.laundrymanager.R;

import java.util.Arrays;
import java.util.Locale;

public class CountryAndLangUtils {

    private static final String TAG = "CountryAndLangUtils";

    private String[] countryCodes;
    private String[] countryNames;
    private String[] countryCodesForLocale;
    private Context mContext;

    public CountryAndLangUtils(Context context) {
        this.mContext = context;
    }

    public String[] getCountryCodes() {
        return countryCodes;
    }

    public String[] getCountryNames() {
        return countryNames;
    }

    /**
     * From API 24 the first entry of the configuration's locale list is used, and older versions
     * read the single configuration locale. The result is an empty string when the locale carries
     * no country.
     */
    public static String getCurrentCountryCode(Context context) {
        String code = "";
        Configuration configuration = context.getResources().getConfiguration();
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.N)      // API 24
            code = configuration.getLocales().get(0).getCountry();
        else
            code = configuration.locale.getCountry();
        return code;
    }

    public static String modifyLanguageCode(String code) {
        // For example "en_US" becomes "en-US"; a null code throws NullPointerException.
        return code.replace('_', '-');
    }

    public void sortSupportCountryList() {
        // get country codes from array
        countryCodes = mContext.getResources().getStringArray(R.array.code_Of_SupportedCountries);
        countryNames = new String[countryCodes.length];

        // get information of country code from each locale
        Locale[] locales = Locale.getAvailableLocales();
        countryCodesForLocale = new String[locales.length];
        for(int i = 0; i < locales.length; i++) {
            countryCodesForLocale[i] = locales[i].getCountry();
        }

        // set data by ascending order for display country
        for(int i = 0; i < countryCodes.length; i++) {
            // The first locale with a matching country supplies the display name. A code with no
            // matching locale takes its name from a locale built from the code alone.
            int index = Arrays.asList(countryCodesForLocale).indexOf(countryCodes[i]);
            countryNames[i] = index >= 0 ? locales[index].getDisplayCountry()
                    : new Locale("", countryCodes[i]).getDisplayCountry();
        }

        Arrays.sort(countryNames);

        // reorder countryCodes to follow the sorted countryNames
        for (int i = 0; i < locales.length; i++) {
            // The same array is refilled with display names in locale order, so an index found in
            // it also indexes locales.
            countryCodesForLocale[i] = locales[i].getDisplayCountry();
        }

        // The original codes are copied because countryCodes is overwritten in the loop below,
        // while the fallback search still needs them.
        String[] supportedCodes = countryCodes.clone();
        for (int i = 0; i < countryCodes.length; i++) {
            int index = Arrays.asList(countryCodesForLocale).indexOf(countryNames[i]);
            // Each sorted name is mapped back to a code. For example, codes DE, FR give names
            // Germany, France, which sort to France, Germany, so the codes become FR, DE.
            countryCodes[i] = index >= 0 ? locales[index].getCountry()
                    : findCodeByDisplayCountry(supportedCodes, countryNames[i]);
        }
    }

    private static String findCodeByDisplayCountry(String[] codes, String name) {
        for (String code : codes) {
            if (new Locale("", code).getDisplayCountry().equals(name)) {
                return code;
            }
        }
        return "";
    }
}
