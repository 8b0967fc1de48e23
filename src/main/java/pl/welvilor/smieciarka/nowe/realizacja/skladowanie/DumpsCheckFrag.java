/*
 * Entry screen of the disposal-trip flow for the route list in the intent's "numerListy" extra.
 * Once its view exists, it counts the list's properties that are finished but not yet tied to a
 * trip, and those not finished, and shows both numbers. The add button is enabled only when the
 * first count is above zero. Tapping it asks the parent DumpsInterface fragment to open the add
 * form.
 */
package pl.welvilor.smieciarka.nowe.realizacja.skladowanie;

import android.app.Fragment;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DumpsCheckFrag extends Fragment {
    private Cursors cursors = new Cursors();
    private DumpsInterface dInterface;
    private String nrlisty = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_dumps, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This throws ClassCastException unless the parent fragment implements DumpsInterface.
        dInterface = (DumpsInterface) getParentFragment();
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            nrlisty = extras.getString("numerListy");
        }
        setButtonDodajSkladowanieClickAction();
    }


    private void setButtonDodajSkladowanieClickAction() {
        Button btAddDump = (Button) getView().findViewById(R.id.ivDumpAction);
        TextView tvHeader = (TextView) getView().findViewById(R.id.tvHeader);
        TextView textViewDone = (TextView) getView().findViewById(R.id.tvDone);
        TextView textViewUndone = (TextView) getView().findViewById(R.id.tvUndone);
        int done = donePropertiesWithoutDump();
        textViewDone.setText(Integer.toString(done));
        textViewUndone.setText(Integer.toString(undoneProperties()));

        // With zero done properties, the disabled button also gets an empty listener, which
        // replaces any earlier one.
        if (done > 0) {
            tvHeader.setText("Możesz dodać nowe składowanie");
            btAddDump.setEnabled(true);
            btAddDump.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dInterface.addDump();
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            tvHeader.setText("Nie można dodać nowego składowania");
            btAddDump.setEnabled(false);
            btAddDump.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Counts properties with czyOk not zero and an empty or null id_kursu2, the rows DumpAddFrag
     * stamps on save. The result is 0 unless cursors.checkCursor accepts the cursor.
     */
    private int donePropertiesWithoutDump() {
        Uri uri1 = ProviderMD.PosesjeTMD.CONTENT_URI;
        String selection = "czyOk != 0 AND (id_kursu2 ='' OR id_kursu2 IS NULL)  AND id_listy=?";
        Cursor cur = getActivity().getContentResolver().query(uri1, null,
                selection,
                new String[]{nrlisty},
                "_id");
        cur.moveToFirst();
        int count = 0;
        if (cursors.checkCursor(cur)) {
            count = cur.getCount();
        }
        cur.close();
        return count;
    }

    /**
     * Counts properties with czyOk = 0 on this list; this number is only displayed and never
     * affects the button.
     */
    private int undoneProperties() {
        Uri uri1 = ProviderMD.PosesjeTMD.CONTENT_URI;
        String selection = "czyOk = 0 AND id_listy=?";
        Cursor cur = getActivity().getContentResolver().query(uri1, null,
                selection,
                new String[]{nrlisty},
                "_id");
        cur.moveToFirst();
        int count = 0;
        if (cursors.checkCursor(cur)) {
            count = cur.getCount();
        }
        cur.close();
        return count;
    }
}
