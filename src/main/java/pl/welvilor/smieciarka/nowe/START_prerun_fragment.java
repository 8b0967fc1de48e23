/*
 * Fragment that decides, shortly after start, whether the device needs a licence serial entered, a
 * daily authorization check, or can go straight to RozpoczeciePracy. Two default-preference keys
 * drive this. "serial" holds the registered serial, and "authorized_day" holds the ddMMyyyy date
 * of the last "active" answer, so an online start asks the server only until today's date is
 * stored. The fragment passes itself to AuthorizeAsyncTask and ActivateSerialAsyncTask. Its
 * StartInterface callbacks turn result codes into a message and a new role for the single btRun
 * button. All views are looked up on the host activity, not on the inflated view.
 */
package pl.welvilor.smieciarka.nowe;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.configuration.ConfigurationActivity;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.rozpoczecie_pracy.RozpoczeciePracy;
import pl.welvilor.smieciarka.start.ActivateSerialAsyncTask;
import pl.welvilor.smieciarka.start.AuthorizeAsyncTask;
import pl.welvilor.smieciarka.start.StartInterface;

public class START_prerun_fragment extends Fragment implements StartInterface
{	final Handler handler = new Handler(); 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View view = inflater.inflate(R.layout.fragment_start_prerun, container, false);
        return view;
    }
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
        super.onActivityCreated(savedInstanceState);
        // Runs the first check after 1700 ms, so the inflated layout stays as it is for that time.
        handler.postDelayed(new Runnable() 
        {
            @Override
            public void run()
            {
            	prerunRoutine(); 
            }
        }, 1700); 
        
    }

	private void prerunRoutine()
	{
		// Any exception from the checks or view updates is shown as a long toast with its message
		// instead of crashing.
		try
		{
			Button btRun = (Button) START_prerun_fragment.this.getActivity().findViewById(R.id.btRun);
			TextView tvMessage = (TextView) START_prerun_fragment.this.getActivity().findViewById(R.id.tvMessage);
			LinearLayout llSerial = (LinearLayout) START_prerun_fragment.this.getActivity().findViewById(R.id.llSerial);
			final EditText etSerial = (EditText) START_prerun_fragment.this.getActivity().findViewById(R.id.etSerial);
			ProgressBar pbProgressBar = (ProgressBar) START_prerun_fragment.this.getActivity().findViewById(R.id.pbCircle);
			//Check if serial setted
			if(getSerialPrf().isEmpty())
			{
				// Without a stored serial the user must register, which needs the network; while
				// offline the button only reruns this routine.
				if(isOnline())
				{
					// Shows the device ANDROID_ID with the prompt; activateNewSerial sends the
					// same ID together with the typed serial.
					String android_id = Settings.Secure.getString(START_prerun_fragment.this.getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
					//etSerial
					etSerial.setVisibility(View.VISIBLE);
					pbProgressBar.setVisibility(View.GONE);
					tvMessage.setVisibility(View.VISIBLE);
					tvMessage.setText("Wprowadź numer licencji.\nDla urządzenia:"+android_id);
					llSerial.setVisibility(View.VISIBLE);
					
					btRun.setVisibility(View.VISIBLE);
					btRun.setText("Zarejestruj");
					btRun.setOnClickListener
					(
					         new View.OnClickListener() 
					         {
									@Override
									public void onClick(View v) 
									{
										activateNewSerial(etSerial.getText().toString());
									}
					         }
					 );
				}
				else
				{
					//no connection
					pbProgressBar.setVisibility(View.GONE);
					tvMessage.setVisibility(View.VISIBLE);
					tvMessage.setText("Brak dostępu do Internetu.\nNie można pobierać ani wysyłać tras.");
					btRun.setVisibility(View.VISIBLE);
					btRun.setText("Połącz ponownie");
					
					
					btRun.setOnClickListener
					(
	         					new View.OnClickListener() 
	         					{
	         							@Override
	         							public void onClick(View v) 
	         							{
	         								prerunRoutine();
	         							}
	         					}
	         		);
				}
			}
			else
			{
				// With a serial stored and a network, a match with today's stored date skips the
				// server; otherwise AuthorizeAsyncTask is run with the serial and the device ID.
				if(isOnline())
				{
					if(checkIfAuthorizedToday() == false)
					{	
						String android_id = Settings.Secure.getString(START_prerun_fragment.this.getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
						new AuthorizeAsyncTask(this).execute(getSerialPrf(), android_id);
					}
					else
					{
						//run rozpczecie pracy instantly
						runSmieciarkaActivity();
					}
				}
				else
				{
					//no connection
					pbProgressBar.setVisibility(View.GONE);
					tvMessage.setVisibility(View.VISIBLE);
					tvMessage.setText("Brak dostępu do Internetu.\nNie można pobierać ani wysyłać tras.");
					btRun.setVisibility(View.VISIBLE);
					// Offline with a serial, the user can still start work without any
					// authorization.
					btRun.setText("Uruchom śmieciarkę");
					btRun.setOnClickListener
					(
	         					new View.OnClickListener() 
	         					{
	         							@Override
	         							public void onClick(View v) 
	         							{
	         								runSmieciarkaActivity();
	         							}
	         					}
					);
				}
			}
		}
		catch (Exception e)
		{
			Toast.makeText(START_prerun_fragment.this.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void activateNewSerial(String serial)
	{
		String android_id = Settings.Secure.getString(START_prerun_fragment.this.getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
		new ActivateSerialAsyncTask(this).execute(serial, android_id);
	}
	/**
	 * Returns the empty string when no serial was ever saved, which prerunRoutine treats as an
	 * unregistered device.
	 */
	private String getSerialPrf()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(START_prerun_fragment.this.getActivity());
		String serial = sharedPref.getString("serial",""); 
		return serial;
	}
	/**
	 * Writes the "serial" key that getSerialPrf reads; commit() blocks until the write is done.
	 */
	private void setPathPrf(String serial)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(START_prerun_fragment.this.getActivity());
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putString("serial", serial);
		edit.commit();
	}
	/**
	 * Check If Device is Online
	 * @return online
	 */
	public boolean isOnline() 
	{
	    ConnectivityManager cm =
	        (ConnectivityManager) START_prerun_fragment.this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Needs an active network that reports itself both available and connected; with no active
	    // network the result is false.
	    return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
	}
	
	private boolean checkIfAuthorizedToday()
	{
		
		String dt = getDataTime();
		String authorizedDay = getAuthorizedDay();
		// A stored day that was never set is the empty string, which never equals a formatted
		// date, so the first online start always asks the server.
		if(dt.equals(authorizedDay))
			return true;
		
		return false;
	}
	private String getDataTime()
	{
		// Locale.US keeps the digits ASCII whatever the device locale is, so stored and current
		// days compare as plain strings; the day follows the device time zone.
		DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.US);
		Date date = new Date();
		return dateFormat.format(date);
	}
	private String getAuthorizedDay()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(START_prerun_fragment.this.getActivity());
		String authorized_day = sharedPref.getString("authorized_day",""); //authorized_day
		return authorized_day;
	}
	private void setAuthorizedDay(String day)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(START_prerun_fragment.this.getActivity());
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putString("authorized_day", day);
		edit.commit();
	}

	@Override
	public void showMessage(String message)
	{
			TextView tvMessage = (TextView) START_prerun_fragment.this.getActivity().findViewById(R.id.tvMessage);
			if(tvMessage!=null)
				tvMessage.setText(message);
	}
	@Override
	 public void postAuthorizationChecking(String result) 
	{
		ProgressBar pbProgressBar = (ProgressBar) START_prerun_fragment.this.getActivity().findViewById(R.id.pbCircle);
		if(pbProgressBar!=null)
			pbProgressBar.setVisibility(View.GONE);
		Button btRun = (Button) START_prerun_fragment.this.getActivity().findViewById(R.id.btRun);
		LinearLayout llSerial = (LinearLayout) START_prerun_fragment.this.getActivity().findViewById(R.id.llSerial);
		final EditText etSerial = (EditText) START_prerun_fragment.this.getActivity().findViewById(R.id.etSerial);
		
		// Only "active" stores today's date, so after any other answer the next online start
		// checks again.
		if(result.equals("active"))
		{
			setAuthorizedDay(getDataTime());
			runSmieciarkaActivity();
		}
		//device not active
		else if(result.equals("inactive"))
		{
			showMessage("Licencja na urządzenie wygasła.\nW celu odnowienia licencji skontaktuj się z ACME\n555 010 020");
			// Expired licence: the button is hidden and no way forward is offered.
			btRun.setVisibility(View.GONE);
		}
		//device don't exits in database
		else if(result.equals("no_device"))
		{
			showMessage("Urządzenie niezarejestrowane w systemie ACME. W celu zakupienia licencji skontaktuj się z ACME\n555 010 020");
			btRun.setVisibility(View.VISIBLE);
			btRun.setText("Zmień licencję");
			llSerial.setVisibility(View.VISIBLE);
			etSerial.setVisibility(View.VISIBLE);
			// Fills in the stored serial so it can be edited; the button then starts activation
			// with whatever has been typed.
			etSerial.setText(getSerialPrf());
			btRun.setOnClickListener
			(
			        	new View.OnClickListener() 
			         	{
							@Override
							public void onClick(View v) 
							{
								activateNewSerial(etSerial.getText().toString());
							}
			         } 
			 );
			
		}
		//connection error
		else if(result.equals("no_connection"))
		{
			// Server unreachable: continuing skips authorization for this run and leaves
			// authorized_day unchanged.
			showMessage("Błąd podczas łączenia z serwerem ACME.\nNiektóre funkcje mogą nie działać poprawnie.");
			btRun.setVisibility(View.VISIBLE);
			btRun.setText("Kontynuuj mimo to");
			btRun.setOnClickListener
			(
			        	new View.OnClickListener() 
			         	{
							@Override
							public void onClick(View v)
							{
								runSmieciarkaActivity();
							}
			         } 
			 );
		}
		else
		{
			// Any other code, including an unexpected one, is shown in front of the message, and
			// the user may still continue.
			showMessage(result+" Problem z autoryzacją aplikacji.\nNie będzie możliwe wysyłanie ani pobieranie tras.");
			btRun.setVisibility(View.VISIBLE);
			btRun.setText("Kontynuuj mimo to");
			btRun.setOnClickListener
			(
			        	new View.OnClickListener() 
			         	{
							@Override
							public void onClick(View v)
							{
								runSmieciarkaActivity();
							}
			         } 
			 );
		}
    }

	 private void runConfiguration()
	 {
		 // Starts RozpoczeciePracy, then ConfigurationActivity on top of it, then finishes the
		 // host, so configuration appears first and RozpoczeciePracy lies beneath it.
		 Intent startIntent = new Intent(START_prerun_fragment.this.getActivity(), RozpoczeciePracy.class);
		 startIntent.putExtra("SERIAL_NR",getSerialPrf());
		 START_prerun_fragment.this.getActivity().startActivity(startIntent);
		 Intent configIntent = new Intent(START_prerun_fragment.this.getActivity(), ConfigurationActivity.class);
		 START_prerun_fragment.this.getActivity().startActivity(configIntent);
		 START_prerun_fragment.this.getActivity().finish();
    }
	 private void runSmieciarkaActivity()
	 {
		 // Passes the stored serial as SERIAL_NR and finishes the host, so Back does not return to
		 // this screen.
		 Intent startIntent = new Intent(START_prerun_fragment.this.getActivity(), RozpoczeciePracy.class);
		 startIntent.putExtra("SERIAL_NR",getSerialPrf());
		 START_prerun_fragment.this.getActivity().startActivity(startIntent);
		 START_prerun_fragment.this.getActivity().finish();
	 }

	 @Override
	public void showLoadingMessage(String message)
	{
		// Switches to a busy state: the message text, a visible spinner, and a hidden button until
		// a result callback shows the button again.
		TextView tvMessage = (TextView) START_prerun_fragment.this.getActivity().findViewById(R.id.tvMessage);
		if(tvMessage!=null)
			tvMessage.setText(message);
		ProgressBar pbProgressBar = (ProgressBar) START_prerun_fragment.this.getActivity().findViewById(R.id.pbCircle);
		if(pbProgressBar!=null)
			pbProgressBar.setVisibility(View.VISIBLE);
		Button btRun = (Button) START_prerun_fragment.this.getActivity().findViewById(R.id.btRun);
		if(btRun!=null)
			btRun.setVisibility(View.GONE);
		
	}
	@Override
	public void postSerialActivation(String result, String serial)
	{
		Button btRun = (Button) START_prerun_fragment.this.getActivity().findViewById(R.id.btRun);
		TextView tvMessage = (TextView) START_prerun_fragment.this.getActivity().findViewById(R.id.tvMessage);
		LinearLayout llSerial = (LinearLayout) START_prerun_fragment.this.getActivity().findViewById(R.id.llSerial);
		EditText etSerial = (EditText) START_prerun_fragment.this.getActivity().findViewById(R.id.etSerial);
		ProgressBar pbProgressBar = (ProgressBar) START_prerun_fragment.this.getActivity().findViewById(R.id.pbCircle);
		pbProgressBar.setVisibility(View.GONE);
		if(result.equals("authorized"))
		{
			// Only a successful activation saves the serial, and that saved value is what the next
			// activity gets as SERIAL_NR.
			setPathPrf(serial);
			etSerial.setVisibility(View.GONE);
			showMessage("Rejestracja przebiegła pomyślnie.\nPrzejdź do konfiguracji urządzenia.");
			btRun.setVisibility(View.VISIBLE);
			btRun.setText("Konfiguruj");
			btRun.setOnClickListener
			(           		
							new View.OnClickListener() 
			         		{
									@Override
									public void onClick(View v)
									{
										runConfiguration();
									}
			         		}
			);
		}
		else if(result.equals("already_exist"))
		{
			
			showMessage("Ten numer licencji jest już wykorzystywany przez inny tablet.");
			// For already_exist, no_serial and db_error the button is only shown again and keeps
			// its previous listener, which in the paths here is activateNewSerial, so the user can
			// retry.
			btRun.setVisibility(View.VISIBLE);
		}
		else if(result.equals("no_serial"))
		{
			showMessage("Nieprawidłowy numer licencji.");
			btRun.setVisibility(View.VISIBLE);
		}
		else if(result.equals("db_error"))
		{
			showMessage("Błąd podczas odczytywania z serwera ACME.\nSkontaktuj się z nami pod numerem 555 010 020.");
			btRun.setVisibility(View.VISIBLE);
		}
		else if(result.equals("no_connection"))
		{
			// Network and internal errors let the user continue without a registered serial, so
			// SERIAL_NR is then the empty string.
			showMessage("Błąd podczas łączenia z serwerem ACME.\nNiektóre funkcje mogą nie działać poprawnie.");
			btRun.setVisibility(View.VISIBLE);
			btRun.setText("Kontunuuj mimo to");
			btRun.setOnClickListener
			(
			        	new View.OnClickListener() 
			         	{
							@Override
							public void onClick(View v)
							{
								runSmieciarkaActivity();
							}
			         	} 
			);
		}
		else if(result.equals("error_converting"))
		{
			showMessage("Błąd wewnętrzny aplikacji:\nError: Problem converting HTTP response (ASAT)");
			btRun.setVisibility(View.VISIBLE);
			btRun.setText("Kontunuuj mimo to");
			btRun.setOnClickListener
			(
			        	new View.OnClickListener() 
			         	{
							@Override
							public void onClick(View v)
							{
								runSmieciarkaActivity();
							}
			         	} 
			);
		}
		else if(result.equals("error_parsing"))
		{
			showMessage("Błąd wewnętrzny aplikacji:\nError: problem parsing JSON response (ASAT)");
			btRun.setVisibility(View.VISIBLE);
			btRun.setText("Kontunuuj mimo to");
			btRun.setOnClickListener
			(
			        	new View.OnClickListener() 
			         	{
							@Override
							public void onClick(View v)
							{
								runSmieciarkaActivity();
							}
			         	} 
			);
		}
		else if(result.equals("error"))
		{
			showMessage("Błąd wewnętrzny aplikacji:\nError: Internal error (ASAT)");
			btRun.setVisibility(View.VISIBLE);
			btRun.setText("Kontunuuj mimo to");
			btRun.setOnClickListener
			(
			        	new View.OnClickListener() 
			         	{
							@Override
							public void onClick(View v)
							{
								runSmieciarkaActivity();
							}
			         	}	 
			);
		}
	}
}
