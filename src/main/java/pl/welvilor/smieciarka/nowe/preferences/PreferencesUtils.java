/*
 * Reads and writes settings in the app's default SharedPreferences, one fixed key per accessor,
 * and exports the whole store as a list or as a JSON array. Writers go through an Editor and
 * apply(), so a getter called right afterwards already sees the new value in memory while the disk
 * write finishes in the background. Each getter returns a hard-coded fallback for a null Context,
 * and that fallback is not always the default used when the key is absent. Both export methods use
 * getObjectType to tag each value.
 */
package pl.welvilor.smieciarka.nowe.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtils {

    /**
     * Stores a string under any key. A later getInt or getBoolean on the same key throws
     * ClassCastException, so each key must keep the type its getter expects.
     */
    public static void setPreference(Context ctx, String key, String value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        Log.i("PRR", "before apply");
        // apply() updates the in-memory map at once and writes to disk asynchronously, so the
        // second log line can appear before the value is persisted.
        editor.apply();
        Log.i("PRR", "after apply:" + value);

    }

    /**
     * Keys read here with getInt, such as keep_days or days_ahead, must be written through this
     * method rather than setPreference, or their getters throw ClassCastException.
     */
    public static void setPreferenceInt(Context ctx, String key, int value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setPreferenceBool(Context ctx, String key, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A null Context gives false, but a missing key gives true, so the two cases lead to opposite
     * results.
     */
    public static boolean pref_czytaj_uwagi(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("czytaj_uwagi", true);
    }

    public static boolean pref_use_rfid_reader(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("use_rfid_reader", false);
    }

    public static boolean pref_grupuj_liste_tylko_adresami(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("grupuj_liste_tylko_adresami", false);
    }

    public static boolean pref_frakcje_w_linii(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("frakcje_w_linii", true);
    }

    public static boolean pref_stare_pobieranie(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("stare_pobieranie", false);
    }

    /**
     * Both a null Context and a missing key yield 1.
     */
    public static int pref_sent_package_size(Context context) {
        if (context == null) return 1;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("sent_package_size", 1);
    }

    public static int pref_keep_days(Context context) {
        if (context == null) return 1;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("keep_days", 1);
    }

    /**
     * Reads key web_service_url. A missing key gives the placeholder "xxx" while a null Context
     * gives an empty string, so a caller that checks only for empty text still receives "xxx" on a
     * fresh store.
     */
    public static String pref_connection_url(Context context) {
        if (context == null) return "";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("web_service_url", "xxx");
    }

    /**
     * Reads web_service_password, with the same two fallbacks as pref_connection_url.
     */
    public static String pref_connection_password(Context context) {
        if (context == null) return "";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("web_service_password", "xxx");
    }

    public static boolean pref_send_to_www(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("send_to_www", true);
    }

    public static String pref_dane_zdjecia(Context context) {
        if (context == null) return "";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("dane_zdjecia", "");
    }

    public static String pref_main_car_code(Context context) {
        if (context == null) return "";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("main_car_code", "xxx");
    }

    public static String pref_main_nr_rej(Context context) {
        if (context == null) return "";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("main_nr_rej", "brak numeru");
    }

    /**
     * Reads key data_rozpoczecie, whose spelling differs from the method name; a missing key
     * yields "brak".
     */
    public static String pref_data_rozpoczecia(Context context) {
        if (context == null) return "";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("data_rozpoczecie", "brak");
    }

    public static String pref_serial(Context context) {
        if (context == null) return "";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("serial", "");
    }

    /**
     * Reads key days_ahead; a null Context and a missing key both give 0.
     */
    public static int pref_dni_naprzod(Context context) {
        if (context == null) return 0;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("days_ahead", 0);
    }

    /**
     * A missing key gives a fixed placeholder name, while a null Context gives an empty string.
     */
    public static String pref_tablet_user(Context context) {
        if (context == null) return "";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("tablet_user", "Jan Kowalski");
    }

    /**
     * This getter and the other two ..._start getters below return 1 both for a null Context and
     * for an unset key.
     */
    public static int pref_pobieranie_slownika_firm_start(Context context) {
        if (context == null) return 1;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("pobieranie_slownika_firm_start", 1);
    }

    public static int pref_pobieranie_slownika_posesji_start(Context context) {
        if (context == null) return 1;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("pobieranie_slownika_posesji_start", 1);
    }

    /**
     * Reads pobieranie_slownika_posesji_koniec. pref_pref_pobieranie_slownika_posesji_koniec
     * further down reads a separate key with a pref_ prefix, so writing one does not change the
     * other.
     */
    public static boolean pref_pobieranie_slownika_posesji_koniec(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pobieranie_slownika_posesji_koniec", false);
    }

    public static int pref_pobieranie_slownika_ulic_start(Context context) {
        if (context == null) return 1;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("pobieranie_slownika_ulic_start", 1);
    }

    /**
     * A null Context gives 10 while a missing key gives 5000, so the fallback depends on which
     * case occurs.
     */
    public static int pref_pobieranie_slownika_wielkosc_paczki(Context context) {
        if (context == null) return 10;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("pobieranie_slownika_wielkosc_paczki", 5000);
    }

    public static boolean pref_wybor_kierowcy_z_kierowcow(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("wybor_kierowcy_z_kierowcow", true);
    }

    public static boolean pref_wybor_samochodu_zawsze_przy_starcie(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("wybor_samochodu_zawsze_przy_starcie", false);
    }

    public static boolean pref_wybor_kierowcy_zawsze_przy_starcie(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("wybor_kierowcy_zawsze_przy_starcie", false);
    }

    public static boolean pref_pobierz_trasy_przy_rozpoczeciu_pracy(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pobierz_trasy_przy_rozpoczeciu_pracy", true);
    }

    public static boolean pref_wyslij_po_zatwierdzeniu(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("wyslij_po_zatwierdzeniu", false);
    }

    public static boolean pref_pobierz_slowniki_przy_rozpoczeciu_pracy(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pobierz_slowniki_przy_rozpoczeciu_pracy", true);
    }

    public static boolean pref_dodatkowe_pojemniki_tylko_przez_szczegoly(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("dodatkowe_pojemniki_tylko_przez_szczegoly", true);
    }

    /**
     * Reads the key carrying the pref_ prefix; a null Context and an unset key both give false.
     */
    public static boolean pref_pref_pobieranie_slownika_posesji_koniec(Context context) {
        if (context == null) return false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_pobieranie_slownika_posesji_koniec", false);
    }


    /**
     * Copies every entry of the default preferences into a PreferenceObject, with the value
     * converted to text by toString and a tag from getObjectType. A null Context yields an empty
     * list.
     */
    public static List<PreferenceObject> dajWszystkieUstawieniaTabletuObject(Context context) {
        List<PreferenceObject> lpo = new ArrayList<>();
        if (context == null){
           return lpo;
        }
        PreferenceObject po;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // getAll returns every stored key, whichever accessor wrote it, so keys with no getter in
        // this class are exported too.
        Map<String,?> prefsMap = prefs.getAll();
        Iterator it = prefsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            po = new PreferenceObject();
            po.setKey( (String) pair.getKey());
            po.setValue(pair.getValue().toString());
            // Long, Float and string-set values get an empty tag, because getObjectType recognises
            // only three classes.
            po.setType(getObjectType(pair.getValue()));
            lpo.add(po);
        }

        return lpo;
    }

    /**
     * Builds the same export as dajWszystkieUstawieniaTabletuObject, but as a JSONArray of objects
     * with "key", "value" and "type" fields. A null Context gives an empty array.
     */
    public static JSONArray dajWszystkieUstawieniaTabletuJSON(Context context) {
       JSONArray jsonP = new JSONArray();
        if (context == null){
            return jsonP;
        }
        JSONObject jsonObject;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String,?> prefsMap = prefs.getAll();
        Iterator it = prefsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            jsonObject = new JSONObject();
            // A JSONException on one entry is logged and that entry is left out while the loop
            // continues, so the array can be shorter than the map.
            try {
                jsonObject.put("key", pair.getKey());
                jsonObject.put("value", pair.getValue().toString());
                jsonObject.put("type", getObjectType(pair.getValue()));
                jsonP.put(jsonObject);
                // Logs every preference key and type, without its value.
                Log.i("preferences", "dajWszystkieUstawieniaTabletuJSON pref:" + (String) pair.getKey() + ":" +
                        getObjectType(pair.getValue()));
            } catch (JSONException e) {
                Log.e("preferences", "dajWszystkieUstawieniaTabletuJSON error 1:" +  e.getMessage());
                e.printStackTrace();
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("preference", jsonP);
        } catch (JSONException e) {
            Log.e("preferences", "dajWszystkieUstawieniaTabletuJSON error 2:" +  e.getMessage());
            e.printStackTrace();
        }

        return jsonP;
    }


    /**
     * String maps to "string", Integer to "int" and Boolean to "bool". Any other class, and null,
     * gives an empty string.
     */
    private static String getObjectType(Object value) {
       String type = "";
        if (value instanceof String) {
            type = "string";
        } else if (value instanceof Integer) {
            type = "int";
        } else if (value instanceof Boolean) {
            type = "bool";
        }
        return type;
    }



}
