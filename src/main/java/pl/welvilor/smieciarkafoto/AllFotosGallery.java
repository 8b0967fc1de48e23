/*
 * Activity that lists all photo records from the content provider, newest first, opens one full
 * screen on tap, starts the upload screen, and deletes sent photos after confirmation. It also
 * captures new photos: startCameraActivity builds a file path, stores it and a timestamp in
 * default SharedPreferences, and launches the camera. On RESULT_OK, onPhotoTaken reads both back,
 * inserts an unsent row, writes a thumbnail and refreshes the list adapter. Keeping the path in
 * preferences lets it survive if the activity is recreated while the camera runs.
 */
package pl.welvilor.smieciarkafoto;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.adapters.ImageAdapterToSend;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class AllFotosGallery extends ExtendedActivity {

    /**
     * cursors reads column values by name; settings supplies the car code placed in new file
     * names.
     */
    private Cursors cursors = new Cursors();
    private Settings settings = new Settings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the content
        // is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.foto_gallery_all);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Gives settings this activity as context before any photo path is built.
        settings.setContext(this);
        ustawZdjecia();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dodaj_nowa_posesje, menu);
        return true;
    }

    /**
     * Shared by the click listener and onPhotoTaken, so it must be created in onCreate before any
     * photo result arrives.
     */
    private ImageAdapterToSend adapter_image;

    @SuppressLint("NewApi")
	private void ustawZdjecia() {
        Uri photoURI = ProviderMD.PhotoBaseTMD.CONTENT_URI;
        // Sorting by _id DESC puts the newest inserted rows at the top; the cursor is handed to
        // the adapter and not closed here.
        Cursor photoCursor = getContentResolver().query(photoURI,null,null,null,"_id DESC");
        adapter_image = new ImageAdapterToSend(AllFotosGallery.this ,photoCursor);
        ListView list = (ListView)findViewById(R.id.lvGallery);
        list.setAdapter(adapter_image);

        list.setOnItemClickListener (new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Takes the adapter's current cursor so the position indexes the same rows the
                // list shows; filename holds the full path.
                Cursor fCursor = adapter_image.getCursor();
                fCursor.moveToPosition(position);
                String fileName = cursors.getStringFromCursor(fCursor, "filename");
                openBigImage(fileName);
            }
        });
    }

    private void openBigImage(String path){
        Intent i = new Intent(this,OnePhotoActivity.class);
        i.putExtra("filePath", path);
        startActivity(i);
    }

    public void SendAllPhotosToFtpActivity(View view){
        Intent ftpIntent = new Intent(this, SendPhotosToServerActivity.class);
        // Passes ONE as false and an empty PhotoID, whereas sendFilesClick starts the same
        // activity with no extras.
        ftpIntent.putExtra("ONE", false);
        ftpIntent.putExtra("PhotoID", "");
        startActivity(ftpIntent);
    }

    public void deleteAllSentImagesClick(View view) {

        // One listener serves both buttons; only the positive button deletes, and the negative one
        // just closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteAllSentImages();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }

        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("UWAGA! Chcesz usunąć WSZYSTKIE WYSŁANE zdjęcia? Nie będzie można już ich odzyskać.")
                .setPositiveButton("Tak", dialogClickListener)
                .setNegativeButton("Nie", dialogClickListener);
        builder.create().show();

    }

    private void deleteAllSentImages() {
        Uri photoURI = ProviderMD.PhotoBaseTMD.CONTENT_URI;
        String pathToFile, id;

        // Selects only rows flagged as sent (wyslano = 1), oldest id first.
        Cursor photoCursor = this.getContentResolver().query(photoURI, null, "wyslano = 1" ,null, "_id");

        while (photoCursor.moveToNext()) {
            pathToFile = cursors.getStringFromCursor(photoCursor, "filename");
            id = cursors.getStringFromCursor(photoCursor, "_id");

            File f = new File(pathToFile);
            // A row is removed only when its file is deleted; if the file is already gone, delete
            // returns false and the row stays.
            if (f.delete()) {
                this.getContentResolver().delete(ProviderMD.PhotoBaseTMD.CONTENT_URI, "_id = " + id, null);
            }
        }
        // Closed here because, unlike the list cursor, no adapter owns it.
        photoCursor.close();
    }

    public void addPhotoClick(View view){
        startCameraActivity();
    }

    protected TextView _field;
    protected Button _button;
    protected ImageView _image;
    protected int _number;
    protected String _path;
    protected boolean _taken;
    protected static final String PHOTO_TAKEN = "photo_taken";
    public int posId = 0;

    private int RUOMpropId;

    protected String dataNow="";

    /*
     * Ta metoda uruchamia aktywność z kamerą. Ścieżka do zapisu zdjęcia jest ustalna, i składa sie z
     * daty i godziny, kodu samochodu, numeru listy, Id posesji oraz Id RUOM.
     */


    protected void startCameraActivity() {

        // Photos go under Pictures/Smieciarka on external storage; mkdirs creates missing parents
        // and its result is not checked.
        _path = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Smieciarka/";
        dataNow  = getDataTime();

        File path = new File(_path);
        if (!path.isDirectory()) {
            path.mkdirs();
        }

        // With posId 5 and RUOMpropId 12 the name ends in _5_12.jpg, preceded by the
        // ddMMyyyy_HHmmss stamp, the car code and numerListy.
        _path = _path + dataNow +"_"+settings.getCarCode()+"_"+ numerListy + "_" + Integer.toString(posId)+"_"+RUOMpropId + ".jpg";
        Uri outputFileUri = Uri.fromFile(new File(_path));

        // commit writes synchronously, so path and date are persisted before the camera activity
        // takes over.
        setPathPrf(_path);
        setDatePrf(dataNow);


        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // Request code 0 is not checked later; onActivityResult looks only at the result code.
        startActivityForResult(cameraIntent, 0);
    }
    private String numerListy;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 is Activity.RESULT_OK; a cancelled capture leaves no database row for the file path.
        switch (resultCode) {

            case -1:
                onPhotoTaken();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the path and date from preferences, not the fields, because the fields may have been
     * reset if the activity was recreated.
     */
    protected void onPhotoTaken() {

        // Marks a photo as pending until its database row is inserted below.
        _taken = true;
        //ścieżka i data przechowywane jako preferencje
        _path=getPathPrf();
        dataNow=getDatePrf();
        //wstawia do bazy informcję o zdjęciu
        insertFilename(posId, "0", _path, dataNow);
        _taken = false;

        // Runs after the insert, so a thumbnail failure still leaves the photo recorded.
        createThumbnail(_path);

        // Refreshes the adapter so the new row appears at the top of the list.
        adapter_image.newData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only the pending flag is saved; the path and date are already in preferences.
        outState.putBoolean(PHOTO_TAKEN, _taken);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Runs onPhotoTaken only if a taken photo had not yet been recorded before saving.
        if (savedInstanceState.getBoolean(PHOTO_TAKEN)) {

            onPhotoTaken();
        }
    }

    /*
     * Tworzy miniaturkę zdjęcia (300x200) w podkatalogu Thumbs
     */
    private void createThumbnail(String pathToPhoto){

        // Decodes the full image and scales and crops it to exactly 300x200 pixels.
        Bitmap bp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(pathToPhoto), 300, 200);//tworzy miniaturke
        // Index 0 is the photo's directory with its trailing slash, so the folder becomes
        // <dir>/Thumbs/.
        String pathToThumb = getThumbPath(pathToPhoto)[0] + "Thumbs/";
        File path = new File(pathToThumb);
        if (!path.isDirectory()) {
            path.mkdirs();
        }

        FileOutputStream f = null;
        // Index 2: for /p/Smieciarka/a.jpg this is /p/Smieciarka/Thumbs/t_a.jpg.
        pathToThumb = getThumbPath(pathToPhoto)[2];
        try {
            f = new FileOutputStream(pathToThumb);
            // Quality 100 is maximum JPEG quality, so thumbnails are small only because of their
            // pixel size.
            bp.compress(Bitmap.CompressFormat.JPEG, 100, f);
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits on slash to take the file name, then strips that many characters from the end to get
     * the directory; returns directory, name and thumbnail path.
     */
    private String[] getThumbPath(String pathToFile){
        String[] out = new String[3];
        String[] split = pathToFile.split("/");
        String  filaName = split[split.length-1];
        String pathToThumb = pathToFile.substring(0, pathToFile.length()-filaName.length())+"Thumbs/t_"+ filaName;
        out[0] = pathToFile.substring(0, pathToFile.length()-filaName.length());
        out[1] = filaName;
        out[2] = pathToThumb;
        return out;
    }

    /*
    * daje date i godzine do nazwy pliku
     */
    private String getDataTime(){

        // Locale.US keeps the digits ASCII whatever the device locale; two photos taken in the
        // same second with the same ids get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss",Locale.US);
        Date dt = new Date();
        return sdf.format(dt);
    }

    /*
    metoda wtawia do bazy nazwę pliku, Id posesji i Id listy z którą dany kubeł został zebrany, żeby móc wysłać pliki na serwer.
    W kolumnie "wyslano" zera w momencie wysłania zostaną zmienione na 1
     */
    private void insertFilename(int id_posesji, String id_listy, String filename, String date){

        ContentValues values = new ContentValues();

        // onPhotoTaken passes id_listy as "0", and wyslano starts at 0 so the row counts as
        // unsent.
        values.put("id_posesji", id_posesji);
        values.put("ruom_id", RUOMpropId);
        values.put("id_listy", id_listy);
        values.put("filename", filename);
        values.put("date", date);
        values.put("wyslano", 0);

        getContentResolver().insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, values);
    }

    private String getPathPrf(){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns an empty string when no capture has stored a path yet.
        return sharedPrefs.getString("image_path", "");
    }

    private String getDatePrf(){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPrefs.getString("data_now", "");
    }


    /*
    Dwie metody ustawiajace preferencje (ścieżke pliku i datę jego wykonania) Dane te są
    potrzebne do tworzenia rekordów bazodanowych
     */
    private void setPathPrf(String path){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("image_path", path);
        editor.commit();
    }

    private void setDatePrf(String date){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("data_now", date);
        editor.commit();
    }

    /**
     * Starts the upload screen with no extras.
     */
    public void sendFilesClick(View view) {
        Intent intent = new Intent(this, SendPhotosToServerActivity.class);
        startActivity(intent);
    }

    @SuppressWarnings("UnusedParameters")
    public void backToList(View view) {
        finish();
    }

    /**
     * Behaves exactly like backToList, simply finishing the activity.
     */
    public void zakonczDzialanie(View view) {
        finish();
    }

}
