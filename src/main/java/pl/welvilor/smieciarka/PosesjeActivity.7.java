package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import pl.welvilor.smieciarka.adapters.PosesjeBaseAdapter;
import pl.welvilor.smieciarka.adapters.PosesjeWorkiBaseAdapter;
import pl.welvilor.smieciarka.entities.Posesje;
import pl.welvilor.smieciarka.nowe.realizacja.dodaj_firme.DodajFirme;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

@SuppressLint("NewApi")
public class PosesjeActivity extends ExtendedActivity
{
	public String numerListy = "";
	public String CzyZatwierdzono = "";
	public String CzySegregowane = "";
	private String completionDate = "";
	public String kodsamWykonujacy = "";
	public String nrrejWykonujacy = "";

	public Posesje aktualnaPosesja;
	public SimpleCursorAdapter adres_adapter;

	public Spinner spinnerPoj1;
	public Spinner spinnerPoj2;
	public Spinner spinnerPoj3;
	public Spinner spinnerPoj4;
	public Spinner spinnerPoj5;

	private PosesjeBaseAdapter adapter_listy;
	private PosesjeWorkiBaseAdapter adapter_listy_worki;

	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	private Settings settings = new Settings();
	private String TAG = "Posesje";

	/**
	 * Adds one bag to btn only while the sum of all five bag counters is below the limit. The
	 * check runs before the increment, so the total can reach the limit but not pass it. For
	 * example, with a limit of 3 and counts 1+1+0+0+0, one more press is allowed, and the press
	 * after that shows the limit toast. A counter whose text does not parse counts as 0.
	 */
	private void incrementTextWorki(Button btn)
	{
		int lWork1g = 0;
		try
		{
			lWork1g = Integer.parseInt(((Button) findViewById(R.id.buttonOneWorki)).getText().toString());
		} catch (Exception e)
		{
		}
		int lWork2g = 0;
		try
		{
			lWork2g = Integer.parseInt(((Button) findViewById(R.id.buttonTwoWorki)).getText().toString());
		} catch (Exception e)
		{
		}
		int lWork3g = 0;
		try
		{
			lWork3g = Integer.parseInt(((Button) findViewById(R.id.buttonThreeWorki)).getText().toString());
		} catch (Exception e)
		{
		}
		int lWork4g = 0;
		try
		{
			lWork4g = Integer.parseInt(((Button) findViewById(R.id.buttonFourWorki)).getText().toString());
		} catch (Exception e)
		{
		}
		int lWork5g = 0;
		try
		{
			lWork5g = Integer.parseInt(((Button) findViewById(R.id.buttonFiveWorki)).getText().toString());
		} catch (Exception e)
		{
		}

		int maxilosc = lWork1g + lWork2g + lWork3g + lWork4g + lWork5g;

		int wartosc = Integer.parseInt(btn.getText().toString());

		try
		{
			// Default ceiling that applies unless company control is enabled and the property is
			// flagged with niezamieszkala "1". Only in that case does the property's own IloscMax
			// apply.
			int maxiloscA = 10000;

			if(aktualnaPosesja.getIloscMax() != null)
			{
				if(settings.getControlCompanies() && aktualnaPosesja.getNiezamieszkala().equals("1"))
					maxiloscA = Integer.parseInt(aktualnaPosesja.getIloscMax());
			}

			if (maxilosc < maxiloscA)
			{
				wartosc++;
				btn.setText(Integer.toString(wartosc));
			}
			else
			{
				Toast.makeText(this, "Limit " + aktualnaPosesja.getIloscMax() +" został wykorzystany!" , Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e)
		{
			Toast.makeText(this, e.getMessage() , Toast.LENGTH_SHORT).show();
			// If the limit lookup fails, the counter is rewritten unchanged, so a failed press
			// never adds a bag.
			btn.setText(Integer.toString(wartosc));
		}
	}

	/**
	 * Removes one bag but never goes below 0.
	 */
	private void decrementText(Button btn)
	{
		try
		{
			int wartosc = Integer.parseInt(btn.getText().toString());

			if (wartosc > 0)
			{
				wartosc--;
			}
			btn.setText(Integer.toString(wartosc));

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "decrementText");
		}
	}

	/**
	 * Java's % keeps the sign of the dividend, so this shifts negative remainders into 0..b-1. For
	 * example, mod(-1, 256) is 255, so negative stored colours still yield valid byte channels.
	 */
	private int mod(int a, int b)
	{

		int c = a % b;
		return (c < 0) ? c + b : c;
	}

	/**
	 * Unpacks a colour stored as one integer with red in the lowest byte, green in the next and
	 * blue in the third. The prefix kanal supplies the "#" and the alpha. For example, 65280 gives
	 * R=0, G=255, B=0, producing "#ff00ff00", which is opaque green. Any parse failure falls back
	 * to the semi-transparent grey "#88BBBBBB".
	 */
	private int IntegerToRgb(String kanal, String pomR)
	{
		int color = 0;
		try
		{
			int redWrite = Integer.parseInt(pomR);
						int R = mod(redWrite, 256);
			int G = mod(redWrite / 256, 256);
			int B = mod(redWrite / 256 / 256, 256);

			String RRR = Integer.toHexString(R);
			String GGG = Integer.toHexString(G);
			String BBB = Integer.toHexString(B);

			// Each channel is padded to two hex digits so the string keeps exactly eight digits,
			// which parseColor reads as ARGB.
			if (RRR.length() < 2)
				RRR = "0" + RRR;
			if (GGG.length() < 2)
				GGG = "0" + GGG;
			if (BBB.length() < 2)
				BBB = "0" + BBB;
			color = Color.parseColor(kanal + RRR + GGG + BBB);
		} catch (Exception e)
		{
			color = Color.parseColor("#88BBBBBB");
			return color;
		}
		return color;
	}

	/********************************************************************************************************
	 * Funkcja pobiera liczbę i zwraca kolor
	 *
	 */
	private int pobierzKolorWorka(String pomTest, String pomKolor)
	{
		int kolorWorka = 0;
		try
		{
			Uri uri = ProviderMD.FrakcjeTMD.CONTENT_URI;
			String sWhere = "kod_odpadu= '" + pomKolor + "'";
			String sSortOrder = null;
			Cursor c = null;
			c = getContentResolver().query(uri, null, sWhere, null, sSortOrder);
			c.moveToFirst();

			String pomR = cursors.getStringFromCursor(c, "kolor");
			kolorWorka = IntegerToRgb(pomTest, pomR);
			c.close();

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "pobierzKolorWorka");
		}
		return kolorWorka;
	}

	public float Xpos = 0;
	public float Ypos = 0;
	public float Xpos2 = 0;
	public float Ypos2 = 0;
	public float tolerance = 20;

	// Przesunięcie palcem w górę (lub dotknięcie) zwiększa liczbę worków, w dół zmniejsza
	private void setButtonUpDown1()
	{
		try
		{
			Button up1 = (Button) findViewById(R.id.buttonOneWorki);
			up1.setBackgroundColor(pobierzKolorWorka("#ff", "1"));
			Spinner dp1 = (Spinner) findViewById(R.id.spinnerPoj1);
			dp1.setBackgroundColor(pobierzKolorWorka("#ff", "1"));

			up1.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						// Xpos/Ypos are shared by all five bag buttons, so a press on one button
						// and a release on another mix their coordinates.
						Xpos = event.getX();
						Ypos = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						Xpos2 = event.getX();
						Ypos2 = event.getY();
						Button btn = (Button) findViewById(R.id.buttonOneWorki);

						if ((Ypos2 <= Ypos || Ypos2 < Ypos + (tolerance / 2)) && Xpos2 < Xpos + tolerance
								&& Xpos2 > Xpos - tolerance)
							incrementTextWorki(btn);

						if (Ypos2 - tolerance > Ypos)
							decrementText(btn);
					}
					// Returning false leaves the event unconsumed, so the button's default touch
					// handling still runs.
					return false;
				};
			});

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "setButtonUpDown1");
		}
	}

	private void setButtonUpDown2()
	{
		try
		{
			Button up1 = (Button) findViewById(R.id.buttonTwoWorki);
			up1.setBackgroundColor(pobierzKolorWorka("#ff", "2"));
			Spinner dp1 = (Spinner) findViewById(R.id.spinnerPoj2);
			dp1.setBackgroundColor(pobierzKolorWorka("#ff", "2"));

			up1.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Xpos = event.getX();
						Ypos = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						Xpos2 = event.getX();
						Ypos2 = event.getY();
						Button btn = (Button) findViewById(R.id.buttonTwoWorki);

						if ((Ypos2 <= Ypos || Ypos2 < Ypos + (tolerance / 2)) && Xpos2 < Xpos + tolerance
								&& Xpos2 > Xpos - tolerance)
							incrementTextWorki(btn);

						if (Ypos2 - tolerance > Ypos)
							decrementText(btn);
					}
					return false;
				};
			});

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "setButtonUpDown2");
		}
	}

	private void setButtonUpDown3()
	{
		try
		{
			Button up1 = (Button) findViewById(R.id.buttonThreeWorki);
			up1.setBackgroundColor(pobierzKolorWorka("#ff", "3"));
			Spinner dp1 = (Spinner) findViewById(R.id.spinnerPoj3);
			dp1.setBackgroundColor(pobierzKolorWorka("#ff", "3"));

			up1.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Xpos = event.getX();
						Ypos = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						Xpos2 = event.getX();
						Ypos2 = event.getY();
						Button btn = (Button) findViewById(R.id.buttonThreeWorki);

						if ((Ypos2 <= Ypos || Ypos2 < Ypos + (tolerance / 2)) && Xpos2 < Xpos + tolerance
								&& Xpos2 > Xpos - tolerance)
							incrementTextWorki(btn);

						if (Ypos2 - tolerance > Ypos)
							decrementText(btn);
					}
					return false;
				};
			});

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "setButtonUpDown3");
		}
	}

	private void setButtonUpDown4()
	{
		try
		{
			Button up1 = (Button) findViewById(R.id.buttonFourWorki);
			up1.setBackgroundColor(pobierzKolorWorka("#ff", "4"));
			Spinner dp1 = (Spinner) findViewById(R.id.spinnerPoj4);
			dp1.setBackgroundColor(pobierzKolorWorka("#ff", "4"));

			up1.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Xpos = event.getX();
						Ypos = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						Xpos2 = event.getX();
						Ypos2 = event.getY();
						Button btn = (Button) findViewById(R.id.buttonFourWorki);

						if ((Ypos2 <= Ypos || Ypos2 < Ypos + (tolerance / 2)) && Xpos2 < Xpos + tolerance
								&& Xpos2 > Xpos - tolerance)
							incrementTextWorki(btn);

						if (Ypos2 - tolerance > Ypos)
							decrementText(btn);
					}
					return false;
				};
			});

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "setButtonUpDown4");
		}
	}

	private void setButtonUpDown5()
	{
		try
		{
			Button up1 = (Button) findViewById(R.id.buttonFiveWorki);
			up1.setBackgroundColor(pobierzKolorWorka("#ff", "5"));
			Spinner dp1 = (Spinner) findViewById(R.id.spinnerPoj5);
			dp1.setBackgroundColor(pobierzKolorWorka("#ff", "5"));

			up1.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Xpos = event.getX();
						Ypos = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						Xpos2 = event.getX();
						Ypos2 = event.getY();
						Button btn = (Button) findViewById(R.id.buttonFiveWorki);

						if ((Ypos2 <= Ypos || Ypos2 < Ypos + (tolerance / 2)) && Xpos2 < Xpos + tolerance
								&& Xpos2 > Xpos - tolerance)
							incrementTextWorki(btn);

						if (Ypos2 - tolerance > Ypos)
							decrementText(btn);
					}
					return false;
				};
			});

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "ustawDolnaTabelewzgledemGornej");
		}
	}

	/**
	 * Returns true when this list still has at least one row with czyOk > 0 and no id_kursu2,
	 * meaning a landfill trip can still be added. numerListy is concatenated into the query
	 * unquoted.
	 */
	private boolean sprawdzCzyWykonanoKursy()
	{
		boolean czycoStoi = false;
		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		String sWhere = "czyOk > 0 AND (id_kursu2 ='' OR id_kursu2 IS NULL)  AND id_listy=" + numerListy;
		String sSortOrder = "_id";
		Cursor c = null;
		c = getContentResolver().query(uri, null, sWhere, null, sSortOrder);
		c.moveToFirst();
		czycoStoi = cursors.checkCursor(c);
		c.close();
		if (czycoStoi == true)
			return true;
		else
			return false;
	}

	public void dodajKursNaSkladowiskoClick(View view)
	{
		try
		{
			if (sprawdzCzyWykonanoKursy() == true)
			{
				dodajKursNaSkladowisko();
			}
			else
			{
				Toast.makeText(this, "Nie można dodać kursu! Wszystkie posesje mają już kurs na składowisko.", Toast.LENGTH_LONG)
				.show();
			}
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "dodajKursNaSkladowiskoClick");
		}
	}

	private void dodajKursNaSkladowisko()
	{
		Intent hIntent2 = new Intent(this, KursyDodajWazenie.class);
		hIntent2.putExtra("nrlisty", numerListy);
		hIntent2.putExtra("completionDate", completionDate);
		hIntent2.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		startActivity(hIntent2);
	}

	/**
	 * Closes this screen after launching the check, so returning from it does not come back here.
	 */
	private void sprawdzKursNaSkladowisko()
	{
		Intent hIntent2 = new Intent(this, SprawdzKursyNaSkladowisko.class);
		hIntent2.putExtra("numerListy", numerListy);
		hIntent2.putExtra("completionDate", completionDate);
		startActivity(hIntent2);
		this.finish();
	}

	public void showStreetNumberPrompt()
	{
		try
		{
			// The dialog cannot be dismissed by tapping outside it; only "Dodaj" or "Anuluj" close
			// it. "Anuluj" does nothing.
			final EditText input = new EditText(this);
			new AlertDialog.Builder(this).setCancelable(false).setTitle("Dodawanie nowego numeru punktu odbioru")
					.setMessage("Wpisz numer:").setView(input)
					.setPositiveButton("Dodaj", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String value = input.getText().toString();
							addNumberToProperty(value);
						}
					}).setNegativeButton("Anuluj", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).show();
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "showStreetNumberPrompt");
		}
	}

	/**
	 * Takes the street and city from the address adapter's current cursor row. The row is inserted
	 * first, then the visible list (bags or containers, depending on czyPokazywacWorki) is
	 * reloaded before the new entry can be located and selected.
	 */
	private void addNumberToProperty(String value)
	{
		try
		{
			Cursor c = adres_adapter.getCursor();
			String ulica_nazwa = cursors.getStringFromCursor(c, "ulica");
			String miasto_nazwa = cursors.getStringFromCursor(c, "miasto");
			dodajPosesjeDoGlownej(ulica_nazwa, miasto_nazwa, value);

			if (czyPokazywacWorki())
			{
				adapter_listy_worki.newData();
				adapter_listy_worki.moveToSelectedIndex(getBottomSpinnerPosition(miasto_nazwa, ulica_nazwa, getActualPositionId()));
			}
			else
			{
				adapter_listy.newData();
				adapter_listy.moveToSelectedIndex(getBottomSpinnerPosition(miasto_nazwa, ulica_nazwa, getActualPositionId()));
			}
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "addNumberToProperty");

		}
	}

	@SuppressLint("NewApi")
	private Integer nrDomuToInt(String nrDomu)
	{
		Integer nr;
		try
		{
			nrDomu = nrDomu.trim().replaceAll("[\\D]", "a");
			int i = nrDomu.indexOf("a");
			if (i == -1)
			{
				if (nrDomu.isEmpty() == false)
					nr = Integer.parseInt(nrDomu);
				else
					nr = 0;
			} else if (i != 0)
				nr = Integer.parseInt(nrDomu.substring(0, i));
			else
				{
				nr = 0;
				}
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "ustawDolnaTabelewzgledemGornej");
			nr = 0;
		}
		return nr;
	}

	/**
	 * Keeps only the non-digit part of the number, so "12a" gives "a" and "12/3" gives "/".
	 * Together with nrDomuToInt this fills the special_nrdomu_* columns.
	 */
	private String nrDomuRest(String nrDomu)
	{
		nrDomu = nrDomu.replaceAll("[0-9]", "");
		return nrDomu;
	}

	/**
	 * Inserts a new property row on the current list with mostly empty fields, czyOk "0" and
	 * slownik_pos 2. The new row's id, taken from the returned URI, is saved as the current
	 * position so that the caller can select it after reloading.
	 */
	private void dodajPosesjeDoGlownej(String ulica_nazwa, String miasto_nazwa, String pos_numer)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("id_posesji", "");
			values.put("unique_id_listy", "");
			values.put("id_listy", numerListy);
			values.put("kolejnosc", "");
			values.put("ulica", ulica_nazwa);
			values.put("miasto", miasto_nazwa);
			values.put("nr", pos_numer);
			values.put("ilosc_pojemnikow", "");
			values.put("typ_pojemnika", "");
			values.put("pojemnosc", "0");
			values.put("informacja", "");
			values.put("uwagi", "");
			values.put("ilosc_zabranych", "");
			values.put("ilosc_zabr_work1", "");
			values.put("ilosc_zabr_work2", "");
			values.put("ilosc_zabr_work3", "");
			values.put("ilosc_zabr_work4", "");
			values.put("ilosc_zabr_work5", "");
			values.put("ilosc_wyd_work1", "");
			values.put("ilosc_wyd_work2", "");
			values.put("ilosc_wyd_work3", "");
			values.put("ilosc_wyd_work4", "");
			values.put("ilosc_wyd_work5", "");
			values.put("poj_wyd_work1", "");
			values.put("poj_wyd_work2", "");
			values.put("poj_wyd_work3", "");
			values.put("poj_wyd_work4", "");
			values.put("poj_wyd_work5", "");
			values.put("poj_zabr_work1", "");
			values.put("poj_zabr_work2", "");
			values.put("poj_zabr_work3", "");
			values.put("poj_zabr_work4", "");
			values.put("poj_zabr_work5", "");
			values.put("dl_geogr", "");
			values.put("szer_geogr", "");
			values.put("nr_rekordu", "");
			values.put("kolej1", "");
			values.put("kolej2", "");
			values.put("opis_kol", "");
			values.put("nazwa_kth", "");
			values.put("czyOk", "0");
			values.put("slownik_pos", 2);
			values.put("slownik_uli", 0);
			values.put("special_nrdomu_int", nrDomuToInt(pos_numer));
			values.put("special_nrdomu_str", nrDomuRest(pos_numer));
			Uri uri = getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, values);
			// If the insert returns no URI or a non-numeric last segment, this throws before the
			// position is saved, so the caller reselects the old position.
			int idpos = Integer.parseInt(uri.getLastPathSegment());
			saveActualPosition(idpos);
			Toast.makeText(this, "Dodano posesję.", Toast.LENGTH_SHORT).show();
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "dodajPosesjeDoGlownej");
		}
	}

	public void dodajNowyPojemnikClick(View view)
	{
		dodajNowyPojemnik();
	}

    public void addFirmaClick(View view)
    {
        dodajFirme();
    }

    /**
     * Passes the current list state to the company screen and closes this one, so those extras are
     * the only state carried across.
     */
    private void dodajFirme()
	{
		try
		{
			Integer propId = getPropertyId();

			Intent hIntent2 = new Intent(this, DodajFirme.class);

			hIntent2.putExtra("propertyNumber", propId);
			hIntent2.putExtra("RUOMpropId", getRUOMPropertyId());
			hIntent2.putExtra("numerListy", numerListy);
			hIntent2.putExtra("CzyZatwierdzono", CzyZatwierdzono);
			hIntent2.putExtra("CzySegregowane", CzySegregowane);
			hIntent2.putExtra("kodsamWykonujacy", kodsamWykonujacy);
			hIntent2.putExtra("nrrejWykonujacy", nrrejWykonujacy);
			hIntent2.putExtra("completionDate", completionDate);

			startActivity(hIntent2);
			this.finish();
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "dodajFirme");
		}
	}
}
