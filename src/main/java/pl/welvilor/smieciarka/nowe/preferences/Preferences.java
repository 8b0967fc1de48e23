/*
 * Builds the settings screen in code from one list of switches and number fields, with no XML.
 * Each entry is given its key, title and default before it is added to the screen. The number
 * fields store their value as an int rather than the text that EditTextPreference normally keeps,
 * so the keys read as ints; a field left empty is not saved.
 */
package pl.welvilor.smieciarka.nowe.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;

/**
 * Settings screen for the preferences that only PreferencesUtils reads (start of work, lists, sending,
 * cleaning); defaults as in PreferencesUtils. Number keys are stored as ints, as PreferencesUtils reads them.
 */
public class Preferences extends PreferenceActivity
{
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The screen is created by the preference manager and set before the entries are added, so
		// each one is attached to this activity's shared preferences.
		PreferenceScreen ekran = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(ekran);
		przelacznik(ekran, "pobierz_slowniki_przy_rozpoczeciu_pracy", "Pobieraj słowniki przy rozpoczęciu pracy", true);
		przelacznik(ekran, "pobierz_trasy_przy_rozpoczeciu_pracy", "Pobieraj dzisiejsze trasy przy rozpoczęciu pracy", true);
		przelacznik(ekran, "wybor_kierowcy_zawsze_przy_starcie", "Wybieraj użytkownika przy każdym starcie", false);
		przelacznik(ekran, "wybor_kierowcy_z_kierowcow", "Użytkownik tylko spośród kierowców", true);
		liczba(ekran, "keep_days", "Przechowuj stare dane (dni)", 1);
		przelacznik(ekran, "grupuj_liste_tylko_adresami", "Grupuj listę tylko adresami", false);
		przelacznik(ekran, "frakcje_w_linii", "Frakcje w jednej linii", true);
		przelacznik(ekran, "czytaj_uwagi", "Czytaj uwagi na głos", true);
		przelacznik(ekran, "dodatkowe_pojemniki_tylko_przez_szczegoly", "Dodatkowe pojemniki tylko przez szczegóły", true);
		przelacznik(ekran, "use_rfid_reader", "Czytnik RFID", false);
		przelacznik(ekran, "wyslij_po_zatwierdzeniu", "Wysyłaj trasę po zatwierdzeniu", false);
		przelacznik(ekran, "send_to_www", "Wysyłaj kopię na serwer www", true);
		liczba(ekran, "sent_package_size", "Wielkość paczki wysyłanych posesji", 1);
		przelacznik(ekran, "stare_pobieranie", "Stare pobieranie tras", false);
		liczba(ekran, "pobieranie_slownika_wielkosc_paczki", "Wielkość paczki pobieranego słownika", 5000);
	}

	private void przelacznik(PreferenceScreen ekran, String klucz, String tytul, boolean domyslna)
	{
		dodaj(ekran, new CheckBoxPreference(this), klucz, tytul, domyslna);
	}

	private void liczba(PreferenceScreen ekran, String klucz, String tytul, int domyslna)
	{
		// These overrides move the storage to ints: typing "250" saves 250 as an int, and the
		// field shows the stored int back as "250".
		EditTextPreference p = new EditTextPreference(this)
		{
			@Override
			protected boolean persistString(String value)
			{
				// An empty entry returns false and saves nothing, so the previous value stays.
				return !value.isEmpty() && persistInt(Integer.parseInt(value));
			}

			@Override
			protected String getPersistedString(String defaultReturnValue)
			{
				// The passed default is ignored; when nothing is stored yet, the field shows "0".
				return Integer.toString(getPersistedInt(0));
			}
		};
		p.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		// The default is passed as text, like typed input, so when the library applies it, it also
		// goes through persistString and is stored as an int.
		dodaj(ekran, p, klucz, tytul, Integer.toString(domyslna));
	}

	private void dodaj(PreferenceScreen ekran, Preference p, String klucz, String tytul, Object domyslna)
	{
		p.setKey(klucz);
		p.setTitle(tytul);
		// Set before addPreference, because the preference reads its stored or default value when
		// it is attached to the screen.
		p.setDefaultValue(domyslna);
		ekran.addPreference(p);
	}
}
