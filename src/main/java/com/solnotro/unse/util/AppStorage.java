/*
 * Keeps three string settings under the keys "pn", "pnenc" and "pt" in a private SharedPreferences
 * file, with a getter and setter per key and one call that writes all three together.
 */
package com.solnotro.unse.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStorage {

    private Context context;
    private SharedPreferences pref;

    private String CONFIG_PN = "pn";
    private String CONFIG_PNENC = "pnenc";
    private String CONFIG_PT = "pt";

    public AppStorage(Context _context) {
        pref = _context.getSharedPreferences("fortune82app_storage", Context.MODE_PRIVATE);
        this.context = _context;
    }

    public String getConfigPn() {
        // Each getter returns an empty string when its key was never written.
        return pref.getString(CONFIG_PN, "");
    }

    public String getConfigPnEnc() {
        return pref.getString(CONFIG_PNENC, "");
    }

    public String getConfigPt() {
        return pref.getString(CONFIG_PT, "");
    }

    public void setConfigPn(String pn) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CONFIG_PN, pn);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get sees the new value.
        editor.apply();
    }

    public void setConfigPnEnc(String pnenc) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CONFIG_PNENC, pnenc);
        editor.apply();
    }

    public void setConfigPt(String pt) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CONFIG_PT, pt);
        editor.apply();
    }

    /**
     * One editor holds all three values, so they are applied together in a single write.
     */
    public void setConfigData(String a_pn, String a_pnenc, String a_pt) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CONFIG_PN, a_pn);
        editor.putString(CONFIG_PNENC, a_pnenc);
        editor.putString(CONFIG_PT, a_pt);
        editor.apply();
    }


}
