/*
 * Builds six-slot arrays indexed alike: slot 0 is a fixed entry and slots 1 to 5 come from the
 * fractions table rows, in the order the provider returns them. getDefaultTypes, getColors and
 * getNames each run their own query, and each closes its cursor before returning. getFractions
 * marks which of those slots a route list enables. Colours stored as decimal integers become ARGB
 * ints, and isColorDark classifies them.
 */
package pl.welvilor.smieciarka.nowe.realizacja;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class FrakcjeUtils {

    private static Cursors cursors = new Cursors();

    /**
     *
     * @param ctx - kontekst, nie null
     * @return - tabela domyślnych typów pojemników frakcji
     */
    public static String[] getDefaultTypes(Context ctx) {
        // Index 0 keeps a fixed type and query rows go to index 1 onward, which leaves room for
        // five rows; with fewer rows the remaining slots stay null.
        String[] trasaTypes = new String[6];
        trasaTypes[0] = "0000-YYY63";
        Uri uri = ProviderMD.FrakcjeTMD.CONTENT_URI;
        Cursor cur_frakcja = ctx.getContentResolver().query(uri,
                new String[]{"typ_poj"}, null, null, null);
        if (cur_frakcja.getCount() > 0) {
            int i = 1;
            while (cur_frakcja.moveToNext()) {
                trasaTypes[i++] = cursors.getStringFromCursor(cur_frakcja, "typ_poj");
            }
        }
        cur_frakcja.close();
        return trasaTypes;
    }


    /**
     *
     * @param ctx - kontekst, nie null
     * @return - tabela domyślnych kolorów
     */
    public static int[] getColors(Context ctx) {
        int[] trasaColors = new int[6];
        // Slot 0 gets a fixed colour, matching slot 0 of getDefaultTypes. Slots that no row fills
        // stay 0, which is fully transparent.
        trasaColors[0] = IntegerToRgb("#ff",  "8421504");

        Uri uri = ProviderMD.FrakcjeTMD.CONTENT_URI;
        Cursor cur_frakcja = ctx.getContentResolver().query(uri, new String[]{"kolor"}, null, null, null);
        if (cur_frakcja.getCount() > 0) {
            int i = 1;
            while (cur_frakcja.moveToNext()) {
                trasaColors[i++] = IntegerToRgb("#ff",  cursors.getStringFromCursor(cur_frakcja, "kolor"));
            }
        }
        cur_frakcja.close();
        return trasaColors;
    }

    /**
     *
     * @param ctx - kontekst, nie null
     * @return tabela nazw frakcji
     */
    public static String[] getNames(Context ctx) {
        // Unlike the other two arrays, slot 0 is never set here and stays null.
        String[] trasaNames = new String[6];
        Uri uri = ProviderMD.FrakcjeTMD.CONTENT_URI;
        Cursor cur_frakcja = ctx.getContentResolver().query(uri, new String[]{"nazwa"}, null, null, null);
        if (cur_frakcja.getCount() > 0) {
            int i = 1;
            while (cur_frakcja.moveToNext()) {
                trasaNames[i++] = cursors.getStringFromCursor(cur_frakcja, "nazwa");
            }
        }
        cur_frakcja.close();
        return trasaNames;
    }

    /**
     * Filters the containers table with a bound parameter on typ_pojemnika. When several rows
     * match, only the first is read; no match yields "?".
     */
    public static String getDefaultCapacity(String typ, Context ctx) {
        String pojemnosc = "?";
        Log.i("frac", "typ:" + typ);
        String selection;
        selection = "typ_pojemnika = ?";

        Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;
        Cursor cur_frakcja_pojemnosc = ctx.getContentResolver().query(uri, new String[]{"pojemnosc"}, selection, new String[]{String.valueOf(typ)}, null);
        if (cur_frakcja_pojemnosc.getCount() > 0) {
            cur_frakcja_pojemnosc.moveToFirst();
            pojemnosc = cursors.getStringFromCursor(cur_frakcja_pojemnosc, "pojemnosc");
            Log.i("frac", "pojemnosc:" + pojemnosc);
        } else {
            pojemnosc = "?";
        }
        cur_frakcja_pojemnosc.close();

        return pojemnosc;
    }

    /**
     * Reads frakcja1 to frakcja5 of the route list under the aliases f1 to f5, and each one sets
     * the flag at the same index; slot 0 is always true.
     */
    public static boolean[] getFractions(String nr_listy,Context ctx) {

        boolean[] trasaFractions = new boolean[6];
        Arrays.fill(trasaFractions, false);
        Uri uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
        Cursor cur_trasa_frakcja = ctx.getContentResolver().query(uri,
                new String[]{"frakcja1 as f1", "frakcja2 as f2", "frakcja3 as f3", "frakcja4 as f4", "frakcja5 as f5"},
                "nr_listy = " + nr_listy, null, null);

        cur_trasa_frakcja.moveToFirst();
        int f1 = cursors.getIntFromCursor(cur_trasa_frakcja, "f1");
        int f2 = cursors.getIntFromCursor(cur_trasa_frakcja, "f2");
        int f3 = cursors.getIntFromCursor(cur_trasa_frakcja, "f3");
        int f4 = cursors.getIntFromCursor(cur_trasa_frakcja, "f4");
        int f5 = cursors.getIntFromCursor(cur_trasa_frakcja, "f5");
        cur_trasa_frakcja.close();

        trasaFractions[0] = true;
                      // A value above 0 enables its slot. Example: f1=2, f2=0, f3=1, f4=0, f5=0
                      // gives [true, true, false, true, false, false].
                      if (f1>0) trasaFractions[1] = true;
                      if (f2>0) trasaFractions[2] = true;
                      if (f3>0) trasaFractions[3] = true;
                      if (f4>0) trasaFractions[4] = true;
                      if (f5>0) trasaFractions[5] = true;

        return trasaFractions;
    }


    // Reszta z dzielenia zawsze nieujemna
    private static int mod(int a, int b)
    {
        int c = a % b;
        return (c < 0) ? c + b : c;
    }

    // Kolor zapisany jako liczba całkowita: najmłodszy bajt trafia na pierwszą pozycję po kanale alfa
    private static int IntegerToRgb(String alpha, String value){
        int color = 0;
        try {
            // Example: 65280 gives red 0, green 255 and blue 0, so the string is "#ff00ff00". Text
            // that is not an integer, or null, throws NumberFormatException, and the catch returns
            // a fixed fallback colour.
            int iColor = Integer.parseInt(value);
            // mod keeps each channel in 0..255 even for a negative value; for example, -1 gives
            // red 255.
            int red = mod(iColor, 256);
            int green = mod(iColor / 256, 256);
            int blue = mod(iColor / 256 / 256, 256);
            String Cr = Integer.toHexString(red);
            String Cg = Integer.toHexString(green);
            String Cb = Integer.toHexString(blue);
            // Padding keeps every channel at two hex digits, giving the eight-digit #AARRGGBB
            // string that Color.parseColor needs.
            if (Cr.length() < 2) Cr = "0" + Cr;
            if (Cg.length() < 2) Cg = "0" + Cg;
            if (Cb.length() < 2) Cb = "0" + Cb;

            color = Color.parseColor(alpha + Cr + Cg + Cb);
        } catch (Exception e) {
            color = Color.parseColor("#88BBBBBB");
        }
        return color;
    }

    public static boolean isColorDark(int color) {
        // Inverted weighted luminance: white gives 0, which counts as light, and black gives 1,
        // which counts as dark; exactly 0.5 counts as dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

}
