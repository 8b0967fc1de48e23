package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import pl.welvilor.smieciarka.entities.Pojemniki;
import pl.welvilor.smieciarka.entities.Posesje;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarka.tables.tableUstawienia;

@SuppressLint("NewApi")
public class PosesjeActivity extends ExtendedActivity {

    //***************************************************
    // zmienne globalne
    //***************************************************
    public Posesje aktualnaPosesja;
    private Cursors cursors = new Cursors();
    private Errors errors = new Errors();
    private Settings settings = new Settings();
    private String TAG = "Posesje";
    public List<Pojemniki> pojemnikiAll = new ArrayList<Pojemniki>();
    public boolean czyMenuOtwarte = false;
    public String numerListy = "";
    public String CzyZatwierdzono = "";
    private String completionDate = "";
    public String kodsamWykonujacy = "";


    //***************************************************
    // Aktualizuje pola iloscZabranych dla rekordu posesji
    //***************************************************
    public void AktualizujIloscZabranychWorki(String posesjaid, String ilosc1, String ilosc2, String ilosc3, String ilosc4, String ilosc5, String pojwyd1, String pojwyd2, String pojwyd3, String pojwyd4, String pojwyd5) {
        try {
            // Capacity values are normalised by StringNotNull before they are stored in the map
            // and in the in-memory object. The counts ilosc1..ilosc5 are passed through unchanged.
            String poj1 = StringNotNull(pojwyd1);
            String poj2 = StringNotNull(pojwyd2);
            String poj3 = StringNotNull(pojwyd3);
            String poj4 = StringNotNull(pojwyd4);
            String poj5 = StringNotNull(pojwyd5);

            tableUstawienia allSettings = settings.getAllSettings();

            SimpleDateFormat dateformatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            SimpleDateFormat dateformatter1 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Date today = new Date();
            String date = dateformatter.format(today);
            String dateDay = dateformatter1.format(today);
            String completionDate = "";
            // zapamietana data wykonania z innego dnia ma pierwszenstwo przed biezaca
            if (dateDay.equals(this.completionDate) || this.completionDate.length() <= 0) {
                completionDate = date;
            } else {
                completionDate = this.completionDate;
            }

            ContentValues map = new ContentValues();
            map.put("nr_rej", getCarLicenseNr());


            // The tag of buttonThreeWorki2 picks the mode. "wydane" writes only the issued-bag
            // counts. Any other tag writes the collected counts and capacities, and also the
            // issued counts when the bring-out-in-same setting is on. A button with no tag makes
            // getTag() return null, and the exception lands in the catch below, so nothing is
            // written.
            String tag = ((Button) findViewById(R.id.buttonThreeWorki2)).getTag().toString();
            if (tag.equals("wydane")) {
                map.put("ilosc_wyd_work1", ilosc1);
                map.put("ilosc_wyd_work2", ilosc2);
                map.put("ilosc_wyd_work3", ilosc3);
                map.put("ilosc_wyd_work4", ilosc4);
                map.put("ilosc_wyd_work5", ilosc5);
                map.put("czyOk", 1);

                map.put("modified", date);

                // Completion time and the performing crew code are written only when
                // checkIfFixedOrNew accepts the property. An edit that fails the check keeps the
                // godz_wyk and kod_sam values it already had.
                if (checkIfFixedOrNew(posesjaid)) {
                    map.put("godz_wyk", completionDate);
                    map.put("kod_sam", kodsamWykonujacy);
                }
            } else {
                //**********************************************************************************************************************************************
                //worki
                //**********************************************************************************************************************************************
                map.put("ilosc_zabr_work1", ilosc1);
                map.put("ilosc_zabr_work2", ilosc2);
                map.put("ilosc_zabr_work3", ilosc3);
                map.put("ilosc_zabr_work4", ilosc4);
                map.put("ilosc_zabr_work5", ilosc5);

                map.put("poj_zabr_work1", poj1);
                map.put("poj_zabr_work2", poj2);
                map.put("poj_zabr_work3", poj3);
                map.put("poj_zabr_work4", poj4);
                map.put("poj_zabr_work5", poj5);

                if (allSettings.getBringOutInSame()) {
                    map.put("ilosc_wyd_work1", ilosc1);
                    map.put("ilosc_wyd_work2", ilosc2);
                    map.put("ilosc_wyd_work3", ilosc3);
                    map.put("ilosc_wyd_work4", ilosc4);
                    map.put("ilosc_wyd_work5", ilosc5);
                }
                map.put("czyOk", 1);

                map.put("modified", date);

                if (checkIfFixedOrNew(posesjaid)) {
                    map.put("godz_wyk", completionDate);
                    map.put("kod_sam", kodsamWykonujacy);
                }
            }

            ContentResolver cr = getContentResolver();
            // The same values go to two provider URIs, one after the other, and the return counts
            // are not checked. If one update matches no row, the other is still applied. The id is
            // placed inside quotes in the where clause, so posesjaid must not contain a quote
            // character.
            cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special, map, "_id = '" + posesjaid + "'", null);
            cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special2, map, "_id = '" + posesjaid + "'", null);
            // The in-memory object is brought in line with the row. It always gets the issued
            // counts and the collected capacities, whatever mode was used above. In the "wydane"
            // mode the database does not receive the collected values, but the object still shows
            // them.
            aktualnaPosesja.setPosesjeCzyOk(1);
            aktualnaPosesja.setPosesjeIloscZabranych1(ilosc1);
            aktualnaPosesja.setPosesjeIloscZabranych2(ilosc2);
            aktualnaPosesja.setPosesjeIloscZabranych3(ilosc3);
            aktualnaPosesja.setPosesjeIloscZabranych4(ilosc4);
            aktualnaPosesja.setPosesjeIloscZabranych5(ilosc5);

            aktualnaPosesja.setPosesjeIloscWydanych1(ilosc1);
            aktualnaPosesja.setPosesjeIloscWydanych2(ilosc2);
            aktualnaPosesja.setPosesjeIloscWydanych3(ilosc3);
            aktualnaPosesja.setPosesjeIloscWydanych4(ilosc4);
            aktualnaPosesja.setPosesjeIloscWydanych5(ilosc5);

            aktualnaPosesja.setPosesjePojZabranych1(poj1);
            aktualnaPosesja.setPosesjePojZabranych2(poj2);
            aktualnaPosesja.setPosesjePojZabranych3(poj3);
            aktualnaPosesja.setPosesjePojZabranych4(poj4);
            aktualnaPosesja.setPosesjePojZabranych5(poj5);

        } catch (Exception e) {
            e.printStackTrace();
            errors.addToBase(1, "do", e.toString(), TAG, "AktualizujIloscZabranychWorki");
        }
    }

    //***************************************************
    // utworz obiekt posesji
    //***************************************************
    public Posesje utworzObiektPosesji(String idPosesji) {
        try {
            final Uri POSESJE_URI = ProviderMD.PosesjeTMD.CONTENT_URI;
            String order = "_id";
            // The id is added to the where clause without quotes, so idPosesji must be a numeric
            // string. Any other value makes the query fail and the method return null.
            String select = "_id = " + idPosesji;

            Cursor cursor = getContentResolver().query(POSESJE_URI, null, select, null, order);

            Posesje pos = new Posesje();

            // When no row matches, the method returns an empty Posesje rather than null. Null is
            // returned only when an exception is thrown. Callers have to tell these two cases
            // apart.
            if (cursors.checkCursor(cursor)) {
                // Only the first row is read. Because _id is used as a key, at most one row is
                // expected.
                cursor.moveToFirst();

                int idCol = cursor.getColumnIndex("_id");
                int idPosesjiCol = cursor.getColumnIndex("id_posesji");
                int idListyCol = cursor.getColumnIndex("id_listy");
                int kolejnoscCol = cursor.getColumnIndex("kolejnosc");
                int miastoCol = cursor.getColumnIndex("miasto");
                int ulicaCol = cursor.getColumnIndex("ulica");
                int nrCol = cursor.getColumnIndex("nr");
                int iloscPojemnikowCol = cursor.getColumnIndex("ilosc_pojemnikow");
                int typPojemnikaCol = cursor.getColumnIndex("typ_pojemnika");
                int pojemnoscCol = cursor.getColumnIndex("pojemnosc");
                int informacjaCol = cursor.getColumnIndex("informacja");
                int uwagiCol = cursor.getColumnIndex("uwagi");
                int iloscZabranychCol = cursor.getColumnIndex("ilosc_zabranych");
                int ilosczabranychWork1 = cursor.getColumnIndex("ilosc_zabr_work1");
                int ilosczabranychWork2 = cursor.getColumnIndex("ilosc_zabr_work2");
                int ilosczabranychWork3 = cursor.getColumnIndex("ilosc_zabr_work3");
                int ilosczabranychWork4 = cursor.getColumnIndex("ilosc_zabr_work4");
                int ilosczabranychWork5 = cursor.getColumnIndex("ilosc_zabr_work5");
                int iloscwydanychWork1 = cursor.getColumnIndex("ilosc_wyd_work1");
                int iloscwydanychWork2 = cursor.getColumnIndex("ilosc_wyd_work2");
                int iloscwydanychWork3 = cursor.getColumnIndex("ilosc_wyd_work3");
                int iloscwydanychWork4 = cursor.getColumnIndex("ilosc_wyd_work4");
                int iloscwydanychWork5 = cursor.getColumnIndex("ilosc_wyd_work5");
                int pojemnoscWydanychWork1 = cursor.getColumnIndex("poj_wyd_work1");
                int pojemnoscWydanychWork2 = cursor.getColumnIndex("poj_wyd_work2");
                int pojemnoscWydanychWork3 = cursor.getColumnIndex("poj_wyd_work3");
                int pojemnoscWydanychWork4 = cursor.getColumnIndex("poj_wyd_work4");
                int pojemnoscWydanychWork5 = cursor.getColumnIndex("poj_wyd_work5");
                int pojemnoscZabranychWork1 = cursor.getColumnIndex("poj_zabr_work1");
                int pojemnoscZabranychWork2 = cursor.getColumnIndex("poj_zabr_work2");
                int pojemnoscZabranychWork3 = cursor.getColumnIndex("poj_zabr_work3");
                int pojemnoscZabranychWork4 = cursor.getColumnIndex("poj_zabr_work4");
                int pojemnoscZabranychWork5 = cursor.getColumnIndex("poj_zabr_work5");
                int dlGeogrCol = cursor.getColumnIndex("dl_geogr");
                int szerGeogrCol = cursor.getColumnIndex("szer_geogr");
                int nrRekorduCol = cursor.getColumnIndex("nr_rekordu");
                int kolejnosc1Col = cursor.getColumnIndex("kolej1");
                int kolejnosc2Col = cursor.getColumnIndex("kolej2");
                int opiskolCol = cursor.getColumnIndex("opis_kol");
                int nazwaKontrahentaCol = cursor.getColumnIndex("nazwa_kth");
                int czyOkCol = cursor.getColumnIndex("czyOk");
                int nr_kompCol = cursor.getColumnIndex("nr_komp");
                int iloscMaxCol = cursor.getColumnIndex("ilosc_max");
                int niezamieszkalaCol = cursor.getColumnIndex("niezam");
                int typk2LimitCol = cursor.getColumnIndex("typk2limit");

                String posesjaID = cursor.getString(idCol);
                String posesjaIDRuom = cursor.getString(idPosesjiCol);
                String posesjaIDListy = cursor.getString(idListyCol);
                String posesjaKolejnosc = cursor.getString(kolejnoscCol);
                String posesjaMiasto = cursor.getString(miastoCol);
                String posesjaUlica = cursor.getString(ulicaCol);
                String posesjaNrDomu = cursor.getString(nrCol);
                String posesjaIloscPoj = cursor.getString(iloscPojemnikowCol);
                String posesjaTypPoj = cursor.getString(typPojemnikaCol);
                String posesjaPojemnosc = cursor.getString(pojemnoscCol);
                String posesjaInfo = cursor.getString(informacjaCol);
                String posesjaUwagi = cursor.getString(uwagiCol);
                // ilosc_zabranych and czyOk are read as ints. The other columns are read as
                // strings, and a NULL in those columns stays null in the object.
                int iloscZabranych = cursor.getInt(iloscZabranychCol);

                String ilosczabrWork1 = cursor.getString(ilosczabranychWork1);
                String ilosczabrWork2 = cursor.getString(ilosczabranychWork2);
                String ilosczabrWork3 = cursor.getString(ilosczabranychWork3);
                String ilosczabrWork4 = cursor.getString(ilosczabranychWork4);
                String ilosczabrWork5 = cursor.getString(ilosczabranychWork5);
                String ilosciwydWork1 = cursor.getString(iloscwydanychWork1);
                String ilosciwydWork2 = cursor.getString(iloscwydanychWork2);
                String ilosciwydWork3 = cursor.getString(iloscwydanychWork3);
                String ilosciwydWork4 = cursor.getString(iloscwydanychWork4);
                String ilosciwydWork5 = cursor.getString(iloscwydanychWork5);
                String pojwydWork1 = cursor.getString(pojemnoscWydanychWork1);
                String pojwydWork2 = cursor.getString(pojemnoscWydanychWork2);
                String pojwydWork3 = cursor.getString(pojemnoscWydanychWork3);
                String pojwydWork4 = cursor.getString(pojemnoscWydanychWork4);
                String pojwydWork5 = cursor.getString(pojemnoscWydanychWork5);
                String pojzabrWork1 = cursor.getString(pojemnoscZabranychWork1);
                String pojzabrWork2 = cursor.getString(pojemnoscZabranychWork2);
                String pojzabrWork3 = cursor.getString(pojemnoscZabranychWork3);
                String pojzabrWork4 = cursor.getString(pojemnoscZabranychWork4);
                String pojzabrWork5 = cursor.getString(pojemnoscZabranychWork5);

                String dlgeogr = cursor.getString(dlGeogrCol);
                String szergeogr = cursor.getString(szerGeogrCol);
                String nrRekordu = cursor.getString(nrRekorduCol);
                String kolej1 = cursor.getString(kolejnosc1Col);
                String kolej2 = cursor.getString(kolejnosc2Col);
                String opiskol = cursor.getString(opiskolCol);
                String nazwaKontrah = cursor.getString(nazwaKontrahentaCol);
                int czyok = cursor.getInt(czyOkCol);
                String nr_komp = cursor.getString(nr_kompCol);
                String iloscMax = cursor.getString(iloscMaxCol);
                String niezamieszkala = cursor.getString(niezamieszkalaCol);
                String typk2limit = cursor.getString(typk2LimitCol);

                pos.setPosesjeID(posesjaID);
                pos.setPosesjeRuomID(posesjaIDRuom);
                pos.setPosesjeIdListy(posesjaIDListy);
                pos.setPosesjeKolejnosc(posesjaKolejnosc);
                pos.setPosesjeMiasto(posesjaMiasto);
                pos.setPosesjeUlica(posesjaUlica);
                pos.setPosesjeNrDomu(posesjaNrDomu);
                pos.setPosesjeIloscPojemnikow(posesjaIloscPoj);
                pos.setPosesjeTypPojemnika(posesjaTypPoj);
                pos.setPosesjePojemnosc(posesjaPojemnosc);
                pos.setPosesjeInformacja(posesjaInfo);
                pos.setPosesjeUwagi(posesjaUwagi);
                pos.setPosesjeIloscZabranych(iloscZabranych);

                //workowe
                pos.setPosesjeIloscZabranych1(ilosczabrWork1);
                pos.setPosesjeIloscZabranych2(ilosczabrWork2);
                pos.setPosesjeIloscZabranych3(ilosczabrWork3);
                pos.setPosesjeIloscZabranych4(ilosczabrWork4);
                pos.setPosesjeIloscZabranych5(ilosczabrWork5);

                pos.setPosesjeIloscWydanych1(ilosciwydWork1);
                pos.setPosesjeIloscWydanych2(ilosciwydWork2);
                pos.setPosesjeIloscWydanych3(ilosciwydWork3);
                pos.setPosesjeIloscWydanych4(ilosciwydWork4);
                pos.setPosesjeIloscWydanych5(ilosciwydWork5);

                pos.setPosesjePojWydanych1(pojwydWork1);
                pos.setPosesjePojWydanych2(pojwydWork2);
                pos.setPosesjePojWydanych3(pojwydWork3);
                pos.setPosesjePojWydanych4(pojwydWork4);
                pos.setPosesjePojWydanych5(pojwydWork5);

                pos.setPosesjePojZabranych1(pojzabrWork1);
                pos.setPosesjePojZabranych2(pojzabrWork2);
                pos.setPosesjePojZabranych3(pojzabrWork3);
                pos.setPosesjePojZabranych4(pojzabrWork4);
                pos.setPosesjePojZabranych5(pojzabrWork5);


                pos.setDlugoscGeogr(dlgeogr);
                pos.setSzerGeogr(szergeogr);
                pos.setPosesjeNrRekordu(nrRekordu);
                pos.setPosesjeKolejnosc1(kolej1);
                pos.setPosesjeKolejnosc2(kolej2);
                pos.setPosesjeCzyOk(czyok);
                pos.setPosesjeOpisKolumny(opiskol);
                pos.setPosesjeNazwaKontrahenta(nazwaKontrah);
                pos.setNrKomp(nr_komp);
                pos.setIloscMax(iloscMax);
                pos.setNiezamieszkala(niezamieszkala);
                pos.setTypk2Limit(typk2limit);
            }

            // The cursor is closed only on the normal path. An exception thrown while reading
            // columns skips this close.
            cursor.close();

            return pos;

        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "utworzObiektPosesji");
        }
        return null;
    }

    ////////////////////////////////
    /// to poke i usunac menu z gory
    ////////////////////////////////
    public void pokazUkryjMenu(View v) {
        try {
            LinearLayout ll1 = (LinearLayout) findViewById(R.id.dodatkoweMenu);

            // Opening the menu sets its height to 100px. Before that, the save-route icon is
            // refreshed from CzyZatwierdzono, because the confirmation state may have changed
            // since the menu was last shown. Closing the menu sets the height to 0 and leaves the
            // icon as it was.
            if (czyMenuOtwarte == false) {
                if (CzyZatwierdzono.equals("zatwierdzono")) {
                    setSaveRouteButton(1);
                }
                // przycisk zapisania trasy w bazie importu danych
                else {
                    setSaveRouteButton(0);
                }

                ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
                czyMenuOtwarte = true;
            } else {
                ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                czyMenuOtwarte = false;
            }
        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "pokazUkryjMenu");
        }
    }

    private boolean checkCursor(Cursor cursor) {

        if (cursor != null && cursor.getCount() > 0)
            return true;
        else
            return false;
    }

    //***************************************************
    // zatwierdza trase
    //***************************************************
    public void zatwierdzDoWyslania(View view) {
        try {

            // When the rubbish-dump setting is obligatory, the route summary screen opens instead
            // of confirming right away. Otherwise the route is marked as confirmed at once.
            if (settings.getRubbishDumpObligatory()) {


                otworzPodsumowanieTrasy();

            } else {


                confirmTrack();
            }


        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "zatwierdzDoWyslania");
        }
    }

    public void confirmTrack() {
        try {
            ContentValues map2 = new ContentValues();


            map2.put("zatwierdz", "zatwierdzono");
            ContentResolver cr2 = getContentResolver();
            // Every route row with this list number gets "zatwierdzono". A count of 0 means no row
            // matched, for example when numerListy is empty, and an error toast is shown. The
            // activity finishes in both cases.
            int update = cr2.update(ProviderMD.TrasyTableMetaData.CONTENT_URI, map2, "nr_listy = '" + numerListy + "'", null);
            if (update > 0) {
                Toast.makeText(this, "OK. Trasa zatwierdzona.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "BL\u0104D! Trasa NIEzatwierdzona.", Toast.LENGTH_SHORT).show();
            }
            // Exceptions from this method are dropped without being logged, and in that case
            // finish() is not reached.
            finish();
        } catch (Exception e) {
        }
    }

    ////////////////////////////////////////////////
    // zmienia ikone na przycisku u gory ekranu
    ////////////////////////////////////////////////
    private void setSaveRouteButton(int is_confirmed) {
        try {
            Button saveRouteToSend = (Button) findViewById(R.id.btSaveRouteToSend);
            Drawable dPlay_ok;
            Drawable dPlay_tosend;

            Resources res = getResources();
            dPlay_ok = res.getDrawable(R.drawable.save_ok_smalls);
            dPlay_tosend = res.getDrawable(R.drawable.save_tosend_small);

            // Only 0 and 1 change the icon. Any other value leaves the button's current drawable
            // as it is.
            switch (is_confirmed) {
                case 0: {
                    saveRouteToSend.setCompoundDrawablesWithIntrinsicBounds(null, dPlay_tosend, null, null);
                    break;
                }
                case 1: {
                    saveRouteToSend.setCompoundDrawablesWithIntrinsicBounds(null, dPlay_ok, null, null);
                    break;
                }
            }


        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "setSaveRouteButton");
        }
    }

    //***************************************************
// sprawdza czy ustawienia aplikacji wskazuja na
// pokazywanie okna workow
//***************************************************
    private boolean czyPokazywacWorki() {
        try {

            // Bag view is shown only when the setting is exactly 1. Any other value, or an error
            // while reading settings, gives false.
            int pokazywanie = settings.getAllSettings().getPokazWorki();
            if (pokazywanie == 1) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "czyPokazywacWorki");
        }
        return false;
    }

    //***************************************************
// wprowadza zmiane w plikach ustawien aplikacji,
// wedlug ktorej nastepuje pokazywanie okien workow
//***************************************************
    private void ustawPokazywanieWorkow(String nowe) {
        try {
            // A null or empty value leaves the setting unchanged. A non-numeric value throws
            // NumberFormatException, which is logged by the catch.
            if (nowe != null && nowe.isEmpty() == false) {
                int noweInt = Integer.parseInt(nowe);

                settings.setShowSegregation(noweInt);


            }
        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "ustawPokazywanieWorkow");
        }
    }

    //***************************************************
// jezeli ustawienia tego nakazuja, to zamienia
// widok z przyciskami ilosciowymi na widok workow,
// w przeciwnym razie ustawia przyciski ilosciowe
//***************************************************
    private void pokazujWorki() {
        try {
            if (czyPokazywacWorki()) {
                // The container list is rebuilt each time the bag view is shown, so it reflects
                // the current contents of the table. The list from utworzTabelePojemnikowTest
                // holds all containers, shown or hidden.
                pojemnikiAll = utworzTabelePojemnikowTest();

                LinearLayout ll = (LinearLayout) findViewById(R.id.podstawoweMenuWorki);
                LinearLayout ll2 = (LinearLayout) findViewById(R.id.podstawoweMenuWorki2);
                LinearLayout ll1 = (LinearLayout) findViewById(R.id.podstawoweMenu);

                ll.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
                ll.setLayoutParams(lp);

                ll2.setVisibility(View.VISIBLE);
                ll2.setLayoutParams(lp2);

                // The count panel is both hidden and set to 0 height, so that it stops taking
                // space and the bag panels can use the screen.
                ll1.setVisibility(View.INVISIBLE);
                ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));


                setButtonUpDown1();
                setButtonUpDown2();
                setButtonUpDown3();
                setButtonUpDown4();
                setButtonUpDown5();
            } else {
                setButtonCount();
            }
        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "pokazujWorki");
        }
    }

    /**
     * utworz liste pojemnikow oznaczonych do pokazania. kazdy element zawiera typ pojemnika
     * oraz jego kolejnosc.
     */
    public List<Pojemniki> utworzTabelePojemnikow() {
        try {
            final Uri POJEMNIKI_URI = ProviderMD.PojemnikiTMD.CONTENT_URI;

            String order = "kolejnosc";
            String where = "pokaz = '1'";
            Cursor cursor = getContentResolver().query(POJEMNIKI_URI, null, where, null, order);

            List<Pojemniki> listaPojemnikow = new ArrayList<Pojemniki>();

            // cursor is used here without a null check. A null cursor throws NullPointerException,
            // which is logged by the catch, and the method returns null.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int typPojemnikaCol = cursor.getColumnIndex("typ_pojemnika");
                int kolejnoscCol = cursor.getColumnIndex("kolejnosc");

                // Only containers flagged pokaz = '1' are listed, ordered by their kolejnosc
                // column.
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Pojemniki pojemniki = new Pojemniki();
                    String typPojemnika = cursor.getString(typPojemnikaCol);
                    String kolejnosc = cursor.getString(kolejnoscCol);

                    pojemniki.setTypPojemnika(typPojemnika);
                    pojemniki.setKolejnosc(kolejnosc);

                    listaPojemnikow.add(pojemniki);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            return listaPojemnikow;
        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "utworzTabelePojemnikow");
        }
        return null;
    }

    /**
     * utworz liste wszystkich pojemnikow. kazdy element zawiera typ pojemnika, jego pojemnosc,
     * flage pokazywania oraz kolejnosc wedlug pozycji na liscie.
     */
    public List<Pojemniki> utworzTabelePojemnikowTest() {
        try {
            List<Pojemniki> listaPojemnikow = new ArrayList<Pojemniki>();

            final Uri POJEMNIKI_URI = ProviderMD.PojemnikiTMD.CONTENT_URI;

            String order = "typ_pojemnika";
            String where = null;

            Cursor cursor = getContentResolver().query(POJEMNIKI_URI, null, where, null, order);
            int i = 0;
            // This loop relies on a new cursor starting before the first row, so moveToNext()
            // visits every row once.
            while (cursor.moveToNext()) {
                Pojemniki pojemnik = new Pojemniki();


                pojemnik.setTypPojemnika(cursors.getStringFromCursor(cursor, "typ_pojemnika"));
                pojemnik.setPojemnosc(cursors.getStringFromCursor(cursor, "pojemnosc"));
                pojemnik.setPokaz(cursors.getIntFromCursor(cursor, "pokaz"));
                // Here kolejnosc is the position in the list sorted by typ_pojemnika, counted from
                // 0. It is not the value of the kolejnosc column. For example, with three types
                // the values are "0", "1" and "2".
                pojemnik.setKolejnosc(Integer.toString(i));

                listaPojemnikow.add(pojemnik);
                i++;
            }
            cursor.close();


            return listaPojemnikow;


        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "utworzTabelePojemnikowTest");
        }
        return null;
    }

    //***************************************************
// dodaje 1 do tekstu w buttonie, nie przekraczajac limitu
//***************************************************
    private void incrementText(Button aktualnyButton) {
        String newNumber = aktualnyButton.getText().toString();
        // Parsing is done outside the try block. Button text that is not a number throws
        // NumberFormatException back to the caller.
        int number = Integer.parseInt(newNumber);
        try {
            // By default the upper limit is 10000. It is replaced by ilosc_max only when ilosc_max
            // is set, company control is on and the property is marked niezam "1".
            int max = 10000;

            if (aktualnaPosesja.getIloscMax() != null) {
                // limit dla posesji niezamieszkalych, gdy wlaczona jest kontrola firm
                if (settings.getControlCompanies()) {
                    if (aktualnaPosesja.getNiezamieszkala().equals("1")) {
                        max = Integer.parseInt(aktualnaPosesja.getIloscMax());
                    }
                }
            }

            // The counter stops at max. For example, with max 3 and text "3" nothing changes,
            // while "2" becomes "3".
            if (number < max) {
                number++;
                newNumber = Integer.toString(number);
                aktualnyButton.setText(newNumber);
            }
        } catch (Exception exr) {
            // If the limit cannot be read or parsed, the text is written back without change, so
            // the counter does not move.
            aktualnyButton.setText(newNumber);
        }
    }

}
