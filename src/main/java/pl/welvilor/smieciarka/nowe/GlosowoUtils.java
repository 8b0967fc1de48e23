/*
 * Holds one shared TextToSpeech engine in static fields, plus helpers that either speak text
 * directly or pass it on through local broadcasts. initTextToSpeach must run first: it creates the
 * engine, and its asynchronous init callback sets speachReady, so convertTextToSpeach stays silent
 * until that callback has succeeded. convertTextToSpeach also speaks only when the stored
 * preference allows it. powiedzTekst and tekstRozpoznany do not speak at all; they send the text
 * under the extra "tekst" to whatever receiver is registered for their action names.
 */
package pl.welvilor.smieciarka.nowe;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Locale;

import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;

public class GlosowoUtils 
{	static private boolean speachReady = false;
	static private TextToSpeech tts;
	
	public GlosowoUtils() {	}
	//synteza głosu----------------------------------------------------------------------------------
	static public void initTextToSpeach(Context context)
	{
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() 
										{
											@Override
											public void onInit(int status)
											{
												if(status == TextToSpeech.SUCCESS)
												{
													Log.e("speach", "Initilization seccess!");
													// Tries the device's default locale first; if its
													// voice data is missing or unsupported, it falls
													// back to US English and still marks the engine
													// ready.
													int result = tts.setLanguage(Locale.getDefault()); 
													if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
													{ 
														Log.e("speach", "This Language is not supported"); 
														tts.setLanguage(Locale.US);
														speachReady = true;
													} 
													else
													{
														speachReady = true;
													}
												}
												else
												{
													Log.e("speach", "Initilization Failed!");
												}
											}
										});
	}
	static public void convertTextToSpeach(Context context, String tekst)
	{
		//czytaj uwagi---------------------------------------------------------------
		if(context!=null)
		{
			// The context is required because the preference check reads it; with reading turned
			// off in preferences, nothing is spoken or logged.
			if(PreferencesUtils.pref_czytaj_uwagi(context))
			{
				if(tts !=null) //synteza głosu
				{
					if(speachReady)
					{
						Log.e("speach", "speachReady ready!");
						// QUEUE_FLUSH drops anything still being spoken or queued, so only the
						// latest text is heard.
						tts.speak(tekst, TextToSpeech.QUEUE_FLUSH, null);
					}
					else
					{
						Log.e("speach", "speachReady not ready!");
					}
				}
			}
		}
	}
	//funkcja wysyłania notificationów---------------------------------------------------------------
	static public void powiedzTekst(Context context, String text)
	{	//powiedz tekst-----------------------------------------------------------
		if(context!=null)
		{	Intent intent = new Intent("powiedzTekst");
			intent.putExtra("tekst", text);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	static public void tekstRozpoznany(Context context, String text)
	{
		//tekst rozpoznany--------------------------------------------------------
		if(context!=null)
		{	Intent intent = new Intent("tekstRozpoznany");
			intent.putExtra("tekst", text);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
