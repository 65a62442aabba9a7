package com.obdevan.android.library.utilities.locale;

import android.content.Context;
import android.text.TextUtils;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.SupportedLocaleData;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.file.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleHelper {

    /**
     * When null, callers get the default locale's language instead.
     */
    private static String currentLocale;
    private static final String DEFAULT_SUPPORT_EMAIL_ADDRESS = "support@studyapp.example";
    private static final Map<String, String> EMAIL_ADRESSES = createMap();
    private static ArrayList<String> supportedLocales;

    /**
     * Gets the current locale. This can be set using setCurrentLocale. If that value
     * is null it returns the language of the default locale.
     *
     * @return The locale code.
     */
    public static String getCurrentLocale()
    {
        // The fallback is the bare language (for example "pt"), while setCurrentLocale may store a
        // full tag such as "pt_BR".
        return (currentLocale == null)?Locale.getDefault().getLanguage():currentLocale;
    }

    /**
     * Sets the current locale.
     */
    public static void setCurrentLocale(String currentLocale) {
        LocaleHelper.currentLocale = currentLocale;
    }

    /**
     * Checks whether the device locale, or its language, is in the supported locales list.
     */
    public static boolean isCurrentLocaleSupported(Context context)
    {
        Locale locale = context.getResources().getConfiguration().locale;
        // Locale.toString() gives "pt_BR", which becomes "pt-br" to match the supported-locales
        // list format; the bare language "pt" is tried as the second option.
        String lang = locale.toString().toLowerCase();
        String code = lang.replace("_", "-");

            if(getSupportedLocales(context).contains(code)
                || getSupportedLocales(context).contains(locale.getLanguage().toLowerCase()))
                {
                    return true;
                }

        return false;
    }

    private static ArrayList<String> getSupportedLocales(Context context)
    {
        // Lazily loaded once. If the resource is empty or the JSON is invalid, an empty list is
        // cached and the load is never retried.
        if(supportedLocales == null)
        {
            supportedLocales = new ArrayList<String>();
            String supportedLocalesJson = FileHelper.readTextFileFromResources(context, R.raw.supported_locales);
            if(!TextUtils.isEmpty(supportedLocalesJson))
            {
                try
                {
                    SupportedLocaleData data = new SupportedLocaleData(new JSONObject(supportedLocalesJson));
                    supportedLocales = data.getSupportedLocales();
                }
                catch (JSONException ex)
                {
                    CrashlyticsHelper.logNonFatalException(context, new ObdeVanException("LocaleHelper.getSupportedLocales:"+ supportedLocalesJson, ex));
                }
            }
        }

        return supportedLocales;
    }

    /**
     * Keys use the Locale.toString() form with an underscore, or a bare language, and must match
     * getCurrentLocale() or Locale.getDefault().toString() exactly.
     */
    private static Map<String, String> createMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pt_BR", "suporte-br@studyapp.example");
        map.put("pt_PT", "suporte-pt@studyapp.example");
        map.put("es", "soporte@studyapp.example");
        map.put("de", "hilfe@studyapp.example");

        return map;
    }

    /**
     * Gets the support email address for the current locale (from getCurrentLocale()). If
     * there isn't a locale specific email address it returns the default.
     *
     * @return The support email address.
     */
    public static String getSupportEmailAddress()
    {
        // Lookup order: the current locale, then the full default locale string such as "pt_BR",
        // then the global default address.
        String emailAddress = EMAIL_ADRESSES.get(getCurrentLocale());
        if(emailAddress == null)
        {
            emailAddress = EMAIL_ADRESSES.get(Locale.getDefault().toString());
        }
        if(emailAddress == null)
        {
            emailAddress = DEFAULT_SUPPORT_EMAIL_ADDRESS;
        }

        return emailAddress;
    }

}
