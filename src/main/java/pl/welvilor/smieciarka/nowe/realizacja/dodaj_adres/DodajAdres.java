/*
 * Hosts a three-page screen for adding an address, with the pages kept in step with action bar
 * tabs: swiping the ViewPager selects the matching tab, and selecting a tab moves the pager and
 * recolors the tab labels. onCreate reads the list number, the segregation flag and other values
 * from the launching intent. The pager adapter then builds either a segregation fragment or a
 * plain fragment for each position and passes it the list number plus a city, street and house
 * number. Those three come from the lv_city, lv_street and lv_home_nr preferences that
 * CityListView writes, and otherwise from the alphabetically first matching rows of the property
 * dictionary provider. Fragments call back through DodajAdresInterface to show a plain dialog or
 * to close the activity.
 */
package pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.lists.DodajAdresInterface;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedFragmentActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DodajAdres extends ExtendedFragmentActivity implements ActionBar.TabListener, DodajAdresInterface {
	ActionBar actionBar;
	ViewPager viewPager;
	private String CzyZatwierdzono;
	private String CzySegregowane;
	private String numerListy;
	private String kodsamWykonujacy = "";
	private String nrrejWykonujacy = "";
	private String dataZakonczeniaZlecenia = "";
	private Cursors cursors = new Cursors();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_dodaj_adres);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			numerListy = b.getString("numerListy");
			CzyZatwierdzono = b.getString("CzyZatwierdzono");
			CzySegregowane = b.getString("CzySegregowane");
			kodsamWykonujacy = b.getString("kodsamWykonujacy");
			nrrejWykonujacy = b.getString("nrrejWykonujacy");
			// The extra key read here is "completionDate", unlike the other keys, which match
			// their field names.
			dataZakonczeniaZlecenia = b.getString("completionDate");
		}
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// Mirrors a swipe onto the tab bar; onTabSelected does the reverse by moving the pager
		// when a tab is chosen.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				actionBar.setSelectedNavigationItem(arg0);
			}
		});

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Tabs are added in the same order as pager positions 0 to 2 in MyAdapter.getItem, so a
		// tab's position doubles as the page index.
		ActionBar.Tab tab1 = actionBar.newTab();
		tab1.setText("Słownik posesji");
		tab1.setTabListener(this);
		tab1.setCustomView(R.layout.view_pager_tab_posesje);

		ActionBar.Tab tab2 = actionBar.newTab();
		tab2.setText("Wszystkie ulice");
		tab2.setTabListener(this);
		tab2.setCustomView(R.layout.view_pager_tab_ulice);

		ActionBar.Tab tab3 = actionBar.newTab();
		tab3.setText("Ręcznie");
		tab3.setTabListener(this);
		tab3.setCustomView(R.layout.view_pager_tab_recznie);

		actionBar.addTab(tab1);
		actionBar.addTab(tab2);
		actionBar.addTab(tab3);

	} // onCreate()-f

	@Override
	public boolean onNavigateUp() {
		finish();
		return super.onNavigateUp();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		highlightTab(tab.getPosition());
		viewPager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Resets every label to the secondary color first, then colors just the chosen one. Labels are
	 * found by id in the tab custom views, and the null checks skip any label that is not found.
	 */
	private void highlightTab (int tabPosition) {
		unhighlightAllTabs();
		switch (tabPosition) {
			case 0:
				final TextView tvTabPosesje = (TextView) findViewById(R.id.tvTabPosesje);
				if (tvTabPosesje != null) {
					tvTabPosesje.setTextColor(getResources().getColor(R.color.third_font_color));
				}
				break;
			case 1:
				final TextView tvTabUlice = (TextView) findViewById(R.id.tvTabUlice);
				if (tvTabUlice != null) {
					tvTabUlice.setTextColor(getResources().getColor(R.color.third_font_color));
				}
				break;
			case 2:
				final TextView tvTabRecznie = (TextView) findViewById(R.id.tvTabRecznie);
				if (tvTabRecznie != null) {
					tvTabRecznie.setTextColor(getResources().getColor(R.color.third_font_color));
				}
				break;
		}
	}

	private void unhighlightAllTabs () {
		final TextView tvTabPosesje = (TextView) findViewById(R.id.tvTabPosesje);
		if (tvTabPosesje != null) {
			tvTabPosesje.setTextColor(getResources().getColor(R.color.secondary_font_color));
		}
		final TextView tvTabUlice = (TextView) findViewById(R.id.tvTabUlice);
		if (tvTabUlice != null) {
			tvTabUlice.setTextColor(getResources().getColor(R.color.secondary_font_color));
		}
		final TextView tvTabRecznie = (TextView) findViewById(R.id.tvTabRecznie);
		if (tvTabRecznie != null) {
			tvTabRecznie.setTextColor(getResources().getColor(R.color.secondary_font_color));
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;

			// A flag of "1" selects the segregation variants of all three pages; any other value
			// selects the plain variants.
			if (CzySegregowane.equals("1")) {
				if (position == 0) {
					f = new DodajAdresDzielnica_segregacja_fragment();
				}
				if (position == 1) {
					f = new DodajAdresUlica_segregacja_fragment();
				}
				if (position == 2) {
					f = new DodajAdresRecznie_segregacja_fragment();
				}
			}//if
			else {
				if (position == 0) {
					f = new DodajAdresDzielnica_fragment();
				}
				if (position == 1) {
					f = new DodajAdresUlica_fragment();
				}
				if (position == 2) {
					f = new DodajAdresRecznie_fragment();
				}
			}//else

			// A position outside 0 to 2 leaves f null, so no arguments are attached and null is
			// returned.
			if (f != null) {
				// Java evaluates each fallback before getStringPref runs, so all three provider
				// queries execute on every page creation, even when the preferences hold values.
				// The street default depends on the resolved city, and the house number default
				// depends on both. For example, with lv_city saved but no lv_street, the street
				// becomes the first street of the saved city, not of the first city.
				String cityStr = getStringPref("lv_city", defaultCityValue());
				String streetStr = getStringPref("lv_street", defaultStreetValue(cityStr));
				String homeNumStr = getStringPref("lv_home_nr", defaultHomeNrValue(cityStr, streetStr));

				Bundle bundle = new Bundle();
				bundle.putString("numerListy", numerListy);
				bundle.putString("cityStr"	, cityStr);
				bundle.putString("streetStr", streetStr);
				bundle.putString("homeNrStr", homeNumStr);
				f.setArguments(bundle);
			}
			return f;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

	/**
	 * Builds the dialog from the dialog_plain layout with only a title and a message and no
	 * buttons set.
	 */
	@Override
	public void showDialogPlain(String title, String message) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_plain, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvTitle.setText(title);
		tvMessage.setText(message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.show();
	}

	@Override
	public void closeDodawanie() {
		finish();
	}

	/**
	 * Reads the default shared preferences, the same store where CityListView writes its lv_*
	 * keys.
	 */
	private String getStringPref(String tag, String defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getString(tag, defaultValue);
	}

	/**
	 * Appending LIMIT 1 to the sort order makes the provider return just the alphabetically first
	 * non-empty city.
	 */
	private String defaultCityValue() {
		Uri uri;
		uri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI; // SlownikPosesjiTMD
		String 	selection = "miasto != ''";	
		String[] selectionArgs = null;	
		String sortOrder = "miasto LIMIT 1";

		Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		String cityStr = cursors.getStringFromCursor(cursor, "miasto");
		cursor.close();

		return cityStr;
	}

	/**
	 * Gives the alphabetically first street recorded for the given city, using the same LIMIT 1
	 * trick in the sort order.
	 */
	private String defaultStreetValue(String cityStr) {
		Uri uri;
		uri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI; // SlownikPosesjiTMD
		String 	selection = "miasto = ?";	
		String[] selectionArgs = new String[] {String.valueOf(cityStr)};	
		String sortOrder = "ulica LIMIT 1";
		Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		String streetStr = cursors.getStringFromCursor(cursor, "ulica");
		cursor.close();
		return streetStr;
	}

	/**
	 * Unlike the version in CityListView, this returns only the house number; the property id and
	 * type abbreviation columns are not read here.
	 */
	private String defaultHomeNrValue(String cityStr, String streetStr) {
		Uri uri;
		uri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI; // SlownikPosesjiTMD
		String 	selection = "miasto = ? AND " + "ulica" + "=?";
		String[] selectionArgs = new String[] {String.valueOf(cityStr), String.valueOf(streetStr)};
		String sortOrder = "nrdomu LIMIT 1";
		Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		String homeNrStr = cursors.getStringFromCursor(cursor, "nrdomu");		
		cursor.close();
		return homeNrStr;
	}
	
}
