/*
 * Sends a form-encoded POST and returns the whole answer body as UTF-8 text. Both a non-200 status
 * and any exception give the literal "404", so callers cannot tell a bad status from a network or
 * encoding failure.
 */
package pl.welvilor.smieciarka.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP calls of the sync service: a form POST whose answer body is returned, "404" when it fails.
 */
public class HttpCalls {

    public String performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        try {
            StringBuilder dane = new StringBuilder();
            // Joins the pairs as key=value with '&' in HashMap order, URL-encoding both sides, so
            // {"a":"x y"} becomes "a=x+y"; a null key or value makes encode throw, which ends in
            // "404".
            for (Map.Entry<String, String> e : postDataParams.entrySet()) {
                if (dane.length() > 0) dane.append('&');
                dane.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(dane.toString().getBytes("UTF-8"));
            os.close();
            // Only a 200 answer is read; any other code, such as 201 or 500, returns "404" without
            // touching the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "404";
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream odp = new ByteArrayOutputStream();
            byte[] bufor = new byte[4096];
            int n;
            while ((n = is.read(bufor)) > 0) odp.write(bufor, 0, n);
            is.close();
            return odp.toString("UTF-8");
        } catch (Exception e) {
            return "404";
        }
    }
}
