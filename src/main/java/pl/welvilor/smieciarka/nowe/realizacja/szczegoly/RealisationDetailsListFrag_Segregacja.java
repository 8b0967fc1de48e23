/*
 * Shows and edits the sorted-waste container entries of one property row, chosen by the `_id` and
 * `numerListy` passed in the activity's intent extras. `showDetails` reads the five per-fraction
 * slots of that row, `wyzerujWorki` sets all five slot counts to zero, and `pokazWyborPojemnikow`
 * opens a dialog that inserts a new property row holding one container type and count in a single
 * fraction slot. The route's fraction flags, read by `getFrakcjeForNumerListy`, decide which
 * fraction buttons the dialog offers. `wybranaFrakcja` is the state shared between the dialog's
 * buttons and the insert.
 */
package pl.welvilor.smieciarka.nowe.realizacja.szczegoly;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.realizacja.FrakcjeUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class RealisationDetailsListFrag_Segregacja extends Fragment {

    /**
     * Helper that reads typed column values out of a cursor by column name; every query in this
     * fragment goes through it.
     */
    Cursors cursors = new Cursors();

    /**
     * `_id` is the property row shown here and used in every `_id=` selection. `numerListy` picks
     * the route row whose fraction flags are read. Both stay empty strings when the activity has
     * no extras.
     */
    String _id = "";
    String numerListy = "";
    /**
     * Fraction number from 1 to 5 picked in the add dialog, or -1 while none is picked. Reset each
     * time the dialog opens.
     */
    int wybranaFrakcja = -1;

    /**
     * Held so the list-item and cancel handlers can close the dialog. It is assigned from `show()`
     * before any of those clicks can happen.
     */
    private AlertDialog adAddDictionary;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.listfragment_realisation_details_segregacja, container, false);
    }

    /**
     * Reads the ids before `showDetails` runs, because its query filters on `_id`. The two buttons
     * are looked up in the activity, not in this fragment's own view.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing extras bundle leaves both ids empty. Any extra missing from a bundle that does
        // exist sets its field to null.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null)
        {
            _id = bundle.getString("_id");
            numerListy = bundle.getString("numerListy");
        }

        showDetails();

        Button btUsunWorki = (Button)getActivity().findViewById(R.id.btUsunWorki);
        btUsunWorki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wyzerujWorki();
            }
        });

        Button btDodajPojemnik = (Button)getActivity().findViewById(R.id.btDodajPojemnikFrkacje);
        btDodajPojemnik.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pokazWyborPojemnikow(_id);
            }
        });
    }

    /**
     * Returns the five 0/1 flags from the route row whose `nr_listy` equals the given number.
     * Index i stands for fraction i+1. Only the first matching row is read. The cursor is closed
     * before returning.
     */
    private int[] getFrakcjeForNumerListy(String numerListy)
    {
        int[] frakcje = {0, 0, 0, 0, 0};
        Uri trasyUri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
        String[] projection1 =
                {
                        "frakcja1", "frakcja2", "frakcja3", "frakcja4", "frakcja5"
                };
        String selectTrasy = "nr_listy = '" + numerListy + "'";
        Cursor dane = getActivity().getContentResolver().query(trasyUri, projection1, selectTrasy, null, null);
        dane.moveToFirst();

        frakcje[0] = cursors.getIntFromCursor(dane, "frakcja1");
        frakcje[1] = cursors.getIntFromCursor(dane, "frakcja2");
        frakcje[2] = cursors.getIntFromCursor(dane, "frakcja3");
        frakcje[3] = cursors.getIntFromCursor(dane, "frakcja4");
        frakcje[4] = cursors.getIntFromCursor(dane, "frakcja5");
        dane.close();
        return frakcje;
    }

    /**
     * Pre-selects a fraction when the route allows at most one. For {0,0,1,0,0} the sum is 1,
     * index 2 matches, and `wybranaFrakcja` becomes 3. For {1,1,0,0,0} the sum is 2, so it keeps
     * the -1 that the caller set just before.
     */
    private void checkIfOnlyOneFrakcja(int[] frakcje)
    {
        int sum = frakcje[0] + frakcje[1] + frakcje[2] + frakcje[3] + frakcje[4];
        // A sum of 0 finds no flag equal to 1 and leaves the value unchanged. So the check does no
        // harm when the route has no fractions at all.
        if (sum <= 1)
        {
            for (int i=0; i<frakcje.length; i++)
            {
                if (frakcje[i] == 1)
                    wybranaFrakcja = i+1;  //konwersja pozycji na frakcję
            }
        }
        Log.i("frakcje", "wybrana frakcja:"+Integer.toString(wybranaFrakcja));
    }

    /**
     * Builds and shows the add-container dialog. The steps are: reset and possibly pre-select the
     * fraction, list the visible container types, show one colored button per allowed fraction,
     * then wire the quantity and list handlers. `currentID` is not read; the insert uses the `_id`
     * field.
     */
    private void pokazWyborPojemnikow(String currentID)
    {
        // Must come before `checkIfOnlyOneFrakcja`, which only sets the value when it finds a
        // single fraction. Without the reset, a choice from an earlier dialog would carry over.
        wybranaFrakcja = -1;
        int[] frakcje = getFrakcjeForNumerListy(numerListy);
        checkIfOnlyOneFrakcja(frakcje);

        Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;

        // Only container types whose `pokaz` column is 1 are offered. The adapter keeps this
        // cursor for the life of the list.
        String select = "pokaz = 1";
        Cursor dane = getActivity().getContentResolver().query(uri, null, select, null, null);

        String[] from = new String[]{"typ_pojemnika", "opis"};
        int[] to = new int[] { R.id.FirstText, R.id.SecondText };
        final SimpleCursorAdapter pojemnikiCursorAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.listview_row2col, dane, from, to);

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pick_from_list_with_add_buttons_segregacja, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        final TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        final ListView lvAdapter = (ListView) view.findViewById(R.id.lvAdapter);
        Button btFrakcja1 = (Button) view.findViewById(R.id.btFrakcja1);
        Button btFrakcja2 = (Button) view.findViewById(R.id.btFrakcja2);
        Button btFrakcja3 = (Button) view.findViewById(R.id.btFrakcja3);
        Button btFrakcja4 = (Button) view.findViewById(R.id.btFrakcja4);
        Button btFrakcja5 = (Button) view.findViewById(R.id.btFrakcja5);

        // The colors array is indexed by fraction number, so flag index i uses `colors[i+1]`.
        // Index 0 is not used here.
        int[] colors = FrakcjeUtils.getColors(getActivity());

        // A button is shown only when its route flag is exactly 1. Hidden buttons keep their
        // listeners but can't be clicked.
        if (frakcje[0] == 1)
        {
            btFrakcja1.setBackground(getDrawable(colors[1]));
            btFrakcja1.setVisibility(View.VISIBLE);
        }
        else
            btFrakcja1.setVisibility(View.GONE);

        if (frakcje[1] == 1)
        {
            btFrakcja2.setBackground(getDrawable(colors[2]));
            btFrakcja2.setVisibility(View.VISIBLE);
        }
        else
            btFrakcja2.setVisibility(View.GONE);

        if (frakcje[2] == 1)
        {
            btFrakcja3.setBackground(getDrawable(colors[3]));
            btFrakcja3.setVisibility(View.VISIBLE);
        }
        else
            btFrakcja3.setVisibility(View.GONE);

        if (frakcje[3] == 1)
        {
            btFrakcja4.setBackground(getDrawable(colors[4]));
            btFrakcja4.setVisibility(View.VISIBLE);
        }
        else
            btFrakcja4.setVisibility(View.GONE);

        if (frakcje[4] == 1)
        {
            btFrakcja5.setBackground(getDrawable(colors[5]));
            btFrakcja5.setVisibility(View.VISIBLE);
        }
        else
            btFrakcja5.setVisibility(View.GONE);

        // Each button passes its own fraction number, from 1 to 5, to `switchFrakcje`. That call
        // stores the choice and changes the button widths. A fraction pre-selected by
        // `checkIfOnlyOneFrakcja` keeps the default widths until a button is pressed.
        btFrakcja1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFrakcje(view, 1);
            }
        });

        btFrakcja2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFrakcje(view, 2);
            }
        });

        btFrakcja3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFrakcje(view, 3);
            }
        });

        btFrakcja4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFrakcje(view, 4);
            }
        });

        btFrakcja5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFrakcje(view, 5);
            }
        });

        // The plus and minus buttons change the quantity shown as the text of `btIloscPojemnikow`
        // inside the dialog view. That text is the value the list click reads back.
        Button btDodajPoj = (Button) view.findViewById(R.id.btDodaj);
        btDodajPoj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btIloscPojemnikow = (Button) view.findViewById(R.id.btIloscPojemnikow);
                incrementText(btIloscPojemnikow);
            }
        });
        Button btOdejmijPoj = (Button) view.findViewById(R.id.btOdejmij);
        btOdejmijPoj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btIloscPojemnikow = (Button) view.findViewById(R.id.btIloscPojemnikow);
                decrementText(btIloscPojemnikow);
            }
        });

        lvAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {

                // A list click does nothing but show a toast until a fraction is picked. The
                // dialog stays open, so the user can pick one and tap the row again.
                if (wybranaFrakcja == -1) {
                    UIUtils.toast(getActivity(), "Wybierz frakcję");
                    return;
                }

                // The adapter's item is its cursor already moved to the clicked position, so both
                // columns come from the tapped container type.
                String typ_pojemnika = cursors.getStringFromCursor((Cursor) pojemnikiCursorAdapter.getItem(position), "typ_pojemnika");
                String pojemnosc = cursors.getStringFromCursor((Cursor) pojemnikiCursorAdapter.getItem(position), "pojemnosc");
                // Divides the stored capacity by 1000 before saving, so "120" becomes "0.12". If
                // the text is not a number, the exception is swallowed and the raw string is saved
                // unchanged.
                try {
                    float pojemnoscI = Float.parseFloat(pojemnosc);
                    pojemnoscI = pojemnoscI / 1000;
                    pojemnosc = Float.toString(pojemnoscI);
                }
                catch (Exception ignored) {
                }
                Button btIloscPojemnikow = (Button) view.findViewById(R.id.btIloscPojemnikow);
                // The count defaults to 1 only when the count button is missing from the layout.
                // When it is present, its current text is the count.
                int ilosc = 1;
                if (btIloscPojemnikow != null)
                {
                    ilosc = Integer.parseInt(btIloscPojemnikow.getText().toString());
                }
                dodajPojemnikDoBazy(typ_pojemnika, pojemnosc, ilosc);

                // The dialog closes after every insert, whether it worked or not. The toast inside
                // `dodajPojemnikDoBazy` reports which.
                adAddDictionary.dismiss();
            }
        });

        tvTitle.setText("Dodawanie pojemników");
        tvMessage.setText("Wybierz typ pojemnika");
        lvAdapter.setAdapter(pojemnikiCursorAdapter);

        // `setCancelable(false)` blocks closing by the back button or an outside touch. So the
        // only exits are a list pick and this button, which is labelled with the system cancel
        // text and just closes the dialog.
        adAddDictionary = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        adAddDictionary.dismiss();
                    }
                })
                .show();
    }

    /**
     * Stores the chosen fraction and marks its button by layout weight. All five buttons get
     * weight 3, then the chosen one gets weight 1, so only one button ever looks different. All
     * five share one params object, and that is harmless because none of them changes it
     * afterwards.
     */
    private void switchFrakcje(View view, int nrFrakcji)
    {
        wybranaFrakcja = nrFrakcji;
        Button btFrakcja1 = (Button) view.findViewById(R.id.btFrakcja1);
        Button btFrakcja2 = (Button) view.findViewById(R.id.btFrakcja2);
        Button btFrakcja3 = (Button) view.findViewById(R.id.btFrakcja3);
        Button btFrakcja4 = (Button) view.findViewById(R.id.btFrakcja4);
        Button btFrakcja5 = (Button) view.findViewById(R.id.btFrakcja5);

        LinearLayout.LayoutParams lpAll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3f);
        lpAll.setMargins(2,2,2,2);
        btFrakcja1.setLayoutParams(lpAll);
        btFrakcja2.setLayoutParams(lpAll);
        btFrakcja3.setLayoutParams(lpAll);
        btFrakcja4.setLayoutParams(lpAll);
        btFrakcja5.setLayoutParams(lpAll);

        LinearLayout.LayoutParams lpActive = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        lpActive.setMargins(2,2,2,2);

        // Numbers outside 1 to 5 leave all buttons at weight 3, but `wybranaFrakcja` has already
        // been set to that number.
        switch (nrFrakcji)
        {
            case 1:
                btFrakcja1.setLayoutParams(lpActive);
                break;
            case 2:
                btFrakcja2.setLayoutParams(lpActive);
                break;
            case 3:
                btFrakcja3.setLayoutParams(lpActive);
                break;
            case 4:
                btFrakcja4.setLayoutParams(lpActive);
                break;
            case 5:
                btFrakcja5.setLayoutParams(lpActive);
                break;
            default:
                break;
        }
    }

    /**
     * Adds one to the number shown on the button. Text that isn't a number makes the parse throw,
     * and the text stays as it was.
     */
    private void incrementText(Button tv)
    {
        try {
            int i = Integer.parseInt(tv.getText().toString());
            i++;
            tv.setText(Integer.toString(i));
        }
        catch (Exception ignored) {}
    }

    /**
     * Subtracts one but never goes below 1: "3" becomes "2" and "1" stays "1". Non-numeric text is
     * left unchanged.
     */
    private void decrementText(Button tv)
    {
        try {
            int i = Integer.parseInt(tv.getText().toString());
            if (i > 1)
                i--;
            tv.setText(Integer.toString(i));
        }
        catch (Exception ignored) {}
    }

    /**
     * Inserts a new property row rather than changing the current one. It copies the identity and
     * route columns of row `_id`, then fills exactly one fraction slot with the given count and
     * container type.
     */
    private void dodajPojemnikDoBazy(String typ_pojemnika, String pojemnosc, int ilosc)
    {
        Uri uriDane = ProviderMD.PosesjeTMD.CONTENT_URI;
        String select = "_id=" + _id;
        //unikalne kolumny z danej pozycji posesji
        String[] projection2 =
                {
                        "id_posesji", "unique_id_listy", "id_listy", "miasto", "ulica", "nr",
                        "kolej1", "kolej2", "niezam", "nr_komp", "nazwa_kth", "informacja"
                };
        // Only the first matching row is read, and the copied values are taken before the cursor
        // is closed further down.
        Cursor dane = getActivity().getContentResolver().query(uriDane, projection2, select, null, null);
        dane.moveToFirst();

        String id_posesji = cursors.getStringFromCursor(dane, "id_posesji");
        String unique_id_listy = cursors.getStringFromCursor(dane, "unique_id_listy");
        String id_listy = cursors.getStringFromCursor(dane, "id_listy");
        String miasto = cursors.getStringFromCursor(dane, "miasto");
        String ulica = cursors.getStringFromCursor(dane, "ulica");
        String nr = cursors.getStringFromCursor(dane, "nr");
        String kolej1 = cursors.getStringFromCursor(dane, "kolej1");
        String kolej2 = cursors.getStringFromCursor(dane, "kolej2");
        String niezam = cursors.getStringFromCursor(dane, "niezam");
        String nr_komp = cursors.getStringFromCursor(dane, "nr_komp");
        String nazwa_kth = cursors.getStringFromCursor(dane, "nazwa_kth");
        String informacja = cursors.getStringFromCursor(dane, "informacja");

        int ilosc_zabr_w1 = 0;
        int ilosc_zabr_w2 = 0;
        int ilosc_zabr_w3 = 0;
        int ilosc_zabr_w4 = 0;
        int ilosc_zabr_w5 = 0;
        // Only the slot of the chosen fraction gets the count. With `wybranaFrakcja` 2 and `ilosc`
        // 3, `ilosc_zabr_work2` is 3 and the other four are 0. A value outside 1 to 5 leaves all
        // five at 0.
        switch (wybranaFrakcja)
        {
            case 1:
                ilosc_zabr_w1 = ilosc;
                break;
            case 2:
                ilosc_zabr_w2 = ilosc;
                break;
            case 3:
                ilosc_zabr_w3 = ilosc;
                break;
            case 4:
                ilosc_zabr_w4 = ilosc;
                break;
            case 5:
                ilosc_zabr_w5 = ilosc;
                break;
        }

        String poj_zabr_w1 = "";
        String poj_zabr_w2 = "";
        String poj_zabr_w3 = "";
        String poj_zabr_w4 = "";
        String poj_zabr_w5 = "";
        // Uses the same switch as the counts, so the container type lands in the same slot as its
        // count. `showDetails` joins this slot's type against `pojemniki` to find its description.
        switch (wybranaFrakcja)
        {
            case 1:
                poj_zabr_w1 = typ_pojemnika;
                break;
            case 2:
                poj_zabr_w2 = typ_pojemnika;
                break;
            case 3:
                poj_zabr_w3 = typ_pojemnika;
                break;
            case 4:
                poj_zabr_w4 = typ_pojemnika;
                break;
            case 5:
                poj_zabr_w5 = typ_pojemnika;
                break;
        }

        dane.close();

        // Columns that aren't copied get empty strings or zeros. The given capacity and container
        // type also go into the row's general `typ_pojemnika` and `pojemnosc` columns, next to the
        // per-slot values.
        ContentValues values = new ContentValues();
        values.put("id_posesji", id_posesji);
        values.put("unique_id_listy", unique_id_listy);
        values.put("id_listy", id_listy); // nr listy
        values.put("kolejnosc", "");
        values.put("ulica", ulica);
        values.put("miasto", miasto);
        values.put("nr", nr);
        values.put("ilosc_pojemnikow", "");
        values.put("typ_pojemnika", typ_pojemnika);
        values.put("pojemnosc", pojemnosc);
        values.put("informacja", informacja);
        values.put("uwagi", "");
        values.put("ilosc_zabranych", 0);       // restart postępu
        values.put("ilosc_zabr_work1", ilosc_zabr_w1);
        values.put("ilosc_zabr_work2", ilosc_zabr_w2);
        values.put("ilosc_zabr_work3", ilosc_zabr_w3);
        values.put("ilosc_zabr_work4", ilosc_zabr_w4);
        values.put("ilosc_zabr_work5", ilosc_zabr_w5);
        values.put("ilosc_wyd_work1", "0");
        values.put("ilosc_wyd_work2", "0");
        values.put("ilosc_wyd_work3", "0");
        values.put("ilosc_wyd_work4", "0");
        values.put("ilosc_wyd_work5", "0");
        values.put("poj_wyd_work1", "");
        values.put("poj_wyd_work2", "");
        values.put("poj_wyd_work3", "");
        values.put("poj_wyd_work4", "");
        values.put("poj_wyd_work5", "");
        values.put("poj_zabr_work1", poj_zabr_w1);
        values.put("poj_zabr_work2", poj_zabr_w2);
        values.put("poj_zabr_work3", poj_zabr_w3);
        values.put("poj_zabr_work4", poj_zabr_w4);
        values.put("poj_zabr_work5", poj_zabr_w5);
        values.put("dl_geogr", "");
        values.put("szer_geogr", "");
        values.put("nr_rekordu", "");
        values.put("kolej1", kolej1);
        values.put("kolej2", kolej2);
        values.put("opis_kol", "");
        values.put("nazwa_kth", nazwa_kth);
        values.put("czyOk", 0);
        // `slownik_pos` is 3 and `czyOk` is 0 in every row inserted here.
        values.put("slownik_pos", 3);
        values.put("special_nrdomu_int", "");
        values.put("special_nrdomu_str", "");
        values.put("godz_wyk", "");
        values.put("kod_sam", "");
        values.put("nr_rej", "");
        values.put("niezam", niezam);
        values.put("nr_komp", nr_komp);
        values.put("ilosc_max", 0);

        Uri newUri = ProviderMD.PosesjeTMD.CONTENT_URI;
        newUri = getActivity().getContentResolver().insert(newUri, values);

        // Success is judged by whether the last path segment of the returned URI is empty. The new
        // row isn't shown in this fragment, because `showDetails` only reads row `_id`.
        String id = newUri.getLastPathSegment();
        if (!id.isEmpty())
        {
            UIUtils.toast(getActivity(), "Pojemnik dodany. Wróć do listy ogólnej by go zobaczyć.");
        }
        else
        {
            UIUtils.toast(getActivity(), "Nieudane dodawanie pojemnika!");
        }
    }

    /**
     * Sets all five slot counts of the current row to "0", then calls `showDetails` again. That
     * call now finds every count equal to "0" and hides every slot.
     */
    private void wyzerujWorki()
    {
        ContentValues values = new ContentValues();
        values.put("ilosc_zabr_work1", "0");
        values.put("ilosc_zabr_work2", "0");
        values.put("ilosc_zabr_work3", "0");
        values.put("ilosc_zabr_work4", "0");
        values.put("ilosc_zabr_work5", "0");

        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        String select = "_id=" + _id;
        getActivity().getContentResolver().update(uri, values, select, null);
        // Must run after the update so the screen shows the stored values. `showDetails` only
        // hides rows and never makes one visible again.
        showDetails();
    }

    /**
     * Fills the five fraction rows of the screen from one query on the current property row. A
     * slot is shown only when its stored count is not the string "0".
     */
    private void showDetails()
    {
        int[] colors = FrakcjeUtils.getColors(getActivity());
        String[] names = FrakcjeUtils.getNames(getActivity());

        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;

        // Each correlated subquery looks up the `pojemniki` row whose `typ_pojemnika` equals the
        // slot's stored type. It returns that row's description or capacity under an alias that
        // the cursor helper reads by name.
        String[] projection3 =
                {
                        "ilosc_zabr_work1",
                        "ilosc_zabr_work2",
                        "ilosc_zabr_work3",
                        "ilosc_zabr_work4",
                        "ilosc_zabr_work5",
                        "(SELECT opis FROM pojemniki WHERE posesje.poj_zabr_work1=pojemniki.typ_pojemnika) AS poj_opis1",
                        "(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work1=pojemniki.typ_pojemnika) AS poj_slow1",
                        "(SELECT opis FROM pojemniki WHERE posesje.poj_zabr_work2=pojemniki.typ_pojemnika) AS poj_opis2",
                        "(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work2=pojemniki.typ_pojemnika) AS poj_slow2",
                        "(SELECT opis FROM pojemniki WHERE posesje.poj_zabr_work3=pojemniki.typ_pojemnika) AS poj_opis3",
                        "(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work3=pojemniki.typ_pojemnika) AS poj_slow3",
                        "(SELECT opis FROM pojemniki WHERE posesje.poj_zabr_work4=pojemniki.typ_pojemnika) AS poj_opis4",
                        "(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work4=pojemniki.typ_pojemnika) AS poj_slow4",
                        "(SELECT opis FROM pojemniki WHERE posesje.poj_zabr_work5=pojemniki.typ_pojemnika) AS poj_opis5",
                        "(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work5=pojemniki.typ_pojemnika) AS poj_slow5"
                };
        String select = "_id=" + _id;

        Cursor dane = getActivity().getContentResolver().query(uri, projection3, select, null, null);
        // All five blocks below read this one row. No block checks whether the row exists.
        dane.moveToFirst();

        /////////////////////////////////////// F1
        LinearLayout llF1 = (LinearLayout) getActivity().findViewById(R.id.llF1);
        TextView tvF1 = (TextView) getActivity().findViewById(R.id.tvF1);
        TextView tvF1nazwa = (TextView) getActivity().findViewById(R.id.tvF1nazwa);
        String ilosc1 = cursors.getStringFromCursor(dane, "ilosc_zabr_work1");
        // The test compares text, so the count must be exactly "0" to hide the row. Names and
        // colors are indexed by the slot number, 1 to 5.
        if (!ilosc1.equals("0"))
        {
            tvF1nazwa.setText(names[1]);
            tvF1nazwa.setBackground(getDrawable(colors[1]));
            // Text is white on dark fraction colors and black on light ones, so the label stays
            // readable on its own background.
            if (FrakcjeUtils.isColorDark(colors[1]))
                tvF1nazwa.setTextColor(Color.WHITE);
            else
                tvF1nazwa.setTextColor(Color.BLACK);

            String poj_opis_1 = cursors.getStringFromCursor(dane, "poj_opis1");
            String poj_slow_1 = cursors.getStringFromCursor(dane, "poj_slow1");

            // Shows count, description and capacity separated by four spaces. For example, count
            // "2", description "bin" and capacity "240" give "2    bin    240".
            tvF1.setText(ilosc1 + "    " + poj_opis_1 + "    " + poj_slow_1);
        }
        else
        {
            llF1.setVisibility(View.GONE);
        }

        LinearLayout llF2 = (LinearLayout) getActivity().findViewById(R.id.llF2);
        TextView tvF2 = (TextView) getActivity().findViewById(R.id.tvF2);
        TextView tvF2nazwa = (TextView) getActivity().findViewById(R.id.tvF2nazwa);
        // Same steps as fraction 1, using slot 2 and `names[2]`/`colors[2]`.
        String ilosc2 = cursors.getStringFromCursor(dane, "ilosc_zabr_work2");
        if (!ilosc2.equals("0"))
        {
            tvF2nazwa.setText(names[2]);
            tvF2nazwa.setBackground(getDrawable(colors[2]));
            if (FrakcjeUtils.isColorDark(colors[2]))
                tvF2nazwa.setTextColor(Color.WHITE);
            else
                tvF2nazwa.setTextColor(Color.BLACK);

            String poj_opis_2 = cursors.getStringFromCursor(dane, "poj_opis2");
            String poj_slow_2 = cursors.getStringFromCursor(dane, "poj_slow2");

            tvF2.setText(ilosc2 + "    " + poj_opis_2 + "    " + poj_slow_2);
        }
        else
        {
            llF2.setVisibility(View.GONE);
        }

        LinearLayout llF3 = (LinearLayout) getActivity().findViewById(R.id.llF3);
        TextView tvF3 = (TextView) getActivity().findViewById(R.id.tvF3);
        TextView tvF3nazwa = (TextView) getActivity().findViewById(R.id.tvF3nazwa);
        // Same steps as fraction 1, using slot 3.
        String ilosc3 = cursors.getStringFromCursor(dane, "ilosc_zabr_work3");
        if (!ilosc3.equals("0"))
        {
            tvF3nazwa.setText(names[3]);
            tvF3nazwa.setBackground(getDrawable(colors[3]));
            if (FrakcjeUtils.isColorDark(colors[3]))
                tvF3nazwa.setTextColor(Color.WHITE);
            else
                tvF3nazwa.setTextColor(Color.BLACK);

            String poj_opis_3 = cursors.getStringFromCursor(dane, "poj_opis3");
            String poj_slow_3 = cursors.getStringFromCursor(dane, "poj_slow3");

            tvF3.setText(ilosc3 + "    " + poj_opis_3 + "    " + poj_slow_3);
        }
        else
        {
            llF3.setVisibility(View.GONE);
        }

        LinearLayout llF4 = (LinearLayout) getActivity().findViewById(R.id.llF4);
        TextView tvF4 = (TextView) getActivity().findViewById(R.id.tvF4);
        TextView tvF4nazwa = (TextView) getActivity().findViewById(R.id.tvF4nazwa);
        // Same steps as fraction 1, using slot 4.
        String ilosc4 = cursors.getStringFromCursor(dane, "ilosc_zabr_work4");
        if (!ilosc4.equals("0"))
        {
            tvF4nazwa.setText(names[4]);
            tvF4nazwa.setBackground(getDrawable(colors[4]));
            if (FrakcjeUtils.isColorDark(colors[4]))
                tvF4nazwa.setTextColor(Color.WHITE);
            else
                tvF4nazwa.setTextColor(Color.BLACK);

            String poj_opis_4 = cursors.getStringFromCursor(dane, "poj_opis4");
            String poj_slow_4 = cursors.getStringFromCursor(dane, "poj_slow4");

            tvF4.setText(ilosc4 + "    " + poj_opis_4 + "    " + poj_slow_4);
        }
        else
        {
            llF4.setVisibility(View.GONE);
        }

        LinearLayout llF5 = (LinearLayout) getActivity().findViewById(R.id.llF5);
        TextView tvF5 = (TextView) getActivity().findViewById(R.id.tvF5);
        TextView tvF5nazwa = (TextView) getActivity().findViewById(R.id.tvF5nazwa);
        // Same steps as fraction 1, using slot 5, the last index these arrays are read at.
        String ilosc5 = cursors.getStringFromCursor(dane, "ilosc_zabr_work5");
        if (!ilosc5.equals("0"))
        {
            tvF5nazwa.setText(names[5]);
            tvF5nazwa.setBackground(getDrawable(colors[5]));
            if (FrakcjeUtils.isColorDark(colors[5]))
                tvF5nazwa.setTextColor(Color.WHITE);
            else
                tvF5nazwa.setTextColor(Color.BLACK);

            String poj_opis_5 = cursors.getStringFromCursor(dane, "poj_opis5");
            String poj_slow_5 = cursors.getStringFromCursor(dane, "poj_slow5");

            tvF5.setText(ilosc5 + "    " + poj_opis_5 + "    " + poj_slow_5);
        }
        else
        {
            llF5.setVisibility(View.GONE);
        }

        // Closed only after the last slot block has read from it.
        dane.close();
    }

    /**
     * Builds a plain filled rectangle used as a button or label background. A color value of 0 is
     * replaced by a fixed opaque grey, so an unset fraction color still draws visibly.
     */
    private GradientDrawable getDrawable(int color)
    {
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        if (color == 0)
            color = Color.parseColor("#FF444444");
        shape.setColor(color);
        return shape;
    }
}
