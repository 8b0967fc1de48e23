/*
 * Builds each navigation drawer row by inflating layoutResourceId and filling its icon and its
 * name from the ObjectDrawerItem at that position.
 */
package pl.welvilor.smieciarka.nowe;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.welvilor.smieciarka.R;

/**
 * Class implementing adapter for navigation drawer. It is used to display image
 * icons and text in each row of the drawer. Each row contains an icon and a single
 * text.
 *
 */

public class DrawerItemCustomAdapter extends ArrayAdapter<ObjectDrawerItem> {

    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    Context mContext;
    int layoutResourceId;
    ObjectDrawerItem data[] = null;


    public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, ObjectDrawerItem[] data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not reused.
        LayoutInflater inflater = ((Activity) this.mContext).getLayoutInflater();
        View row = inflater.inflate(this.layoutResourceId, parent, false);

        ImageView imageViewIcon = (ImageView) row.findViewById(R.id.imageViewIcon);
        TextView textViewName = (TextView) row.findViewById(R.id.textViewName);

        // folder.icon is passed to setImageResource as a drawable resource id, and folder.name
        // becomes the row text.
        ObjectDrawerItem folder = data[position];

        imageViewIcon.setImageResource(folder.icon);
        // Fixes the icon at 50 by 50; RelativeLayout.LayoutParams take pixel sizes, not
        // density-independent units.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
        imageViewIcon.setLayoutParams(params);
        textViewName.setText(folder.name);

        return row;
    }
}
