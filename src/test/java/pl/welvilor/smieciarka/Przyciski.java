package pl.welvilor.smieciarka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Taps a view of the screen by its text, as the crew does (most old-screen buttons have no id, only an onClick handler). */
public class Przyciski
{
	public static void kliknij(Activity a, String tekst)
	{
		View v = znajdz(a.getWindow().getDecorView(), tekst);
		if (v == null)
			throw new AssertionError("brak przycisku " + tekst);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View znajdz(View v, String tekst)
	{
		if (v instanceof TextView && tekst.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View w = znajdz(((ViewGroup) v).getChildAt(i), tekst);
				if (w != null)
					return w;
			}
		return null;
	}
}
