package stubs.servers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the remote-sync server of PobierzZMySQL_service: a socket.io server (netty-socketio) that keeps the
 * device_id of every tablet that connects, sends the tablets the events a test gives and keeps what they emit back;
 * and the HTTP poll /data/getRfid_nowsze_niz (JDK HttpServer), which answers the RFID reads the test adds whose
 * time is not older than the posted datetime.
 */
public class Synchronizacja
{
	private final SocketIOServer socket;
	private final HttpServer http;
	private final int port;
	public final List<String> urzadzenia = new CopyOnWriteArrayList<>();
	private final Map<String, List<List<Object>>> odebrane = new ConcurrentHashMap<>();
	private final List<String[]> rfidy = new CopyOnWriteArrayList<>();
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public Synchronizacja() throws IOException
	{
		try (ServerSocket wolny = new ServerSocket(0)) {
			port = wolny.getLocalPort();
		}
		Configuration c = new Configuration();
		c.setHostname("127.0.0.1");
		c.setPort(port);
		socket = new SocketIOServer(c);
		socket.addConnectListener(k -> urzadzenia.add(k.getHandshakeData().getSingleUrlParam("device_id")));
		for (String z : new String[] { "tablet_preference_change_saved", "tablet_wszystkie_ustawienia" })
			socket.addMultiTypeEventListener(z, (k, dane, ack) -> odebrane(z).add(dane.getArgs()), String.class, Object.class);
		socket.start();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/data/getRfid_nowsze_niz", this::rfid);
		http.start();
	}

	public String socketUrl() { return "http://127.0.0.1:" + port; }

	public String rfidUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/data/getRfid_nowsze_niz"; }

	/** Sends an event (with its data, if any) to every connected tablet. */
	public void wyslij(String zdarzenie, Object... dane) { socket.getBroadcastOperations().sendEvent(zdarzenie, dane); }

	/** The arguments of each emit of an event that the tablets sent, in order. */
	public List<List<Object>> odebrane(String zdarzenie) { return odebrane.computeIfAbsent(zdarzenie, k -> new CopyOnWriteArrayList<>()); }

	/** An RFID read made now, served by the poll. */
	public void dodajRfid(String rfid) { rfidy.add(new String[] { String.valueOf(rfidy.size() + 1), rfid, teraz() }); }

	private synchronized String teraz() { return format.format(new Date()); }

	private void rfid(HttpExchange x) throws IOException
	{
		String od = URLDecoder.decode(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replaceFirst("^datetime=", ""), StandardCharsets.UTF_8);
		List<String> nowe = new ArrayList<>();
		for (String[] r : rfidy)
			if (r[2].compareTo(od) >= 0)
				nowe.add("{\"idrfid\":\"" + r[0] + "\",\"rfid\":\"" + r[1] + "\",\"rfid_time\":\"" + r[2] + "\"}");
		byte[] b = ("{\"rfids\":[" + String.join(",", nowe) + "]}").getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	public void stop()
	{
		socket.stop();
		http.stop(0);
	}
}
