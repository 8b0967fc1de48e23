package stubs.servers;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the company's www servers: the PHP scripts on the *.example hosts (licence, version check and
 * APK download, uploads of GPS, realisations, dumps, thumbnails, RFID, logs, car info and mail). One HTTP server
 * on 127.0.0.1:80; the test JVM maps the *.example names to 127.0.0.1 (src/test/resources/hosts). The licence
 * scripts always refuse; the version check answers the version the test gives and the download serves the APK
 * the test gives; every other script stores the form it is sent and answers 1.
 */
public class Www
{
	private final HttpServer serwer;
	private final Map<String, List<Map<String, String>>> odebrane = new HashMap<>();
	/** Version offered by getActualVersion2.php (0: none) and the file served under /download/. */
	public volatile int wersja = 0;
	public volatile byte[] apk = new byte[0];

	public Www() throws IOException
	{
		serwer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		serwer.createContext("/", this::obsluz);
		serwer.start();
	}

	public void stop() { serwer.stop(0); }

	/** The forms sent to a script (its file name, e.g. "addImagesToMySQL.php"), in order. */
	public synchronized List<Map<String, String>> odebrane(String skrypt)
	{
		return odebrane.computeIfAbsent(skrypt, k -> new ArrayList<>());
	}

	private void obsluz(HttpExchange x) throws IOException
	{
		String sciezka = x.getRequestURI().getPath();
		String skrypt = sciezka.substring(sciezka.lastIndexOf('/') + 1);
		Map<String, String> pola = formularz(x.getRequestBody());
		odebrane(skrypt).add(pola);
		byte[] b;
		if (skrypt.equals("authorize.php"))
			b = "[{\"status\":\"inactive\"}]".getBytes(StandardCharsets.UTF_8);
		else if (skrypt.equals("authorizeNewDevice.php"))
			b = "[{\"status\":\"no_serial\"}]".getBytes(StandardCharsets.UTF_8);
		else if (skrypt.equals("getActualVersion2.php"))
			b = ("[{\"wersja\":" + wersja + ",\"loader\":0}]").getBytes(StandardCharsets.UTF_8);
		else if (sciezka.startsWith("/download/"))
			b = apk;
		else
			b = "1".getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private static Map<String, String> formularz(InputStream in) throws IOException
	{
		Map<String, String> pola = new LinkedHashMap<>();
		String tresc = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String para : tresc.split("&")) {
			int i = para.indexOf('=');
			if (i > 0)
				pola.put(URLDecoder.decode(para.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(para.substring(i + 1), StandardCharsets.UTF_8));
		}
		return pola;
	}
}
