/*
 * Collects the supported locale codes from a JSON object, lower-casing each so later comparisons
 * need not care about case.
 */
package com.obdevan.android.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportedLocaleData {

    private ArrayList<String> supportedLocales;

    /**
     * Leaves the list null until setSupportedLocales is called.
     */
    public SupportedLocaleData(){

    }

    public SupportedLocaleData(JSONObject object) {
        supportedLocales = new ArrayList<>();
        JSONArray arraySupportedLocales = object.optJSONArray("supported_locales");
        // An array gives one entry per element, each converted to text by optString; if
        // supported_locales is not an array, its value is read as one string and stored as the
        // only entry.
        if (arraySupportedLocales != null){
            for (int i = 0, supportedLocalesLength = arraySupportedLocales.length(); i < supportedLocalesLength; i++) {
                String item = arraySupportedLocales.optString(i);
                if (item != null) {
                    supportedLocales.add(item.toLowerCase());
                }
            }
        } else {
            String item = object.optString("supported_locales");
            if (item != null) {
                supportedLocales.add(item.toLowerCase());
            }
        }
    }

    public ArrayList<String> getSupportedLocales() {
        return supportedLocales;
    }

    public void setSupportedLocales(ArrayList<String> supportedLocales) {
        this.supportedLocales = supportedLocales;
    }
}
