/*
 * Runs the program rather than checking it: it has no assertions, so it fails only if a step
 * throws. It starts `Www` and `TransWS`, builds whatever activity the package manager reports as
 * the launcher, and lets the main looper run for two seconds. It then walks the window's view tree
 * to print visible text and renders the decor view into a PNG. The servers are stopped in
 * `finally`, so they close even when a step throws.
 */
package pl.welvilor.smieciarka;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.servers.TransWS;
import stubs.servers.Www;

/**
 * Starts the program (README, "Start"): the stand-ins, then the manifest's launcher activity on a tablet-sized
 * screen; prints what the screen shows and saves it as target/start.png. The licence stand-in refuses, so the
 * start stops at the licence screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		Www www = new Www();
		TransWS ws = DaneTestowe.uruchom(ctx);
		try {
			// Gives code that reads the device's `ANDROID_ID` a fixed value instead of none.
			Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
			Intent start = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
			// The launcher class is loaded by name; `asSubclass` throws `ClassCastException` if it
			// is not an `Activity`.
			Activity a = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
			// Advances the main looper's clock by two seconds so work posted with delays up to
			// then also runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			View ekran = a.getWindow().getDecorView();
			wypisz(ekran);
			// Sized from the laid-out decor view; a zero width or height makes `createBitmap`
			// throw. Native graphics mode makes the drawing produce real pixels.
			Bitmap obraz = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
			ekran.draw(new Canvas(obraz));
			// The "target" directory must already exist relative to the working directory, or
			// `FileOutputStream` throws.
			try (FileOutputStream plik = new FileOutputStream("target/start.png")) {
				obraz.compress(Bitmap.CompressFormat.PNG, 100, plik);
			}
			System.out.println("Ekran zapisany: target/start.png");
		} finally {
			ws.stop();
			www.stop();
		}
	}

	/**
	 * Depth-first walk that skips any view not `VISIBLE`, together with its children. It prints
	 * the text of every non-empty `TextView`, which includes buttons and edit fields.
	 */
	private static void wypisz(View v)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				wypisz(((ViewGroup) v).getChildAt(i));
	}
}
