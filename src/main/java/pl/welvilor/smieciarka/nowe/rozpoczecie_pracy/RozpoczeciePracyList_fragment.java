/*
 * Lists routes not yet sent, which a loader fetches with a raw SQL query, and drives a background
 * download service through local broadcasts. On resume the fragment registers its receiver and
 * either starts the service or asks it for its status. Incoming broadcasts show text in the host
 * activity's dialog, switch the download panel and the four download buttons between busy and
 * idle, or toast a message. Each download button broadcasts a request whose extras choose all
 * days, today, tomorrow or a picked date, then shows the busy state. A long press on a row stores
 * its list number; after an admin password and a confirmation, the route and its properties are
 * deleted through the content provider.
 */
package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_intefrace;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class RozpoczeciePracyList_fragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Created with a null cursor in onActivityCreated; the loader callbacks swap real cursors into
	 * it.
	 */
	RozpoczeciePracyList_adapter mAdapter;
	private static String TAG= "CursorLoader";
	LoaderManager loadermanager;
	/**
	 * Used on long press to read the nr_listy column from the adapter's cursor.
	 */
	private Cursors cursors=new Cursors();
	/**
	 * Set by casting the host activity in onActivityCreated, so the host must implement this
	 * interface or the cast throws ClassCastException.
	 */
	TransmisjaDanych_intefrace tdInterface;
	/**
	 * Shared between steps: the long-press handler writes it, and usunTrase reads it after the
	 * password and confirmation dialogs close. It is empty until the first long press.
	 */
	String nrListyForDelete="";
	
	/**
	 * Only receives while the fragment is resumed, because onResume registers it and onPause
	 * unregisters it.
	 */
	private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {

		@Override 
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The action can be compared without a null check because the IntentFilter only lets
			// these three actions through.
			if(action.equals("pobieranieZRUOM-text")) {
				
				String text=intent.getStringExtra("text");
				tdInterface.showDialogPlain("Pobieranie", text);
				
			} else if(action.equals("pobieranieZRUOM-status-pobierania")) {
				// A missing extra defaults to false, which shows the idle state and enables the
				// buttons.
				boolean status=intent.getBooleanExtra("status", false);
				showServiceStatus(status);
				
			} else if(action.equals("pobieranieZRUOM-brak-tras-do-pobrania")) {
				String message=intent.getStringExtra("message");
				UIUtils.toast(getActivity(), message);
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_activity_pobierz_z_ruom, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Throws ClassCastException if the activity does not implement TransmisjaDanych_intefrace.
		tdInterface=((TransmisjaDanych_intefrace)getActivity());
		
		loadermanager= getLoaderManager();
		mAdapter = new RozpoczeciePracyList_adapter(getActivity(), null,
				0, this );
		setListAdapter(mAdapter);
		// Uses a single loader with id 0; onCreateLoader ignores the id.
		loadermanager.initLoader(0,null,this);
		
		Button button;
		button = (Button)getActivity().findViewById(R.id.btPobierzWszystkie);
		// The label includes the days-ahead preference. For example, a preference of 7 gives "Na 7
		// dni do przodu".
		button.setText("Na "+Integer.toString(PreferencesUtils.pref_dni_naprzod(getActivity()))+ " dni do przodu");
		// All four buttons start disabled. They are enabled only by showServiceStatus(false),
		// called from onResume when the service had to be started or when a status broadcast
		// reports false.
		button.setEnabled(false);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The request first switches the panel to busy; the status request that follows
				// lets a reply from the service set the real state.
				pobierzWszystkieTrasy();
				getServiceStatus();
			}
		});

		button= (Button)getActivity().findViewById(R.id.btPobierzNaDzisiaj);
		button.setEnabled(false);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				pobierzWszystkieTrasyNaDzisiaj();
				getServiceStatus();
			}
		});

		button= (Button)getActivity().findViewById(R.id.btPobierzNaJutro);
		button.setEnabled(false);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				pobierzWszystkieTrasyNaJutro();
				getServiceStatus();
			}
		});

		button= (Button)getActivity().findViewById(R.id.btPobierzNaDate);
		button.setEnabled(false);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// DatePickerFragment extends the platform DialogFragment, so it needs the platform
				// fragment manager, not the support one.
				new DatePickerFragment().show(getActivity().getFragmentManager(), "datePicker");
			}
		});
		
		getListView().setFocusable(false);
		
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
					long row) {
				
				// Positions the adapter's cursor on the pressed row so the next line reads that
				// row's columns.
				RozpoczeciePracyList_fragment.this.mAdapter.getCursor().moveToPosition(position);
				
				// Stored in a field because the dialogs below answer asynchronously, after this
				// handler has returned.
				nrListyForDelete=cursors.getStringFromCursor(RozpoczeciePracyList_fragment.this.mAdapter.getCursor(), "nr_listy");
							
				final CharSequence[] items = {"Usuń trasę"};

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("MENU");
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	
				        // The menu has only one entry, so index 0 is the delete choice.
				        if (item == 0){
				        	showPasswordPrompt();				      
				        }
				        
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
				
				return true;
			}
		});
		
	}

	private void showPasswordPrompt(){
		
		final EditText input = new EditText(getActivity());

		AlertDialog.Builder passwordDialog=new AlertDialog.Builder(getActivity())
		.setCancelable(false)
		.setTitle("Logowanie")
		.setMessage("Hasło administratora:")
		.setView(input)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				String passwordEntered = input.getText().toString();
				// Compares the typed text with a fixed administrator password. A mismatch reopens
				// the prompt, and this repeats until the entry matches or the user taps Anuluj.
				if(passwordEntered.equals("u")){
                	
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        // The positive button is labelled Anuluj and does nothing but close
					        // the dialog. The negative button, labelled "USUŃ TRASĘ", is the one
					        // that deletes.
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:				        	
					            break;

					        case DialogInterface.BUTTON_NEGATIVE:				 
					            usunTrase();
					            break;
					        }
					    }
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("UWAGA ! Ta trasa mogła już zostać zrealizowana. Na pewno chcesz ją usunąć ?").setPositiveButton("Anuluj", dialogClickListener)
					    .setNegativeButton("USUŃ TRASĘ", dialogClickListener);
					
					AlertDialog alert = builder.create();
					alert.show();
					// getButton is called only after show(), because the dialog's buttons do not
					// exist before then.
					Button btn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
					btn.setBackgroundColor(Color.RED);
					btn.setTextSize(19);
					btn.setTextColor(Color.WHITE);
					
					btn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
					btn.setBackgroundColor(Color.WHITE);
					btn.setTextSize(19);
					
				} else {
					showPasswordPrompt();
				}
				
			}
		}).setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		passwordDialog.show();		
	}
	
	public void usunTrase(){
		
		ContentResolver resolver=getActivity().getContentResolver();
		
		// Removes the route rows whose nr_listy matches and the property rows whose id_listy
		// matches, using the same stored list number for both. Each call returns the number of
		// rows deleted.
		int jakiluz= resolver.delete(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy=?", new String[]{this.nrListyForDelete});
		int jakiluz3= resolver.delete(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy=?", new String[]{this.nrListyForDelete});
		
		// For example, deleting one route with 40 properties produces a toast reading "USUNIĘTO:"
		// plus the number, then "1 tras" and "40 posesji" on separate lines.
		String msg="USUNIĘTO:"+this.nrListyForDelete;
		msg=msg+"\n"+Integer.toString(jakiluz)+" tras";
		msg=msg+"\n"+Integer.toString(jakiluz3)+" posesji";

		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		
		
	}
	
	@Override 
	public void setEmptyText(CharSequence text) {
		TextView tv = (TextView)getActivity().findViewById(R.id.internalEmpty);
		tv.setText("Nie ma tras");
	}
	
	
	@Override 
	public void onResume() {	    	
		super.onResume();
		
		IntentFilter filter1 = new IntentFilter();
		 
		filter1.addAction("pobieranieZRUOM-text");
		filter1.addAction("pobieranieZRUOM-status-pobierania");
		filter1.addAction("pobieranieZRUOM-brak-tras-do-pobrania");
		
		// Registered here and unregistered in onPause, so the two calls must stay paired.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, filter1);
		
		// Starts the service if no running service has this class name and shows the idle state
		// right away. Otherwise it asks the running service for its status.
		if(!isMyServiceRunning(PobierzZRUOM_service.class)) {
		   	Intent serviceTRIntent;
	    	serviceTRIntent = new Intent(this.getActivity().getApplicationContext(), PobierzZRUOM_service.class);
		   	getActivity().startService(serviceTRIntent);  
		   	showServiceStatus(false);
		} else {
			getServiceStatus();
		}
	}

	private void showServiceStatus(boolean status) {
		
		// Skips the update when the fragment is detached, since the activity is needed for view
		// lookups.
		if(getActivity()!=null){
			
			LinearLayout ll = (LinearLayout)getActivity().findViewById(R.id.llDownloadPanel);
			ImageView animation = (ImageView)getActivity().findViewById(R.id.ivDownloadAnimation);
			Button button = (Button)getActivity().findViewById(R.id.btPobierzWszystkie);
			Button button2 = (Button)getActivity().findViewById(R.id.btPobierzNaDzisiaj);
			Button button3 = (Button)getActivity().findViewById(R.id.btPobierzNaJutro);
			Button button4 = (Button)getActivity().findViewById(R.id.btPobierzNaDate);
			TextView tv = (TextView)getActivity().findViewById(R.id.tvPobieranieUploadStatus);

			// Returns early when the current layout lacks these views. The other views are assumed
			// present whenever these two are.
			if(animation==null || button==null) {
				return;
			}
			
			
			if(status==false){

				ll.setVisibility(View.GONE);
				animation.setVisibility(View.GONE);
				button.setEnabled(true);
				button2.setEnabled(true);
				button3.setEnabled(true);
				button4.setEnabled(true);
				tv.setVisibility(View.GONE);
				tv.setText("");
				
				
			} else if(status==true){

				ll.setVisibility(View.VISIBLE);
				
				button.setEnabled(false);
				button2.setEnabled(false);
				button3.setEnabled(false);
				button4.setEnabled(false);
				
				animation.setVisibility(View.VISIBLE);
				// Sets the frame animation as the ImageView's background so getBackground can be
				// cast to AnimationDrawable and started.
				animation.setBackgroundResource(R.drawable.download_animation);
				AnimationDrawable frameAnimation = (AnimationDrawable) animation.getBackground();
				frameAnimation.start();
				
				tv.setVisibility(View.VISIBLE);
				tv.setText("Pobieranie...");
				
			}	
		}
		

	}
	
	private void getServiceStatus() {
		
		// Sends a request only. Any status broadcast that comes back reaches showServiceStatus
		// through the receiver.
		Intent i1 = new Intent("pobierzZRUOM-daj-status-pobierania");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(i1);

	}

	private void pobierzWszystkieTrasy() {
		
		// No extras are added, unlike the one-day variants.
		Intent i1 = new Intent("pobierzZRUOM-pobierz-trasy");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(i1);
		
        showServiceStatus(true);
	}

	private void pobierzWszystkieTrasyNaDzisiaj() {
		
		Intent i1 = new Intent("pobierzZRUOM-pobierz-trasy");
		// Sets the one-day flag without a start date.
		i1.putExtra("tylko_jeden_dzien", true);
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(i1);
		
        showServiceStatus(true);
	}
	
	private void pobierzWszystkieTrasyNaJutro() {
		
		Intent i1 = new Intent("pobierzZRUOM-pobierz-trasy");
		
		// tylko odpowiedni dzien (jutro)
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		// Calendar.add carries over month and year boundaries. For example, day 31 of a 31-day
		// month becomes day 1 of the next month.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		Date tomorrow =cal.getTime();
		
		// Gives two-digit month and day, month first. Locale.US keeps the digits ASCII whatever
		// the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		String tomorrowString=sdf.format(tomorrow);
		
		i1.putExtra("pobierz_od_daty", tomorrowString);
		i1.putExtra("tylko_jeden_dzien", true);
		
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(i1);
		
        showServiceStatus(true);
	}
	
	/**
	 * Static so that the static nested DatePickerFragment, which has no fragment instance, can
	 * call it with just a Context. Unlike the instance methods, it does not change the status
	 * panel itself.
	 */
	private static void pobierzWszystkieTrasyNaDzien(Context ctx, String data) {
		 
		Intent i1 = new Intent("pobierzZRUOM-pobierz-trasy");
		i1.putExtra("tylko_jeden_dzien", true);
		i1.putExtra("pobierz_od_daty", data);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(i1);

	}
	
	/**
	 * Asks for a date, broadcasts a one-day download request for it, and marks the panel busy in
	 * the host activity.
	 */
	public static class DatePickerFragment extends DialogFragment	implements DatePickerDialog.OnDateSetListener {

	    
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Use the current date as the default date in the picker
			 final Calendar c = Calendar.getInstance();
	            int year = c.get(Calendar.YEAR);
	            int month = c.get(Calendar.MONTH);
	            int day = c.get(Calendar.DAY_OF_MONTH);
	            // The picker opens on the current date.
	            return new DatePickerDialog(getActivity(),this, year,month,day);
	    }

		@Override
		public void onDateSet(DatePicker view, int yearnow, int monthnow, int daynow) {

			String data=formatData(yearnow, monthnow, daynow);
			// Needs only a Context for LocalBroadcastManager, so the application context is
			// passed.
			pobierzWszystkieTrasyNaDzien(getActivity().getApplicationContext(),data);
	        showServiceStatusAfter(true);
			
		}
		
		private String formatData(int year, int month, int day) {

			// DatePicker months are zero-based, hence month+1, and no zero padding is added. For
			// example, month 0 and day 5 give "1/5/" followed by the year.
			return Integer.toString(month+1)+"/"+Integer.toString(day)+"/"+Integer.toString(year);
			
		}
		
		/**
		 * Repeats showServiceStatus because this static nested class cannot reach the fragment
		 * instance; it works directly on the activity's views.
		 */
		private void showServiceStatusAfter(boolean status) {
			
			if(!(getActivity()==null)){
				
				LinearLayout ll = (LinearLayout)getActivity().findViewById(R.id.llDownloadPanel);
				ImageView animation = (ImageView)getActivity().findViewById(R.id.ivDownloadAnimation);
				Button button = (Button)getActivity().findViewById(R.id.btPobierzWszystkie);
				Button button2 = (Button)getActivity().findViewById(R.id.btPobierzNaDzisiaj);
				Button button3 = (Button)getActivity().findViewById(R.id.btPobierzNaJutro);
				Button button4 = (Button)getActivity().findViewById(R.id.btPobierzNaDate);	
				TextView tv = (TextView)getActivity().findViewById(R.id.tvPobieranieUploadStatus);

				if(animation==null || button==null) {
					return;
				}
				
				if(status==false){

					ll.setVisibility(View.GONE);
					animation.setVisibility(View.GONE);
					button.setEnabled(true);
					button2.setEnabled(true);
					button3.setEnabled(true);
					button4.setEnabled(true);
					tv.setVisibility(View.GONE);
					tv.setText("");
					
				} else if(status==true){

					ll.setVisibility(View.VISIBLE);
					
					button.setEnabled(false);
					button2.setEnabled(false);
					button3.setEnabled(false);
					button4.setEnabled(false);
					
					animation.setVisibility(View.VISIBLE);
					animation.setBackgroundResource(R.drawable.download_animation);
					AnimationDrawable frameAnimation = (AnimationDrawable) animation.getBackground();
					frameAnimation.start();
					
					tv.setVisibility(View.VISIBLE);
					tv.setText("Pobieranie...");
					
				}	
			}
			
		}
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle args) {
						
		Uri baseUri;
		baseUri=ProviderMD.PosesjeTMD.CONTENT_URI_WYSYLANIE_DANYCH_DO_RUOM;
		
		String query="";
		// Selects unsent routes (wyslana = 'niewyslano'). miastos is the city that appears most
		// often among the route's properties, and counts is how many properties the route has. For
		// example, properties in cities A, A and B give miastos A and counts 3.
		query="SELECT _id,nr_listy,data_listy,czysegreg,zatwierdz,rejon,";		
		query=query+"(SELECT miasto FROM posesje WHERE posesje.id_listy =trasy.nr_listy GROUP BY miasto ORDER BY COUNT(miasto) DESC LIMIT 0 , 1) AS miastos,";
		query=query+"(SELECT COUNT(*)  FROM posesje WHERE posesje.id_listy =trasy.nr_listy) AS counts  ";
		query=query+"FROM trasy WHERE wyslana = 'niewyslano'";

		// The SQL text is passed in the selection argument, with "customQuery" in the sort-order
		// argument and no projection.
		return new CursorLoader(this.getActivity(), baseUri, null,query, null, "customQuery");

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
		if(mAdapter!=null){
			if(cursor!=null){
				// A null cursor is ignored, so the adapter keeps showing its previous cursor.
				mAdapter.swapCursor(cursor);
			}
		}
		
		// Resizes the list to fit its rows after each load.
		UIUtils.setListViewHeightBasedOnItems(this.getListView());
		
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(mAdapter!=null){
			// Detaches the cursor before the loader releases it, so the adapter never reads a
			// closed cursor.
			mAdapter.swapCursor(null);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
		
	}

	@Override
	public void onListItemClick(ListView l, View view, int position, long row) {
		
	}
	
	private boolean isMyServiceRunning(Class<?> kwargs) {
	    ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	    // Compares each running service's class name with the given class. Integer.MAX_VALUE means
	    // no running service is left out of the check.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (kwargs.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public void showDialogPlain(String title, String msg){
	
		LayoutInflater factory = getActivity().getLayoutInflater();
		final View TextEntryView = factory.inflate(R.layout.dialog_plain, null);
		TextView tv = (TextView) TextEntryView.findViewById(R.id.tvTitle);
		TextView tv2 = (TextView) TextEntryView.findViewById(R.id.tvMessage);
		tv.setText(title);
		tv2.setText(msg);
		AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity())	
		.setView(TextEntryView);
		dialog.show();

	}
}
