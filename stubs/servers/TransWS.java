package stubs.servers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for TransWS, the company's SOAP 1.1 (ASMX) web service that DataExchange calls. Serves
 * the WebMethods by name from tables the test fills (rows of fields named after the entity getters:
 * trasy, posesje, limity and the dictionaries), records every call and marks confirmed and closed
 * lists; a wrong password gets a SOAP fault.
 */
public class TransWS
{
	private static final Map<String, String> SLOWNIKI = new HashMap<>();
	static {
		String[] s = { "GetPalmSmieSkladowiska", "new_GetSlownikSkladowisk", "skladowiska", "GetSmieWorki", "new_GetSlownikFrakcji", "worki",
				"GetSmieKodyOdpadow", "new_GetSlownikKodowOdpadow", "odpady", "GetCarsData", "new_GetSlownikSamochodow", "cars",
				"GetSmiePojemniki", "new_GetSlownikPojemnikow", "pojemniki", "GetPalmSmieNiezgodnosci", "new_GetSlownikUwag", "niezgodnosci",
				"GetSmieSlownikPosesji", "new_GetSlownikPosesji", "slownik_posesji", "GetSmieSlownikPosesjiFirmy", "new_GetSlownikFirm", "slownik_firm",
				"GetSmieSlownikUlic", "new_GetSlownikUlic", "slownik_ulic", "new_GetSlownikKierowcow", "new_GetSlownikKierowcow", "kierowcy" };
		for (int i = 0; i < s.length; i += 3) {
			SLOWNIKI.put(s[i], s[i + 2]);
			SLOWNIKI.put(s[i + 1], s[i + 2]);
		}
	}

	private final HttpServer serwer;
	private final String haslo;
	private final Map<String, List<Map<String, String>>> tabele = new HashMap<>();
	private final Map<String, List<Map<String, String>>> odebrane = new HashMap<>();
	/** nrListy -> status of SetPalmSmieZatwierdzPobranie; lists closed by zakonczListeSmieciarkowa. */
	public final Map<String, String> zatwierdzone = new HashMap<>();
	public final Set<String> zakonczone = new HashSet<>();
	public final Map<String, ByteArrayOutputStream> obrazy = new HashMap<>();

	public TransWS(String haslo) throws IOException
	{
		this.haslo = haslo;
		serwer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serwer.createContext("/", this::obsluz);
		serwer.start();
	}

	public String url() { return "http://127.0.0.1:" + serwer.getAddress().getPort() + "/Service.asmx"; }

	public void stop() { serwer.stop(0); }

	/** Adds a row to a table: field, value, field, value... */
	public synchronized void dodaj(String tabela, String... poleWartosc)
	{
		Map<String, String> w = new LinkedHashMap<>();
		for (int i = 0; i < poleWartosc.length; i += 2)
			w.put(poleWartosc[i], poleWartosc[i + 1]);
		wiersze(tabela).add(w);
	}

	/** The elements of every call of a WebMethod, in order. */
	public synchronized List<Map<String, String>> odebrane(String metoda)
	{
		return odebrane.computeIfAbsent(metoda, k -> new ArrayList<>());
	}

	private List<Map<String, String>> wiersze(String tabela)
	{
		return tabele.computeIfAbsent(tabela, k -> new ArrayList<>());
	}

	private List<Map<String, String>> gdzie(String tabela, String pole, String wartosc)
	{
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> w : wiersze(tabela))
			if (wartosc != null && wartosc.equals(w.get(pole)))
				l.add(w);
		return l;
	}

	private synchronized void obsluz(HttpExchange x) throws IOException
	{
		int kod = 200;
		String tresc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = (Element) f.newDocumentBuilder().parse(x.getRequestBody())
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			Element wywolanie = pierwszy(body.getFirstChild());
			String metoda = wywolanie.getLocalName();
			Map<String, String> pola = new LinkedHashMap<>();
			for (Element e = pierwszy(wywolanie.getFirstChild()); e != null; e = pierwszy(e.getNextSibling()))
				pola.put(e.getLocalName(), e.getTextContent());
			if (!haslo.equals(pola.get("psswdTransWS")))
				throw new IllegalArgumentException("Złe hasło");
			odebrane(metoda).add(pola);
			tresc = "<" + metoda + "Response xmlns=\"http://tempuri.org/\"><" + metoda + "Result>" + wynik(metoda, pola)
					+ "</" + metoda + "Result></" + metoda + "Response>";
		} catch (Exception e) {
			kod = 500;
			tresc = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ tresc + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		x.sendResponseHeaders(kod, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private static Element pierwszy(Node n)
	{
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private String wynik(String metoda, Map<String, String> pola) throws IOException
	{
		String nrListy = pola.get("nrListy");
		switch (metoda) {
		case "GetSmieTrasy":
			return encje("Trasy2", trasy(pola.get("data"), pola.get("kodSam"), Integer.parseInt(pola.get("dniNaprzod"))));
		case "GetSmiePosesje":
		case "new_GetSmiePosesje":
		case "GetSmiePosesjeWorki":
			return encje("Posesje2", gdzie("posesje", "PosesjeIdListy", nrListy));
		case "DajLimityDlaNrKompZaMiesiacDll":
			return encje("LimitDlaPoj", gdzie("limity", "NrKomp", pola.get("nrKomp")));
		case "SetPalmSmieZatwierdzPobranie":
		case "zakonczListeSmieciarkowa":
		case "SetPalmSmiePosesje":
		case "new_SetPalmSmiePosesje":
			String lista = metoda.contains("Posesje") ? pola.get("id_listy") : nrListy;
			if (gdzie("trasy", "NumerListy", lista).isEmpty())
				return "Nieznana lista " + lista;
			if (metoda.equals("SetPalmSmieZatwierdzPobranie"))
				zatwierdzone.put(lista, pola.get("status"));
			if (metoda.equals("zakonczListeSmieciarkowa"))
				zakonczone.add(lista);
			return "1";
		case "SetPalmSmieKursyNaSkladowisko":
		case "new_SetPalmSmieKursyNaSkladowisko":
		case "new_TestujPolaczenie":
			return "1";
		case "UploadImage":
			ByteArrayOutputStream o = obrazy.computeIfAbsent(pola.get("nazwaPliku"), k -> new ByteArrayOutputStream());
			if (o.size() != Integer.parseInt(pola.get("offset")))
				return "Złe przesunięcie " + pola.get("offset");
			o.write(Base64.getDecoder().decode(pola.get("obraz")));
			return "1";
		}
		String tabela = SLOWNIKI.get(metoda);
		if (tabela == null)
			throw new IllegalArgumentException("Nieznana metoda " + metoda);
		List<Map<String, String>> l = wiersze(tabela);
		if (pola.containsKey("start")) {
			int od = Math.min(Integer.parseInt(pola.get("start")) - 1, l.size());
			l = l.subList(od, Math.min(od + Integer.parseInt(pola.get("ilosc")), l.size()));
		}
		return encje(tabela, l);
	}

	/** Routes of the car with DataRelizacji from data (MM/dd/yyyy or yyyy-MM-dd) to dniNaprzod days on; Ilosc counted. */
	private List<Map<String, String>> trasy(String data, String kodSam, int dniNaprzod)
	{
		LocalDate od = LocalDate.parse(data, DateTimeFormatter.ofPattern(data.contains("/") ? "MM/dd/yyyy" : "yyyy-MM-dd"));
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> t : gdzie("trasy", "KodSam", kodSam)) {
			LocalDate d = LocalDate.parse(t.get("DataRelizacji"));
			if (!d.isBefore(od) && !d.isAfter(od.plusDays(dniNaprzod))) {
				Map<String, String> w = new LinkedHashMap<>(t);
				w.put("Ilosc", Integer.toString(gdzie("posesje", "PosesjeIdListy", t.get("NumerListy")).size()));
				l.add(w);
			}
		}
		return l;
	}

	private static String encje(String nazwa, List<Map<String, String>> wiersze)
	{
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> w : wiersze) {
			sb.append('<').append(nazwa).append('>');
			for (Map.Entry<String, String> e : w.entrySet())
				sb.append('<').append(e.getKey()).append('>').append(xml(e.getValue())).append("</").append(e.getKey()).append('>');
			sb.append("</").append(nazwa).append('>');
		}
		return sb.toString();
	}

	private static String xml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
