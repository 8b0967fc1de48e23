/*
 * Clears data older than a retention period when the start-of-work screen is shown.
 * onActivityCreated stores the host activity as rpInterface, the ContentResolver and the keep-days
 * preference in fields, then starts Czyszczenie on the thread pool. Czyszczenie runs the five
 * CzyszczenieStarychDanych deletes in a fixed order on a background thread and reports each step
 * through the shared progress field. It reports status false to the host before starting and true
 * after the last delete.
 */
package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class RozpoczeciePracyCzyszczenieStarychDanychFragment extends Fragment {
	RozpoczeciePracy_intefrace	rpInterface;
	ContentResolver	resolver;
	int	keepDays;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_rozpoczecie_pracy_czyszczenie_starych_danych, container, false);

		return root;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host activity must implement RozpoczeciePracy_intefrace or this cast throws
		// ClassCastException; the task uses it at start and at finish.
		rpInterface = (RozpoczeciePracy_intefrace) getActivity();
		// The application context's resolver is kept, so the deletes do not depend on the
		// activity's own context.
		resolver = getActivity().getApplicationContext().getContentResolver();
		keepDays = PreferencesUtils.pref_keep_days(getActivity());

		// The fields above must be set before this point, because doInBackground reads resolver
		// and keepDays from another thread.
		Czyszczenie          czyszczenie          = new Czyszczenie();
		czyszczenie.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR ,new Void[0]);

	}


	public class Czyszczenie extends AsyncTask<Void, Void, Void> {

		/**
		 * Written on the background thread and read in onProgressUpdate on the UI thread.
		 * publishProgress passes no values, so an update shows whatever text the field holds when
		 * it runs.
		 */
		String progress="";

		@Override
		protected void onPreExecute() {

			rpInterface.setCzyszczenieStatus(false);

			// Every view access is guarded because the fragment's view may be gone, for example
			// after the fragment is detached, while the task is still running.
			if(getView()!=null)
			{

				TextView message = (TextView) getView().findViewById(R.id.tvMessage);
				if (message != null) {
					message.setText("Czyszczenie starych danych");
				}

				ProgressBar pbPobieranie = (ProgressBar) getView().findViewById(R.id.pbCzyszczeniePobieranie);
				if (pbPobieranie != null) {
					pbPobieranie.setVisibility(View.VISIBLE);
				}

				ImageView ivOK = (ImageView) getView().findViewById(R.id.ivCzyszczenieOk);
				if (ivOK != null) {
					ivOK.setVisibility(View.GONE);
				}

			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Read when the activity was created; the number is pasted straight into the date()
			// modifiers below, e.g. 30 gives date('now','-30 day').
			String days= Integer.toString(keepDays);

			CzyszczenieStarychDanych cs = new CzyszczenieStarychDanych();

			progress="Usuwanie starych logów";
			publishProgress();


			// Each delete returns a summary with its row count, which replaces the step name in
			// the displayed text.
			progress=cs.deleteOldLogs(days);
			publishProgress();
			progress="Usuwanie starych tras";
			publishProgress();


			progress=cs.deleteOldTracks(days);
			publishProgress();
			progress="Usuwanie starych informacji GPS";
			publishProgress();


			progress=cs.deleteOldGPS(days);
			publishProgress();
			progress="Usuwanie starych informacji o trasach GPS";
			publishProgress();


			progress=cs.deleteOldGPSTrack(days);
			publishProgress();
			progress="Usuwanie starych kursów na składowisko";
			publishProgress();


			progress=cs.deleteOldDumps(days);
			publishProgress();



			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Every update, including the first one that only names a step, hides the progress bar
			// and shows the OK image.
			if(getView()!=null) {
				TextView message = (TextView) getView().findViewById(R.id.tvMessage);
				if (message != null) {
					message.setText(progress);
				}
				ProgressBar pbPobieranie = (ProgressBar) getView().findViewById(R.id.pbCzyszczeniePobieranie);
				if (pbPobieranie != null) {
					pbPobieranie.setVisibility(View.GONE);
				}
				ImageView ivOK = (ImageView) getView().findViewById(R.id.ivCzyszczenieOk);
				if (ivOK != null) {
					ivOK.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs after all five deletes have returned, so the host is told the cleanup has
			// finished.
			rpInterface.setCzyszczenieStatus(true);

			if(getView()!=null) {
				TextView message = (TextView) getView().findViewById(R.id.tvMessage);
				if (message != null) {
					message.setText("Zakończone czyszczenie starych danych");
				}
			}

		}
	}

	private class CzyszczenieStarychDanych
	{
		Cursors cursors = new Cursors();

		public CzyszczenieStarychDanych() {
		}

		public String deleteOldLogs(String days) {
			Uri uri=ProviderMD.ErrorsTMD.CONTENT_URI;
			// SQLite's date() returns only the day as YYYY-MM-DD, with 'now' in UTC, so rows up to
			// that boundary string are removed.
			String WhereCloseStatement = "time<= date('now','-" + days + " day')";
			int deletedLogs= resolver.delete(uri, WhereCloseStatement, null);
			return  "Usunąłem:" + Integer.toString(deletedLogs) + " starych logów,";
		}

		private String deleteOldTracks(String days) {

			Uri urntp = ProviderMD.PosesjeTMD.CONTENT_URI;
			Uri urnt = ProviderMD.TrasyTableMetaData.CONTENT_URI;



			// Only lists that are both old and marked 'wyslano' are removed; the same clause is
			// reused for the final delete.
			String WhereCloseStatement = "data_listy<= date('now','-" + days + " day') AND wyslana ='wyslano'";

			Cursor cursor = resolver.query(urnt, null, WhereCloseStatement, null, "data_listy");

			// Each list's posesje rows are deleted by nr_listy before the lists themselves,
			// because the numbers could not be looked up once the lists are gone.
			while (cursor.moveToNext()) {
				String nrListy = cursors.getStringFromCursor(cursor,"nr_listy");
				String WhereClosePosesjeStatement = "id_listy='" + nrListy + "'";
				int deletedPoses = resolver.delete(urntp, WhereClosePosesjeStatement, null);

			}

			int deletedTracks= resolver.delete(urnt, WhereCloseStatement, null);
			cursor.close();

			// The count covers list rows only; the deleted posesje rows are not included.
			String message = "Usunąłem:" + Integer.toString(deletedTracks) + " starych tras,";
			return  message ;

		}

		private String deleteOldGPS(String days) {
			Uri uri=ProviderMD.GpsTMD.CONTENT_URI;
			String WhereCloseStatement = "time<= date('now','-" + days + " day')";
			int deletedGpsInfo= resolver.delete(uri, WhereCloseStatement, null);
			return  "Usunąłem:" + Integer.toString(deletedGpsInfo) + " starych fixów GPS,";
		}

		private String deleteOldGPSTrack(String days) {
			Uri uri=ProviderMD.GpsTrackTMD.CONTENT_URI;
			String WhereCloseStatement = "time<= date('now','-" + days + " day')";
			int deletedGpsInfoTrack= resolver.delete(uri, WhereCloseStatement, null);
			return  "Usunąłem:" + Integer.toString(deletedGpsInfoTrack) + " starych fixów tras GPS,";
		}

		private String deleteOldDumps(String days) {
			Uri uri = ProviderMD.KursySkladTMD.CONTENT_URI;

			// dump runs are kept for a fixed 15 days, independent of the keep-days preference
			String WhereCloseStatement = "substr(godzina,7,4)||substr(godzina,1,2)||substr(godzina,4,2)<= strftime('%Y%m%d','now','-15 day') AND wyslano=1";
			int deletedGpsDumps= resolver.delete(uri, WhereCloseStatement, null);
			return  "Usunąłem:" + Integer.toString(deletedGpsDumps) + " starych składowań,";
		}



	}

}
