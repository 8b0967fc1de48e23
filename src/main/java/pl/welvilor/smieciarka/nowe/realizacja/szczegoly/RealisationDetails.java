/*
 * Shows the detail screen for one property, titled with its address, and handles the
 * RealisationDetailsInterface callbacks for taking photos and adding remarks. Remarks come from a
 * dictionary list, speech recognition or a typed text, and are stored through the content provider
 * either as new disorder rows or in the property's uwagi_dojazd column. The field listOfPosIds
 * carries comma-separated property ids from the moment a dialog or speech request starts until the
 * user confirms it. Photos flow through zrobZjecie, setCamera, startCameraActivity,
 * onActivityResult and onPhotoTaken, which stamps the image, records it, builds a thumbnail and
 * notifies observers.
 */
package pl.welvilor.smieciarka.nowe.realizacja.szczegoly;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarkafoto.OnePhotoActivity;

public class RealisationDetails extends ExtendedActivity implements RealisationDetailsInterface {
    /**
     * Read from the extras, or false when there are none; picks the layout and decides whether the
     * title is read from the database.
     */
    Boolean segregacja=false;
    /**
     * _id is the properties-table row id used for the title query. Bundle.getString returns null
     * for a missing key, so these fields keep "" only when there are no extras at all.
     */
    String _id="";
    String numerListy="";
    String nrKomp="";
    String miasto="";
    String ulica="";
    String numer="";
    String typPojemnika="";

    private Cursors cursors = new Cursors();
    public int sratata=0;

    /**
     * Kept as a field so both the item click listener and the cancel button can dismiss the same
     * dialog instance.
     */
    private AlertDialog adAddDictionary;
    private SimpleCursorAdapter disordersDictionaryCursorAdapter;

    /**
     * The three request codes route results in onActivityResult; the speech codes differ only in
     * whether a remark is inserted as a disorder or written to uwagi_dojazd.
     */
    private final int REQ_CODE_CAMERA = 10;
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private final int REQ_CODE_SPEECH_INPUT_DOJAZD = 101;
    /**
     * Comma-separated property ids, set before a dialog or speech request and split when the user
     * confirms. The voice and typed dialogs reset it to null on either button.
     */
    private String listOfPosIds = "";

    /**
     * These photo fields are filled by setCamera and startCameraActivity. They must be set again
     * before each new photo, because a permission grant re-runs startCameraActivity using them.
     */
    protected String mFilePath;
    protected String mCarCode;
    protected String mTrackNumber;
    protected String mRuomId;
    protected String mPropId;
    protected String mDirPath;
    protected String mPhotoTime = "";

    /**
     * Matched in onRequestPermissionsResult to tell which permission was just answered.
     */
    final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    final int MY_PERMISSIONS_REQUEST_STORAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            segregacja=extras.getBoolean("segregacja");

            _id=extras.getString("_id");
            numerListy=extras.getString("numerListy");
            nrKomp=extras.getString("nrkomp");
            miasto=extras.getString("miasto");
            ulica=extras.getString("ulica");
            numer=extras.getString("numer");
            typPojemnika=extras.getString("typPojemnika");
        }
        // The layout has to be set before setActionBarTitle, which works on this activity's action
        // bar.
        if (segregacja){
        setContentView(R.layout.activity_realisation_details_segregacja);
        }else {
            setContentView(R.layout.activity_realisation_details);
        }
        setActionBarTitle();

        sratata=7;
    }

    /**
     * The title starts as the extras address. When segregacja is set, it is replaced with the
     * address read from the property row whose _id came in the extras.
     */
    private void setActionBarTitle() {

        String actionBarTitle=miasto+" "+ulica+" "+numer;

        if (segregacja) {


            Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
            String where = "_id = " + _id;
            Cursor c = getContentResolver().query(uri, null, where, null, null);

            // The query has to return at least one row; the first row is the one read.
            c.moveToFirst();

            String miasto = cursors.getStringFromCursor(c, "miasto");
            String ulica = cursors.getStringFromCursor(c, "ulica");
            String nr = cursors.getStringFromCursor(c, "nr");


            c.close();
            actionBarTitle=miasto+" "+ulica+" "+nr;

        }



        // getActionBar returns null when the theme has no action bar, so the title is then not
        // shown.
        if (getActionBar()!=null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setTitle(actionBarTitle);
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The home/up button just closes this screen rather than navigating to a declared parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the first comma-separated element is used, both as the property id and to look up
     * id_posesji; for "12,34" the photo is tied to row 12. setCamera has to run before
     * startCameraActivity because the latter builds the path from the fields it sets.
     */
    @Override
    public void zrobZjecie(String listaId_PosesjaId) {

        String[] mIds=listaId_PosesjaId.split(",");
        setCamera(mIds[0],getRuomPropId(mIds[0]),getCarCode(),numerListy);
        startCameraActivity();
    }

    /**
     * Reads the id_posesji column of the properties row with the given _id. The value becomes
     * mRuomId, which ends up in the file name and the photo record.
     */
    private String getRuomPropId(String posesja_Id) {
        Uri PosesjaUri = ProviderMD.PosesjeTMD.CONTENT_URI;
        String[] projection = new String[] {"id_posesji"};
        String where = "_id = " + posesja_Id;
        Cursor c = getContentResolver().query(PosesjaUri, projection , where, null, null);
        c.moveToFirst();
        String propID = cursors.getStringFromCursor(c, "id_posesji");
        c.close();
        return propID;
    }

    /**
     * Returns "XXX" when no car_code preference has been saved, so file names are still built.
     */
    private String getCarCode() {

        String carCode = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("car_code", "XXX");
        return carCode;
    }

    /**
     * Passes only the file path; OnePhotoActivity reads it from the "filePath" extra.
     */
    @Override
    public void thumbnailWasClicked(String filePath) {

        Intent intent = new Intent(this, OnePhotoActivity.class);
        intent.putExtra("filePath", filePath);
        startActivity(intent);
    }


    /**
     * Lists every dictionary entry with a non-empty dis_text. Tapping one inserts one disorder
     * with that text for each stored id and closes the dialog. Unlike the voice and typed dialogs,
     * listOfPosIds is not reset here.
     */
    @Override
    public void showDialogNewDisorder(String title, String message, String listaIds) {
        listOfPosIds = listaIds;

        Uri uri = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;
        Cursor disordersDicitonaryCursor = getContentResolver().query(uri, null, "dis_text != ''", null, null);

        String[] from = new String[] { "dis_text" };

        int[] to = new int[] { R.id.FirstText };
        // Binds the dis_text column to the FirstText view of each row. The cursor stays owned by
        // the adapter for as long as the dialog lives.
        disordersDictionaryCursorAdapter = new SimpleCursorAdapter(this, R.layout.listview_row1col, disordersDicitonaryCursor, from, to);

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_pick_from_list, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        ListView lv = (ListView) view.findViewById(R.id.lvAdapter);

        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's cursor is moved to the clicked position before it is read.
                String message = cursors.getStringFromCursor((Cursor) parent.getItemAtPosition(position), "dis_text");
                // For "5,7" the loop inserts two disorder rows with the same text, one per
                // property id.
                String[] idsTable = listOfPosIds.split(",");
                for(int i = 0; i < idsTable.length; i++){
                    insertNewDisorder(numerListy, idsTable[i], message);
                }
                adAddDictionary.dismiss();

            }
        });


        tvTitle.setText(title);
        tvMessage.setText(message);
        lv.setAdapter(disordersDictionaryCursorAdapter);

        // Not cancelable by back or outside touch, so only the cancel button or picking an item
        // closes it.
        adAddDictionary = new AlertDialog.Builder(this).setView(view).setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adAddDictionary.dismiss();
                    }
                }).show();

    }

    /**
     * Shows the recognised text for confirmation. OK writes it for each stored id, either into
     * uwagi_dojazd or as a new disorder. Both buttons clear listOfPosIds, so a later result
     * without a new request finds null and shows nothing.
     */
    public void showDialogNewDisorderGlosowo(String title, final String message, final boolean isDojazd) {

        if(listOfPosIds != null){
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_plain, null);

            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);

            tvTitle.setText(title);
            tvMessage.setText(message);

            new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String[] IDs = listOfPosIds.split(",");
                            for(int i = 0; i < IDs.length; i++){
                                if(isDojazd){
                                    insertNewDisorderDojazd(numerListy, IDs[i], message);
                                }else{

                                    insertNewDisorder(numerListy, IDs[i], message);
                                }
                            }
                            listOfPosIds = null;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listOfPosIds = null;
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void showDialogNewDisorderRecznie(String title, String message, final boolean isDojazd) {
        listOfPosIds = message;

        if(listOfPosIds != null){
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_edittext, null);

            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setText(title);

            new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The field is found through the dialog passed to the listener because
                            // the inflated view is local to the enclosing method.
                            EditText et = (EditText) ((AlertDialog)dialog).findViewById(R.id.etMessage);
                            String msg = et.getText().toString();
                            String[] IDs = listOfPosIds.split(",");
                            for(int i = 0; i < IDs.length; i++){
                                if(isDojazd){
                                    insertNewDisorderDojazd(numerListy, IDs[i], msg);
                                }else{

                                    insertNewDisorder(numerListy, IDs[i], msg);
                                }
                            }

                            listOfPosIds = null;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listOfPosIds = null;
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void dodajUwageGlosem(String listaIds) {

        listOfPosIds = listaIds;



        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Powiedz coś");

        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            UIUtils.toast(RealisationDetails.this, "wprowadzanie głosem nie jest obsługiwane");
        }
    }


    @Override
    public void dodajUwageDoDojazduGlosem(String listaIds) {
        listOfPosIds = listaIds;



        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Powiedz coś");

        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT_DOJAZD);
        } catch (ActivityNotFoundException a) {
            UIUtils.toast(RealisationDetails.this, "wprowadzanie głosem nie jest obsługiwane");
        }
    }


    /**
     * Each call inserts one new disorder row with bad_access set to "1" and the text in txt_ba.
     * The other three flags are "0" and their texts are empty, so repeated calls add duplicates
     * rather than merging.
     */
    private void insertNewDisorder(String listaId, String posesjaId, String msg) {

        ContentValues cv = new ContentValues();

        cv.put("nr_listy", listaId);
        cv.put("id_posesji", posesjaId);
        cv.put("bad_access", "1");
        cv.put("bad_count", "0");
        cv.put("bad_type", "0");
        cv.put("bad_seg", "0");
        cv.put("txt_ba", msg);
        cv.put("txt_bc", "");
        cv.put("txt_bt", "");
        cv.put("txt_bs", "");

        Uri uri = ProviderMD.DisorderTMD.CONTENT_URI;
        getContentResolver().insert(uri, cv);
    }


    /**
     * Overwrites uwagi_dojazd on the property rows matching both ids. Nothing is inserted when no
     * row matches.
     */
    private void insertNewDisorderDojazd(String listaId, String posesjaId, String msg) {

        ContentValues cv = new ContentValues();

        cv.put("uwagi_dojazd", msg);
        // The ids are concatenated unquoted, so they must be numeric strings: "3" and "8" give
        // "id_listy = 3 AND id_posesji = 8".
        String where = "id_listy = " + listaId + " AND id_posesji = " + posesjaId;
        getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI, cv, where, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case  REQ_CODE_CAMERA:{
                switch (resultCode) {
                    case RESULT_OK:{
                        onPhotoTaken();
                    }
                    break;
                    default : {
                    }
                    break;
                }
                break;
            }
            case  REQ_CODE_SPEECH_INPUT:{
                String msg = "";
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The recogniser returns candidates in order of confidence, so index 0 is the
                    // best match.
                    msg = result.get(0);
                    showDialogNewDisorderGlosowo("Dodawanie uwag", msg, false);
                }else{
                    UIUtils.toast(this, "Nie rozpoznano głosu");
                }
            }
            break;
            case  REQ_CODE_SPEECH_INPUT_DOJAZD:{
                String msg = "";
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    msg = result.get(0);
                    showDialogNewDisorderGlosowo("Dodawanie uwag", msg, true);
                }else{
                    UIUtils.toast(this, "Nie rozpoznano głosu");
                }
            }
            break;
            default : {
            }
            break;
        }
    }



    /**
     * Stores the ids used in the file name and points the photo directory at Pictures/Smieciarka
     * on external storage. Must precede startCameraActivity.
     */
    public void setCamera(String idPosesja, String idRuom, String idSamochodu, String idListy) {
        mCarCode = idSamochodu;
        mTrackNumber = idListy;
        mRuomId = idRuom;
        mPropId = idPosesja;
        mDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_PICTURES +"/Smieciarka/";
    }

    /**
     * Builds the target path and saves the photo metadata, then starts the camera only once both
     * camera and storage permissions are held. With time T, car ABC, list 12, property 34 and id
     * 567, the file is mDirPath + "T_ABC_12_34_567.jpg".
     */
    protected void startCameraActivity() {

        // The time is taken again on every call, so a re-run after a permission grant produces a
        // new file name.
        mPhotoTime = getDataTime();
        File folder = new File(mDirPath);
        if(folder.isDirectory()){
        }
        // mkdirs has no effect when the directory already exists, so this is harmless on later
        // photos.
        folder.mkdirs();

        mFilePath = mDirPath + mPhotoTime + "_" + mCarCode + "_" + mTrackNumber + "_" + mPropId + "_" + mRuomId + ".jpg";
        File file = new File(mFilePath);
        Uri outputFileUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider.GenericFileProvider", file);
        }else{
            outputFileUri = Uri.fromFile(file);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        intent.putExtra("mFilePath", mFilePath);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The metadata is saved to preferences joined by '#', in the order property, id, list,
        // path, time, which is the index order onPhotoTaken splits back. It survives the activity
        // being recreated while the camera app is in front, and a path containing '#' would shift
        // the fields.
        PreferencesUtils.setPreference(this, "dane_zdjecia", mPropId + "#" + mRuomId + "#" + mTrackNumber + "#" + mFilePath + "#" + mPhotoTime);

        // Only one permission is requested at a time. Each grant re-enters startCameraActivity,
        // which then checks the next one before launching the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);

        }else if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);

        }else{
            startActivityForResult(intent, REQ_CODE_CAMERA);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("permisss", "request code:" + Integer.toString(requestCode));
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraActivity();

                } else {
                    UIUtils.toast(this, "Bez dostępu do aparatu nie można robić zdjęć!");
                }
                return;

            case MY_PERMISSIONS_REQUEST_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraActivity();

                } else {
                    UIUtils.toast(this, "Bez dostępu do dysku nie można zapisać zdjęć!");
                }
                return;
        }
    }

    /**
     * Locale.US keeps ASCII digits in the file name. The resolution is one second, so two photos
     * of the same property in the same second get the same path.
     */
    private String getDataTime() {

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
        Date date = new Date();
        String dateTimePhoto = dateFormat2.format(date);
        return dateTimePhoto;
    }


    /**
     * The order matters. The image is stamped and rewritten before the thumbnail is cut from it,
     * so the thumbnail shows the stamp; notifying comes last, after the record exists. An empty
     * preference means no photo data was saved and only a toast is shown.
     */
    protected void onPhotoTaken() {
        String photoData = PreferencesUtils.pref_dane_zdjecia(this);

        if(!photoData.isEmpty()){
            String[] photo = photoData.split("#");
            // photo[0] is mPropId, the properties _id that addTimeStampToImage queries for the
            // address; photo[3] is the full file path.
            addTimeStampToImage(photo[3], photo[0]);
            insertFilename(photo[0], photo[1], photo[2], photo[3], photo[4]);
            createThumbnail(photo[3]);
            notifyDataProvider();
        }else{
            UIUtils.toast(this, "Nieudane zapisanie zdjęcia");
        }
    }




    /**
     * Notifies the properties URI rather than the photo table, so observers of the property list
     * refresh to show the new photo.
     */
    protected void notifyDataProvider() {
        Uri notifyUri = ProviderMD.PosesjeTMD.CONTENT_URI;
        getApplicationContext().getContentResolver().notifyChange(notifyUri, null);
    }


    /**
     * One row per photo, with wyslano set to 0. The path is stored as filename and the capture
     * time string as date.
     */
    private void insertFilename(String idPosesja, String idRuom, String idListy, String fileName, String photoTime) {
        ContentValues cv = new ContentValues();

        cv.put("id_posesji", idPosesja);
        cv.put("ruom_id", idRuom);
        cv.put("id_listy", idListy);
        cv.put("filename", fileName);
        cv.put("date", photoTime);
        cv.put("wyslano", 0);

        Uri notifyUri = ProviderMD.PhotoBaseTMD.CONTENT_URI;
        getApplicationContext().getContentResolver().insert(notifyUri, cv);

    }


    /**
     * Decodes the full photo, rotates it according to its EXIF orientation, and draws the date and
     * address in red near the bottom. The result is written back over the same file at JPEG
     * quality 100. Bitmap.compress writes no EXIF, so the rotation stays baked into the pixels.
     */
    private void addTimeStampToImage(String fileName, String idPosesja) {
        String currentDataTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        String where = "_id= " + idPosesja;
        Cursor c = getApplicationContext().getContentResolver().query(uri, null, where, null, null);
        c.moveToFirst();

        String miasto = cursors.getStringFromCursor(c, "miasto");
        String ulica = cursors.getStringFromCursor(c, "ulica");
        String nrDomu = cursors.getStringFromCursor(c, "nr");

        c.close();

        String address = miasto + " " + ulica + " " + nrDomu;

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bmpFactoryOptions.inDither = true;
        Bitmap photo = BitmapFactory.decodeFile(fileName, bmpFactoryOptions);

        ExifInterface exif = null;
        // The sentinel "error" matches none of the orientation values below, so an unreadable EXIF
        // leaves the image unrotated.
        String orientString = "error";

        try {
            exif = new ExifInterface(fileName);
            orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Matrix matrix = new Matrix();

        // getAttribute returns text, so each orientation constant is compared in string form;
        // ROTATE_90 is "6".
        if((ExifInterface.ORIENTATION_ROTATE_90 + "").equals(orientString)){
            matrix.postRotate(90);
        }else if((ExifInterface.ORIENTATION_ROTATE_270 + "").equals(orientString)){
            matrix.postRotate(270);
        }else if((ExifInterface.ORIENTATION_ROTATE_180 + "").equals(orientString)){
            matrix.postRotate(180);
        }

        // With a 90 or 270 degree matrix the new bitmap has width and height swapped, which is why
        // mainBitmap takes its size from rotatedPhoto.
        Bitmap rotatedPhoto = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);


        try {
            Bitmap mainBitmap = Bitmap.createBitmap(rotatedPhoto.getWidth(), rotatedPhoto.getHeight(), Bitmap.Config.ARGB_8888);

            // The unrotated size is safe for the font because rotation only swaps sides and the
            // smaller one is kept. For 1080x1920 the smaller side is 1080, the scale 1.5 and the
            // font 45 px.
            int width = photo.getWidth();
            int height = photo.getHeight();
            int bitmapSize = height < width ? height : width; // takes height if it smaller than width and vice versa
            float scaleFactor = bitmapSize/720f; // scaleFactor used to control size of text (30px for image with width/height = 720px)
            int defaultFontSize = 30;
            int fontSize = Math.round(defaultFontSize*scaleFactor);

            Canvas canvas = new Canvas(mainBitmap);
            Paint paint = new Paint();
            paint.setTextSize(fontSize);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(rotatedPhoto, 0f, 0f, null);

            // The width of "yY" at this text size stands in for line spacing. The address is drawn
            // near the bottom edge and the date one such step above it.
            float lineHeight = paint.measureText("yY");
            canvas.drawText(address, 20, rotatedPhoto.getHeight() - lineHeight + 5f, paint);
            canvas.drawText(currentDataTime, 20, rotatedPhoto.getHeight() - lineHeight*2, paint);

            try {
                mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(fileName)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            rotatedPhoto.recycle();
            photo.recycle();
            mainBitmap.recycle();
        }catch (Exception | OutOfMemoryError e){
            UIUtils.toast(getApplicationContext(), "Za duży rozmiar zdjęcia! Zmniejsz jakość.");
        }
    }

    /**
     * Centre-crops the photo to 300x300 with ThumbnailUtils. It saves the crop as a JPEG named
     * "t_" plus the file name in a Thumbs subfolder next to it, then broadcasts the
     * "pl.welvilor.image" action once the file is closed.
     */
    private void createThumbnail(String fileName) {

        int width = 300;
        int height = 300;

        Bitmap oldImage;
        Bitmap ThumbImage;
        Bitmap image;

        oldImage = BitmapFactory.decodeFile(fileName);
        image = ThumbnailUtils.extractThumbnail(oldImage, width, height);

        File thumbsDir = new File(getThumbPath(fileName)[0] + "Thumbs/");
        if(thumbsDir.isDirectory()){

        }
        thumbsDir.mkdirs();

        String smallImageFilePath = getThumbPath(fileName)[2];

        try {

            FileOutputStream fos = new FileOutputStream(smallImageFilePath);
            ThumbImage = image;
            ThumbImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.close();

            Intent intStart = new Intent();
            intStart.setAction("pl.welvilor.image");
            this.sendBroadcast(intStart);

        }catch (Exception e) {
            e.printStackTrace();
        }
        image.recycle();
        Log.i("zdjecie", "createThumbnail:" + fileName);
    }


    /**
     * Splits a path at its last '/'. "/a/b/x.jpg" gives ["/a/b/", "x.jpg", "/a/b/Thumbs/t_x.jpg"];
     * a path without '/' gives an empty directory.
     */
    private String[] getThumbPath(String path){
        String[] pathArray = new String[3];
        String[] tableSector = path.split("/");
        String file = tableSector[tableSector.length-1];
        String wrkDir = path.substring(0, path.length()-file.length());
        String thumbPath = wrkDir+"Thumbs/t_"+file;
        pathArray[0] = wrkDir;
        pathArray[1] = file;
        pathArray[2] = thumbPath;

        return pathArray;
    }


    protected void SetProperRotation() {
    }

}
