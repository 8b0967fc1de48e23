package pl.welvilor.smieciarka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Clicks a screen's button by its text, as the crew does (the old screens' buttons have no ids). */
public class Ekran
{
	public static void klik(Activity a, String tekst)
	{
		widok(a, tekst).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static View widok(Activity a, String tekst)
	{
		return widok(a.getWindow().getDecorView(), tekst);
	}

	private static View widok(View v, String tekst)
	{
		if (v instanceof TextView && tekst.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View w = widok(((ViewGroup) v).getChildAt(i), tekst);
				if (w != null)
					return w;
			}
		return null;
	}
}
