/*
 * Shows a horizontal strip of thumbnails for one property's photos and passes thumbnail taps to
 * the hosting activity. The activity is cast to TrackInterface when the view is created and is
 * told through galleryFragmentWasCreated whenever the view draws. showPhotosOfProperty queries the
 * photo content provider for a property id, derives each thumbnail path from the stored filename,
 * and adds one scaled ImageView per readable thumbnail, tagged with the full photo path that a tap
 * sends back through thumbnailWasClicked.
 */
package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class TrackGalleryFrag extends Fragment {

    private Cursors cursors = new Cursors();
    View mListContainer;
    View mProgressContainer;
    boolean mListShown;
    TrackInterface tInterface;

    public TrackGalleryFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must implement TrackInterface, or this cast throws
        // ClassCastException when the view is created.
        tInterface = (TrackInterface) getActivity();

        // The listener fires on every draw pass, not once, so galleryFragmentWasCreated can be
        // called many times and the activity must tolerate repeated calls.
        view.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                if(tInterface!=null)
                    tInterface.galleryFragmentWasCreated();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (tInterface == null)
            tInterface = (TrackInterface) getActivity();
    }

    /**
     * Does nothing unless the view exists and holds the thumbnail container. The date DESC sort
     * puts the newest thumbnail leftmost. Rows whose thumbnail is missing or undecodable add
     * nothing, but the "Brak zdjęć" notice appears only when the query returns zero rows.
     */
    public void showPhotosOfProperty(String idPosesji){
        if (getView()!=null) {
            final LinearLayout llContainer = (LinearLayout)getView().findViewById(R.id.galleryllContainer);
            if (llContainer != null) {
                // pokaż ładowanie
                llContainer.setBackground(getResources().getDrawable(R.drawable.loader));

                llContainer.removeAllViews(); // usuń poprzednie miniatury
                FrameLayout box = (FrameLayout)getView().findViewById(R.id.galleryBox);
                box.removeAllViews(); // trzeba usunąć komunikat "Brak zdjęć"

                Uri uri = ProviderMD.PhotoBaseTMD.CONTENT_URI;
                String where = "id_posesji=?";
                Cursor cursor = getActivity().getContentResolver().query(uri, null, where, new String[]{String.valueOf(idPosesji)}, "date DESC");
                while (cursor.moveToNext()){
                    String photoPath = cursors.getStringFromCursor(cursor, "filename");
                    String thumbPath = getThumbPath(photoPath);

                    addImageView(thumbPath, photoPath);
                }
                if(cursor.getCount()==0)
                    showNoPhotosInfo();
                cursor.close();

                llContainer.setBackground(null); // ukryj ładowanie
            }
        }
    }

    /**
     * Inserts a Thumbs folder and a t_ prefix before the file name: /x/photos/a.jpg becomes
     * /x/photos/Thumbs/t_a.jpg, and a bare a.jpg with no slash becomes Thumbs/t_a.jpg.
     */
    private String getThumbPath(String PhotoPath){
        String[] parts = PhotoPath.split("/");
        String fileName = parts[parts.length-1];
        String path = PhotoPath.substring(0, PhotoPath.length()-fileName.length());
        return path + "Thumbs/" + "t_" + fileName;
    }

    /**
     * Scales each thumbnail to the container's current height, keeping its aspect ratio, so the
     * container must already be laid out for getHeight to give a usable size.
     */
    private void addImageView(String thumbPath, String tag){
        final LinearLayout llContainer = (LinearLayout)getView().findViewById(R.id.galleryllContainer);
        if (llContainer != null) {
            File imgFile = new File(thumbPath);
            if(imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                ImageView myImage = new ImageView(getActivity());

                if (myBitmap != null) {
                    // Bitmap height over container height; a 200x150 bitmap in a 100 px tall
                    // container gives 1.5 and a width of 200/1.5 = 133 px, so bitmapHeight holds
                    // the scaled width.
                    float ratio = ((float)myBitmap.getHeight())/((float)llContainer.getHeight());

                    int parentHeight = llContainer.getHeight();
                    int bitmapHeight = (int)(myBitmap.getWidth()/ratio);
                    LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(bitmapHeight, parentHeight);
                    paramsImg.setMargins( 2, 2, 2, 2);
                    myImage.setLayoutParams(paramsImg);
                    myImage.setImageBitmap(myBitmap);
                    myImage.setTag(tag);
                    myImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openBigImage(view.getTag().toString());
                        }
                    });
                    llContainer.addView(myImage);
                }
            }
        }
    }

    private void openBigImage(String path){
        tInterface.thumbnailWasClicked(path);
    }

    private void showNoPhotosInfo(){
        FrameLayout box = (FrameLayout)getView().findViewById(R.id.galleryBox);
        TextView tvInfo = new TextView(getActivity());

        tvInfo.setText("Brak zdjęć");
        box.addView(tvInfo);
    }
}// class
