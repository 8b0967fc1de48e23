/*
 * Shows a thumbnail gallery of a property's photos and a button for taking a new photo.
 * onActivityCreated reads the list id, computer number, container type and segregation flag from
 * the hosting activity's intent. It then resolves a comma-separated list of property ids: the
 * passed _id under segregation, otherwise every matching row from the properties provider.
 * onResume runs after that and rebuilds the gallery each time from the photo table, newest first.
 * Photo and thumbnail clicks go to the hosting activity through RealisationDetailsInterface.
 */
package pl.welvilor.smieciarka.nowe.realizacja.szczegoly;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackInterface;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class RealisationDetailsGalleryFrag extends Fragment {

    String _id = "";
    String nrKomp = "";
    String numerListy = "";
    Boolean segregacja = false;
    String typPojemnika = "";

    /**
     * Comma-separated property ids, for example "12,15". They fill the IN clause of the photo
     * query and are passed to zrobZjecie.
     */
    String listOf_propId = "";

    private Cursors cursors = new Cursors();
    RealisationDetailsInterface rdInterface;
    TrackInterface tInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast fails with ClassCastException if the hosting activity does not implement
        // RealisationDetailsInterface.
        rdInterface = (RealisationDetailsInterface) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (rdInterface == null) rdInterface = (RealisationDetailsInterface) getActivity();

        // Without extras, every field keeps its initial value: segregacja false and the strings
        // empty.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            segregacja = b.getBoolean("segregacja");
            _id = b.getString("_id");
            numerListy = b.getString("numerListy");
            nrKomp = b.getString("nrkomp");
            typPojemnika = b.getString("typPojemnika");
        }

        if (segregacja) {
            // Under segregation the row's own _id is the only property whose photos are shown.
            listOf_propId = _id;
        } else {
           listOf_propId = getListOfPropId(numerListy, nrKomp, typPojemnika); //zapytanie do bazy o id posesji
        }

        final Button photo_button = (Button) getView().findViewById(R.id.buttonPhoto);
        photo_button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdInterface.zrobZjecie(listOf_propId);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showPhotosOfProperty();
    }

    /**
     * Builds the selection from list id and computer number, then collects the matching _id
     * values. Under the address-only grouping preference the container type is left out, so every
     * container at that number matches. Otherwise the type is added as a quoted string. Ids 4 and
     * 9 build "4,9," and the trailing comma is cut to give "4,9"; no rows give "".
     */
    private String getListOfPropId(String switchListId, String nrKomp, String typPojemnika) {
        String modLiczPoj = "";
        Uri listUri = ProviderMD.PosesjeTMD.CONTENT_URI;
        String[] projection_lista = new String[]{"_id"};
        String selection;
        Cursor listaPos;

        if (PreferencesUtils.pref_grupuj_liste_tylko_adresami(getActivity())) {
            selection = "id_listy" + "=" + switchListId + " AND " + "nr_komp" + "=" + nrKomp;
        } else {
            selection = "id_listy" + "=" + switchListId + " AND " + "nr_komp" + "=" + nrKomp + " AND " + "typ_pojemnika" + "='" + typPojemnika + "'";
        }

        listaPos = getActivity().getContentResolver().query(listUri, projection_lista, selection, null, null);

        String propId;
        while (listaPos.moveToNext()) {
            propId = cursors.getStringFromCursor(listaPos, "_id");
            modLiczPoj += propId + ",";
        }

        listaPos.close();

        if (modLiczPoj != null && !modLiczPoj.isEmpty()) return modLiczPoj.substring(0, modLiczPoj.length() - 1);
        else return modLiczPoj;
    }



    /**
     * The loader background covers the container while it is rebuilt. Removing all views from both
     * the photo strip and galleryBox first keeps repeated onResume calls from stacking duplicate
     * thumbnails or info views.
     */
    public void showPhotosOfProperty(){

        LinearLayout llContainerForPhoto = (LinearLayout) getView().findViewById(R.id.llContainerForPhoto);
        llContainerForPhoto.setBackground(getResources().getDrawable(R.drawable.loader));
        llContainerForPhoto.removeAllViews();

        ((FrameLayout) getView().findViewById(R.id.galleryBox)).removeAllViews();

        Uri uri = ProviderMD.PhotoBaseTMD.CONTENT_URI;
        String selection = "id_posesji" + " IN (" + listOf_propId + ") AND " + "id_listy" + " = " + numerListy;
        // Ordered by the date column, newest first, so the most recent photos come first in the
        // strip.
        Cursor zdjecia_posesji = getActivity().getContentResolver().query(uri, null, selection, null, "date" + " DESC");

        String pPath;
        while (zdjecia_posesji.moveToNext()) {
            pPath = cursors.getStringFromCursor(zdjecia_posesji, "filename");
            Log.i("photski", pPath);
            // The thumbnail is loaded for display, while the full path is passed along for opening
            // on click.
            addImageView(getThumbPath(pPath), pPath);

        }
        // The check uses the row count, so rows whose thumbnail file is missing still count as
        // photos.
        if (zdjecia_posesji.getCount() == 0) showNoPhotosInfo();;
        zdjecia_posesji.close();

        llContainerForPhoto.setBackground(null);
    }

    /**
     * Inserts a Thumbs folder before the file name and prefixes the name with t_: "/a/b/img.jpg"
     * becomes "/a/b/Thumbs/t_img.jpg". A path without "/" gives "Thumbs/t_img.jpg".
     */
    private String getThumbPath(String pPath){
        String mThumbPath = "";
        String[] splitPath = pPath.split("/");
        String fileName = splitPath[splitPath.length-1];

        mThumbPath = pPath.substring(0, pPath.length() - fileName.length()) +
                "Thumbs/" + "t_" + fileName;

        return mThumbPath;
    }

    private void addImageView(String thumbPath, String photoPath){

        LinearLayout llContainerForPhoto = (LinearLayout) getView().findViewById(R.id.llContainerForPhoto);

        File file = new File(thumbPath);
        // A missing thumbnail file, or one that BitmapFactory cannot decode, adds nothing to the
        // strip.
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            ImageView img = new ImageView(getActivity());
            if (bm != null) {
                // Scales the width to match a fixed 400 px height: an 800×600 bitmap gives ratio
                // 1.5 and a 533×400 view.
                float ratio = bm.getHeight() / 400.0F; //400px
                int widthForHeight = (int) (bm.getWidth() / ratio);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthForHeight, 400);
                layoutParams.setMargins(2, 2, 2, 2);
                img.setLayoutParams(layoutParams);
                img.setImageBitmap(bm);
                // The full-size photo path, not the thumbnail path, is kept on the tag for
                // openBigImage.
                img.setTag(photoPath);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openBigImage(view.getTag().toString());
                    }
                });
                llContainerForPhoto.addView(img);
            }
        }
    }

    private void openBigImage(String photoPath) {
        rdInterface.thumbnailWasClicked(photoPath);
    }

    private void showNoPhotosInfo() {
        FrameLayout galleryBox = ((FrameLayout) getView().findViewById(R.id.galleryBox));
        // Adds a plain TextView to galleryBox, which showPhotosOfProperty clears at the start of
        // each rebuild.
        galleryBox.addView(new TextView(getActivity()));
    }

}
