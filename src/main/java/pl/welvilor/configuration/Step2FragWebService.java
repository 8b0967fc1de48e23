/*
 * Checks, as step two of the configuration wizard, that the configured web service answers each of
 * eleven calls, and enables the wizard's Next button only when every call reports success. A click
 * on the check button loads nothing new; onActivityCreated has already copied the service URL,
 * password and car code from Settings into parametr, and each run starts eleven AsyncTasks that
 * all pass that same parametr to a fresh DataExchange. Each task's onPostExecute hands its result
 * text to printConnectionMessage. That method appends an HTML line to the shared messageTxt,
 * counts successes in methodsOK and redraws the tvErrors view. The upload-image task, started
 * last, resets the button and compares the count with 11.
 */
package pl.welvilor.configuration;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.Parametry;

/**
 * Must be hosted by ConfigurationActivity, because onActivityCreated casts getActivity() to it to
 * set the step number and header.
 */
public class Step2FragWebService extends Fragment
{
	/**
	 * Gets its context in onActivityCreated, before any of its getters are read.
	 */
	private Settings settings = new Settings();
	/**
	 * Filled from settings only in onActivityCreated. All eleven tasks pass this one instance to
	 * DataExchange.
	 */
	private Parametry parametr = new Parametry();
	/**
	 * HTML report of the current run. It is cleared at the start of each run and only grows until
	 * the next one; every task result adds to it on the main thread.
	 */
	String messageTxt = "";
	/**
	 * Number of checks in the current run whose result held the success marker. The Next button
	 * needs exactly 11.
	 */
	private int methodsOK = 0;

	/**
	 * Kept so that stopAllAsyncTasks can cancel them. These stay null until the first run and are
	 * replaced by new instances on every run.
	 */
	protected checkWebServiceSkladowiska checkWebServiceSkladowiska;
	protected checkWebServicePojemniki checkWebServicePojemniki;
	protected checkWebServiceKodyOdpadow checkWebServiceKodyOdpadow;
	protected checkWebServiceCarData checkWebServiceCarData;
	protected checkWebServiceNiezgodnosci checkWebServiceNiezgodnosci;
	protected checkWebServiceWorki checkWebServiceWorki;
	protected checkWebServiceSlownikPosesji checkWebServiceSlownikPosesji;
	protected checkWebServiceSlownikFirm checkWebServiceSlownikFirm;
	protected checkWebServiceSlownikUlic checkWebServiceSlownikUlic;
	protected checkWebServiceTrasy checkWebServiceTrasy;
	protected checkWebServiceUploadImage checkWebServiceUploadImage;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_check_webservice, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		((ConfigurationActivity) getActivity()).currentFragment = 2;
		((ConfigurationActivity) getActivity()).setHeaderAndInfo("Krok 2 - Testowanie serwera", "Uruchom testowanie serwera.");
		// Next stays disabled until a run passes all checks, including when the user returns to
		// this step.
		hideNextButton();
		// Settings needs the context before the three getters below can read the stored
		// configuration.
		settings.setContext(getActivity());
		parametr.urlTransWS = settings.getWebServiceUrl();
		parametr.psswdTransWS = settings.getWebServicePassword();
		parametr.kodSam = settings.getCarCode();
		
		final Button btCheckConnection = (Button) getActivity().findViewById(R.id.btStep2CheckWebService);
		// The tag holds the button state: "stop" means idle, so a click starts a run, and "run"
		// means checks are in progress, so a click cancels them.
		btCheckConnection.setTag("stop");
		btCheckConnection.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (btCheckConnection.getTag().equals("stop")){
					btCheckConnection.setText("Przerwij sprawdzanie");
					btCheckConnection.setTag("run");
					CheckWebServiceMethods();
				}else if (btCheckConnection.getTag().equals("run")){
					// Cancelled AsyncTasks do not get onPostExecute, so the upload task never
					// resets the button. That is why it is reset here by hand.
					stopAllAsyncTasks();
					btCheckConnection.setText("Sprawd\u017a funkcje serwera");
					btCheckConnection.setTag("stop");
				}
			}
		});
	}

	/**
	 * Resets the report and success count, then either starts all eleven checks or, without a
	 * network, reports that at once. Next is disabled first so a previous successful run cannot
	 * leave it enabled.
	 */
	private void CheckWebServiceMethods()
	{
		messageTxt = "";
		methodsOK = 0;
		hideNextButton();
		if (isOnline())
		{
			messageTxt += "Dost\u0119p do Internetu - OK.";
			((TextView) getActivity().findViewById(R.id.tvErrors)).setText("\u0141\u0105czenie...");
			// Each run needs new task objects because an AsyncTask instance can be executed only
			// once. Results reach printConnectionMessage in the order the tasks finish.
			checkWebServiceSkladowiska = new checkWebServiceSkladowiska();
			checkWebServiceSkladowiska.execute();
			checkWebServicePojemniki = new checkWebServicePojemniki();
			checkWebServicePojemniki.execute();
			checkWebServiceKodyOdpadow = new checkWebServiceKodyOdpadow();
			checkWebServiceKodyOdpadow.execute();
			checkWebServiceCarData = new checkWebServiceCarData();
			checkWebServiceCarData.execute();
			checkWebServiceNiezgodnosci = new checkWebServiceNiezgodnosci();
			checkWebServiceNiezgodnosci.execute();
			checkWebServiceWorki = new checkWebServiceWorki();
			checkWebServiceWorki.execute();
			checkWebServiceSlownikPosesji = new checkWebServiceSlownikPosesji();
			checkWebServiceSlownikPosesji.execute();
			checkWebServiceSlownikFirm = new checkWebServiceSlownikFirm();
			checkWebServiceSlownikFirm.execute();
			checkWebServiceSlownikUlic = new checkWebServiceSlownikUlic();
			checkWebServiceSlownikUlic.execute();
			checkWebServiceTrasy = new checkWebServiceTrasy();
			checkWebServiceTrasy.execute();
			checkWebServiceUploadImage = new checkWebServiceUploadImage();
			checkWebServiceUploadImage.execute();
		}
		else
		{
			// When offline, nothing is started and methodsOK stays 0, so Next stays disabled. This
			// text is shown at once and the button returns to its idle state.
			messageTxt += "W\u0142\u0105cz Wi-Fi lub Przesy\u0142 danych.";
			((TextView) getActivity().findViewById(R.id.tvErrors)).setText(messageTxt);
			// The button is looked up again here because the click listener's reference is local
			// to onActivityCreated.
			Button btCheckConnection = (Button) getActivity().findViewById(R.id.btStep2CheckWebService);
			btCheckConnection.setText("Sprawd\u017a funkcje serwera");
			btCheckConnection.setTag("stop");
		}
	}

	/**
	 * cancel(true) also interrupts a worker thread that is already running. The null checks cover
	 * a cancel or onDestroy before the first run, and cancelling a finished task does nothing.
	 */
	private void stopAllAsyncTasks()
	{
		if (checkWebServiceSkladowiska != null)
			checkWebServiceSkladowiska.cancel(true);
		if (checkWebServicePojemniki != null)
			checkWebServicePojemniki.cancel(true);
		if (checkWebServiceKodyOdpadow != null)
			checkWebServiceKodyOdpadow.cancel(true);
		if (checkWebServiceCarData != null)
			checkWebServiceCarData.cancel(true);
		if (checkWebServiceNiezgodnosci != null)
			checkWebServiceNiezgodnosci.cancel(true);
		if (checkWebServiceWorki != null)
			checkWebServiceWorki.cancel(true);
		if (checkWebServiceSlownikPosesji != null)
			checkWebServiceSlownikPosesji.cancel(true);
		if (checkWebServiceSlownikFirm != null)
			checkWebServiceSlownikFirm.cancel(true);
		if (checkWebServiceSlownikUlic != null)
			checkWebServiceSlownikUlic.cancel(true);
		if (checkWebServiceTrasy != null)
			checkWebServiceTrasy.cancel(true);
		if (checkWebServiceUploadImage != null)
			checkWebServiceUploadImage.cancel(true);
	}

	/**
	 * Returns true only when there is an active network that is both available and connected. A
	 * null active network gives false before the later calls are reached.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
	}

	/**
	 * Pattern shared by all eleven task classes: doInBackground runs one DataExchange test call,
	 * and on any exception logs it through Errors under the class's own name and returns an empty
	 * result. onPostExecute then reports that result with an HTML label.
	 */
	public class checkWebServiceSkladowiska extends AsyncTask<String, Integer, String>
	{
		private Errors errors = new Errors();

		@Override
		protected String doInBackground(String... params)
		{
			// If the call throws, this empty value reaches printConnectionMessage. It matches no
			// marker there and adds only the label, without counting a success.
			String result = "";
			try
			{
				errors.setContext(getActivity());
				result = testSkladowiska();
			}
			catch (Exception e)
			{
				errors.addToBase(1, "gps", e.toString(), "SEND", "checkWebServiceSkladowiska");
			}
			return result;
		}

		public String testSkladowiska()
		{
			// Each call builds its own DataExchange from the shared parametr and the current
			// activity.
			return new DataExchange(parametr, getActivity()).TestGetPalmSmieSkladowiska();
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The label is HTML because printConnectionMessage renders messageTxt through
			// Html.fromHtml.
			printConnectionMessage(result, "Pobieranie <b>s\u0142ownika sk\u0142adowisk</b>");
		}
	}

	public class checkWebServicePojemniki extends AsyncTask<String, Integer, String>
	{
		private Errors errors = new Errors();

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
			try
			{
				errors.setContext(getActivity());
				result = testPojemniki();
			}
			catch (Exception e)
			{
				errors.addToBase(1, "gps", e.toString(), "SEND", "checkWebServicePojemniki");
			}
			return result;
		}

		public String testPojemniki()
		{
			// Same pattern as the first task; only the DataExchange call, with its "P" argument as
			// it stands, and the label differ.
			return new DataExchange(parametr, getActivity()).TestGetSmiePojemniki("P");
		}

		@Override
		protected void onPostExecute(String result)
		{
			printConnectionMessage(result, "Pobieranie <b>s\u0142ownika pojemnik\u00f3w</b>");
		}
	}

	public class checkWebServiceKodyOdpadow extends AsyncTask<String, Integer, String>
	{
		private Errors errors = new Errors();

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
			try
			{
				errors.setContext(getActivity());
				result = testKodyOdpadow();
			}
			catch (Exception e)
			{
				errors.addToBase(1, "gps", e.toString(), "SEND", "checkWebServiceKodyOdpadow");
			}
			return result;
		}

		public String testKodyOdpadow()
		{
			// Same pattern; only the DataExchange call and label differ.
			return new DataExchange(parametr, getActivity()).TestGetSmieKodyOdpadow();
		}

		@Override
		protected void onPostExecute(String result)
		{
			printConnectionMessage(result, "Pobieranie <b>s\u0142ownika kod\u00f3w odpad\u00f3w</b>");
		}
	}

	public class checkWebServiceCarData extends AsyncTask<String, Integer, String>
	{
		private Errors errors = new Errors();

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
			try
			{
				errors.setContext(getActivity());
				result = testCarData();
			}
			catch (Exception e)
			{
				errors.addToBase(1, "gps", e.toString(), "SEND", "checkWebServiceCarData");
			}
			return result;
		}

		public String testCarData()
		{
			// Same pattern; only the DataExchange call and label differ.
			return new DataExchange(parametr, getActivity()).TestGetCarsData();
		}

		@Override
		protected void onPostExecute(String result)
		{
			printConnectionMessage(result, "Pobieranie <b>s\u0142ownika kod\u00f3w samochod\u00f3w</b>");
		}
	}

	public class checkWebServiceNiezgodnosci extends AsyncTask<String, Integer, String>
	{
		private Errors errors = new Errors();

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
			try
			{
				errors.setContext(getActivity());
				result = testNiezgodnosci();
			}
			catch (Exception e)
			{
				errors.addToBase(1, "gps", e.toString(), "SEND", "checkWebServiceNiezgodnosci");
			}
			return result;
		}

		public String testNiezgodnosci()
		{
			// Same pattern; only the DataExchange call and label differ.
			return new DataExchange(parametr, getActivity()).TestGetPalmSmieNiezgodnosci();
		}

		@Override
		protected void onPostExecute(String result)
		{
			printConnectionMessage(result, "Pobieranie <b>s\u0142ownika niezgodno\u015bci</b>");
		}
	}

	public class checkWebServiceWorki extends AsyncTask<String, Integer, String>
	{
		private Errors errors = new Errors();

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
			try
			{
				errors.setContext(getActivity());
				result = testWorki();
			}
			catch (Exception e)
			{
				errors.addToBase(1, "gps", e.toString(), "SEND", "checkWebServiceWorki");
			}
			return result;
		}

		public String testWorki()
		{
			// Same pattern; only the DataExchange call and label differ.
			return new DataExchange(parametr, getActivity()).TestGetSmieWorki();
		}

		@Override
		protected void onPostExecute(String result)
		{
			printConnectionMessage(result, "Pobieranie <b>s\u0142ownika frakcji</b>");
		}
	}

	public class checkWebServiceSlownikPosesji extends AsyncTask<String, Integer, String>
	{
		private Errors errors = new Errors();

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
			try
			{
				errors.setContext(getActivity());
				result = testSlownikPosesji();
			}
			catch (Exception e)
			{
				errors.addToBase(1, "gps", e.toString(), "SEND", "checkWebServiceSlownikPosesji");
			}
			return result;
		}

		public String testSlownikPosesji()
		{
			// The arguments 1, 1 are passed to DataExchange as written; the other tasks here pass
			// nothing.
			return new DataExchange(parametr, getActivity()).TestGetSmieSlownikPosesji(1, 1);
		}

		@Override
		protected void onPostExecute(String result)
		{
			printConnectionMessage(result, "Pobieranie <b>s\u0142ownika posesji</b>");
		}
	}

	public class checkWebServiceSlownikFirm extends AsyncTask<String, Integer, String>
	{
		private Errors errors = new Errors();

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
			try
			{
				errors.setContext(getActivity());
				result = testSlownikFirm();
			}
			catch (Exception e)
			{
				errors.addToBase(1, "gps", e.toString(), "SEND", "checkWebServiceSlownikFirm");
			}
			return result;
		}

		public String testSlownikFirm()
		{
			// Same arguments as the property dictionary check, but this calls the company variant.
			return new DataExchange(parametr, getActivity()).TestGetSmieSlownikPosesjiFirmy(1, 1);
		}

		@Override
		protected void onPostExecute(String result)
		{
			printConnectionMessage(result, "Pobieranie <b>s\u0142ownika firm</b>");
		}
	}

	public class checkWebServiceSlownikUlic extends AsyncTask<String, Integer, String>
	{
		private Errors errors = new Errors();

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
			try
			{
				errors.setContext(getActivity());
				result = testSlownikUlic();
			}
			catch (Exception e)
			{
				errors.addToBase(1, "gps", e.toString(), "SEND", "checkWebServiceSlownikUlic");
			}
			return result;
		}

		public String testSlownikUlic()
		{
			// Same pattern; only the DataExchange call and label differ.
			return new DataExchange(parametr, getActivity()).TestGetSmieSlownikUlic(1, 1);
		}

		@Override
		protected void onPostExecute(String result)
		{
			printConnectionMessage(result, "Pobieranie <b>s\u0142ownika ulic z GUS</b>");
		}
	}

	public class checkWebServiceTrasy extends AsyncTask<String, Integer, String>
	{
		private Errors errors = new Errors();

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
			try
			{
				errors.setContext(getActivity());
				result = testTrasy();
			}
			catch (Exception e)
			{
				errors.addToBase(1, "gps", e.toString(), "SEND", "checkWebServiceTrasy");
			}
			return result;
		}

		public String testTrasy()
		{
			// Same pattern; only the DataExchange call and label differ.
			return new DataExchange(parametr, getActivity()).TestGetSmieTrasy();
		}

		@Override
		protected void onPostExecute(String result)
		{
			printConnectionMessage(result, "Pobieranie <b>pustej trasy</b>");
		}
	}

	/**
	 * The only task that ends a run: besides reporting its own result, it returns the button to
	 * idle and decides whether Next is enabled.
	 */
	public class checkWebServiceUploadImage extends AsyncTask<String, Integer, String>
	{
		private Errors errors = new Errors();

		@Override
		protected String doInBackground(String... params)
		{
			String result = "";
			try
			{
				errors.setContext(getActivity());
				result = testUploadImage();
			}
			catch (Exception e)
			{
				errors.addToBase(1, "gps", e.toString(), "SEND", "checkWebServiceUploadImage");
			}
			return result;
		}

		public String testUploadImage()
		{
			return new DataExchange(parametr, getActivity()).TestUploadImage();
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Counts this task's own result first, so the threshold test below includes it.
			printConnectionMessage(result, "Wysy\u0142anie <b>zdj\u0119\u0107 na serwer</b>");
			// The button returns to idle here, not when every task has finished; any results that
			// arrive later still update the report.
			Button btCheckConnection = (Button) getActivity().findViewById(R.id.btStep2CheckWebService);
			btCheckConnection.setText("Sprawd\u017a funkcje serwera");
			btCheckConnection.setTag("stop");
			// all 11 server checks succeeded
			if (methodsOK == 11)
				activateNextButton();
		}
	}

	/**
	 * Classifies one result by substring, in this order: an HTTP status, a connection failure, the
	 * success marker, anything else. Only the success branch counts. Example: ten checks succeed
	 * and one returns text with "status" and "500", so methodsOK ends at 10 and Next stays
	 * disabled.
	 */
	private void printConnectionMessage(String result, String id)
	{
		// Each incoming result disables Next again, so only the upload task's final test can leave
		// it enabled.
		hideNextButton();
		// The three code tests are separate ifs. A status text with both 404 and 500 adds two
		// entries, and one with none of the three codes adds nothing at all.
		if (result.contains("status"))
		{
			if (result.contains("404"))
				messageTxt += "<br/>" + id + "<br/>Brak dost\u0119pu do serwera!<br/>" + result;
			if (result.contains("405"))
				messageTxt += "<br/>" + id + "<br/>Brak dost\u0119pu do serwera!<br/>" + result;
			if (result.contains("500"))
				messageTxt += "<br/>" + id + "<br/>Nieudane wykonanie funkcji serwera.<br/>" + result;
		}
		else if (result.contains("isConnected"))
		{
			// This branch adds no label. The hint asks the user to check the server address,
			// because a failure to connect usually means a wrong IP or a server that is off.
			messageTxt += "<br/>Brak dost\u0119pu do serwera!<br/>" + result + "<br/>Niepoprawny adres IP.<br/>Upewnij si\u0119, \u017ce serwer jest w\u0142\u0105czony i sprawd\u017a: '<b>http://10.10.10.10:8001</b>/Service.asmx";
		}
		else if (result.contains("Po\u0142\u0105czono"))
		{
			// Only this branch increments methodsOK. Each success is shown as a green paragraph
			// with its label.
			messageTxt += "<p style='color:#00ff00;'>" + id + " - OK.</p>";
			methodsOK++;
		}
		else
			messageTxt += "<br/>" + id + "<br/>" + result;
		((TextView) getActivity().findViewById(R.id.tvErrors)).setText(Html.fromHtml(messageTxt));
	}
	
	/**
	 * Enables rather than shows the button, matching hideNextButton, which only disables it.
	 */
	private void activateNextButton()
	{
		Button btNextFragment = (Button) getActivity().findViewById(R.id.btNextFragment);
		btNextFragment.setEnabled(true);
	}
	
	/**
	 * Disables without hiding, despite the name, so the button stays visible but cannot advance
	 * the wizard.
	 */
	private void hideNextButton()
	{
		Button btNextFragment = (Button) getActivity().findViewById(R.id.btNextFragment);
		btNextFragment.setEnabled(false);
	}
	
	@Override
	public void onDestroy()
	{
		// Cancels the checks before the fragment goes away, so running tasks stop updating its
		// views.
		stopAllAsyncTasks();
		super.onDestroy();
	}

}
