/*
 * Refreshes the device's local dictionary tables (cars, containers, properties, companies,
 * streets, waste codes, bag fractions, landfills and driver notes) from the server through
 * DataExchange, and shows when each table was last modified. Each button handler builds a
 * ProgressDialog on the UI thread and starts a worker thread. The worker calls one or more update
 * routines, each of which downloads a list, replaces the local rows through ContentResolver
 * inserts and posts progress to the UI thread through progressBarHandler. When a worker finishes
 * it sends a text to the static handler, which shows a toast and rereads the timestamps. The
 * property and street downloads are paged through the shared start and ilosc fields, which callers
 * reset before each run, and three dictionaries save user flags before deleting and restore them
 * after inserting.
 */
package pl.welvilor.smieciarka;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.Cars;
import pl.welvilor.smieciarka.entities.DisordersDictionary;
import pl.welvilor.smieciarka.entities.Odpady;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.entities.Pojemniki;
import pl.welvilor.smieciarka.entities.Skladowiska;
import pl.welvilor.smieciarka.entities.SlownikPosesji;
import pl.welvilor.smieciarka.entities.SlownikUlic;
import pl.welvilor.smieciarka.entities.Worki;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarka.tables.tableUstawienia;

/**
 * Public methods that take a View have the signature of layout click handlers; each long download
 * runs on its own worker thread, while dialogs, confirmations and navigation run on the UI thread.
 */
public class PobierzSlownikiActivity extends ExtendedActivity {

    //die globale Variable des Handlers für da Download-Dialog
    public static Handler handler;
    /**
     * Built in onCreate from the saved settings. Every download routine goes through it, so no
     * update may start before onCreate has run.
     */
    private DataExchange dataExchange;

    private Cursors cursors = new Cursors();
    private String TAG = "PobierzSlowniki";
    /**
     * errors and settings get this activity as their context in onCreate before any other call;
     * errors.addToBase is the logging path used by every catch block below.
     */
    private Errors errors = new Errors();
    private Settings settings = new Settings();
    /**
     * Settings loaded once in onCreate. They supply the server connection values and are also
     * passed to pobierzSOAPSlownikPojemnikowZSerwera.
     */
    public tableUstawienia tU;
    //=============
    private List<Odpady> lsOdpadyG = new ArrayList<Odpady>();//zmienna glogalna dla zachowania wartości flag
    /**
     * Snapshot of kod_sam, nr_rej and the added flag (kept through setShow) taken before the car
     * table is wiped. It is matched by kod_sam to restore added afterwards.
     */
    private List<Cars> lsCarsG = new ArrayList<Cars>();//zmienna glogalna dla zachowania wartości flag
    /**
     * Progress counters shared by the property, street, container and driver-note routines. Worker
     * code writes them, and runnables posted to progressBarHandler read them to set the dialog's
     * progress and max.
     */
    public int positionAddedNow = 0;
    public int wszystkichPosesjiProgress = 0;
    /**
     * Page size for the property and street downloads. Each server call asks for ilosc rows
     * starting at start, and start then moves forward by ilosc.
     */
    public int ilosc_def = 1000;
    /**
     * Row number of the first page. With the default page size of 1000, the second page starts at
     * 1001 and the third at 2001.
     */
    public int start_def = 1;
    /**
     * Working paging state shared by properties and streets. A finished run leaves start past the
     * last page, so every launcher sets both fields back to the defaults before it begins.
     */
    public int ilosc = ilosc_def;
    public int start = start_def;
    /**
     * Created while the activity is constructed on the UI thread, so the no-argument Handler is
     * bound to that thread's looper. Runnables posted from worker threads therefore change the
     * dialog on the UI thread.
     */
    private Handler progressBarHandler = new Handler();
    // to samo dla słownika firm
    public int FpositionAddedNow = 0;
    public int FwszystkichPosesjiProgress = 0;
    /**
     * Page size for companies. With Fstart at 1, a second request starts at 100001, and it is made
     * only if the first page was not empty.
     */
    public int Filosc_def = 100000;
    public int Fstart_def = 1;
    public int Filosc = Filosc_def;
    public int Fstart = Fstart_def;

    /**
     * Snapshot of typ_pojemnika and pokaz from the container table. It is taken before the
     * download, so each container type's pokaz flag can be restored after the table is rebuilt.
     */
    private List<Pojemniki> lsPoj = new ArrayList<Pojemniki>();//zmienna glogalna dla zachowania wartości flag

    /**
     * One dialog field shared by all operations. Each launcher replaces it with a new dialog, and
     * the update routines change its message, max and progress through progressBarHandler.
     */
    ProgressDialog progressBar;
    /**
     * Boxed progress values for landfills. Like the bag, waste-code and car pairs below, they are
     * set inside the insert loop and read by posted runnables, and they stay null until that
     * routine first runs.
     */
    public Integer wszystkichSkladowiskProgress;
    public Integer dodawaneSkladowisko;

    public Integer wszystkichWorkowProgress;
    public Integer dodawaneWorki;

    public Integer wszystkichKodowOdpProgress;
    public Integer dodawaneKodyOdp;

    public Integer wszystkichCarsDataProgress;
    public Integer dodawaneCarsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so the title removal comes
        // right after the superclass call and before the layout is set.
        super.onCreate(savedInstanceState);
        //--usuniecie grafiki tytulowej
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout supplies the TextViews that showDictionariesLastUpdates fills in and the
        // buttons whose handlers are defined below.
        setContentView(R.layout.activity_pobierz_slowniki);
        //--NIEPRZYGASZANIE OKRANU W CZASIE KORZYSTANIA Z APLIKACJI vvv
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //--- nadanie kontekstów
        errors.setContext(this);
        // Both helpers need their context before use. settings.getAllSettings, called next, reads
        // the stored configuration through it.
        settings.setContext(this);
        //---do dataExchange
        tU = settings.getAllSettings();
        // Server connection data copied from settings: the service URL, the password and the
        // vehicle code. DataExchange receives it together with this activity.
        Parametry soap = new Parametry();
        soap.urlTransWS = tU.getUrlTransWS();
        soap.psswdTransWS = tU.getHasloTransWS();
        soap.kodSam = tU.getKodsamTransWS(); // numer identyfikacyjny samochodu.
        dataExchange = new DataExchange(soap, this);
        //-----------konec pobierania ustawien
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String text = msg.obj.toString();
                Toast.makeText(PobierzSlownikiActivity.this, text, Toast.LENGTH_LONG).show();
                showDictionariesLastUpdates();
                return true;
            }
        });
        // Fills the nine timestamp labels when the screen first appears; afterwards the handler
        // refreshes them after each finished download.
        showDictionariesLastUpdates();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pobierz_slowniki, menu);
        return true;
    }

    /**
     * podaje czas ostatniej aktualizacji wybranych słowników
     */
    private void showDictionariesLastUpdates() {
        // Each of the nine blocks below queries one whole table, moves to the last row of the
        // given sort order and shows that row's modified column. The cars query sorts by modified
        // itself, so its label shows the greatest modified value. The other queries sort by a
        // different column and show the modified value of whichever row sorts last.
        TextView carsLastUpdatevTV = (TextView) findViewById(R.id.tvCarsUpdate);
        String tempStr = "";
        Cursor cursr;
        //CarsData
        Uri Mkurczak = ProviderMD.CarsTMD.CONTENT_URI;
        // A null projection and a null selection return every column and every row; only the sort
        // column is given, and moveToLast depends on it.
        cursr = getContentResolver().query(Mkurczak, null, null, null, "modified");

        // moveToLast returns false on an empty table. The value read next is then handed to
        // errors.defaultStr together with the fallback text.
        cursr.moveToLast();
        tempStr = cursors.getStringFromCursor(cursr, "modified");
        // errors.defaultStr receives the read value and the text 'brak słownika' to show in its
        // place.
        carsLastUpdatevTV.setText(errors.defaultStr(tempStr, "brak słownika"));
        // Each cursor is closed before the variable is reused for the next table's query.
        cursr.close();
        //========
        //Pojemniki

        TextView vesselsLastUpdatevTV = (TextView) findViewById(R.id.tvVesselsUpdate);
        Uri pojemnikiUri = ProviderMD.PojemnikiTMD.CONTENT_URI;
        // Containers are sorted by typ_pojemnika, so the time shown belongs to the type that sorts
        // last, which is not necessarily the most recently modified row.
        cursr = getContentResolver().query(pojemnikiUri, null, null, null, "typ_pojemnika");

        cursr.moveToLast();
        tempStr = cursors.getStringFromCursor(cursr, "modified");
        vesselsLastUpdatevTV.setText(errors.defaultStr(tempStr, "brak słownika"));
        cursr.close();
        //========
        //SlownikPosesji

        TextView posesjiLastUpdatevTV = (TextView) findViewById(R.id.tvSlownikPosesjiUpdate);
        Uri slownikPosesjiUri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
        // Properties are sorted by id_posesji, so the label takes the modified value of the row
        // with the last id in that order.
        cursr = getContentResolver().query(slownikPosesjiUri, null, null, null, "id_posesji");

        cursr.moveToLast();
        tempStr = cursors.getStringFromCursor(cursr, "modified");
        posesjiLastUpdatevTV.setText(errors.defaultStr(tempStr, "brak słownika"));
        cursr.close();
        //========
        //Slownik kodow odpadow

        TextView kodowLastUpdatevTV = (TextView) findViewById(R.id.tvSlownikKodowUpdate);

        Uri odpadyUri = ProviderMD.OdpadyTMD.CONTENT_URI;
        // Sorted by _ID, so the label shows the modified value of the row with the largest _ID,
        // which is one of the rows from the latest batch insert.
        cursr = getContentResolver().query(odpadyUri, null, null, null, BaseColumns._ID);

        cursr.moveToLast();
        tempStr = cursors.getStringFromCursor(cursr, "modified");
        kodowLastUpdatevTV.setText(errors.defaultStr(tempStr, "brak słownika"));
        cursr.close();
        //========
        //Slownik slownik ulic

        TextView ulicLastUpdatevTV = (TextView) findViewById(R.id.tvSlownikUlicUpdate);
        Uri slownikUlicUri = ProviderMD.SlownikUlicTMD.CONTENT_URI;
        // Streets follow the same _ID ordering as waste codes, so the newest batch row decides the
        // label.
        cursr = getContentResolver().query(slownikUlicUri, null, null, null,  BaseColumns._ID);

        cursr.moveToLast();
        tempStr = cursors.getStringFromCursor(cursr, "modified");
        ulicLastUpdatevTV.setText(errors.defaultStr(tempStr, "brak słownika"));
        cursr.close();
        //===============
        //DisordersDictionary
        TextView uwagActivTV = (TextView) findViewById(R.id.tvSlownikUwagUpdate);

        Uri disOrdersDictionaryUri = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;
        // Driver notes are inserted one at a time, so the row with the largest _ID is the last
        // note inserted.
        cursr = getContentResolver().query(disOrdersDictionaryUri, null, null, null, BaseColumns._ID);

        cursr.moveToLast();
        tempStr = cursors.getStringFromCursor(cursr, "modified");
        uwagActivTV.setText(errors.defaultStr(tempStr, "brak słownika"));
        cursr.close();
        //frakcje
        //===============

        TextView frakcjiLastUpdatevTV = (TextView) findViewById(R.id.tvSlownikFrakcjiUpdate);

        Uri frakcjeUri = ProviderMD.FrakcjeTMD.CONTENT_URI;
        // The fractions table is also the table the bag download fills, so this label changes
        // after a bag update.
        cursr = getContentResolver().query(frakcjeUri, null, null, null, BaseColumns._ID);

        cursr.moveToLast();
        tempStr = cursors.getStringFromCursor(cursr, "modified");
        frakcjiLastUpdatevTV.setText(errors.defaultStr(tempStr, "brak słownika"));
        cursr.close();
        //===============
        //skladowiska
        //===============

        TextView skladowiskLastUpdatevTV = (TextView) findViewById(R.id.tvSlownikSkladowiskUpdate);

        Uri skladowiskaUri = ProviderMD.SkladowiskaTMD.CONTENT_URI;
        // Landfills follow the same largest-_ID rule as the other batch-filled tables.
        cursr = getContentResolver().query(skladowiskaUri, null, null, null, BaseColumns._ID);

        cursr.moveToLast();
        tempStr = cursors.getStringFromCursor(cursr, "modified");
        skladowiskLastUpdatevTV.setText(errors.defaultStr(tempStr, "brak słownika"));
        cursr.close();
        //===============
        //firmy
        //===============

        TextView firmLastUpdatevTV = (TextView) findViewById(R.id.tvSlownikFirmUpdate);

        Uri slownikFirmUri = ProviderMD.SlownikFirmTMD.CONTENT_URI;
        // The company table is read the same way; after a company download its newest row decides
        // the label.
        cursr = getContentResolver().query(slownikFirmUri, null, null, null, BaseColumns._ID);

        cursr.moveToLast();
        tempStr = cursors.getStringFromCursor(cursr, "modified");
        firmLastUpdatevTV.setText(errors.defaultStr(tempStr, "brak słownika"));
        cursr.close();
    }


    /**
     * Runs on the UI thread. It shows the dialog, then a worker thread updates cars, containers,
     * driver notes, landfills, bags and waste codes in that order. Each of these steps catches
     * Exception internally, so a failure in one step is logged and the next step still runs.
     */
    public void getImportantDictionariesFromServer(View v)
    {
        progressBar = new ProgressDialog(PobierzSlownikiActivity.this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Pobieranie najważniejszych słowników.");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.show();

        //Runnable
        new Thread(new Runnable() {
            public void run() {
                // Cars come first. Their max and progress posts take over the dialog from the
                // initial max of 100 as soon as the insert loop starts.
                aktualizujSlownikCarsData();
                pobierzSlownikPojemnikowZSerwera();
                // Driver notes are cleared unconditionally before their download. The other
                // dictionaries in this sequence clear their table only after the server has
                // returned at least one row.
                deleteAllDriverNotes();
                getSOAPDriverNotesDictionary();
                aktualizujSlownikSkladowisk();
                aktualizujSlownikWorkow();
                aktualizujSlownikKodowOdpadow();
                // Waits one second before dismissing. An interrupt only prints the stack trace,
                // and execution continues to the dismissal.
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}

                progressBar.dismiss();
                //koniec ustawien prograssbar'a
                Message msg = new Message();
                msg.obj = "Ukończono pobieranie wszystkich słowników";
                PobierzSlownikiActivity.handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Asks for confirmation first. Only the positive button starts getAllDictionaries; the
     * negative button, and any other way of closing the dialog, does nothing.
     */
    public void getAllDictionariesFromServer(View v)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        getAllDictionaries();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(PobierzSlownikiActivity.this);
        builder.setMessage("Pobieranie wszystkich słowników, w szczególności słowników posesji i ulic może potrwać nawet kilkadziesiąt minut. Upewnij się, że urządzenie jest podłączone do zasilania!").setPositiveButton("Tablet się ładuje, pobierz słowniki", dialogClickListener).setNegativeButton("Anuluj", dialogClickListener).show();

    }
    /**
     * Runs the full refresh on one worker thread: containers, driver notes, properties and streets
     * (each wiped first and paged from the default start), then landfills and bags. Cars and waste
     * codes are not part of this sequence; getImportantDictionariesFromServer and their own
     * buttons update them.
     */
    public void getAllDictionaries()
    {
        progressBar = new ProgressDialog(PobierzSlownikiActivity.this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Pobieranie wszystkich słowników.");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.show();

        //Runnable
        new Thread(new Runnable() {
            public void run() {
                pobierzSlownikPojemnikowZSerwera();
                deleteAllDriverNotes();
                getSOAPDriverNotesDictionary();
                // The property table is wiped before any page is requested, whatever the server
                // later returns.
                usunSlownikPosesji();
                // start and ilosc are shared with the street download. Both are reset here and
                // again before pobierzSOAPSlownikUlic; otherwise the street paging would begin
                // where the property paging stopped, for example at 3001 after three pages.
                start=start_def;
                ilosc=ilosc_def;
                pobierzSOAPSlownikPosesji();
                usunSlownikUlic();
                start=start_def;
                ilosc=ilosc_def;
                pobierzSOAPSlownikUlic();
                aktualizujSlownikSkladowisk();
                aktualizujSlownikWorkow();
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}

                progressBar.dismiss();
                //koniec ustawien prograssbar'a
                Message msg = new Message();
                msg.obj = "Ukończono pobieranie wszystkich słowników";
                PobierzSlownikiActivity.handler.sendMessage(msg);
            }
        }).start();


    }

    /**
     * Button wrapper for the landfill update. The dialog starts with max 0, and the first progress
     * post from the insert loop replaces it with the list size.
     */
    public void aktualizujSlownikSkladowiskClick(View v)//*wywolywane przyciskiem
    {
        progressBar = new ProgressDialog(PobierzSlownikiActivity.this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Przygotowanie do pobrania słownika składowisk.");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(0);
        progressBar.show();
        //Runnable
        new Thread(new Runnable() {
            public void run() {
                aktualizujSlownikSkladowisk();
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                progressBar.dismiss();
                //koniec ustawien prograssbar'a
                Message msg = new Message();
                msg.obj = "Ukończono pobieranie słownika składowisk";
                PobierzSlownikiActivity.handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * aktualizuje slowniki skladowisk
     * usuwa lokalne skladowiska
     * dodaje skladowiska z serwera
     */
    @SuppressWarnings("unused")
    private void aktualizujSlownikSkladowisk() {
        try {
            progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMessage("Aktualizacja słowników: ...wyszukiwanie...");
                }
            });
            // Downloads the full landfill list. A null result throws when isEmpty is called; that
            // exception is caught by the outer try and logged, and the table is left as it was.
            List<Skladowiska> lsSkladowiska = new ArrayList<Skladowiska>();
            lsSkladowiska = dataExchange.GetPalmSmieSkladowiska();
            Skladowiska singleSkladowiska = new Skladowiska();
            // Local rows are removed only when the server sent at least one landfill, so an empty
            // response keeps the previous dictionary.
            if (lsSkladowiska.isEmpty() == false) {

                // The deletion runs before the batch is built. UsunWszystkieSkladowiska logs its
                // own failures, so this inner catch only prints the stack trace.
                try {UsunWszystkieSkladowiska();} catch (Exception e) {  e.printStackTrace();  }
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Aktualizacja słowników: " + "składowiska");
                    }
                });

                // All inserts are collected into one list and applied after the loop, so the new
                // rows reach the provider in a single applyBatch call rather than one insert per
                // row.
                ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                int i = 0;
                // i counts from 1 so it can be shown directly as progress, and the element read is
                // i - 1. For 3 landfills the loop reads indexes 0, 1 and 2 and posts progress 1, 2
                // and 3 out of 3.
                while(i!=lsSkladowiska.size()) {
                    //wdrożenie progress bar
                    i++;
                    dodawaneSkladowisko = i;
                    wszystkichSkladowiskProgress = lsSkladowiska.size();

                    // Posted rather than called, so the dialog is changed on the UI thread that
                    // owns it.
                    progressBarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMax(wszystkichSkladowiskProgress);
                            progressBar.setProgress(dodawaneSkladowisko);
                        }
                    });

                    singleSkladowiska = lsSkladowiska.get(i - 1);

                    // withYieldAllowed lets the provider yield its database transaction between
                    // operations during a long batch.
                    batch.add(ContentProviderOperation.newInsert(
                            ProviderMD.SkladowiskaTMD.CONTENT_URI)
                            .withValues(DodajSkladowiskoDoBazyLokalnej(singleSkladowiska))
                            .withYieldAllowed(true).build());
                }
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Aktualizacja słowników: ...przetwarzanie...");
                    }
                });
                // Resolver: using batchOperation
                ContentResolver resolver = getContentResolver();
                try {
                    // The authority string names the provider that owns every URI in the batch. A
                    // RemoteException or an OperationApplicationException is only printed to the
                    // stack trace.
                    resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", batch);
                } catch (RemoteException e) {  e.printStackTrace();  } catch (OperationApplicationException e) {  e.printStackTrace();  }

            }
        }
        catch (Exception e)
        {
            // Any other exception, including one thrown by the download, is recorded through
            // errors.addToBase under this method's name.
            errors.addToBase(1, "other", e.toString(),TAG,"aktualizujSlownikSkladowisk");
        }

    }

    /**
     * usuwa wszystkie skladowiska z bazy
     */
    private void UsunWszystkieSkladowiska()
    {
        // A null selection deletes every row of the landfill table.
        try{
            ContentResolver cr = getContentResolver();
            cr.delete(ProviderMD.SkladowiskaTMD.CONTENT_URI, null, null);
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(), TAG, "UsunWszystkieSkladowiska"); }
    }

    private ContentValues DodajSkladowiskoDoBazyLokalnej(Skladowiska singleSkladowiska)
    {
        // Copies kod, nazwa_skrot and nazwa_pelna from one server record. If a getter throws, the
        // error is logged and null is returned instead of the values.
        ContentValues noweSkladowisko = new ContentValues();
        try {

            noweSkladowisko.put("kod", singleSkladowiska.getKod());
            noweSkladowisko.put("nazwa_skrot", singleSkladowiska.getNazwaSkrot());
            noweSkladowisko.put("nazwa_pelna", singleSkladowiska.getNazwaPelna());
        }
        catch (Exception e){
            errors.addToBase(1, "other", e.toString(), TAG, "DodajSkladowiskoDoBazyLokalnej");
            return null;
        }
        return (noweSkladowisko);

    }
    //KONIEC SKLADOWISK

    /**
     * aktualizuje słownik worków na podstawie serwera
     */
    @SuppressWarnings({ "unused", "unchecked" })
    public void aktualizujSlownikWorkowClick(View v)//*wywolywane przyciskiem
    {
        // The dialog text refers to fractions because bag rows are stored in the Frakcje table.
        progressBar = new ProgressDialog(PobierzSlownikiActivity.this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Przygotowanie do pobrania słownika frakcji.");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(0);
        progressBar.show();

        //Runnable
        new Thread(new Runnable() {
            public void run() {
                aktualizujSlownikWorkow();
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}

                progressBar.dismiss();
                //koniec ustawien prograssbar'a
                Message msg = new Message();
                msg.obj = "Ukończono pobieranie słownika frakcji";
                PobierzSlownikiActivity.handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * aktualizuje słownik worków na podstawie serwera
     */
    @SuppressWarnings({ "unused", "unchecked" })
    private void aktualizujSlownikWorkow() {
        try {
            progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMessage("Aktualizacja słowników: ...wyszukiwanie...");
                }
            });
            List<Worki> lsWorki = new ArrayList<Worki>();
            // Unlike the landfill, waste-code and car routines, this one checks for a null list
            // explicitly and skips it without logging.
            lsWorki = dataExchange.GetSmieWorki();
            Worki singleWorek = new Worki();
            if (lsWorki != null) {
                if (lsWorki.isEmpty() == false) {

                    try {
                        // As with landfills, the table is cleared only after a non-empty download.
                        // Failures are logged inside UsunWszystkieWorki.
                        UsunWszystkieWorki();
                    } catch (Exception e) {e.printStackTrace();}
                    progressBarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMessage("Aktualizacja słowników: " + "worki");
                        }
                    });

                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    int i = 0;
                    // Same counting as the landfill loop: i runs from 1 to the list size, the
                    // element read is i - 1, and the posted progress reaches the full count on the
                    // last row.
                    while(i!=lsWorki.size()) {
                        //wdrożenie progress bar
                        i++;
                        dodawaneWorki = i;
                        wszystkichWorkowProgress = lsWorki.size();

                        progressBarHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setMax(wszystkichWorkowProgress);
                                progressBar.setProgress(dodawaneWorki);
                            }
                        });

                        singleWorek = lsWorki.get(i - 1);

                        // Bags are inserted into the Frakcje table, the same table
                        // UsunWszystkieWorki clears and showDictionariesLastUpdates reads for the
                        // fractions label.
                        batch.add(ContentProviderOperation.newInsert(
                                ProviderMD.FrakcjeTMD.CONTENT_URI)
                                .withValues(DodajWorekDoBazyLokalnej(singleWorek))
                                .withYieldAllowed(true).build());
                    }
                    progressBarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMessage("Aktualizacja słowników: ...przetwarzanie...");
                        }
                    });
                    // Resolver: using batchOperation
                    ContentResolver resolver = getContentResolver();
                    try {
                        resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", batch);
                    } catch (RemoteException e) {  e.printStackTrace();  } catch (OperationApplicationException e) {  e.printStackTrace();  }

                }
            }
        }
        catch (Exception e)
        {
            errors.addToBase(1, "other", e.toString(),TAG,"aktualizujSlownikWorkow");
        }

    }

    /**
     * usuowa lokalne worki
     */
    private void UsunWszystkieWorki()
    {
        try{
            ContentResolver cr = getContentResolver();
            // Empties the whole Frakcje table, including any test bags added through
            // DodajWorkiTest.
            cr.delete(ProviderMD.FrakcjeTMD.CONTENT_URI, null, null);
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(), TAG, "UsunWszystkieWorki"); }
    }

    private ContentValues DodajWorekDoBazyLokalnej(Worki singleWorek)
    {
        ContentValues noweDaneWorek = new ContentValues();
        try {

            // getIdOdpadu fills kod_odpadu, while getKododpadu fills kododp_new, so the two code
            // fields of a bag go into different columns; typ_poj takes the container type.
            noweDaneWorek.put("kod_odpadu", singleWorek.getIdOdpadu());
            noweDaneWorek.put("nazwa", singleWorek.getNazwa());
            noweDaneWorek.put("kolor", singleWorek.getKolor());
            noweDaneWorek.put("kododp_new", singleWorek.getKododpadu());
            noweDaneWorek.put("typ_poj", singleWorek.getTyppojemnika());

        }catch (Exception e){
            errors.addToBase(1, "other", e.toString(), TAG, "DodajWorekDoBazyLokalnej");
            return null;
        }
        return (noweDaneWorek);

    }
    //----------vvvvvvvvvvvvv-------------------koniec slownikow kodow worków


    /**
     * aktualizuje słownik kodów odpadów na podstawie serwera
     */
    @SuppressWarnings({ "unused", "unchecked" })
    public void aktualizujSlownikKodowOdpadowClick(View v)//*wywolywane przyciskiem
    {
        // Button wrapper for the waste-code update. It follows the same dialog, worker thread,
        // pause and message pattern as the other single-dictionary buttons.
        progressBar = new ProgressDialog(PobierzSlownikiActivity.this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Przygotowanie do pobrania słownika kodów odpadów.");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(0);
        progressBar.show();

        //Runnable
        new Thread(new Runnable() {
            public void run() {
                aktualizujSlownikKodowOdpadow();
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}

                progressBar.dismiss();
                //koniec ustawien prograssbar'a
                Message msg = new Message();
                msg.obj = "Ukończono pobieranie słownika kodów odpadów";
                PobierzSlownikiActivity.handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * aktualizuje słownik kodów odpadów na podstawie serwera
     */
    @SuppressWarnings({ "unused", "unchecked" })
    private void aktualizujSlownikKodowOdpadow() {
        try {
            progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMessage("Aktualizacja słowników: ...wyszukiwanie...");
                }
            });
            List<Odpady> lsKodyOdpadow = new ArrayList<Odpady>();
            // The waste-code list is downloaded before anything local changes, so an empty list
            // leaves both the table and its pokaz flags untouched.
            lsKodyOdpadow = dataExchange.GetSmieKodyOdpadow();
            Odpady singleOdpad = new Odpady();
            if (lsKodyOdpadow.isEmpty() == false) {

                try {
                    // The snapshot has to be taken before the delete, because pokaz exists only in
                    // the local table. przywracanieZaznaczeniaKodowOdpadow uses it after the
                    // batch.
                    tymczasowaListaKodowOdpadow();
                    UsunWszystkieKodyOdpadow();
                } catch (Exception e) {e.printStackTrace();}
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Aktualizacja słowników: " + "kody odpadów");
                    }
                });

                ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                int i = 0;
                // One insert is built per downloaded code, using the same i to i - 1 indexing as
                // the other loops.
                while(i!=lsKodyOdpadow.size()) {
                    //wdrożenie progress bar
                    i++;
                    dodawaneKodyOdp = i;
                    wszystkichKodowOdpProgress = lsKodyOdpadow.size();

                    progressBarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMax(wszystkichKodowOdpProgress);
                            progressBar.setProgress(dodawaneKodyOdp);
                        }
                    });

                    singleOdpad = lsKodyOdpadow.get(i - 1);

                    batch.add(ContentProviderOperation.newInsert(
                            ProviderMD.OdpadyTMD.CONTENT_URI)
                            .withValues(DodajKodOdpaduDoBazyLokalnej(singleOdpad))
                            .withYieldAllowed(true).build());
                }
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Aktualizacja słowników: ...przetwarzanie...");
                    }
                });
                // Resolver: using batchOperation
                ContentResolver resolver = getContentResolver();
                try {
                    resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", batch);
                } catch (RemoteException e) {  e.printStackTrace();  } catch (OperationApplicationException e) {  e.printStackTrace();  }

                // Restoration runs only after a non-empty download, when the new rows exist and
                // have their _ID values.
                przywracanieZaznaczeniaKodowOdpadow();
            }
        }
        catch (Exception e)
        {
            errors.addToBase(1, "other", e.toString(),TAG,"aktualizujSlownikKodowOdpadow");
        }

    }
    /**
     * usunac wszystkie kody odpadow
     */
    private void UsunWszystkieKodyOdpadow()
    {
        try{
            ContentResolver cr = getContentResolver();
            // A null selection clears every waste-code row; the caller has already saved pokaz in
            // lsOdpadyG.
            cr.delete(ProviderMD.OdpadyTMD.CONTENT_URI, null, null);
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(), TAG, "UsunWszystkieKodyOdpadow"); }
    }
    private ContentValues DodajKodOdpaduDoBazyLokalnej(Odpady singleOdpad)
    {
        // Copies kod_odpadu, nazwa_skrot and nazwa_pelna. pokaz is not set, so restored rows get
        // it from przywracanieZaznaczeniaKodowOdpadow, and new codes keep whatever value the
        // insert gives them.
        ContentValues noweDaneOdpad = new ContentValues();
        try {

            noweDaneOdpad.put("kod_odpadu", singleOdpad.getIdOdpadu());
            noweDaneOdpad.put("nazwa_skrot", singleOdpad.getNazwaSkrot());
            noweDaneOdpad.put("nazwa_pelna", singleOdpad.getNazwaPelna());

        }catch (Exception e){
            errors.addToBase(1, "other", e.toString(), TAG, "DodajWorekDoBazyLokalnej");
            return null;
        }
        return (noweDaneOdpad);

    }
    private void tymczasowaListaKodowOdpadow()
    {
        try {
            Uri uri1 = ProviderMD.OdpadyTMD.CONTENT_URI;
            // Reads every waste-code row in kod_odpadu order, keeping only the code and the pokaz
            // flag for each one.
            Cursor cs = getContentResolver().query(uri1, null, null, null, "kod_odpadu");
            Odpady singlePom;
            while(cs.moveToNext())
            {
                singlePom = new Odpady();
                singlePom.setIdOdpadu(cursors.getStringFromCursor(cs, "kod_odpadu"));
                singlePom.setPokaz(cursors.getIntFromCursor(cs, "pokaz"));
                lsOdpadyG.add(singlePom);
            }
        }
        catch (Exception e) {  errors.addToBase(1, "other", e.toString(), TAG, "tymczasowaListaKodowOdpadow");  }
    }


    /**
     * For each row present after the reinsert, compares its kod_odpadu with every snapshot entry
     * and writes that entry's pokaz to the row, selected by _ID. Example: a code with pokaz 0
     * before the update is inserted fresh and then set back to 0. If several entries share a code,
     * each one writes in turn and the last in list order remains.
     */
    private void przywracanieZaznaczeniaKodowOdpadow() {
        //after download, recovery flags from glogal (temporary) variable *lsOdpadykG
        String compareIDSS="";
        try {
            Uri uri1 = ProviderMD.OdpadyTMD.CONTENT_URI;
            Cursor cs = getContentResolver().query(uri1, null, null, null, "kod_odpadu");
            while (cs.moveToNext()) {
                 compareIDSS = cursors.getStringFromCursor(cs, "kod_odpadu");
                for (int i=0; i<lsOdpadyG.size(); i++ ) {
                    if (compareIDSS.equals(lsOdpadyG.get(i).getIdOdpadu())) {
                        updateKolejnoscKodOdp(cursors.getIntFromCursor(cs, BaseColumns._ID),lsOdpadyG.get(i).getPokaz());
                    }
                }
            }
            cs.close();
        } catch (Exception e) {
            errors.addToBase(1, "other", e.toString(), TAG, "przywracanieZaznaczeniaKodowOdpadow");
        }
    }
    /**
     * Updates pokaz on a single row chosen by numeric _ID. The id is an int, so concatenating it
     * into the selection needs no quoting.
     */
    private void updateKolejnoscKodOdp(int idOdp, int showSS){

        try {
            Uri uri1 = ProviderMD.OdpadyTMD.CONTENT_URI;
            ContentValues args = new ContentValues();
            args.put("pokaz",showSS);
            ContentResolver cr = getContentResolver();
            cr.update(uri1, args, BaseColumns._ID + "=" + idOdp, null);
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(), TAG, "updateKolejnoscKodOdp"); }

    }

    /////////////-------------------------------------------bazay danych

    /**
     * aktualizuje słownik samochodów na podstawie serwera
     */

    @SuppressWarnings({ "unused", "unchecked" })
    public void aktualizujSlownikCarsDataClick(View v)//*wywolywane przyciskiem
    {
        // Button wrapper for the car update. The dialog max of 0 is replaced once the insert loop
        // posts its first progress.
        progressBar = new ProgressDialog(PobierzSlownikiActivity.this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Przygotowanie do pobrania słownika kodów samochodów.");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(0);
        progressBar.show();

        //Runnable
        new Thread(new Runnable() {
            public void run() {
                aktualizujSlownikCarsData();
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}

                progressBar.dismiss();
                //koniec ustawien prograssbar'a
                Message msg = new Message();
                msg.obj = "Ukończono pobieranie słownika kodów samochodów";
                PobierzSlownikiActivity.handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * aktualizuje słownik samochodów na podstawie serwera
     */

    @SuppressWarnings({ "unused", "unchecked" })
    private void aktualizujSlownikCarsData() {
        try {
            progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMessage("Aktualizacja słowników: ...wyszukiwanie...");
                }
            });
            List<Cars> lsCarsSS = new ArrayList<Cars>();
            // Like landfills, a null list throws at isEmpty and is logged by the outer catch,
            // leaving the car table unchanged.
            lsCarsSS = dataExchange.GetCarsData();
            Cars singleCarsSS = new Cars();
            if (lsCarsSS.isEmpty() == false) {

                try {
                    // The snapshot of added flags is taken before UsunWszystkieCarsData, because
                    // the delete removes the only copy of them.
                    tymczasowaListaCarsData();
                    UsunWszystkieCarsData();
                } catch (Exception e) {e.printStackTrace();}
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Aktualizacja słowników: " + "samochody");
                    }
                });

                ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                int i = 0;
                while(i!=lsCarsSS.size()) {
                    //wdrożenie progress bar
                    i++;
                    dodawaneCarsData = i;
                    wszystkichCarsDataProgress = lsCarsSS.size();

                    progressBarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMax(wszystkichCarsDataProgress);
                            progressBar.setProgress(dodawaneCarsData);
                        }
                    });

                    singleCarsSS = lsCarsSS.get(i - 1);

                    // Each car becomes one insert carrying only kod_sam and nr_rej; added is
                    // written afterwards by the restore step.
                    batch.add(ContentProviderOperation.newInsert(
                            ProviderMD.CarsTMD.CONTENT_URI)
                            .withValues(DodajCarsDataDoBazyLokalnej(singleCarsSS))
                            .withYieldAllowed(true).build());
                }
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Aktualizacja słowników: ...przetwarzanie...");
                    }
                });
                // Resolver: using batchOperation
                ContentResolver resolver = getContentResolver();
                try {
                    resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", batch);
                } catch (RemoteException e) {  e.printStackTrace();  } catch (OperationApplicationException e) {  e.printStackTrace();  }

                // Restores added for every reinserted car whose kod_sam appeared in the snapshot;
                // cars new from the server keep the value the insert gave them.
                przywracanieZaznaczeniaCarsData();
            }
        }
        catch (Exception e)
        {
            errors.addToBase(1, "other", e.toString(),TAG,"aktualizujSlownikCarsData");
        }

    }
    /**
     * usuwa wszystkie samochody
     */
    private void UsunWszystkieCarsData()
    {
        try{
            ContentResolver cr = getContentResolver();
            // A null selection removes every car row.
            cr.delete(ProviderMD.CarsTMD.CONTENT_URI, null, null);
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(), TAG, "UsunWszystkieCarsData"); }
    }
    private ContentValues DodajCarsDataDoBazyLokalnej(Cars singlePojemnik)
    {
        // Maps getCarCode to kod_sam and getLicenseNumber to nr_rej. If either getter throws, the
        // error is logged and null is returned.
        ContentValues noweDaneCarsData = new ContentValues();
        try {

            noweDaneCarsData.put("kod_sam", singlePojemnik.getCarCode());
            noweDaneCarsData.put("nr_rej", singlePojemnik.getLicenseNumber());

        }catch (Exception e){
            errors.addToBase(1, "other", e.toString(), TAG, "DodajCarsDataDoBazyLokalnej");
            return null;
        }
        return (noweDaneCarsData);

    }
    private void tymczasowaListaCarsData()//za pomoca tymczasowaLista... jest pobierany stary stan odkhaczonych rzeczy
    {
        // The added column is stored through setShow and read back with getShow when restoring.
        // nr_rej is captured too, but matching uses kod_sam only.
        try {
            Uri uri1 = ProviderMD.CarsTMD.CONTENT_URI;
            Cursor cs = getContentResolver().query(uri1, null, null, null, "kod_sam");
            Cars singlePojemnik;
            while(cs.moveToNext())
            {
                singlePojemnik = new Cars();
                singlePojemnik.setCarCode(cursors.getStringFromCursor(cs, "kod_sam"));
                singlePojemnik.setLicenseNumber(cursors.getStringFromCursor(cs, "nr_rej"));
                singlePojemnik.setShow(cursors.getIntFromCursor(cs, "added"));

                lsCarsG.add(singlePojemnik);
            }
        }
        catch (Exception e) {  errors.addToBase(1, "other", e.toString(), TAG, "tymczasowaListaCarsData");  }
    }
    /**
     * For each car row after the reinsert, every snapshot entry with the same kod_sam writes its
     * added value to that row by _ID, so the last matching entry in list order decides the result.
     */
    private void przywracanieZaznaczeniaCarsData() {
        //after download, recovery flags from glogal (temporary) variable *lsCarsG
        String compareIDSS="";

        try {
            Uri uri1 = ProviderMD.CarsTMD.CONTENT_URI;
            Cursor cs = getContentResolver().query(uri1, null, null, null, "kod_sam");
            while (cs.moveToNext()) {
                compareIDSS = cursors.getStringFromCursor(cs, "kod_sam");
                for (int i=0; i<lsCarsG.size(); i++ ) {
                    if (compareIDSS.equals(lsCarsG.get(i).getCarCode())) {
                        updateKolejnoscCarsData(cursors.getIntFromCursor(cs, BaseColumns._ID),lsCarsG.get(i).getShow());
                    }
                }
            }
            cs.close();
        } catch (Exception e) {
            errors.addToBase(1, "other", e.toString(), TAG, "przywracanieZaznaczeniaCarsData");
        }
    }
    /**
     * Writes the added column, not pokaz, on the car row selected by its integer _ID.
     */
    private void updateKolejnoscCarsData(int idOdp, int showSS){

        try {
            Uri uri1 = ProviderMD.CarsTMD.CONTENT_URI;
            ContentValues args = new ContentValues();
            args.put("added",showSS);
            ContentResolver cr = getContentResolver();
            cr.update(uri1, args, BaseColumns._ID + "=" + idOdp, null);
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(), TAG, "updateKolejnoscCarsData"); }

    }
    //----------vvvvvvvvvvvvv-------------------koniec slownikow kodow samochodow

    /**
     * pobiera slownik posesji z serwera
     */
    public void pobierzSlownikPosesjiClick(View view) {
        pobierzSlownikPosesji();
    }

    /**
     * Deletes the property table on the UI thread before the dialog and worker start, then resets
     * paging so the first request starts at row 1.
     */
    public void pobierzSlownikPosesji(){
        usunSlownikPosesji();
        start=start_def;
        ilosc=ilosc_def;

        progressBar = new ProgressDialog(PobierzSlownikiActivity.this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Przygotowanie do pobrania słownika posesji.\n Może to trwać maksymalnie 2 minuty.");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(0);
        progressBar.show();

        //Runnable
        new Thread(new Runnable() {
            public void run() {
                pobierzSOAPSlownikPosesji();
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}

                progressBar.dismiss();
                //koniec ustawien prograssbar'a
                Message msg = new Message();
                msg.obj = "Ukończono pobieranie słownika posesji";
                PobierzSlownikiActivity.handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * pobiera słownik posesji z serwera porcjami (wywolywane rekursywnie, dopóki serwer zwraca dane)
     */
    private void pobierzSOAPSlownikPosesji() {

        // Each call fetches one page of ilosc rows from start, inserts it in one batch, moves
        // start forward and calls itself, and the first empty page ends the chain. Example with
        // the default 1000: if the server returns 1000, 1000, 500 and then nothing, requests start
        // at 1, 1001, 2001 and 3001, and four nested calls are made.
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        List<SlownikPosesji> lsSlownikPosesji = new ArrayList<SlownikPosesji>();
        lsSlownikPosesji = dataExchange.GetSmieSlownikPosesji(start,ilosc);
        SlownikPosesji singleWlasnoscPosesji = new SlownikPosesji();
        if(lsSlownikPosesji.isEmpty()==false) {
            // Max is set for each page, so the bar starts again for every page of up to ilosc
            // rows.
            wszystkichPosesjiProgress=lsSlownikPosesji.size();
            progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMessage("Pobieranie słownika posesji:");
                    progressBar.setMax(wszystkichPosesjiProgress);
                }
            });
            int i = 0;
            while(i!=lsSlownikPosesji.size()) {
                i++;
                positionAddedNow=i;
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(positionAddedNow);
                    }
                });
                singleWlasnoscPosesji = lsSlownikPosesji.get(i-1);
                // Properties go into SlownikPosesjiTMD, one insert per row, all applied together
                // once the page has been read.
                batch.add(ContentProviderOperation.newInsert(ProviderMD.SlownikPosesjiTMD.CONTENT_URI)
                        .withValues(DodajPosesjeSlownikDoBazyLokalnej(singleWlasnoscPosesji))
                        .withYieldAllowed(true).build());
            }
            // Resolver: using batchOperation
            ContentResolver resolver = getContentResolver();
            try {
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Przetwarzanie danych");
                    }
                });
                resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", batch);
            } catch (RemoteException e) {  e.printStackTrace();  } catch (OperationApplicationException e) {  e.printStackTrace();  }

            // Advances by the requested page size rather than by the number of rows received, so
            // after a short page the next request still begins at the next range.
            start=start+ilosc;// to do nast. iteracji
            // The recursion stays on the same worker thread and happens only inside the non-empty
            // branch.
            pobierzSOAPSlownikPosesji();
        }

    }

    /**
     * dodaje posesje do lokalnej bazy danych
     * @param myPosesje wpis słownika posesji
     * @return ContentValues
     */
    private ContentValues DodajPosesjeSlownikDoBazyLokalnej(SlownikPosesji myPosesje)
    {
        // Copies id_posesji, miasto, ulica, nrdomu and nazwa_skr; there is no try block here, so a
        // getter exception goes straight to the caller.
        ContentValues todo_noweDaneTrasy = new ContentValues();

        todo_noweDaneTrasy.put("id_posesji", myPosesje.getIdPos());
        todo_noweDaneTrasy.put("miasto", myPosesje.getMiasto());
        todo_noweDaneTrasy.put("ulica", myPosesje.getUlica());
        todo_noweDaneTrasy.put("nrdomu", myPosesje.getNrDomu());
        todo_noweDaneTrasy.put("nazwa_skr", myPosesje.getNazwaSkrocona());
        return todo_noweDaneTrasy;

    }
    /**
     * usuwa wcześniejsze wpisy słownika posesji
     */
    private void usunSlownikPosesji() {
        ContentResolver cr = getContentResolver();
        // A null selection removes every property row.
        cr.delete(ProviderMD.SlownikPosesjiTMD.CONTENT_URI, null, null);
    }

    /**
     * pobiera slownik firm
     */
    public void pobierzSlownikFirmClick(View view) {
        pobierzSlownikFirm();
    }
    /**
     * Same shape as the property download, but it writes to the company table and pages with the
     * F-prefixed fields instead of start and ilosc.
     */
    public void pobierzSlownikFirm(){
        usunSlownikFirm();
        Fstart = Fstart_def;//proba rozdzielic od normalnego slownika
        Filosc = Filosc_def;//proba rozdzielic od nromalnego slownika
        progressBar = new ProgressDialog(PobierzSlownikiActivity.this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Przygotowanie do pobrania słownika firm.\n Może to trwać maksymalnie 2 minuty.");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(0);
        progressBar.show();

        //Runnable
        new Thread(new Runnable() {
            public void run() {
                pobierzSOAPSlownikFirm();
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}

                progressBar.dismiss();
                //koniec ustawien prograssbar'a
                Message msg = new Message();
                msg.obj = "Ukończono pobieranie słownika firm";
                PobierzSlownikiActivity.handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * pobiera słownik firm z serwera porcjami (wywolywane rekursywnie, dopóki serwer zwraca dane)
     */
    private void pobierzSOAPSlownikFirm() {
        // Pages through the company list with Fstart and Filosc. Records come back as
        // SlownikPosesji objects and are stored with nr_komp added. After any non-empty first
        // page, the next request starts at 100001, and the chain ends at the first empty page or
        // at the first exception, which is logged.
        try{
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            List<SlownikPosesji> lsSlownikPosesji = new ArrayList<SlownikPosesji>();
            lsSlownikPosesji = dataExchange.GetSmieSlownikPosesjiFirmy(Fstart,Filosc);
            SlownikPosesji singleWlasnoscPosesji = new SlownikPosesji();
            if(lsSlownikPosesji.isEmpty()==false) {
                FwszystkichPosesjiProgress=lsSlownikPosesji.size();
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Pobieranie słownika firm:");
                        progressBar.setMax(FwszystkichPosesjiProgress);
                    }
                });
                int i = 0;
                while(i!=lsSlownikPosesji.size()) {
                    i++;
                    FpositionAddedNow=i;
                    progressBarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(FpositionAddedNow);
                        }
                    });
                    singleWlasnoscPosesji = lsSlownikPosesji.get(i-1);
                    batch.add(ContentProviderOperation.newInsert(ProviderMD.SlownikFirmTMD.CONTENT_URI)
                            .withValues(DodajFirmySlownikDoBazyLokalnej(singleWlasnoscPosesji))
                            .withYieldAllowed(true).build());
                }
                // Resolver: using batchOperation
                ContentResolver resolver = getContentResolver();
                try {
                    progressBarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMessage("Przetwarzanie danych");
                        }
                    });
                    resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", batch);
                } catch (RemoteException e) {  e.printStackTrace();  } catch (OperationApplicationException e) {  e.printStackTrace();  }

                // Advances by the page size, as the property paging does; the recursive call runs
                // with the updated Fstart.
                Fstart=Fstart+Filosc;// to do nast. iteracji
                pobierzSOAPSlownikFirm();
            }
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(),TAG,"pobierzSOAPSlownikFirm"); }
    }

    /**
     * dodaje slownik firm do lokalnej bazy danych
     * @param myPosesje wpis słownika posesji (wlsciwie firm..)
     * @return ContentValues
     */
    private ContentValues DodajFirmySlownikDoBazyLokalnej(SlownikPosesji myPosesje)
    {
        // Uses the same columns as a property entry plus nr_komp, which the property mapping
        // leaves out.
        ContentValues todo_noweDaneTrasy = new ContentValues();

        todo_noweDaneTrasy.put("id_posesji", myPosesje.getIdPos());
        todo_noweDaneTrasy.put("nr_komp", myPosesje.getNrKomp());
        todo_noweDaneTrasy.put("miasto", myPosesje.getMiasto());
        todo_noweDaneTrasy.put("ulica", myPosesje.getUlica());
        todo_noweDaneTrasy.put("nrdomu", myPosesje.getNrDomu());
        todo_noweDaneTrasy.put("nazwa_skr", myPosesje.getNazwaSkrocona());
        return todo_noweDaneTrasy;

    }
    /**
     * usuwa wcześniejsze wpisy słownika firm
     */
    private void usunSlownikFirm() {
        ContentResolver cr = getContentResolver();
        // A null selection empties the company table before the first page is requested.
        cr.delete(ProviderMD.SlownikFirmTMD.CONTENT_URI, null, null);
    }

    public void aktualizujPojemnikiClick(View view)
    {
        aktualizujPojemniki();
    }
    /**
     * Wrapper that runs the container update on a worker thread under its own dialog.
     */
    public void aktualizujPojemniki()
    {
        //---uruchomienie progress bar'a
        progressBar = new ProgressDialog(PobierzSlownikiActivity.this);
        // This dialog cannot be cancelled with the back button; the other launchers pass true.
        progressBar.setCancelable(false);
        progressBar.setMessage("Pobieranie słownika pojemników");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.show();
        //--Wykonanie runnable start
        new Thread(new Runnable() { public void run() {
            pobierzSlownikPojemnikowZSerwera();
            try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
            progressBar.dismiss();
            //koniec ustawien prograssbar'a
            Message msg = new Message();
            msg.obj = "Ukończono pobieranie słownika pojemników";
            PobierzSlownikiActivity.handler.sendMessage(msg);
        } } ).start();

    }

    /**
     * pobiera slownik pojemników z serwera
     */
    public void pobierzSlownikPojemnikowZSerwera()
    {

        // The order matters here: the snapshot comes first, then the download, delete and
        // restore. Like the other dictionaries, the local table is wiped only when the server
        // returns at least one row.
        try{
            tymczasowaListaPojemnikow();
            pobierzSOAPSlownikPojemnikowZSerwera(tU);
         }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(),TAG,"pobierzSlownikPojemnikowZSerwera"); }
    }


    @SuppressWarnings({ "unused", "unchecked" })
    private void pobierzSOAPSlownikPojemnikowZSerwera(tableUstawienia tU) {
        try {
            List<Pojemniki> lsPojemniki = new ArrayList<Pojemniki>();
            // Downloads the container list before anything local changes. A null result throws at
            // isEmpty and is logged by the catch below.
            lsPojemniki = dataExchange.GetSmiePojemniki();
            Pojemniki singleKodyPojemnikow = new Pojemniki();
            // The table is wiped and reinserted only for a non-empty list, but
            // przywracanieZaznaczeniaPojemnikow runs either way.
            if (lsPojemniki.isEmpty() == false) {

                UsunWszystkiePojemniki();
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Aktualizacja słowników: " + "pojemniki");
                    }
                });

                ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                int i = 0;
                while(i!=lsPojemniki.size()) {
                    //wdrożenie progress bar
                    i++;
                    // Shares positionAddedNow and wszystkichPosesjiProgress with the property,
                    // street and driver-note routines rather than using dedicated fields.
                    positionAddedNow = i;
                    wszystkichPosesjiProgress = lsPojemniki.size();

                    progressBarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMax(wszystkichPosesjiProgress);
                            progressBar.setProgress(positionAddedNow);
                        }
                    });

                    singleKodyPojemnikow = lsPojemniki.get(i - 1);

                    batch.add(ContentProviderOperation.newInsert(
                            ProviderMD.PojemnikiTMD.CONTENT_URI)
                            .withValues(dodajPojemnik(singleKodyPojemnikow))
                            .withYieldAllowed(true).build());
                }
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Aktualizacja słowników: ...przetwarzanie...");
                    }
                });
                // Resolver: using batchOperation
                ContentResolver resolver = getContentResolver();
                try {
                    resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", batch);
                } catch (RemoteException e) {  e.printStackTrace();  } catch (OperationApplicationException e) {  e.printStackTrace();  }


            }
            // Also runs when the download was empty. In that case the table is unchanged, and each
            // row gets back the pokaz value it had in the snapshot.
            przywracanieZaznaczeniaPojemnikow();
        }
        catch (Exception e)
        {
            errors.addToBase(1, "other", e.toString(),TAG,"pobierzSOAPSlownikPojemnikowZSerwera");
        }
    }

    private ContentValues dodajPojemnik(Pojemniki pojE)
    {
        // Every new container starts with kolejnosc 0 and pokaz 1, and the restore step then puts
        // back the old pokaz for types that existed before. Example: a type shown with pokaz 0
        // before the update is inserted with 1 and reset to 0, while a type new from the server
        // keeps 1. kolejnosc is not restored.
        ContentValues noweDane = new ContentValues();
        try {
            noweDane.put("pojemnosc", pojE.getPojemnosc());
            noweDane.put("typ_pojemnika", pojE.getTypPojemnika());
            noweDane.put("kolejnosc", "0");
            noweDane.put("pokaz", "1");
            noweDane.put("opis", pojE.getOpis());
        }
        catch (Exception e){
            errors.addToBase(1, "other", e.toString(), TAG, "dodajPojemnik");
            return null;
        }
        return (noweDane);
    }
    /**
     * usuwa wszystkie pojemniki
     */
    private void UsunWszystkiePojemniki()
    {
        try{
            ContentResolver cr = getContentResolver();
            // A null selection removes every container row.
            cr.delete(ProviderMD.PojemnikiTMD.CONTENT_URI, null, null);
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(), TAG, "UsunWszystkiePojemniki"); }
    }
    private void tymczasowaListaPojemnikow()
    {
        try {
            Uri uri1 = ProviderMD.PojemnikiTMD.CONTENT_URI;
            // The snapshot is keyed by typ_pojemnika only. Two rows of the same type therefore
            // both end up with the pokaz of the last matching snapshot entry, even if their flags
            // differed before.
            Cursor cs = getContentResolver().query(uri1, null, null, null, "typ_pojemnika");
            Pojemniki singlePom;
            while(cs.moveToNext())
            {
                singlePom = new Pojemniki();
                singlePom.setTypPojemnika(cursors.getStringFromCursor(cs, "typ_pojemnika"));

                singlePom.setPokaz(cursors.getIntFromCursor(cs, "pokaz"));
                lsPoj.add(singlePom);
            }
        }
        catch (Exception e) {  errors.addToBase(1, "other", e.toString(), TAG, "tymczasowaListaPojemnikow");  }
    }
    /**
     * For each container row after the rebuild, every snapshot entry with the same typ_pojemnika
     * writes its pokaz to that row by _ID, in list order.
     */
    private void przywracanieZaznaczeniaPojemnikow() {
        //after download, recovery flags from glogal (temporary) variable *lsPoj
        try {
            Uri uri1 = ProviderMD.PojemnikiTMD.CONTENT_URI;
            Cursor cs = getContentResolver().query(uri1, null, null, null, "typ_pojemnika");
            String compareIDSS="";
            while (cs.moveToNext()) {
                compareIDSS = cursors.getStringFromCursor(cs, "typ_pojemnika");
                for (int i=0; i<lsPoj.size(); i++ ) {
                    if (compareIDSS.equals(lsPoj.get(i).getTypPojemnika())) {
                        updateKolejnoscPoj(cursors.getIntFromCursor(cs, BaseColumns._ID),lsPoj.get(i).getPokaz());
                    }
                }
            }
        } catch (Exception e) {
            errors.addToBase(1, "other", e.toString(), TAG, "przywracanieZaznaczeniaPojemnikow");
        }
    }
    /**
     * Updates pokaz on one container row chosen by integer _ID.
     */
    private void updateKolejnoscPoj(int idPoj, int showSS){

        try {
            Uri uri1 = ProviderMD.PojemnikiTMD.CONTENT_URI;
            ContentValues args = new ContentValues();
            args.put("pokaz",showSS);
            ContentResolver cr = getContentResolver();
            cr.update(uri1, args, BaseColumns._ID + "=" + idPoj, null);
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(), TAG, "updateKolejnoscPoj"); }

    }

    /////////////-------------------------------------------bazay danych


    public void pobierzSlownikUlicClick(View view) {
        pobierzSlownikUlic();
    }

    /**
     * Clears the street table and resets start and ilosc, which are shared with properties, before
     * starting the paged download on a worker thread.
     */
    public void pobierzSlownikUlic(){
        usunSlownikUlic();
        start=start_def;
        ilosc=ilosc_def;
        progressBar = new ProgressDialog(PobierzSlownikiActivity.this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Przygotowanie do pobrania słownika ulic. \nMoże to trwać maksymalnie 2 minuty.");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(0);
        progressBar.show();
        //Runnable
        new Thread(new Runnable() {
            public void run() {
                pobierzSOAPSlownikUlic();
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                progressBar.dismiss();
                //koniec ustawien prograssbar'a
                Message msg = new Message();
                msg.obj = "Ukończono pobieranie słownika ulic";
                PobierzSlownikiActivity.handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * pobiera słownik ulic z serwera porcjami (wywolywane rekursywnie, dopóki serwer zwraca dane)
     */
    private void pobierzSOAPSlownikUlic() {

        // Same paging as the property download: request ilosc rows from start, insert the page in
        // one batch, advance start by ilosc and recurse until a page comes back empty.
        try{
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        List<SlownikUlic> lsSlownikPosesji = new ArrayList<SlownikUlic>();
        lsSlownikPosesji = dataExchange.GetSmieSlownikUlic(start,ilosc);
        SlownikUlic singleWlasnoscPosesji = new SlownikUlic();
        if(lsSlownikPosesji.isEmpty()==false) {
            // Max is set once per page to that page's size, as in the property download.
            wszystkichPosesjiProgress=lsSlownikPosesji.size();
            progressBarHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMessage("Pobieranie słownika ulic:");
                    progressBar.setMax(wszystkichPosesjiProgress);
                }
            });
            int i = 0;
            while(i!=lsSlownikPosesji.size()) {
                i++;
                positionAddedNow=i;
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(positionAddedNow);
                    }
                });
                singleWlasnoscPosesji = lsSlownikPosesji.get(i-1);
                batch.add(ContentProviderOperation.newInsert(ProviderMD.SlownikUlicTMD.CONTENT_URI)
                        .withValues(DodajUliceSlownikDoBazyLokalnej(singleWlasnoscPosesji))
                        .withYieldAllowed(true).build());
            }
            // Resolver: using batchOperation
            ContentResolver resolver = getContentResolver();
            try {
                progressBarHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMessage("Przetwarzanie danych");
                    }
                });
                resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", batch);
            } catch (RemoteException e) {  e.printStackTrace();  } catch (OperationApplicationException e) {  e.printStackTrace();  }

            // Moves to the next range by the requested page size before the recursive call reads
            // start again.
            start=start+ilosc;// to do nast. iteracji
            pobierzSOAPSlownikUlic();
        }
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(),TAG,"pobierzSOAPSlownikUlic"); }

        // Posted to the UI thread after this level and every deeper page have returned, and also
        // after a logged exception.
        progressBarHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.dismiss();
            }
        });
    }
    /**
     * dodaje ulice do lokalnej bazy danych
     * @param myPosesje wpis słownika ulic
     * @return ContentValues
     */
    private ContentValues DodajUliceSlownikDoBazyLokalnej(SlownikUlic myPosesje)
    {
        // gmina, miasto and ulica are copied as given, while the two identifiers are converted to
        // integers for id_ulicy and uid_gminy.
        ContentValues todo_noweDaneTrasy = new ContentValues();

        todo_noweDaneTrasy.put("gmina", myPosesje.getGmina());
        todo_noweDaneTrasy.put("miasto", myPosesje.getMiasto());
        todo_noweDaneTrasy.put("ulica", myPosesje.getUlica());

        // Integer.parseInt throws on a null, empty or non-numeric id. That exception is not caught
        // here; pobierzSOAPSlownikUlic catches and logs it, and the remaining pages are skipped.
        todo_noweDaneTrasy.put("id_ulicy", Integer.parseInt(myPosesje.getIdUlicy()));
        todo_noweDaneTrasy.put("uid_gminy", Integer.parseInt(myPosesje.getUIdGminy()));

        return todo_noweDaneTrasy;

    }
    /**
     * usuwa wcześniejsze wpisy słownika ulic
     */
    private void usunSlownikUlic() {
        ContentResolver cr = getContentResolver();
        // A null selection removes every street row before the first page is requested.
        cr.delete(ProviderMD.SlownikUlicTMD.CONTENT_URI, null, null);
    }

    public void getDriverNotesDictionaryFromServer(View view) {
        getDriverNotesDictionary();
    }

    /**
     * Clears the notes table on the UI thread before the download starts, so the table stays empty
     * if the server returns nothing.
     */
    public void getDriverNotesDictionary(){
        deleteAllDriverNotes();
        progressBar = new ProgressDialog(PobierzSlownikiActivity.this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Pobieranie słownika uwag dla kierowców");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.show();
        //Runnable
        new Thread(new Runnable() {
            public void run() {
                getSOAPDriverNotesDictionary();
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                progressBar.dismiss();
                //koniec ustawien prograssbar'a
                Message msg = new Message();
                msg.obj = "Ukończono pobieranie słownika uwag kierowców";
                PobierzSlownikiActivity.handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * pobiera słownik uwag dla kierowców z serwera i zapisuje go lokalnie
     */
    private void getSOAPDriverNotesDictionary() {
        // Notes are inserted one at a time with insert rather than in a batch. Each insert logs
        // its own failure, so the loop goes on with the next note.
        try {
            List<DisordersDictionary> lsDriverNotes = new ArrayList<DisordersDictionary>();
            lsDriverNotes = dataExchange.GetPalmSmieNiezgodnosci();
            DisordersDictionary singleDriverNote = new DisordersDictionary();
            if (lsDriverNotes.isEmpty() == false) {
                int i = 0;
                while(i!=lsDriverNotes.size()) {
                    i++;
                    positionAddedNow = i;
                    wszystkichPosesjiProgress = lsDriverNotes.size();
                    progressBarHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message, max and progress are all posted on every iteration; max
                            // is the list size, and progress runs from 1 up to it.
                            progressBar.setMessage("Aktualizacja słowników: uwagi");
                            progressBar.setMax(wszystkichPosesjiProgress);
                            progressBar.setProgress(positionAddedNow);
                        }
                    });
                    singleDriverNote = lsDriverNotes.get(i - 1);
                    AddDriverNoteToLocalTable(singleDriverNote);
                }
            }
        }
        catch (Exception e)
        {
            errors.addToBase(1, "other", e.toString(),TAG,"getSOAPDriverNotesDictionary");
        }
    }

    private void AddDriverNoteToLocalTable(DisordersDictionary singleDriverNote)
    {
        try {
            // Stores only the type and text of a note, as dis_type and dis_text.
            ContentValues noweDaneUwagi = new ContentValues();
            noweDaneUwagi.put("dis_type", singleDriverNote.getType());
            noweDaneUwagi.put("dis_text", singleDriverNote.getText());
            getContentResolver().insert(ProviderMD.DisordersDictionaryTMD.CONTENT_URI, noweDaneUwagi);
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(), TAG, "AddDriverNoteToLocalTable"); }
    }

    /**
     * usuwa wszystkie uwagi dla kierowców
     */
    private void deleteAllDriverNotes()
    {
        try{
            ContentResolver cr = getContentResolver();
            cr.delete(ProviderMD.DisordersDictionaryTMD.CONTENT_URI, null, null);
        }
        catch(Exception e){ errors.addToBase(1, "other", e.toString(), TAG, "deleteAllDriverNotes"); }
    }

    public void getDisordersDictionary(View view) {
        // Opens the screen that shows the driver-note table filled here.
        startActivity(new Intent(this, DisordersDictionaryActivity.class));
    }

    public void uzupelnijTestoweClick(View view)
    {
        // The positive button clears and then adds test data, so repeated use does not stack
        // copies; the negative button only clears. Any other button value reaches the default
        // branch and does nothing.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_NEGATIVE:
                        usunDaneTestowe();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        usunDaneTestowe();
                        uzupelnijTabeleDanymiTestowymi();
                        break;

                    default:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(PobierzSlownikiActivity.this);
        builder.setMessage("DANE TESTOWE:").setPositiveButton("Dodaj dane testowe", dialogClickListener).setNegativeButton("Usuń dane testowe", dialogClickListener).show();
    }

    /**
     * Test routes are marked by nr_listy '0' and test properties by id_listy '0', in both the
     * numbered and the plain tables. The Frakcje table is emptied completely, which also removes
     * downloaded bags.
     */
    private void usunDaneTestowe() {
        usunTrasy2Test();
        usunPosesje2Test();
        usunTrasyTest();
        usunPosesjeTest();
        usunWorkiTest();
    }

    /**
     * Ten cities times ten streets times ten numbers gives 1000 test properties, followed by one
     * test route and five test bags.
     */
    private void uzupelnijTabeleDanymiTestowymi() {
        uzupelnijPosesje2(10, 10, 10);
        uzupelnijTrasy2();
        uzupelnijSlownikWorkow();
    }

    private void uzupelnijTrasy2() {
        DodajTrasy2DoBazyLokalnej("1");
    }

    private void uzupelnijSlownikWorkow() {
        // Each call inserts only kod_odpadu, nazwa and kolor; the third argument is stored in
        // kolor as given.
        DodajWorkiTest("Z", "Zmieszane", "394758");
        DodajWorkiTest("TW", "Tworzywo sztuczne", "65535");
        DodajWorkiTest("sz", "Szkło", "57088");
        DodajWorkiTest("B", "Bio", "74578");
        DodajWorkiTest("M", "Makulatura", "12615680");
    }

    /**
     * dodaje testową trasę, zwraca jej identyfikator
     */
    private String DodajTrasy2DoBazyLokalnej(String idTrasy)
    {
        // Inserts one route with nr_listy '0', which is the value usunTrasy2Test matches, and
        // returns the last path segment of the URI that insert hands back.
        ContentValues noweDaneTrasy = new ContentValues();
        noweDaneTrasy.put("nr_listy", "0");
        noweDaneTrasy.put("rejon", "rejon test");
        noweDaneTrasy.put("kod_sam", "test");
        noweDaneTrasy.put("zmiana", "1");
        noweDaneTrasy.put("data_listy", "12-06-2013");
        noweDaneTrasy.put("data_real", "12-06-2013");
        noweDaneTrasy.put("wyslana", "niewyslano");
        noweDaneTrasy.put("zatwierdz", "niezatwierdzono");
        noweDaneTrasy.put("czysegreg", "2");
        return getContentResolver().insert(ProviderMD.Trasy2TableMetaData.CONTENT_URI, noweDaneTrasy).getLastPathSegment();
    }

    /**
     * dodaje testowe posesje dla każdej kombinacji miasta, ulicy i numeru
     */
    private void uzupelnijPosesje2(int iloscMiast, int iloscUlic, int iloscNumerow)
    {
        // All rows go into one batch. With the 10, 10, 10 call, licznik runs from 0 to 999 in loop
        // order: for miasto 2, ulica 3 and numer 4 it is (2-1)·100 + (3-1)·10 + (4-1) = 123.
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        int licznik = 0;
        for (int miasto = 1; miasto <= iloscMiast; miasto++) {
            for (int ulica = 1; ulica <= iloscUlic; ulica++) {
                for (int numer = 1; numer <= iloscNumerow; numer++) {
                    String miastoStr = Integer.toString(miasto);
                    String ulicaStr = Integer.toString(ulica);
                    String numerStr = Integer.toString(numer);
                    String licznikStr = Integer.toString(licznik);
                    batch.add(ContentProviderOperation.newInsert(ProviderMD.Posesje2TableMetaData.CONTENT_URI)
                            .withValues(DodajTestowePosesje2test(miastoStr, ulicaStr, numerStr, licznikStr))
                            .withYieldAllowed(true).build());
                    licznik++;
                }
            }
        }
        // Resolver: using batchOperation
        ContentResolver resolver = getContentResolver();
        try {
            resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", batch);
        } catch (RemoteException e) {  e.printStackTrace();  } catch (OperationApplicationException e) {  e.printStackTrace();  }
    }

    private ContentValues DodajTestowePosesje2test(String miasto, String ulica, String numer, String licznik)
    {
        // licznik fills id_posesji, unique_id_listy, kolejnosc, ilosc_pojemnikow and nr_rekordu,
        // and id_listy '0' marks the row for usunPosesje2Test. With licznik '123', pojemnosc
        // becomes '123.00' and typ_pojemnika 'typ nr.123'.
        ContentValues noweDanePosesji = new ContentValues();
        noweDanePosesji.put("id_posesji", licznik);
        noweDanePosesji.put("unique_id_listy", licznik);
        noweDanePosesji.put("id_listy", "0");
        noweDanePosesji.put("kolejnosc", licznik);
        noweDanePosesji.put("ulica", "ulica test " + ulica);
        noweDanePosesji.put("miasto", "miasto test " + miasto);
        noweDanePosesji.put("nr", "nr test " + numer);
        noweDanePosesji.put("ilosc_pojemnikow", licznik);
        noweDanePosesji.put("typ_pojemnika", "typ nr." + licznik);
        noweDanePosesji.put("pojemnosc", licznik + ".00");
        noweDanePosesji.put("informacja", "informacja test " + licznik);
        noweDanePosesji.put("uwagi", "uwagi nr." + licznik);
        noweDanePosesji.put("ilosc_zabranych", "0");
        noweDanePosesji.put("ilosc_zabr_work1", "1");
        noweDanePosesji.put("ilosc_zabr_work2", "2");
        noweDanePosesji.put("ilosc_zabr_work3", "0");
        noweDanePosesji.put("ilosc_zabr_work4", "0");
        noweDanePosesji.put("ilosc_zabr_work5", "0");
        noweDanePosesji.put("dl_geogr", "");
        noweDanePosesji.put("szer_geogr", "");
        noweDanePosesji.put("nr_rekordu", licznik);
        noweDanePosesji.put("kolej1", "");
        noweDanePosesji.put("kolej2", "");
        noweDanePosesji.put("opis_kol", "");
        noweDanePosesji.put("nazwa_kth", "kontrahent test " + licznik);
        noweDanePosesji.put("czyOk", "0");
        return noweDanePosesji;
    }

    private void DodajWorkiTest(String kodOdpadu, String nazwa, String kolor)
    {
        // Writes directly to the Frakcje table, the same table the bag download fills and
        // usunWorkiTest empties.
        ContentValues noweDaneWorek = new ContentValues();
        noweDaneWorek.put("kod_odpadu", kodOdpadu);
        noweDaneWorek.put("nazwa", nazwa);
        noweDaneWorek.put("kolor", kolor);
        getContentResolver().insert(ProviderMD.FrakcjeTMD.CONTENT_URI, noweDaneWorek);
    }

    private void usunTrasy2Test() {
        // The selection matches only routes with nr_listy '0', the marker set by
        // DodajTrasy2DoBazyLokalnej.
        getContentResolver().delete(ProviderMD.Trasy2TableMetaData.CONTENT_URI, "nr_listy = '0'", null);
    }

    private void usunTrasyTest() {
        getContentResolver().delete(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy = '0'", null);
    }

    private void usunPosesje2Test() {
        // The selection matches only properties with id_listy '0', the marker set by
        // DodajTestowePosesje2test.
        getContentResolver().delete(ProviderMD.Posesje2TableMetaData.CONTENT_URI, "id_listy = '0'", null);
    }

    private void usunPosesjeTest() {
        getContentResolver().delete(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy = '0'", null);
    }

    private void usunWorkiTest() {
        // A null selection deletes every Frakcje row, not just the five test bags.
        getContentResolver().delete(ProviderMD.FrakcjeTMD.CONTENT_URI, null, null);
    }

    public void historicalDataClick(View view) {
        startActivity(new Intent(this, HistoricalDataActivity.class));
    }

    public void edytujPojemnikiClick(View view) {
        startActivity(new Intent(this, VesselsSettingsActivity.class));
    }

    public void edytujSlownikKodowOdpadowClick(View view) {
        startActivity(new Intent(this, KodyOdpadowActivity.class));
    }

    public void edytujWorkiClick(View view) {
        startActivity(new Intent(this, WorkiEdycjaActivity.class));
    }

    public void zakonczDzialanie(View view) {
        // Closes this screen; worker threads that are already running are not stopped here.
        finish();
    }

}
