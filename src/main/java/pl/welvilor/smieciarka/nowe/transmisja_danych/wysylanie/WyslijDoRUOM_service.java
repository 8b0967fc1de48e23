/*
 * Runs a background service that uploads the data of one route list per worker thread when asked
 * to by local broadcasts. Property visits, landfill trips and photos go first to the web service
 * through DataExchange, and then, if a preference is on, are posted again one record at a time as
 * HTTP forms. The receiver starts a WysylanieTrasyWorker thread for each list number and records
 * it in currentThreadsArray. The worker creates a Wysylanie, registers it in currentWysylanieArray
 * and calls its send steps in a fixed order; each send step does nothing once Cancel has set its
 * flag. Progress, errors and the set of lists being sent go out as local broadcasts. Upload state
 * is written back into the provider's wyslano, gps_sent, sent and wyslano_www columns, so the next
 * query selects only rows that are still pending.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych.wysylanie;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.HttpRequestResult;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.entities.WebServiceResult;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class WyslijDoRUOM_service extends Service
{
	/**
	 * Set to the service itself in onCreate; worker threads use it for provider queries and
	 * broadcasts through the enclosing instance.
	 */
	private Context serviceCtx;
	/**
	 * Shared helper that every nested Wysylanie uses to read cursor columns by name.
	 */
	private Cursors cursors=new Cursors();
	/**
	 * Group that every worker thread is created in.
	 */
	private ThreadGroup serviceThreadGroup=new ThreadGroup("serviceThread");
	/**
	 * List number to the thread sending it. A non-null entry stops a second start for the same
	 * list, and the stop action checks it; entries are removed by Wysylanie when sending ends or
	 * is cancelled.
	 */
	private Map<String,Thread> currentThreadsArray=new HashMap<String,Thread>();
	/**
	 * List number to its Wysylanie, put by the worker thread when run begins. Its key set is what
	 * gets broadcast as the lists being sent and what the remaining-count query covers.
	 */
	private Map<String,WysylanieTrasyWorker.Wysylanie> currentWysylanieArray=new HashMap<String,WysylanieTrasyWorker.Wysylanie>();
	/**
	 * Epoch seconds at the start of the most recently started worker; all workers share it, so
	 * each new start resets the rate baseline.
	 */
	private long pozostalo_timer=0;
	/**
	 * Unsent row count over all active lists, taken at that same start; the baseline from which
	 * the sent-so-far figure is derived.
	 */
	private int pozostalo_ilosc=0;

	/**
	 * LocalBroadcastManager delivers these on the main thread, so this receiver only starts
	 * threads, sets flags or sends replies; all network and bulk database work happens in the
	 * worker threads.
	 */
	private BroadcastReceiver wysylanieDoRuom_wyslijTrase=new BroadcastReceiver()
	{
		@Override public void onReceive(Context ctx,Intent intent)
		{
			String action=intent.getAction();
			String nrListy;

			// A list that already has a thread in the map is ignored, so repeated start requests
			// for one list do not run two uploads at once.
			if (action.equals("wysylanieDoRUOM-wyslij-trase"))
			{
				nrListy=intent.getStringExtra("nrListy");

				if (currentThreadsArray.get(nrListy)==null)
				{
					// The Runnable receives the receiver's context, which it uses for Settings,
					// broadcasts and some provider queries.
					Thread si=new Thread(
						serviceThreadGroup,
						new WysylanieTrasyWorker(ctx,nrListy),
						"pl.welvilor.smieciarka.nowe.transmisja_danych.wysylanie.PobierzZRUOM_service");

					si.start();
					currentThreadsArray.put(nrListy,si);
				} 
			}
			else if (action.equals("wysylanieDoRUOM-zatrzymaj-wysylanie-trasy"))
			{
				// Stopping is cooperative: Cancel only sets a flag that the send loops test, so
				// the batch or request in progress finishes first. If the thread exists but its
				// Wysylanie is not yet registered, this request changes nothing.
				nrListy=intent.getStringExtra("nrListy");

				if (currentThreadsArray.get(nrListy)!=null)
				{
					if(currentWysylanieArray.get(nrListy) != null) {
						WysylanieTrasyWorker.Wysylanie wysylanie = currentWysylanieArray.get(nrListy);
						wysylanie.Cancel();
					}
				}
				else
				{
					// Sent on the silent channel when no thread is recorded for the list number.
					broadcastSilentErrorMessage("Thread doesn't exist");
				}
			}
			else if (action.equals("wysylanieDoRUOM-zatrzymaj-wysylanie"))
			{
				// ta akcja nie wykonuje niczego
			}
			else if (action.equals("wysylanieDoRUOM-daj-pozostalo-do-wyslania"))
			{
				// Replies with the estimated time left across all active lists.
				broadcastPozostaloDoWyslania();
			}
			else if (action.equals("wysylanieDoRUOM-daj-liste-aktualnie-wysylanych"))
			{
				// Replies with the list numbers that currently have a registered Wysylanie.
				broadcastListaWysylanych();
			}
		}
	};

	/**
	 * Not bindable; callers reach the service only through the local broadcast actions.
	 */
	@Override public IBinder onBind(Intent intent) { return null; }

	/**
	 * Registers the receiver for the five request actions; broadcasts sent before this
	 * registration are not delivered to it.
	 */
	@Override public void onCreate()
	{
		super.onCreate();

		serviceCtx=this;
		IntentFilter ifilter=new IntentFilter();

		ifilter.addAction("wysylanieDoRUOM-wyslij-trase");
		ifilter.addAction("wysylanieDoRUOM-zatrzymaj-wysylanie-trasy");
		ifilter.addAction("wysylanieDoRUOM-zatrzymaj-wysylanie");
		ifilter.addAction("wysylanieDoRUOM-daj-liste-aktualnie-wysylanych");
		ifilter.addAction("wysylanieDoRUOM-daj-pozostalo-do-wyslania");
		LocalBroadcastManager lbm=LocalBroadcastManager.getInstance(getApplicationContext());
		lbm.registerReceiver(wysylanieDoRuom_wyslijTrase,ifilter);
	}

	/**
	 * START_STICKY asks the system to recreate the service if it is killed; the in-memory maps
	 * then start empty.
	 */
	@Override public int onStartCommand(Intent intent,int flags,int startId)
	{
		super.onStartCommand(intent,flags,startId);
		return START_STICKY;
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		// Unregisters the receiver; worker threads that are already running are not stopped here.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wysylanieDoRuom_wyslijTrase);
	}

	/**
	 * The list is built from currentWysylanieArray, so a list whose thread has started but whose
	 * run has not yet registered a Wysylanie is not included.
	 */
	private void broadcastListaWysylanych()
	{
		ArrayList<String> lista=new ArrayList(currentWysylanieArray.keySet());
		Intent i=new Intent("wysylanieDoRUOM-lista-aktualnie-wysylanych");
		i.putStringArrayListExtra("listaWysylanych",lista);
		LocalBroadcastManager.getInstance(serviceCtx).sendBroadcast(i);
	}

	/**
	 * Visible error channel; used for photo upload failures.
	 */
	private void broadcastErrorMessage(String errorText)
	{
		Intent i=new Intent("wysylanieDoRUOM-error-message");
		i.putExtra("error",errorText);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}

	/**
	 * Separate action so listeners can handle these messages apart from the visible ones.
	 */
	private void broadcastSilentErrorMessage(String errorText)
	{
		Intent i=new Intent("wysylanieDoRUOM-silent-error-message");
		i.putExtra("error",errorText);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}

	/**
	 * Rate equals rows sent since the baseline divided by the seconds elapsed, and the result
	 * equals the current unsent count times that rate. Example: baseline 100 unsent, 40 seconds
	 * later 60 unsent, so wyslano 40, rate 1.0 and czasPozostaly "60".
	 */
	private void broadcastPozostaloDoWyslania()
	{
		long pozostalo_timer_tmp=0;
		float pozostalo=0;
		int pozostalo_int,pozostalo_ilosc_tmp_int;
		pozostalo_timer_tmp=((System.currentTimeMillis()/1000)-pozostalo_timer);
		pozostalo_ilosc_tmp_int=getPozostaloDoWyslaniaWszystkie();
		int wyslano=pozostalo_ilosc-pozostalo_ilosc_tmp_int;

		// When less than a second has passed, the rate stays 0 and the reported value is 0, which
		// avoids dividing by zero.
		if (pozostalo_timer_tmp>0) { pozostalo=(float) wyslano/(float)pozostalo_timer_tmp; }
		pozostalo_int=(int)(pozostalo_ilosc_tmp_int*pozostalo);

		ArrayList<String> lista=new ArrayList(currentWysylanieArray.keySet());
		Intent i=new Intent("wysylanieDoRUOM-pozostalo-do-wyslania");
		i.putExtra("czasPozostaly",Integer.toString(pozostalo_int));
		LocalBroadcastManager.getInstance(serviceCtx).sendBroadcast(i);

		return;
	}

	/**
	 * Counts rows still pending over every list that has a registered Wysylanie, for both the web
	 * service flags and the www flags.
	 */
	private int getPozostaloDoWyslaniaWszystkie()
	{
		int ilosc=0;
		ArrayList<String> listaWysylanych=new ArrayList(currentWysylanieArray.keySet());

		// With no active lists the query is skipped and 0 is returned, which also keeps the IN
		// clause from being empty.
		if(listaWysylanych.size()>0) {
			String sqlList = "";

			// Joins the keys with commas and cuts the trailing one, for example keys 12 and 15
			// give "12,15"; the values go into the SQL unquoted.
			for (int j = 0; j < listaWysylanych.size(); j++) {
				sqlList += listaWysylanych.get(j) + ",";
			}

			sqlList = sqlList.substring(0, (sqlList.length() - 1));

			Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
			// Each select returns only _id, so UNION merges equal _id values from different tables
			// or conditions into a single row of the count.
			String query = "SELECT _id FROM posesje WHERE id_listy IN (" + sqlList + ") AND wyslano !=1 " +
					" UNION SELECT _id FROM kursysklad WHERE nr_listy IN (" + sqlList + ") AND wyslano !=1 " +
					" UNION SELECT _id FROM baza_zdjec WHERE id_listy IN (" + sqlList + ") AND wyslano !=1 " +
					" UNION SELECT _id FROM posesje WHERE id_listy IN (" + sqlList + ") AND gps_sent !=1 " +
					" UNION SELECT _id FROM kursysklad WHERE nr_listy IN (" + sqlList + ") AND sent !=1 " +
					" UNION SELECT _id FROM baza_zdjec WHERE id_listy IN (" + sqlList + ") AND wyslano_www !=1 ";
			// The whole statement is passed as the selection with "customQuery" in the sort slot;
			// how it is run is decided inside ProviderMD.
			Cursor r=serviceCtx.getContentResolver().query(uri, null, query, null, "customQuery");

			// A null cursor leaves the count at 0.
			if (r!=null)
			{
				ilosc=r.getCount();
				r.close();
			}
		}
		else Log.i("progres","il do wysl. nie ma list");
		return ilosc;
	}

	/**
	 * Runnable for one list; it keeps the context, the list number and a Settings bound to that
	 * context, from which each step reads the connection parameters.
	 */
	class WysylanieTrasyWorker implements Runnable
	{
		private Context ctx;
		private String nrListy;
		private Settings settings=new Settings();

		public WysylanieTrasyWorker(Context context,String trasa)
		{
			ctx=context;
			nrListy=trasa;
			// Settings gets its context here, before any getter is called in the send steps.
			settings.setContext(ctx);
		} 

		/**
		 * Plain status text for listeners of "wysylanieDoRUOM-text".
		 */
		private void broadcastText(String txt)
		{
			Intent i=new Intent("wysylanieDoRUOM-text");
			i.putExtra("text",txt);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
		}

		/**
		 * Step order: register the Wysylanie, set the rate baseline, announce the active lists,
		 * send properties, trips and photos to the web service, optionally repeat to www, mark the
		 * route as sent if nothing is pending, then remove the map entries. After a cancel, the
		 * remaining send steps return at their own check, but the final check and cleanup still
		 * run.
		 */
		@Override public void run()
		{
			broadcastText("Wysylanie rozpoczete");

			// Building Wysylanie runs four provider queries for the www counters before anything
			// is sent.
			Wysylanie w=new Wysylanie(nrListy);

			// Registered before the baseline is taken so that this list's pending rows are part of
			// pozostalo_ilosc.
			currentWysylanieArray.put(nrListy,w);
			// Overwrites the shared baseline, so the time estimate after this point measures from
			// this list's start.
			pozostalo_timer=(System.currentTimeMillis()/1000);
			pozostalo_ilosc=getPozostaloDoWyslaniaWszystkie();
			broadcastListaWysylanych();
			w.wyslijTrase();
			w.wyslijKursy();
			w.wyslijZdjeciaNaTrasie();

			// The preference is read only after the web service steps have finished.
			if(PreferencesUtils.pref_send_to_www(serviceCtx)==true) {
				w.www_wyslijTrase();
				w.www_wyslijKursy();
				w.www_wyslijZdjecia();
			}

			// Updates the route's status only when the pending count is exactly zero.
			w.sprawdzCzyWszystkoWyslane();
			// Runs whether or not sending was cancelled, so the list leaves both maps and can be
			// started again.
			w.zakonczWysylanie();
		}

		/**
		 * Builds one line of the local errorStr log: a timestamp, a colon and txt left-justified
		 * to at least 20 characters, ending with a newline.
		 */
		public String LogTime(String txt) { return new SimpleDateFormat("dd-mm HH:mm:ss.SSS").format(new Date())+":"+String.format("%-20s", txt)+"\n"; }

		/**
		 * The counts sent here are running totals for the current step, so every call carries the
		 * cumulative figures.
		 */
		private void broadcastProgresWysylaniaTrasy(String nrListy,int iloscNaTrasie,int iloscWyslanych,int iloscNiewyslanych,String wrongMessage,String connectionError)
		{
			Intent i=new Intent("wysylanieDoRUOM-progres-wysylania-trasy");
			i.putExtra("nrListy",nrListy);
			i.putExtra("iloscNaTrasie",iloscNaTrasie);
			i.putExtra("iloscWyslanych",iloscWyslanych);
			i.putExtra("iloscNiewyslanych",iloscNiewyslanych);
			i.putExtra("wrongMessage",wrongMessage);
			i.putExtra("connectionError",connectionError);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
		}

		/**
		 * State for sending one list: the cancel flag plus four www counters that are computed
		 * once.
		 */
		public class Wysylanie
		{
			private String nrListy;
			/**
			 * Set from the receiver thread by Cancel and read by the worker between batches and
			 * records.
			 */
			private boolean isCancelled=false;
			/**
			 * The four www_ counters are filled in the constructor and posted unchanged with every
			 * property record, so they reflect the moment sending began.
			 */
			private String www_allprops;
			private String www_doneprops;
			private String www_allcount;
			private String www_donecount;

			public Wysylanie(String nrListy)
			{
				this.nrListy=nrListy;
				www_allprops=getAllPosCount();
				www_doneprops=getDonePosCount();
				www_allcount=getAllPojCount();
				www_donecount=getDonePojCount();
			}

			/**
			 * Only raises the flag; the thread is not interrupted here, and the map entries are
			 * removed later by the step that notices the flag.
			 */
			private void Cancel()
			{
				isCancelled=true;
			}

			/**
			 * Called on the worker thread itself, so interrupt only sets that thread's own
			 * interrupt status; removing both entries lets a new start request for this list go
			 * ahead. If a cancel path already removed them, only the list broadcast is sent.
			 */
			private void zakonczWysylanie()
			{
				if (currentThreadsArray.get(this.nrListy)!=null) {
					Thread t=currentThreadsArray.get(this.nrListy);
					t.interrupt();
					currentThreadsArray.remove(this.nrListy);
					currentWysylanieArray.remove(this.nrListy);
				}

				broadcastListaWysylanych();
			}

			/**
			 * Sends unsent property rows in batches until a call reports zero sent and zero
			 * failed. ret starts as {"0","1",""} so the first pass enters the loop; from then on
			 * each DataExchange result must have at least four elements because ret[3] is read.
			 */
			private String wyslijTrase()
			{
				if (!isCancelled)
				{
					int iloscNaTrasie=pobierzIloscNaTrasie(nrListy);
					int iloscWyslanych=0;
					int iloscNiewyslanych=0;
					String wrongMessage="";
					String connectionError="";
					String errorStr="";

					// First progress message with the total and zero counts, before any batch.
					broadcastProgresWysylaniaTrasy(nrListy,iloscNaTrasie,0,0,"","");

					Parametry parametry=new Parametry();

					parametry.urlTransWS=settings.getWebServiceUrl();
					parametry.psswdTransWS=settings.getWebServicePassword();
					parametry.kodSam=settings.getMainCarCode();

					DataExchange de=new DataExchange(parametry,ctx);
					String[] ret={ "0","1","" };
					int nrPolaczenia=0;

					Uri url=ProviderMD.PosesjeTMD.CONTENT_URI;
					// Only rows with wyslano other than 1 are selected, in batches ordered by
					// id_posesji.
					String sql="id_listy = '"+nrListy+"' AND wyslano <>1";
					// LIMIT is placed in the sort argument to cap the batch; with a package size
					// of 50 the sort becomes "id_posesji LIMIT 50".
					String sort="id_posesji LIMIT "+Integer.toString(PreferencesUtils.pref_sent_package_size(ctx));

					while ((Integer.parseInt(ret[1])!=0 || Integer.parseInt(ret[0])!=0) && isCancelled==false)
					{
						errorStr+=LogTime("wysylanie "+nrListy);

						// Re-read on every pass, and chooses between the old and new DataExchange
						// upload methods.
						if (PreferencesUtils.pref_stare_pobieranie(ctx))
						{
							ret=de.old_setPalmSmiePosesje(url,null,sql,sort);
						}
						else
						{
							ret=de.new_setPalmSmiePosesje(url,null,sql,sort);
						}

						// ret[1] counts as sent and ret[0] as not sent; both are summed across
						// batches for the progress message.
						iloscWyslanych+=Integer.parseInt(ret[1]);
						iloscNiewyslanych+=Integer.parseInt(ret[0]);
						wrongMessage=ret[2];
						connectionError=ret[3];
						errorStr+=wrongMessage;

						if (wrongMessage != null && !wrongMessage.isEmpty()) {
							broadcastSilentErrorMessage("Błąd:" + wrongMessage);
						}

						// Every batch that returns a connection error raises the attempt number,
						// so the third failing batch adds ". Próba połączenia nr 3" to the
						// message.
						if (connectionError!=null && !connectionError.isEmpty())
						{
							nrPolaczenia+=1;
							connectionError+=". Próba połączenia nr "+Integer.toString(nrPolaczenia);
						}

						broadcastProgresWysylaniaTrasy(nrListy,iloscNaTrasie,iloscWyslanych,iloscNiewyslanych,wrongMessage,connectionError);

					}

					// The list is closed on the server only when the last batch had no connection
					// error, sending was not cancelled and the new upload mode is in use.
					if (connectionError.isEmpty() && isCancelled==false && !PreferencesUtils.pref_stare_pobieranie(ctx))
					{
						zakonczListeSmieciarkowa(nrListy);
					}

					// On cancel the step removes both map entries itself, so the list disappears
					// from the broadcast list at once and can be started again.
					if (currentThreadsArray.get(this.nrListy)!=null && isCancelled==true) {
						Thread t=currentThreadsArray.get(this.nrListy);
						t.interrupt();
						currentThreadsArray.remove(this.nrListy);
						currentWysylanieArray.remove(this.nrListy);
					}

					broadcastListaWysylanych();

					return nrListy;
				}
				else
				{
					// When already cancelled, a progress message with a blank list number and zero
					// counts is sent instead.
					broadcastProgresWysylaniaTrasy("",0,0,0,"","");
				}

				return null;
			}

			/**
			 * Asks the web service to close the list, then reports success as status text or
			 * failure on the silent error channel.
			 */
			private void zakonczListeSmieciarkowa(String nrListy)
			{
				Parametry parametry=new Parametry();

				parametry.urlTransWS=settings.getWebServiceUrl();
				parametry.psswdTransWS=settings.getWebServicePassword();
				parametry.kodSam=settings.getMainCarCode();

				DataExchange de=new DataExchange(parametry,ctx);
				WebServiceResult ret=de.zakonczListeSmieciarkowa(nrListy);

				if (ret.getSentStatus()==true)
				{
					broadcastText("Lista "+nrListy+" zatwierdzona");
				}
				else
				{
					broadcastSilentErrorMessage("Error:"+ret.getSentError());
				}
			}

			/**
			 * Counts property rows of the list not yet marked wyslano=1, read from the "cnt" alias
			 * of the count(*) projection.
			 */
			private int pobierzIloscNaTrasie(String nrListy)
			{
				Uri url=ProviderMD.PosesjeTMD.CONTENT_URI;
				String sql="id_listy = '"+nrListy+"' AND wyslano <>1";
				String[] params={ "count(*) as cnt" };
				Cursor r=serviceCtx.getContentResolver().query(url,params,sql,null,"_id");
				r.moveToFirst();
				int ilosc=cursors.getIntFromCursor(r,"cnt");
				r.close();

				return ilosc;
			}

			/**
			 * Same batch loop as wyslijTrase, for landfill trip rows, with one row per call
			 * through "nr_listy LIMIT 1"; it has no connection-error counter and no closing call.
			 */
			private String wyslijKursy()
			{
				if (!isCancelled)
				{
					int iloscNaTrasie=pobierzIloscKursowNaTrasie(nrListy);
					int iloscWyslanych=0;
					int iloscNiewyslanych=0;
					String wrongMessage="";
					String errorStr="";

					broadcastProgresWysylaniaTrasy(nrListy,iloscNaTrasie,0,0,"","");

					Parametry parametry=new Parametry();

					parametry.urlTransWS=settings.getWebServiceUrl();
					parametry.psswdTransWS=settings.getWebServicePassword();
					parametry.kodSam=settings.getMainCarCode();

					DataExchange de=new DataExchange(parametry,ctx);
					String[] ret={ "0","1","" };

					Uri url=ProviderMD.KursySkladTMD.CONTENT_URI;
					String sql="nr_listy = '"+nrListy+"' AND wyslano <>1";

					// ret starts with "1" in the sent slot so the loop runs at least once; it
					// stops when a call reports 0 and 0 or on cancel.
					while ((Integer.parseInt(ret[1])!=0 || Integer.parseInt(ret[0])!=0) && isCancelled==false)
					{
						errorStr+=LogTime("kurs wysylanie "+nrListy);
						ret=de.new_SetPalmSmieKursyNaSkladowisko(url,null,sql,"nr_listy LIMIT 1");
						iloscWyslanych+=Integer.parseInt(ret[1]);
						iloscNiewyslanych+=Integer.parseInt(ret[0]);
						wrongMessage=ret[2];
						errorStr+=wrongMessage;
						broadcastProgresWysylaniaTrasy(nrListy,iloscNaTrasie,iloscWyslanych,iloscNiewyslanych,wrongMessage,"");

					}

					if (currentThreadsArray.get(this.nrListy)!=null && isCancelled==true) {
						Thread t=currentThreadsArray.get(this.nrListy);
						t.interrupt();
						currentThreadsArray.remove(this.nrListy);
						currentWysylanieArray.remove(this.nrListy);
					}

					broadcastListaWysylanych();
					return nrListy;
				}
				else return null;
			}

			/**
			 * Counts trip rows of the list that are not yet marked wyslano=1.
			 */
			private int pobierzIloscKursowNaTrasie(String nrListy)
			{
				Uri url=ProviderMD.KursySkladTMD.CONTENT_URI;
				String sql="nr_listy = '"+nrListy+"' AND wyslano <>1";
				String[] params={ "count(*) as cnt" };
				Cursor r=serviceCtx.getContentResolver().query(url,params,sql,null,"_id");
				r.moveToFirst();
				int ilosc=cursors.getIntFromCursor(r,"cnt");
				r.close();

				return ilosc;
			}

			/**
			 * Reads every unsent photo file name of the list into memory and closes the cursor
			 * before any upload starts, so no cursor stays open during network calls.
			 */
			private void wyslijZdjeciaNaTrasie() 
			{
				ArrayList<String> listaZdjec;

				if (!isCancelled)
				{
					Uri url=ProviderMD.PhotoBaseTMD.CONTENT_URI;
					// The list number is compared unquoted here, unlike the quoted comparisons in
					// the property queries.
					String sqlz="wyslano != 1 AND id_listy ="+nrListy;
					Cursor r=serviceCtx.getContentResolver().query(url,null,sqlz,null,"_id DESC");

					if (r.getCount()>0)
					{
						listaZdjec=new ArrayList();
						// moveToFirst followed by moveToPrevious places the cursor before the
						// first row, so the moveToNext loop visits every row, starting with the
						// first.
						r.moveToFirst();
						r.moveToPrevious();

						while (r.moveToNext())
						{
							String fileName=cursors.getStringFromCursor(r,"filename");
							listaZdjec.add(fileName);
							Log.i("zdjecia","file:"+fileName);
						}

						r.close();

						// Cancel is checked before each photo, so a stop request takes effect
						// between files.
						for (int y=0; y<listaZdjec.size() && isCancelled==false; y++)
						{
							wyslijJednoZdjecie(listaZdjec.get(y));
						}
					}
					else broadcastSilentErrorMessage("Nie ma zdjęć do wysłania");
				}
			}

			/**
			 * Uploads one file in 64 KiB chunks, passing each chunk's byte offset, and marks its
			 * row sent only once every byte has been accepted. With full reads, a 150000-byte file
			 * goes as 65536, 65536 and 18928 bytes at offsets 0, 65536 and 131072.
			 */
			private boolean wyslijJednoZdjecie(String filePath) 
			{
				boolean status=false;
				String error="";

				Parametry parametry=new Parametry();
				parametry.urlTransWS=settings.getWebServiceUrl();
				parametry.psswdTransWS=settings.getWebServicePassword();
				parametry.kodSam=settings.getMainCarCode();

				DataExchange de=new DataExchange(parametry,serviceCtx);
				String fileName=getImageName(filePath);
				int chunkSize=1024*64;
				byte[] buffer=new byte[chunkSize];

				try
				{
					File f=new File(filePath);

					if (f!=null)
					{
						// A missing file has length 0, but opening it throws
						// FileNotFoundException, which is reported below. An existing empty file
						// skips the loop; r stays 0, which equals fSize, so its row is marked sent
						// without any upload.
						int fSize=(int)f.length();
						InputStream in=null;

						try
						{
							in=new BufferedInputStream(new FileInputStream(f));
							int r=0,i=0;
							int readSize=0;
							String resp="";

							// plik wysyłany kawałkami, r to przesunięcie w pliku
							while (i<fSize && (readSize=in.read(buffer,0,chunkSize))>0)
							{
								// NO_WRAP keeps the Base64 chunk on one line, with no line breaks
								// added.
								resp=Base64.encodeToString(buffer,0,readSize,Base64.NO_WRAP);					

								if (de.UploadImage(resp,fileName,r))
								{
									// The offset moves forward only after the server accepts a
									// chunk; a refused chunk ends the loop with r short of fSize.
									r+=readSize;
									i+=readSize;
									Log.e("zdjecia","f:"+filePath);
									Log.e("zdjecia",Integer.toString(readSize)+"/"+Integer.toString(r));
									
								}
								else
								{
									error+="WebService:Błąd podczas wykonywania UploadImage";
									break;
								}
							}

							// A refused chunk or a stream that ends early leaves r below the file
							// size, and the row stays unsent for a later run.
							if (r<fSize)
							{
								error+="Nie wyslano calego pliku";
							}
							else
							{
								// ustaw jako wysłane

								if (updatePhotoBase(filePath)>0)
								{
									status=true;
									broadcastText("Zdjęcie wysłane");
								}
								else error+="Błąd zapisu w bazie danych";
							}
						}
						finally
						{
							// Closes the stream on every path, including when an exception is
							// thrown while reading or uploading.
							if (in!=null) in.close();
						}    
					}
				}
				catch (FileNotFoundException exc) { error+="\nFileNotFoundException:"+exc.getMessage(); }
				catch (IOException exc) { error+="\nIOException10:"+exc.getMessage(); }
				catch (Exception exc) { error+="\nException:"+exc.getMessage(); }

				// Collected errors go to the visible error channel, not the silent one.
				if (error.isEmpty()==false) broadcastErrorMessage(error);

				return status;
			}

			/**
			 * Returns the text after the last '/', for example "dir/a.jpg" gives "a.jpg"; a path
			 * with no slash is returned whole.
			 */
			private String getImageName(String str)
			{
				String[] tab=str.split("/");
				int s=tab.length;
				return tab[s-1];
			}

			/**
			 * Marks every photo row whose filename equals the full path given; the caller passes
			 * the same value it read from the filename column. It returns the number of rows
			 * updated.
			 */
			protected int updatePhotoBase(String fileToUpdate)
			{
				ContentValues args=new ContentValues();
				int status;
				status=1;
				args.put("wyslano",status);

				return serviceCtx.getContentResolver().update(ProviderMD.PhotoBaseTMD.CONTENT_URI,args,"filename ='"+fileToUpdate+"'",null);
			}

			/**
			 * The route is marked sent only when the pending count is 0; the -1 from a failed
			 * query does not qualify.
			 */
			private void sprawdzCzyWszystkoWyslane()
			{
				String trasa=nrListy;
				int iloscNiewyslanych;

				iloscNiewyslanych= getIloscNiewyslanych();

				if (iloscNiewyslanych==0)
				{
					// w obecnej sytuacji musimy po prostu zmienic status tabeli trasy
					updateTableTrasy(trasa);
				}
			}

			/**
			 * Writes the text "wyslano" into the route's wyslana column and returns the number of
			 * rows changed.
			 */
			protected int updateTableTrasy(String nrListy)
			{
				ContentValues args=new ContentValues();
				args.put("wyslana","wyslano");
				return serviceCtx.getContentResolver().update(ProviderMD.TrasyTableMetaData.CONTENT_URI,args,"nr_listy ='"+nrListy+"'",null);
			}

			private int getIloscNiewyslanych()
			{
				Uri urlZ=ProviderMD.PosesjeTMD.CONTENT_URI_WYSYLANIE_DANYCH_DO_RUOM;
				String sqlZapytanie="SELECT _id FROM posesje WHERE id_listy = "+nrListy+" AND wyslano !=1 " +
									" UNION SELECT _id FROM kursysklad WHERE nr_listy = "+nrListy+" AND wyslano !=1 " +
									" UNION SELECT _id FROM baza_zdjec WHERE id_listy = "+nrListy+" AND wyslano !=1 ";
				//  żeby nie sprawdzać www
				if(PreferencesUtils.pref_send_to_www(serviceCtx)) {
					sqlZapytanie += " UNION SELECT _id FROM posesje WHERE id_listy = "+nrListy+" AND gps_sent !=1 " +
							" UNION SELECT _id FROM kursysklad WHERE nr_listy = "+nrListy+" AND sent !=1 " +
							" UNION SELECT _id FROM baza_zdjec WHERE id_listy = "+nrListy+" AND wyslano_www !=1 ";
				}

				Cursor cUr=ctx.getContentResolver().query(urlZ,null,sqlZapytanie,null,"customQuery");

				int iloscNiewyslanychPos;

				if (cUr!=null)
				{
					iloscNiewyslanychPos=cUr.getCount();
					cUr.close();
				}
				else
				{
					// -1 keeps a failed query apart from a real count of zero.
					iloscNiewyslanychPos = -1;
				}

				return iloscNiewyslanychPos;
			}

			/**
			 * Posts property rows one at a time while the last result reports success. A
			 * connection error also reports success, so the same row is tried again on the next
			 * pass, until a false status or cancel ends the loop.
			 */
			private String www_wyslijTrase()
			{
				if (!isCancelled)
				{
					// Starts with a true status so the loop body runs at least once.
					HttpRequestResult ret=new HttpRequestResult();
					ret.setSentError("");
					ret.setSentStatus(true);
								
					while (ret.getSentStatus()==true && isCancelled==false)
					{
						ret=www_wyslijPosesje(); 
						
						if (ret!=null && ret.getSentError()!=null && ret.getSentError().equals("Connection error"))
						{
							// Connection errors are reported with a blank list number and zero
							// counts; the message text is the only detail.
							broadcastProgresWysylaniaTrasy("",0,0,0,"","Błąd połączenia z sererem HTTP");
							continue;
						}
						else broadcastProgresWysylaniaTrasy("",0,0,0,"","");
					}

					if (currentThreadsArray.get(this.nrListy)!=null && isCancelled==true)
					{
						Thread t=currentThreadsArray.get(this.nrListy);
						t.interrupt();
						currentThreadsArray.remove(this.nrListy);
						currentWysylanieArray.remove(this.nrListy);
					}

					broadcastListaWysylanych();
					return nrListy;
				}
				else return null;
			}

			/**
			 * Picks the earliest pending row by godz_wyk, gathers its fields plus derived
			 * capacities and disorder text, and posts it; with no pending row the freshly created
			 * result is returned as is.
			 */
			private HttpRequestResult www_wyslijPosesje() 
			{
				HttpRequestResult ret=new HttpRequestResult();
				Uri url=ProviderMD.PosesjeTMD.CONTENT_URI;
				String sql="id_listy = "+nrListy+" AND gps_sent != 1";
				Cursor r=ctx.getContentResolver().query(url,null,sql,null,"godz_wyk LIMIT 1");

				if (r.getCount()>0)
				{
					r.moveToFirst();
					String godzWyk=cursors.getStringFromCursor(r,"godz_wyk");
					String godzOut="";
					// A value shaped "AA-BB-CCCC DDDD" becomes "CCCC-AA-BB DDDD": characters 6 to
					// 9 first, then 0 to 1, then 3 to 4, then everything from index 11 on. A value
					// of 10 characters or fewer keeps only the date part, and an empty value
					// leaves godzOut empty.
					if(godzWyk.length() > 10) {
						godzOut = godzWyk.substring(6,10) + "-" + godzWyk.substring(0,2)+ "-" + godzWyk.substring(3,5) + " " + godzWyk.substring(11); }
					else if(godzWyk.length() > 0) {
						godzOut = godzWyk.substring(6,10) + "-" + godzWyk.substring(0,2)+ "-" + godzWyk.substring(3,5); }

					String id=cursors.getStringFromCursor(r,"_id");
					String lat=cursors.getStringFromCursor(r,"dl_geogr");
					String lng=cursors.getStringFromCursor(r,"szer_geogr");
					String ilosc=cursors.getStringFromCursor(r,"ilosc_zabranych");
					String typ1=cursors.getStringFromCursor(r,"ilosc_zabr_work1");
					String typ2=cursors.getStringFromCursor(r,"ilosc_zabr_work2");
					String typ3=cursors.getStringFromCursor(r,"ilosc_zabr_work3");
					String typ4=cursors.getStringFromCursor(r,"ilosc_zabr_work4");
					String typ5=cursors.getStringFromCursor(r,"ilosc_zabr_work5");

					// Empty per-type counts are sent as "0", not as blank fields.
					if (typ1.length()==0) typ1="0";
					if (typ2.length()==0) typ2="0";
					if (typ3.length()==0) typ3="0";
					if (typ4.length()==0) typ4="0";
					if (typ5.length()==0) typ5="0";

					String poj1=cursors.getStringFromCursor(r,"poj_zabr_work1");
					String poj2=cursors.getStringFromCursor(r,"poj_zabr_work2");
					String poj3=cursors.getStringFromCursor(r,"poj_zabr_work3");
					String poj4=cursors.getStringFromCursor(r,"poj_zabr_work4");
					String poj5=cursors.getStringFromCursor(r,"poj_zabr_work5");

					// The container type and the five per-type container codes are turned into
					// capacities through the containers table; a code with no match gives "0".
					String typPojemnika=getPojemnoscFromTypPojemnika(cursors.getStringFromCursor(r,"typ_pojemnika"));

					String poj1Poj=getPojemnoscFromTypPojemnika(poj1);
					String poj2Poj=getPojemnoscFromTypPojemnika(poj2);
					String poj3Poj=getPojemnoscFromTypPojemnika(poj3);
					String poj4Poj=getPojemnoscFromTypPojemnika(poj4);
					String poj5Poj=getPojemnoscFromTypPojemnika(poj5);

					String miasto=cursors.getStringFromCursor(r,"miasto");
					String ulica=cursors.getStringFromCursor(r,"ulica");
					String nrBudynku=cursors.getStringFromCursor(r,"nr");
					String pelnyAdresMalyDrukAList;

					// adres z miejscowością z przodu, jeśli jest podana

					if (miasto.trim().length()>0)
					{
						pelnyAdresMalyDrukAList=miasto+", "+ulica+" "+nrBudynku;
					}
					else
					{
						pelnyAdresMalyDrukAList=ulica+" "+nrBudynku;
					}

					String miastoBezSlash,ulicaBezSlash,nrBudynkuBezSlash,adresBezSlash;

					// Every '/' becomes '|' in the address fields before posting, so building
					// number "12/3" is sent as "12|3".
					miastoBezSlash=miasto.replace("/","|");
					ulicaBezSlash=ulica.replace("/","|");
					nrBudynkuBezSlash=nrBudynku.replace("/","|");
					adresBezSlash=pelnyAdresMalyDrukAList.replace("/","|");

					String idlisty=cursors.getStringFromCursor(r,"id_listy");
					String idposesji=cursors.getStringFromCursor(r,"id_posesji");
					String photos_cnt=cursors.getStringFromCursor(r,"photos_cnt");
					String txt_disorder=getDisorderText(id);
					String car_code=settings.getCarCode();
					String main_car_code=settings.getMainCarCode();
					// Closed only after every column has been read, because the cursor is no
					// longer usable once closed.
					r.close();

					ret=www_wyslijPosesje_Http(getSerialPrf(),lat,lng,godzOut,ilosc,typPojemnika,adresBezSlash,idlisty,idposesji,id,txt_disorder,typ1,typ2,typ3,typ4,typ5,poj1Poj,poj2Poj,poj3Poj,poj4Poj,poj5Poj,this.www_allprops,this.www_doneprops,this.www_allcount,this.www_donecount,photos_cnt,car_code,main_car_code,miastoBezSlash,ulicaBezSlash,nrBudynkuBezSlash);
				}

				return ret;
			}

			/**
			 * Sends one property as a UTF-8 form POST with 4-second connect and read timeouts. The
			 * response is mapped onto gps_sent and onto a result whose status tells the caller
			 * loop whether to go on.
			 */
			private HttpRequestResult www_wyslijPosesje_Http(String serialPrf,String lat,String lng,String godz,String ilosc,String typOdpadu,String adres,String idListy,String idpos,String id,String txt_disorder,String typ1,String typ2,String typ3,String typ4,String typ5,String poj1,String poj2,String poj3,String poj4,String poj5,String allprops,String doneprops,String allcount,String donecount,String photos_cnt,String car_code,String main_car_code,String miasto,String ulica,String nrBudynku)
			{
				HttpRequestResult ret=new HttpRequestResult();

				List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("serial",serialPrf));
				nameValuePairs.add(new BasicNameValuePair("lat",lat));
				nameValuePairs.add(new BasicNameValuePair("long",lng));
				nameValuePairs.add(new BasicNameValuePair("godzina",godz));
				nameValuePairs.add(new BasicNameValuePair("ilosc",ilosc));
				nameValuePairs.add(new BasicNameValuePair("typ",typOdpadu));
				nameValuePairs.add(new BasicNameValuePair("adres",adres));
				nameValuePairs.add(new BasicNameValuePair("nrlisty",idListy));
				nameValuePairs.add(new BasicNameValuePair("id_pos",idpos));
				nameValuePairs.add(new BasicNameValuePair("disorder",txt_disorder));
				nameValuePairs.add(new BasicNameValuePair("z1",typ1));
				nameValuePairs.add(new BasicNameValuePair("z2",typ2));
				nameValuePairs.add(new BasicNameValuePair("z3",typ3));
				nameValuePairs.add(new BasicNameValuePair("z4",typ4));
				nameValuePairs.add(new BasicNameValuePair("z5",typ5));
				nameValuePairs.add(new BasicNameValuePair("t1",poj1));
				nameValuePairs.add(new BasicNameValuePair("t2",poj2));
				nameValuePairs.add(new BasicNameValuePair("t3",poj3));
				nameValuePairs.add(new BasicNameValuePair("t4",poj4));
				nameValuePairs.add(new BasicNameValuePair("t5",poj5));
				nameValuePairs.add(new BasicNameValuePair("allprops",allprops));
				nameValuePairs.add(new BasicNameValuePair("doneprops",doneprops));
				nameValuePairs.add(new BasicNameValuePair("allcount",allcount));
				nameValuePairs.add(new BasicNameValuePair("donecount",donecount));
				nameValuePairs.add(new BasicNameValuePair("photoscount",photos_cnt));
				nameValuePairs.add(new BasicNameValuePair("car_code",car_code));
				nameValuePairs.add(new BasicNameValuePair("main_car_code",main_car_code));
				nameValuePairs.add(new BasicNameValuePair("miasto",miasto));
				nameValuePairs.add(new BasicNameValuePair("ulica",ulica));
				nameValuePairs.add(new BasicNameValuePair("numer",nrBudynku));

				try
				{
					String result;

					int timeoutConnection=4000;

					//Set the timeout in milliseconds until a connection is established.
					//The default value is zero, that means the timeout is not used.

					HttpParams httpParameters=new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);

					//Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.

					int timeoutSocket=4000;
					HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);

					HttpClient httpclient=new DefaultHttpClient(httpParameters);
					HttpPost httppost=new HttpPost("http://upload-server.example/updateGPSrealizacjaTEST.php");

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));

					HttpResponse response=httpclient.execute(httppost);
					HttpEntity entity=response.getEntity();
					result=EntityUtils.toString(entity);

					Log.i("www","serial:"+serialPrf);

					int flag=0;
					// A body that is not an integer stores -2 and returns a false status, which
					// ends the www_wyslijTrase loop.
					try { flag=Integer.parseInt(result.trim()); } catch(Exception e)
					{
						updatePosesjeSendToWww(id,-2);
						ret.setSentStatus(false);
						ret.setSentError("Internal error");
						return ret;
					}
					
					// 1 and -5 both store 1, so the row leaves the pending selection; -5 also
					// carries an error text, but its true status keeps the loop going.
					if (flag==1)
					{
						updatePosesjeSendToWww(id,1);
						ret.setSentStatus(true);
						ret.setSentError("");
						return ret;
					}
					else if (flag==-5)
					{
						updatePosesjeSendToWww(id,1);
						ret.setSentStatus(true);
						ret.setSentError("Http server error");
						return ret;
					}
					else
					{
						// Any other integer stores -6 and then reaches the false status below,
						// which ends the loop.
						result="returnValue"+result;
						updatePosesjeSendToWww(id,-6);
					}
				}
				catch (Exception e) 
				{
					// Timeouts and other request failures store -3 and return a true status with
					// "Connection error", which the caller treats as a reason to retry.
					updatePosesjeSendToWww(id,-3);
					ret.setSentStatus(true);
					ret.setSentError("Connection error");
					return ret;
				}

				ret.setSentStatus(false);
				ret.setSentError("Some random error");

				return ret;
			}

			/**
			 * Any value other than 1 keeps the row in the gps_sent != 1 selection, so the next
			 * pass picks it up again.
			 */
			private void updatePosesjeSendToWww(String id,int flaga)
			{
				ContentValues cv=new ContentValues();
				cv.put("gps_sent",flaga);
				ctx.getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI,cv,"_id = "+id,null);
			}

			/**
			 * Reads "serial" from the default shared preferences, or an empty string if it is not
			 * set.
			 */
			private String getSerialPrf()
			{
				return PreferenceManager.getDefaultSharedPreferences(ctx).getString("serial","");
			}

			/**
			 * Looks up the first matching row of the containers table, ordered by pojemnosc, and
			 * returns its pojemnosc text; with no match it returns "0".
			 */
			private String getPojemnoscFromTypPojemnika(String typPojemnika)
			{
				String pojemnikPojemnosc="0";
				Uri url=ProviderMD.PojemnikiTMD.CONTENT_URI;
				String sql="typ_pojemnika ='"+typPojemnika+"'";
				Cursor r=ctx.getContentResolver().query(url,null,sql,null,"pojemnosc LIMIT 1");

				if (r.getCount()>0)
				{
					r.moveToFirst();
					pojemnikPojemnosc=cursors.getStringFromCursor(r,"pojemnosc");
				}

				r.close();

				return pojemnikPojemnosc;
			}

			/**
			 * Joins four text columns of the first disorder row found. The value passed in is
			 * matched against id_posesji, and the caller here passes the property row's _id.
			 */
			private String getDisorderText(String IdPosesji)
			{
				Uri url=ProviderMD.DisorderTMD.CONTENT_URI;
				String sql="id_posesji ="+IdPosesji;
				Cursor r=ctx.getContentResolver().query(url,null,sql,null,"id_posesji");
				r.moveToFirst();

				String txt_disorder=cursors.getStringFromCursor(r,"txt_ba")
													 +cursors.getStringFromCursor(r,"txt_bc")
													 +cursors.getStringFromCursor(r,"txt_bt")
													 +cursors.getStringFromCursor(r,"txt_bs");
				r.close();
				return txt_disorder;
			}

			/**
			 * Total property rows of the list, returned as a decimal string for the www form.
			 */
			private String getAllPosCount()
			{
				Uri url=ProviderMD.PosesjeTMD.CONTENT_URI;
				String sql="id_listy = '"+nrListy+"'";
				String[] params={ "count(*) as cnt" };
				Cursor r=ctx.getContentResolver().query(url,params,sql,null,"_id");
				r.moveToFirst();
				String ilosc=Integer.toString(cursors.getIntFromCursor(r,"cnt"));
				r.close();

				return ilosc;
			}

			/**
			 * Property rows of the list with czyOk=1, returned as a string.
			 */
			private String getDonePosCount()
			{
				Uri url=ProviderMD.PosesjeTMD.CONTENT_URI;
				String sql="id_listy= '"+nrListy+"' AND czyOk=1";
				String[] params={ "count(*) as cnt" };
				Cursor r=ctx.getContentResolver().query(url,params,sql,null,"ulica");
				r.moveToFirst();
				String ilosc=Integer.toString(cursors.getIntFromCursor(r,"cnt"));
				r.close();
				return ilosc;
			}

			/**
			 * Sum of ilosc_zabranych over rows with czyOk=1; the sort argument has no effect on a
			 * single aggregate row.
			 */
			private String getDonePojCount() {
				Uri url=ProviderMD.PosesjeTMD.CONTENT_URI;
				String sql="id_listy= '"+nrListy+"' AND czyOk=1";
				String[] params={ "sum(ilosc_zabranych) as suma" };
				Cursor r=ctx.getContentResolver().query(url,params,sql,null,"ulica");
				r.moveToFirst();
				String ilosc=Integer.toString(cursors.getIntFromCursor(r,"suma"));
				r.close();
				return ilosc;
			}

			/**
			 * Sum of ilosc_zabranych over all rows of the list, returned as a string.
			 */
			private String getAllPojCount() {
				Uri url=ProviderMD.PosesjeTMD.CONTENT_URI;
				String sql="id_listy= '"+nrListy+"'";
				String[] params={ "sum(ilosc_zabranych) as suma" };
				Cursor r=ctx.getContentResolver().query(url,params,sql,null,"ulica");
				r.moveToFirst();
				String ilosc=Integer.toString(cursors.getIntFromCursor(r,"suma"));
				r.close();
				return ilosc;
			}

			/**
			 * Posts trip rows one at a time until a post does not succeed or no rows are left;
			 * unlike the property loop, a connection error here also ends the loop.
			 */
			private String www_wyslijKursy()
			{
				boolean next=true;

				if (!isCancelled)
				{
					while (next==true && isCancelled==false)
					{
						next=www_wyslijKurs();
					}

					if (currentThreadsArray.get(this.nrListy)!=null && isCancelled==true)
					{
						Thread t=currentThreadsArray.get(this.nrListy);
						t.interrupt();
						currentThreadsArray.remove(this.nrListy);
						currentWysylanieArray.remove(this.nrListy);
					}

					broadcastListaWysylanych();
					return nrListy;
				}
				else return null;
			}

			/**
			 * Picks the newest pending trip by _id; the local nrListy read from the row hides the
			 * field of the same name.
			 */
			private boolean www_wyslijKurs() {
				boolean status=false;
				Uri url=ProviderMD.KursySkladTMD.CONTENT_URI;
				String sql="nr_listy = "+nrListy+" AND sent != 1";
				Cursor r=ctx.getContentResolver().query(url,null,sql,null,"_id DESC LIMIT 1");

				if (r.getCount()>0)
				{
					r.moveToFirst();
					String id=cursors.getStringFromCursor(r,"_id");
					String serial=getSerialPrf();
					String godzina=cursors.getStringFromCursor(r,"godzina");
					String kododpadu=cursors.getStringFromCursor(r,"kod_odpadu");
					String kododpadu1=cursors.getStringFromCursor(r,"kod_odpadu1");
					String kododpadu2=cursors.getStringFromCursor(r,"kod_odpadu2");
					String kododpadu3=cursors.getStringFromCursor(r,"kod_odpadu3");
					String kododpadu4=cursors.getStringFromCursor(r,"kod_odpadu4");
					String kododpadu5=cursors.getStringFromCursor(r,"kod_odpadu5");
					String waga=cursors.getStringFromCursor(r,"waga");
					String waga1=cursors.getStringFromCursor(r,"waga1");
					String waga2=cursors.getStringFromCursor(r,"waga2");
					String waga3=cursors.getStringFromCursor(r,"waga3");
					String waga4=cursors.getStringFromCursor(r,"waga4");
					String waga5=cursors.getStringFromCursor(r,"waga5");
					String nrListy=cursors.getStringFromCursor(r,"nr_listy");

					String uniq=cursors.getStringFromCursor(r,"uniq_id");
					r.close();

					// Finds the newest property row whose id_kursu2 equals the trip's uniq_id and
					// sends its id_posesji, or "0" if there is none.
					String last_id_pos=getLastIdPos(uniq);
					String car_code=settings.getCarCode();
					String main_car_code=settings.getMainCarCode();

					boolean status2=www_wyslijKurs_Http(id,serial,godzina,kododpadu,kododpadu1,kododpadu2,kododpadu3,kododpadu4,kododpadu5,waga,waga1,waga2,waga3,waga4,waga5,last_id_pos,car_code,main_car_code,nrListy);

					if (status2==true) status=true;
				}

				return status;
			}

			/**
			 * Posts one trip and returns true only when the server answers 1 or -5, which also
			 * stores sent=1 so the row leaves the pending selection.
			 */
			private boolean www_wyslijKurs_Http(String id,String serial,String godzina,String kododpadu,String kododpadu1,String kododpadu2,String kododpadu3,String kododpadu4,String kododpadu5,String waga,String waga1,String waga2,String waga3,String waga4,String waga5,String last_id_pos,String car_code,String main_car_code,String nrListy)
			{
				List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("_id",id));
				nameValuePairs.add(new BasicNameValuePair("serial",serial));
				nameValuePairs.add(new BasicNameValuePair("godzina",godzina));
				nameValuePairs.add(new BasicNameValuePair("kododpadu",kododpadu));
				nameValuePairs.add(new BasicNameValuePair("kododpadu1",kododpadu1));
				nameValuePairs.add(new BasicNameValuePair("kododpadu2",kododpadu2));
				nameValuePairs.add(new BasicNameValuePair("kododpadu3",kododpadu3));
				nameValuePairs.add(new BasicNameValuePair("kododpadu4",kododpadu4));
				nameValuePairs.add(new BasicNameValuePair("kododpadu5",kododpadu5));
				nameValuePairs.add(new BasicNameValuePair("waga",waga));
				nameValuePairs.add(new BasicNameValuePair("waga1",waga1));
				nameValuePairs.add(new BasicNameValuePair("waga2",waga2));
				nameValuePairs.add(new BasicNameValuePair("waga3",waga3));
				nameValuePairs.add(new BasicNameValuePair("waga4",waga4));
				nameValuePairs.add(new BasicNameValuePair("waga5",waga5));
				nameValuePairs.add(new BasicNameValuePair("last_id_pos",last_id_pos));
				nameValuePairs.add(new BasicNameValuePair("car_code",car_code));
				nameValuePairs.add(new BasicNameValuePair("main_car_code",main_car_code));
				nameValuePairs.add(new BasicNameValuePair("nr_listy",nrListy));

				String result;

				try
				{
					int timeoutConnection=4000;

					//Set the timeout in milliseconds until a connection is established. The default value
					//is zero, that means the timeout is not used.

					HttpParams httpParameters=new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);

					//Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout
					// for waiting for data.

					int timeoutSocket=4000;
					HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);

					HttpClient httpclient=new DefaultHttpClient(httpParameters);
					HttpPost httppost=new HttpPost("http://upload-server.example/updateRubbishDumpTableWithDataString_NEW.php");

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));

					HttpResponse response=httpclient.execute(httppost);
					HttpEntity entity=response.getEntity();
					result=EntityUtils.toString(entity);

					Log.i("www","serial kurs:"+serial);

					int flag=0;

					// A body that is not an integer first stores -2; flag stays 0, so the last
					// branch then overwrites sent with -6 and the method returns false.
					try { flag=Integer.parseInt(result.trim()); } catch(Exception e)
					{
						updateKursSendToWww(id,-2);
						Log.e("www","send kurs status:"+result);
					}

					if (flag==1)
					{
						updateKursSendToWww(id,1);
						Log.e("www","send kurs status:"+"1");

						return true;
					}
					else if (flag==-5)
					{
						updateKursSendToWww(id,1);
						Log.e("www","send kurs status:"+"-5");
						return true;
					}
					else
					{
						result="returnValue"+result;
						updateKursSendToWww(id,-6);
					}
				}
				catch (Exception e)
				{
					// A request failure stores -3 and returns false, so this run goes no further
					// with trips.
					result="-3";
					updateKursSendToWww(id,-3);
				}

				Log.e("www","send kurs status:"+result);
				return false;
			}

			/**
			 * Writes the status flag into the trip's sent column; values other than 1 keep it
			 * selectable as pending.
			 */
			protected void updateKursSendToWww(String id,int flaga)
			{
				ContentValues cv=new ContentValues();
				cv.put("sent",flaga);
				ctx.getContentResolver().update(ProviderMD.KursySkladTMD.CONTENT_URI,cv,"_id = "+id,null);
			}

			/**
			 * Returns the id_posesji of the property row with the highest _id for this trip, or
			 * "0" if there is none.
			 */
			private String getLastIdPos(String idKursu)
			{
				String pos="0";
				Uri url=ProviderMD.PosesjeTMD.CONTENT_URI;
				String sql="id_kursu2 ='"+idKursu+"'";
				Cursor r=ctx.getContentResolver().query(url,null,sql,null,"_id DESC LIMIT 1");

				if (r.getCount()>0)
				{
					r.moveToFirst();
					pos=cursors.getStringFromCursor(r,"id_posesji");
				}

				r.close();
				return pos;
			}

			/**
			 * Posts photos one at a time while each post returns true; false from the last post or
			 * no photos left ends the loop.
			 */
			private String www_wyslijZdjecia()
			{
				boolean next=true;

				if (!isCancelled)
				{
					while (next==true && isCancelled==false)
					{
						next=www_wyslijZdjecie();
					}

					if (currentThreadsArray.get(this.nrListy)!=null && isCancelled==true)
					{
						Thread t=currentThreadsArray.get(this.nrListy);
						t.interrupt();
						currentThreadsArray.remove(this.nrListy);
						currentWysylanieArray.remove(this.nrListy);
					}

					broadcastListaWysylanych();
					return nrListy;
				}
				else return null;
			}

			/**
			 * Sends the thumbnail of the oldest pending photo, not the full file, re-encoded as
			 * JPEG at quality 70 and sent as a Base64 form field.
			 */
			private boolean www_wyslijZdjecie()
			{
				boolean status=false;
				Log.e("www", "send zdjecie status: wysylanie rozpoczete "+nrListy);
				Uri url=ProviderMD.PhotoBaseTMD.CONTENT_URI;
				String sql="id_listy = '"+nrListy+"' AND wyslano_www != 1";
				Log.e("www", "send zdjecie status: "+sql);
				Cursor r=ctx.getContentResolver().query(url,null,sql,null,"_id LIMIT 1");

				if (r.getCount()>0)
				{
					Log.e("www", "send zdjecie status: sa zdjecia");
					r.moveToFirst();
					String filename=cursors.getStringFromCursor(r,"filename");
					String id=cursors.getStringFromCursor(r,"_id");
					String ruomID=cursors.getStringFromCursor(r,"ruom_id");
					String idListy=cursors.getStringFromCursor(r,"id_listy");
					String date=cursors.getStringFromCursor(r,"date");
					r.close();

					// The thumbnail path is derived from the stored file path, for example
					// "dir/a.jpg" gives "dir/Thumbs/t_a.jpg".
					String[] downloadDir = getThumbPath(filename);
					String thumbpath=downloadDir[2];
					// decodeFile gives null when the thumbnail is missing or cannot be decoded,
					// which leads to the branch below.
					Bitmap bm=BitmapFactory.decodeFile(thumbpath);
					ByteArrayOutputStream baos=new ByteArrayOutputStream();

					if (bm!=null)
					{
						bm.compress(Bitmap.CompressFormat.JPEG,70,baos);
						String data=Base64.encodeToString(baos.toByteArray(),Base64.NO_WRAP);
						boolean status2=www_wyslijZdjecie_Http(id,data,thumbpath,filename,ruomID,idListy,date);

						if (status2) status=true;
					}
					else
					{
						// no thumbnail: marked as the old send screen does, so the next photo goes on
						Log.e("www", "send zdjecie status: plik zdjęcia nie istnieje:"+thumbpath);
						// The row leaves the pending selection and true keeps the loop going, so
						// one missing thumbnail does not stop the remaining photos.
						updateImageToWww(id,1);
						status=true;
					}
				}
				else Log.e("www", "send zdjecie status: nie ma zdjęć do wysłania");

				return status;
			}

			/**
			 * Same reply handling as the trip post: 1 or -5 store wyslano_www=1 and return true;
			 * anything else returns false.
			 */
			private boolean www_wyslijZdjecie_Http(String id,String base64img,String thumbpath,String path,String id_pos,String nr_listy,String date)
			{

				List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("_id",id));
				nameValuePairs.add(new BasicNameValuePair("img",base64img));
				nameValuePairs.add(new BasicNameValuePair("thumbpath",thumbpath));
				nameValuePairs.add(new BasicNameValuePair("path",path));
				nameValuePairs.add(new BasicNameValuePair("id_pos",id_pos));
				nameValuePairs.add(new BasicNameValuePair("nr_listy",nr_listy));
				nameValuePairs.add(new BasicNameValuePair("godzina",date));

				String result;

				try
				{
					int timeoutConnection=4000;

					//Set the timeout in milliseconds until a connection is established. The default value
					//is zero, that means the timeout is not used.

					HttpParams httpParameters=new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);

					//Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout
					// for waiting for data.

					int timeoutSocket=4000;
					HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);

					HttpClient httpclient=new DefaultHttpClient(httpParameters);
					HttpPost httppost=new HttpPost("http://upload-server.example/addImagesToMySQL.php");
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));

					HttpResponse response=httpclient.execute(httppost);
					HttpEntity entity=response.getEntity();
					result=EntityUtils.toString(entity);

					int flag=0;

					// A body that is not an integer stores -2; flag stays 0, so the else branch
					// then overwrites it with -6.
					try { flag=Integer.parseInt(result.trim()); } catch(Exception e)
					{
						updateImageToWww(id,-2);
						Log.e("www", "send zdjecie status:"+"-2");
					}

					if (flag==1)
					{
						updateImageToWww(id,1);
						Log.e("www", "send zdjecie status:"+"1");
						return true;
					}
					else if (flag==-5)
					{
						updateImageToWww(id,1);
						Log.e("www", "send zdjecie status:"+"-5");
						return true;
					}
					else
					{
						result="returnValue"+result;
						updateImageToWww(id,-6);
						Log.e("www", "send zdjecie status:"+result);
					}
				}
				catch (Exception e)
				{
					// A request failure stores -3 and returns false, which ends the photo loop for
					// this run.
					result="-3";
					updateImageToWww(id,-3);
					Log.e("www", "send zdjecie status:"+"-3");
				}

				Log.e("www", "send zdjecie status:"+result);
				return false;
			}

			/**
			 * Writes the status flag into the photo's wyslano_www column; only 1 removes it from
			 * the pending selection.
			 */
			private void updateImageToWww(String id,int flaga)
			{
				ContentValues cv=new ContentValues();
				cv.put("wyslano_www",flaga);
				ctx.getContentResolver().update(ProviderMD.PhotoBaseTMD.CONTENT_URI,cv,"_id = "+id,null);
			}

			/**
			 * Returns the directory with its trailing slash, the file name, and the thumbnail
			 * path; a path without a slash gives an empty directory and "Thumbs/t_" plus the name.
			 * The caller here reads only index 2.
			 */
			private String[] getThumbPath(String str)
			{
				String[] result={ "","","" };
				String[] tab=str.split("/");
				int s=tab.length;
				String file=tab[s-1];
				String pathNoFile=str.substring(0,(str.length()-file.length()));
				String tmpName="Thumbs/"+"t_"+file;
				String thumb_path=pathNoFile+tmpName;
				result[0]=pathNoFile;
				result[1]=file;
				result[2]=thumb_path;
				return result;
			}
		}
	}
}
