/*
 * Drives SendPhotosToServerActivity under Robolectric against two local servers: an Apache
 * FtpServer on a free loopback port and the TransWS returned by DaneTestowe.uruchom. start()
 * writes one noise JPEG and its photo-table row, then points the FTP preferences at the local
 * server. Each test either starts the activity through AllFotosGallery or builds it directly from
 * an Intent. It then waits for btOK to show or for an error text, and checks the bytes that
 * reached the server and how many rows have wyslano = 1. stop() shuts both servers after each
 * test.
 */
package pl.welvilor.smieciarkafoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Random;

import javax.imageio.ImageIO;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.Ekrany;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;

/** Sending photos (SendPhotosToServerActivity): by FTP (Apache FtpServer on 127.0.0.1) or by UploadImage to TransWS. */
@RunWith(RobolectricTestRunner.class)
public class SendPhotosTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private TransWS ws;
	private FtpServer ftp;
	private File katalogFtp, zdjecie;
	private String id;

	/** A JPEG of noise (over 64 KiB, so UploadImage gets more than one block) with its baza_zdjec row; an FTP user smieci/haslo. */
	@Before
	public void start() throws Exception {
		// Kept so the web-service test can inspect its UploadImage calls and rebuilt images, and
		// so stop() can shut it down.
		ws = DaneTestowe.uruchom(ctx);
		// The file name zdj.jpg is the name the tests look for, both in the FTP directory and as
		// the key of ws.obrazy.
		zdjecie = new File(Environment.getExternalStorageDirectory(), "Pictures/Smieciarka/zdj.jpg");
		zdjecie.getParentFile().mkdirs();
		BufferedImage obraz = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		// A fixed seed gives the same noise, and so the same JPEG bytes, on every run.
		Random r = new Random(1);
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 400; y++)
				obraz.setRGB(x, y, r.nextInt());
		ImageIO.write(obraz, "jpg", zdjecie);
		ContentValues v = new ContentValues();
		v.put("id_listy", "1001");
		v.put("filename", zdjecie.getPath());
		v.put("date", "15012025_102100");
		// The row id is the last segment of the returned URI; the last test passes it as PhotoID
		// to send just this photo.
		id = ctx.getContentResolver().insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, v).getLastPathSegment();

		// The server root lies under target; the SMIECI subdirectory must exist because
		// ftp_directory points at /SMIECI.
		katalogFtp = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "ftp").toFile();
		new File(katalogFtp, "SMIECI").mkdir();
		FtpServerFactory f = new FtpServerFactory();
		ListenerFactory l = new ListenerFactory();
		l.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port, and the preferences below read back the bound
		// port.
		l.setPort(0);
		f.addListener("default", l.createListener());
		BaseUser u = new BaseUser();
		u.setName("smieci");
		u.setPassword("haslo");
		u.setHomeDirectory(katalogFtp.getPath());
		// Without WritePermission the user could log in but not store files.
		u.setAuthorities(Collections.singletonList(new WritePermission()));
		f.getUserManager().save(u);
		ftp = f.createServer();
		ftp.start();
		// Written after ftp.start(), so getPort() gives the bound port rather than 0.
		// ftp_authentication takes the user name and ftp_user the password, matching smieci/haslo
		// above.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("ftp_on", true)
				.putString("ftp_ip_string", "127.0.0.1:" + f.getListener("default").getPort())
				.putString("ftp_authentication", "smieci").putString("ftp_user", "haslo").putString("ftp_directory", "/SMIECI").commit();
	}

	@After
	public void stop() {
		ftp.stop();
		ws.stop();
	}

	/**
	 * start() inserts a single row, so this returns 0 or 1.
	 */
	private int wyslane() {
		Cursor c = ctx.getContentResolver().query(ProviderMD.PhotoBaseTMD.CONTENT_URI, null, "wyslano = 1", null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Reuses the Intent the gallery started, extras included; the gallery must already have
	 * started an activity.
	 */
	private SendPhotosToServerActivity wysylanie(AllFotosGallery g) {
		return Robolectric.buildActivity(SendPhotosToServerActivity.class, shadowOf(g).getNextStartedActivity()).setup().get();
	}

	@Test
	public void allPhotosGoByFtp() throws Exception {
		AllFotosGallery g = Robolectric.buildActivity(AllFotosGallery.class).setup().get();
		Ekrany.kliknij(g, "Wyślij wszystkie");
		SendPhotosToServerActivity a = wysylanie(g);
		// The test goes on only once sending has finished and btOK is shown.
		assertTrue(DaneTestowe.czekaj(() -> a.findViewById(R.id.btOK).getVisibility() == View.VISIBLE));
		// The stored file must equal the local one byte for byte.
		assertArrayEquals(Files.readAllBytes(zdjecie.toPath()), Files.readAllBytes(new File(katalogFtp, "SMIECI/zdj.jpg").toPath()));
		assertEquals(1, wyslane());
	}

	@Test
	public void onePhotoGoesToTheWebServiceInBlocks() throws Exception {
		// With ftp_on false the activity sends through the web service instead of FTP.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("ftp_on", false).commit();
		AllFotosGallery g = Robolectric.buildActivity(AllFotosGallery.class).setup().get();
		// Runs pending main-thread work so the gallery list has its first row before
		// getChildAt(0).
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) g.findViewById(R.id.lvGallery)).getChildAt(0).findViewById(R.id.btSendPhoto).performClick();
		// Confirms the dialog that the per-photo send button opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SendPhotosToServerActivity a = wysylanie(g);
		assertTrue(DaneTestowe.czekaj(() -> a.findViewById(R.id.btOK).getVisibility() == View.VISIBLE));
		// More than one call shows the photo went in several blocks. TransWS appends a block only
		// when its offset equals the bytes already held, so the equality check below also proves
		// the order.
		assertTrue(ws.odebrane("UploadImage").size() > 1);
		assertArrayEquals(Files.readAllBytes(zdjecie.toPath()), ws.obrazy.get("zdj.jpg").toByteArray());
		assertEquals(1, wyslane());
	}

	@Test
	public void aRefusedFtpLoginLeavesThePhotoUnsent() {
		// A wrong password, so the server refuses the login with 530.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ftp_user", "zle").commit();
		// An Intent without extras starts sending without going through the gallery.
		SendPhotosToServerActivity a = Robolectric.buildActivity(SendPhotosToServerActivity.class, new Intent()).setup().get();
		TextView bledy = (TextView) a.findViewById(R.id.tvPhotoErrors);
		assertTrue(DaneTestowe.czekaj(() -> bledy.getText().toString().contains("Login: Error (530)")));
		assertFalse(new File(katalogFtp, "SMIECI/zdj.jpg").exists());
		assertEquals(0, wyslane());
	}

	/** A small photo whose name is a directory on the server: all bytes go out, then the server answers 551. */
	@Test
	public void aPhotoTheFtpServerDoesNotStoreStaysUnsent() throws Exception {
		// Replaces the noise photo with an 8x8 image, so the whole upload is small.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", zdjecie);
		// A directory under the photo's name keeps the server from storing the file.
		new File(katalogFtp, "SMIECI/zdj.jpg").mkdir();
		SendPhotosToServerActivity a = Robolectric.buildActivity(SendPhotosToServerActivity.class,
				new Intent().putExtra("ONE", true).putExtra("PhotoID", id)).setup().get();
		assertTrue(DaneTestowe.czekaj(() -> a.findViewById(R.id.btOK).getVisibility() == View.VISIBLE));
		// The failed store must leave the row unsent even though the activity reaches btOK.
		assertEquals(0, wyslane());
	}
}
