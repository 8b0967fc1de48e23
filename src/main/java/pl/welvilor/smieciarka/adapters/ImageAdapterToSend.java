/*
 * Lists stored photos from a database cursor. Each row shows a downscaled thumbnail, a formatted
 * date, a street address and a sent marker, with buttons to send or delete that photo. bindView
 * reads every value from the cursor held in the data field, so rows come out right only while that
 * is the cursor the base adapter positions for each row. Both buttons open a yes/no dialog built
 * on the context captured in newView. A yes either starts the upload screen for one photo or
 * removes the file and its provider row, then requeries the cursor and redraws the list.
 */
package pl.welvilor.smieciarka.adapters;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarkafoto.OnePhotoActivity;
import pl.welvilor.smieciarkafoto.SendPhotosToServerActivity;

public class ImageAdapterToSend extends CursorAdapter {


    /**
     * Helper that reads named columns from the current row of a cursor.
     */
    private Cursors cursors = new Cursors();
    LayoutInflater inflater;
    private String finalFilePath = "";

    /**
     * Set in newView and used by both dialogs, by the send intent and by the content resolver in
     * deleteImage; it is null until the first row view has been inflated.
     */
    private Context mainContext;
    /**
     * Resource id read from the first attribute of the PicGallery styleable, or 0 when the theme
     * does not set it; applied behind every thumbnail.
     */
    int defaultItemBackground;
    /**
     * The same cursor passed to the base constructor; bindView, newData and the dialog callbacks
     * all go through it rather than the cursor argument.
     */
    private Cursor data;


    public ImageAdapterToSend(Context context, Cursor c) {
        super(context, c);
        inflater = LayoutInflater.from(context);
        data = c;
        // The TypedArray is recycled once the single resource id has been read from it.
        TypedArray a = context.obtainStyledAttributes(R.styleable.PicGallery);
        defaultItemBackground = a.getResourceId(0, 0);
        a.recycle();
    }


    /**
     * Reruns the cursor's query and redraws the list, so rows added or changed in the provider
     * show up.
     */
    public void newData() {
        data.requery();
        notifyDataSetChanged();
    }

    public void goToLast() {
        data.moveToLast();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes straight from the cursor, so it changes as soon as a requery finishes.
        return data.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not the _id column; code that needs the database id must read it
        // from the cursor.
        return position;
    }


    /**
     * bindView builds a fresh holder on every call and looks up each child view again; the holder
     * is not stored on the view.
     */
    private class ViewHolderPattern {
        ImageView image;
        TextView date;
        TextView address;
        TextView send;
        Button btSend;
        Button btDelete;


    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolderPattern holder = new ViewHolderPattern();
        holder.image = (ImageView) view.findViewById(R.id.ivnew);
        holder.date = (TextView) view.findViewById(R.id.tvDate);
        holder.address = (TextView) view.findViewById(R.id.tvAddress);
        holder.send = (TextView) view.findViewById(R.id.tvSend);
        holder.btSend = (Button) view.findViewById(R.id.btSendPhoto);
        holder.btDelete = (Button) view.findViewById(R.id.btDeletePhoto);

        // The base adapter has moved data to this row before calling bindView.
        String filePath = cursors.getStringFromCursor(data, "filename");
        String dataString = cursors.getStringFromCursor(data, "date");
        String ulica = cursors.getStringFromCursor(data, "ulica");
        String numer = cursors.getStringFromCursor(data, "numer");
        int wyslano = cursors.getIntFromCursor(data, "wyslano");
        int photoID = cursors.getIntFromCursor(data, "_id");

        // A null street or number is joined in as the text null.
        String fullAddress = ulica + " " + numer;
        String niceDate = formatToNiceDate(dataString);

        // A row with no file name gets a cleared image and inert buttons, so the recycled view
        // keeps nothing from the row it showed before.
        if (filePath != null) {
            try {
                setImage(filePath, holder.image);
                // The size is in raw pixels, 300 wide and 200 high, not density-independent units.
                holder.image.setLayoutParams(new LinearLayout.LayoutParams(300, 200));
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.image.setBackgroundResource(defaultItemBackground);
                // The tag carries the path to the click listener, so a tap opens whatever path the
                // view shows at that moment.
                holder.image.setTag(filePath);

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBigImage(v.getContext(), v.getTag().toString());
                    }

                });

                holder.date.setText(niceDate);
                holder.address.setText(fullAddress);
                // Only a wyslano value of exactly 1 shows the sent text; any other value clears
                // it, so a recycled row loses an earlier marker.
                holder.send.setText(wyslano == 1 ? "wyslano" : "");


                holder.btSend.setVisibility(View.VISIBLE);
                // The photo id travels under its own tag key, and the dialog turns it into the
                // string extra that SendOnePhotoToFtpActivity passes on.
                holder.btSend.setTag(R.id.tag1, photoID);

                holder.btSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String photoID = v.getTag(R.id.tag1).toString();

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        SendOnePhotoToFtpActivity(photoID);
                                        // Requeries and redraws once the upload screen has been
                                        // started from this dialog.
                                        data.requery();
                                        notifyDataSetChanged();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        // The builder uses mainContext, which is always set by the time a button
                        // exists, because every view bindView receives was first made by newView.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
                        builder.setMessage("Chcesz teraz wysłać to zdjęcie?").setPositiveButton("Tak", dialogClickListener)
                                .setNegativeButton("Nie", dialogClickListener);
                        android.app.AlertDialog a = builder.create();
                        a.show();

                    }
                });

                // deleteImage uses this path both to find the file and to match the provider row.
                holder.btDelete.setTag(R.id.tag2, filePath);
                holder.btDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String filePath = v.getTag(R.id.tag2).toString();

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The boolean from deleteImage is ignored; the row leaves
                                        // the list after the requery only if the provider delete
                                        // matched it.
                                        deleteImage(filePath);
                                        data.requery();
                                        notifyDataSetChanged();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
                        builder.setMessage("Na pewno chcesz usunąć zdjęcie?").setPositiveButton("Tak", dialogClickListener)
                                .setNegativeButton("Nie", dialogClickListener);
                        android.app.AlertDialog a = builder.create();
                        a.show();
                    }

                });

            } catch (Exception e) {
                // A failure anywhere in this block is printed, and the widgets after the failing
                // step keep whatever the recycled view showed before.
                e.printStackTrace();
            }


        } else {
            holder.image.setImageDrawable(null);
            holder.image.setTag(null);
            holder.image.setOnClickListener(null);
            holder.date.setText(niceDate);
            holder.address.setText(fullAddress);
            holder.send.setText(wyslano == 1 ? "wyslano" : "");
            holder.btSend.setTag(R.id.tag1, null);
            holder.btSend.setOnClickListener(null);
            holder.btDelete.setTag(R.id.tag2, null);
            holder.btDelete.setOnClickListener(null);
        }

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // CursorAdapter passes its own stored context here, so every call stores the same object.
        mainContext = context;
        // attachToRoot is false because the ListView adds the row itself.
        return inflater.inflate(R.layout.listview_gallery_tosend, parent, false);
    }


    private void SendOnePhotoToFtpActivity(String photoID) {
        // Opens the upload screen in single-photo mode; the ONE flag and the photo id, as a
        // string, travel as extras.
        Intent i = new Intent(mainContext, SendPhotosToServerActivity.class);
        i.putExtra("ONE", true);
        i.putExtra("PhotoID", photoID);

        mainContext.startActivity(i);
    }

    private void openBigImage(Context context, String filePath) {

        // Passes the full-size path to the viewer, using the tapped view's context rather than
        // mainContext.
        Intent i = new Intent(context, OnePhotoActivity.class);
        i.putExtra("filePath", filePath);

        context.startActivity(i);
    }

    private void setImage(String filePath, ImageView image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes at a quarter of the width and height, a sixteenth of the
        // pixels; decodeFile returns null when the thumbnail is missing or cannot be decoded,
        // which leaves the ImageView empty.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(getThumbPath(filePath), options);
        image.setImageBitmap(bitmap);

    }

    private String getThumbPath(String filePath) {
        // Maps a photo to its thumbnail in a Thumbs folder beside it, with t_ before the name. For
        // example, /storage/Pics/a.jpg gives the last segment a.jpg and the folder /storage/Pics/,
        // and the result is /storage/Pics/Thumbs/t_a.jpg. A path with no slash gives Thumbs/t_
        // plus the whole name.
        String[] split = filePath.split("/");
        String sliced = split[split.length - 1];

        String fileLocation = filePath.substring(0, filePath.length() - sliced.length());

        String fullName = fileLocation + "Thumbs/t_" + sliced;

        return fullName;

    }


    // metoda formatująca date i czas
    private String formatToNiceDate(String imageDate) {
        // Expects eight date characters, one skipped separator, then six time characters, so
        // AABBCCCC_xxyyzz becomes AA.BB.CCCC xx:yy:zz. Null or empty input gives an empty string.
        // A shorter non-empty value throws StringIndexOutOfBoundsException, which bindView does
        // not catch, because this call comes before its try block.
        String newData = "";
        if (imageDate != null) {
            if (!imageDate.isEmpty()) {
                String niceDate = imageDate.substring(0, 8);
                String niceTime = imageDate.substring(9);

                String niceDateStr = niceDate.substring(0, 2) + "." + niceDate.substring(2, 4) + "." + niceDate.substring(4, 8);
                String niceTimeStr = niceTime.substring(0, 2) + ":" + niceTime.substring(2, 4) + ":" + niceTime.substring(4, 6);

                newData = niceDateStr + " " + niceTimeStr;
            }
        }
        return newData;
    }


    /**
     * Deletes the file first, then every provider row whose filename equals the path. The rows are
     * removed even when the file delete fails, and the returned value reflects only the file
     * delete.
     */
    private boolean deleteImage(String imageLocation) {
        boolean delete = false;
        File file = new File(imageLocation);
        delete = file.delete();

        ContentResolver res = mainContext.getContentResolver();
        String where = "filename = ?";
        res.delete(ProviderMD.PhotoBaseTMD.CONTENT_URI, where, new String[]{imageLocation});

        return delete;
    }

}
