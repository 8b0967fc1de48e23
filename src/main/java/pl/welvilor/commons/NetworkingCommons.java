package pl.welvilor.commons;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network checks done before the RFID reader is reached over TCP.
 */
public class NetworkingCommons {

	public static boolean isWifiOn(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.isWifiEnabled();
	}

	public static boolean isTetheringOn(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			Method method = wifi.getClass().getDeclaredMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifi);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isReachableByTcp(String host, int port, int timeout) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeout);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
