package pl.welvilor.smieciarka.domain;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Xml;

import pl.welvilor.smieciarka.entities.Cars;
import pl.welvilor.smieciarka.entities.DisordersDictionary;
import pl.welvilor.smieciarka.entities.Kierowcy;
import pl.welvilor.smieciarka.entities.LimitDlaPoj;
import pl.welvilor.smieciarka.entities.Odpady;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.entities.Pojemniki;
import pl.welvilor.smieciarka.entities.Posesje2;
import pl.welvilor.smieciarka.entities.Skladowiska;
import pl.welvilor.smieciarka.entities.SlownikPosesji;
import pl.welvilor.smieciarka.entities.SlownikUlic;
import pl.welvilor.smieciarka.entities.Trasy2;
import pl.welvilor.smieciarka.entities.WebServiceResult;
import pl.welvilor.smieciarka.entities.WebServiceResultSet;
import pl.welvilor.smieciarka.entities.Worki;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Client of the TransWS web service: SOAP 1.1 calls (namespace http://tempuri.org/) to
 * Parametry.urlTransWS, one element per parameter plus psswdTransWS and kodSam; a result is
 * &lt;MethodResult&gt; holding either a text ("1" = done) or one element per entity whose children
 * fill the entity's setters by name.
 */
public class DataExchange
{
	private static final String NS = "http://tempuri.org/";

	/** Cleared by a "Przerwij" button; the senders stop before the next row. */
	public volatile boolean work = true;

	private Parametry p;
	private Context ctx;
	// http only: Android's own org.apache.http.conn.ssl classes break httpclient's SSL factory
	private HttpClient klient = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
			RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();

	public DataExchange(Parametry p, Context ctx)
	{
		this.p = p;
		this.ctx = ctx;
	}

	// connection tests: "Połączono" or the error text
	public String TestGetPalmSmieSkladowiska() { return test("GetPalmSmieSkladowiska"); }
	public String TestGetSmiePojemniki(String typ) { return test("GetSmiePojemniki", "typ", typ); }
	public String TestGetSmieKodyOdpadow() { return test("GetSmieKodyOdpadow"); }
	public String TestGetCarsData() { return test("GetCarsData"); }
	public String TestGetPalmSmieNiezgodnosci() { return test("GetPalmSmieNiezgodnosci"); }
	public String TestGetSmieWorki() { return test("GetSmieWorki"); }
	public String TestGetSmieSlownikPosesji(int start, int ilosc) { return test("GetSmieSlownikPosesji", "start", start, "ilosc", ilosc); }
	public String TestGetSmieSlownikPosesjiFirmy(int start, int ilosc) { return test("GetSmieSlownikPosesjiFirmy", "start", start, "ilosc", ilosc); }
	public String TestGetSmieSlownikUlic(int start, int ilosc) { return test("GetSmieSlownikUlic", "start", start, "ilosc", ilosc); }
	public String TestUploadImage() { return test("UploadImage", "obraz", "", "nazwaPliku", "test.jpg", "offset", 0); }

	public String TestGetSmieTrasy()
	{
		String data = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
		return test("GetSmieTrasy", "data", data, "kodSam", p.kodSam, "dniNaprzod", "0");
	}

	public boolean TestGetSmieTrasy(String data, String kodSam, String dniNaprzod)
	{
		return GetSmieTrasy(data, kodSam, dniNaprzod).getSentError().equals("1");
	}

	// old dictionaries
	public List<Skladowiska> GetPalmSmieSkladowiska() { return lista(Skladowiska.class, "GetPalmSmieSkladowiska"); }
	public List<Worki> GetSmieWorki() { return lista(Worki.class, "GetSmieWorki"); }
	public List<Odpady> GetSmieKodyOdpadow() { return lista(Odpady.class, "GetSmieKodyOdpadow"); }
	public List<Cars> GetCarsData() { return lista(Cars.class, "GetCarsData"); }
	public List<Pojemniki> GetSmiePojemniki() { return lista(Pojemniki.class, "GetSmiePojemniki"); }
	public List<DisordersDictionary> GetPalmSmieNiezgodnosci() { return lista(DisordersDictionary.class, "GetPalmSmieNiezgodnosci"); }
	public List<SlownikPosesji> GetSmieSlownikPosesji(int start, int ilosc) { return lista(SlownikPosesji.class, "GetSmieSlownikPosesji", "start", start, "ilosc", ilosc); }
	public List<SlownikPosesji> GetSmieSlownikPosesjiFirmy(int start, int ilosc) { return lista(SlownikPosesji.class, "GetSmieSlownikPosesjiFirmy", "start", start, "ilosc", ilosc); }
	public List<SlownikUlic> GetSmieSlownikUlic(int start, int ilosc) { return lista(SlownikUlic.class, "GetSmieSlownikUlic", "start", start, "ilosc", ilosc); }

	// new dictionaries: sentError "1" and the list, or the error text
	public WebServiceResultSet new_GetSlownikUlic(int start, int ilosc) { return zestaw(SlownikUlic.class, "new_GetSlownikUlic", "start", start, "ilosc", ilosc); }
	public WebServiceResultSet new_GetSlownikFirm(int start, int ilosc) { return zestaw(SlownikPosesji.class, "new_GetSlownikFirm", "start", start, "ilosc", ilosc); }
	public WebServiceResultSet new_GetSlownikUwag() { return zestaw(DisordersDictionary.class, "new_GetSlownikUwag"); }
	public WebServiceResultSet new_GetSlownikFrakcji() { return zestaw(Worki.class, "new_GetSlownikFrakcji"); }
	public WebServiceResultSet new_GetSlownikKodowOdpadow() { return zestaw(Odpady.class, "new_GetSlownikKodowOdpadow"); }
	public WebServiceResultSet new_GetSlownikPojemnikow() { return zestaw(Pojemniki.class, "new_GetSlownikPojemnikow"); }
	public WebServiceResultSet new_GetSlownikSkladowisk() { return zestaw(Skladowiska.class, "new_GetSlownikSkladowisk"); }
	public WebServiceResultSet new_GetSlownikSamochodow() { return zestaw(Cars.class, "new_GetSlownikSamochodow"); }
	public WebServiceResultSet new_GetSlownikKierowcow() { return zestaw(Kierowcy.class, "new_GetSlownikKierowcow"); }

	public WebServiceResultSet new_TestujPolaczenie()
	{
		WebServiceResultSet w = new WebServiceResultSet();
		try {
			w.setSentError(tekst("new_TestujPolaczenie"));
		} catch (Exception e) {
			w.setSentError(blad(e));
		}
		return w;
	}

	/** Stores the page in slownik_posesji itself; sentObject is the number of rows stored. */
	public WebServiceResultSet new_GetSlownikPosesji_insert_immediatelly(int start, int ilosc)
	{
		WebServiceResultSet w = zestaw(SlownikPosesji.class, "new_GetSlownikPosesji", "start", start, "ilosc", ilosc);
		if (w.getSentError().equals("1")) {
			List<SlownikPosesji> lista = (List<SlownikPosesji>) w.getSentObject();
			ContentValues[] wiersze = new ContentValues[lista.size()];
			for (int i = 0; i < wiersze.length; i++) {
				SlownikPosesji s = lista.get(i);
				wiersze[i] = new ContentValues();
				wiersze[i].put("id_posesji", s.getIdPos());
				wiersze[i].put("miasto", s.getMiasto());
				wiersze[i].put("ulica", s.getUlica());
				wiersze[i].put("nrdomu", s.getNrDomu());
				wiersze[i].put("nazwa_skr", s.getNazwaSkrocona());
			}
			w.setSentObject(ctx.getContentResolver().bulkInsert(ProviderMD.SlownikPosesjiTMD.CONTENT_URI, wiersze));
		}
		return w;
	}

	// routes and properties
	public WebServiceResultSet GetSmieTrasy(String data, String kodSam, String dniNaprzod)
	{
		return zestaw(Trasy2.class, "GetSmieTrasy", "data", data, "kodSam", kodSam, "dniNaprzod", dniNaprzod);
	}

	public List<Posesje2> GetSmiePosesje(String nrListy, String idListy, int[] frakcje) { return posesje("GetSmiePosesje", nrListy, idListy, frakcje); }
	public List<Posesje2> new_GetSmiePosesje(String nrListy, String idListy, int[] frakcje) { return posesje("new_GetSmiePosesje", nrListy, idListy, frakcje); }
	public List<Posesje2> GetSmiePosesjeWorki(String nrListy, String idListy, int[] frakcje) { return posesje("GetSmiePosesjeWorki", nrListy, idListy, frakcje); }

	/** idListy is the local route row, nrListy the server's list number the rows are linked by. */
	private List<Posesje2> posesje(String metoda, String nrListy, String idListy, int[] frakcje)
	{
		List<Posesje2> lista = lista(Posesje2.class, metoda, "nrListy", nrListy, "idListy", idListy, "frakcje", frakcje);
		for (Posesje2 pos : lista) {
			pos.setPosesjeUniqueIdListy(idListy);
			pos.setPosesjeIdListy(nrListy);
		}
		return lista;
	}

	/** status: "0" downloaded, "1" deleted on the tablet, "2" kept because work was done. */
	public boolean SetPalmSmieZatwierdzPobranie(String nrListy, String status) { return zrobione("SetPalmSmieZatwierdzPobranie", "nrListy", nrListy, "status", status); }

	public List<LimitDlaPoj> DajLimityDlaNrKompZaMiesiacDll(String nrKomp, String miesiac, String rok, String zmieszaneCzySelektywne) throws Exception
	{
		return czytaj(LimitDlaPoj.class, "DajLimityDlaNrKompZaMiesiacDll", "nrKomp", nrKomp, "miesiac", miesiac, "rok", rok, "zmieszaneCzySelektywne", zmieszaneCzySelektywne);
	}

	public boolean UploadImage(String obraz, String nazwaPliku, int offset) { return zrobione("UploadImage", "obraz", obraz, "nazwaPliku", nazwaPliku, "offset", offset); }

	public WebServiceResult zakonczListeSmieciarkowa(String nrListy)
	{
		WebServiceResult w = new WebServiceResult();
		try {
			String t = tekst("zakonczListeSmieciarkowa", "nrListy", nrListy);
			w.setSentStatus(t.equals("1"));
			w.setSentError(t);
		} catch (Exception e) {
			w.setSentError(blad(e));
		}
		return w;
	}

	// senders: Integer[] {sent, not sent}; String[] {not sent, sent, server message, connection error}
	public Integer[] setPalmSmiePosesje(boolean b, Cursor c, ProgressDialog pd, int pozycja, Handler h) { return liczby(wyslij("SetPalmSmiePosesje", ProviderMD.PosesjeTMD.CONTENT_URI, c, pd, pozycja, h)); }
	public Integer[] setPalmSmiePosesje2(boolean b, Cursor c, ProgressDialog pd, int pozycja, Handler h) { return liczby(wyslij("SetPalmSmiePosesje", ProviderMD.PosesjeTMD.CONTENT_URI, c, pd, pozycja, h)); }

	public Integer[] SetPalmSmieKursyNaSkladowisko(boolean b, Cursor c, String kodSam, String status, ProgressDialog pd, int pozycja, Handler h)
	{
		return liczby(wyslij("SetPalmSmieKursyNaSkladowisko", ProviderMD.KursySkladTMD.CONTENT_URI, c, pd, pozycja, h, "kodSam", kodSam, "status", status));
	}

	public String[] old_setPalmSmiePosesje(Uri uri, String[] projection, String where, String sort) { return wyslij("SetPalmSmiePosesje", uri, projection, where, sort); }
	public String[] new_setPalmSmiePosesje(Uri uri, String[] projection, String where, String sort) { return wyslij("new_SetPalmSmiePosesje", uri, projection, where, sort); }
	public String[] new_SetPalmSmieKursyNaSkladowisko(Uri uri, String[] projection, String where, String sort) { return wyslij("new_SetPalmSmieKursyNaSkladowisko", uri, projection, where, sort); }

	private String[] wyslij(String metoda, Uri uri, String[] projection, String where, String sort)
	{
		Cursor c = ctx.getContentResolver().query(uri, projection, where, null, sort);
		try {
			return wyslij(metoda, uri, c, null, 0, null);
		} finally {
			c.close();
		}
	}

	private static Integer[] liczby(String[] w)
	{
		return new Integer[] { Integer.valueOf(w[1]), Integer.valueOf(w[0]) };
	}

	/** One call per row, the row's columns as elements; an accepted row gets wyslano=1 in tabela. */
	private String[] wyslij(String metoda, Uri tabela, Cursor c, final ProgressDialog pd, final int pozycja, Handler h, Object... stale)
	{
		int wyslane = 0, niewyslane = 0;
		String zle = "", polaczenie = "";
		c.moveToPosition(-1);
		while (work && c.moveToNext()) {
			List<Object> pola = new ArrayList<Object>();
			for (Object o : stale)
				pola.add(o);
			for (int i = 0; i < c.getColumnCount(); i++) {
				pola.add(c.getColumnName(i));
				pola.add(c.getString(i));
			}
			try {
				String t = tekst(metoda, pola.toArray());
				if (t.equals("1")) {
					ContentValues v = new ContentValues();
					v.put("wyslano", 1);
					ctx.getContentResolver().update(tabela, v, "_id = ?", new String[] { c.getString(c.getColumnIndex("_id")) });
					wyslane++;
				} else {
					zle = t;
					niewyslane++;
				}
			} catch (Exception e) {
				polaczenie = blad(e);
				niewyslane += c.getCount() - c.getPosition();
				break;
			}
			if (h != null) {
				final int postep = pozycja + wyslane;
				final String opis = "Wysłano: " + wyslane + "/" + c.getCount();
				h.post(new Runnable() {
					public void run() {
						pd.setProgress(postep);
						pd.setMessage(opis);
					}
				});
			}
		}
		return new String[] { Integer.toString(niewyslane), Integer.toString(wyslane), zle, polaczenie };
	}

	private String test(String metoda, Object... pola)
	{
		try {
			wywolaj(metoda, pola);
			return "Połączono";
		} catch (Exception e) {
			return blad(e);
		}
	}

	private boolean zrobione(String metoda, Object... pola)
	{
		try {
			return tekst(metoda, pola).equals("1");
		} catch (Exception e) {
			return false;
		}
	}

	private <T> List<T> lista(Class<T> typ, String metoda, Object... pola)
	{
		try {
			return czytaj(typ, metoda, pola);
		} catch (Exception e) {
			return new ArrayList<T>();
		}
	}

	private WebServiceResultSet zestaw(Class<?> typ, String metoda, Object... pola)
	{
		WebServiceResultSet w = new WebServiceResultSet();
		try {
			w.setSentObject(czytaj(typ, metoda, pola));
			w.setSentError("1");
		} catch (Exception e) {
			w.setSentError(blad(e));
		}
		return w;
	}

	private static String blad(Exception e)
	{
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	private String tekst(String metoda, Object... pola) throws Exception
	{
		return wywolaj(metoda, pola).nextText();
	}

	/** Each child of the result is one entity; each grandchild goes to the setter of its name. */
	private <T> List<T> czytaj(Class<T> typ, String metoda, Object... pola) throws Exception
	{
		XmlPullParser xp = wywolaj(metoda, pola);
		int poziom = xp.getDepth();
		List<T> lista = new ArrayList<T>();
		while (xp.next() != XmlPullParser.END_TAG || xp.getDepth() > poziom) {
			if (xp.getEventType() != XmlPullParser.START_TAG)
				continue;
			if (xp.getDepth() == poziom + 1) {
				lista.add(typ.newInstance());
				continue;
			}
			// Trasy2 pairs getDataRelizacji with setDataRealizacji
			String setter = "set" + xp.getName().replace("Relizacji", "Realizacji");
			String wartosc = xp.nextText();
			for (Method m : typ.getMethods()) {
				if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
					Class<?> t = m.getParameterTypes()[0];
					m.invoke(lista.get(lista.size() - 1), t == int.class ? Integer.valueOf(wartosc) : t == boolean.class ? Boolean.valueOf(wartosc) : wartosc);
				}
			}
		}
		return lista;
	}

	/** Posts the call and returns the parser standing on &lt;metodaResult&gt;. */
	private XmlPullParser wywolaj(String metoda, Object... pola) throws Exception
	{
		Map<String, Object> el = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pola.length; i += 2)
			el.put((String) pola[i], pola[i + 1]);
		el.put("psswdTransWS", p.psswdTransWS);
		if (!el.containsKey("kodSam"))
			el.put("kodSam", p.kodSam);

		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><");
		sb.append(metoda).append(" xmlns=\"").append(NS).append("\">");
		for (Map.Entry<String, Object> e : el.entrySet()) {
			if (e.getValue() == null)
				continue;
			String w;
			if (e.getValue() instanceof int[]) {
				w = "";
				for (int i : (int[]) e.getValue())
					w += "<int>" + i + "</int>";
			} else
				w = e.getValue().toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append('<').append(e.getKey()).append('>').append(w).append("</").append(e.getKey()).append('>');
		}
		sb.append("</").append(metoda).append("></soap:Body></soap:Envelope>");

		HttpPost post = new HttpPost(p.urlTransWS);
		post.setHeader("SOAPAction", "\"" + NS + metoda + "\"");
		post.setEntity(new StringEntity(sb.toString(), ContentType.create("text/xml", "UTF-8")));
		HttpResponse odp = klient.execute(post);
		String tresc = EntityUtils.toString(odp.getEntity(), "UTF-8");
		if (odp.getStatusLine().getStatusCode() != 200)
			throw new IOException("HTTP request failed, HTTP status: " + odp.getStatusLine().getStatusCode());

		XmlPullParser xp = Xml.newPullParser();
		xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		xp.setInput(new StringReader(tresc));
		while (xp.next() != XmlPullParser.END_DOCUMENT)
			if (xp.getEventType() == XmlPullParser.START_TAG && xp.getName().equals(metoda + "Result"))
				return xp;
		throw new IOException("Brak " + metoda + "Result");
	}
}
