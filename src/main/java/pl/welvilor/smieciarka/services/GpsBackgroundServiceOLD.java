package pl.welvilor.smieciarka.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.jhlabs.map.Point2D;
import com.jhlabs.map.proj.ProjectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.SmieciarkaActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class GpsBackgroundServiceOLD extends Service implements AsyncResponseBackground
{
    private static final String TAG = "GpsBackgroundService";

    private int maxGpsPositions=2000;
    private int deleteGpsWhenOverMax=100;

    private Cursors cursors = new Cursors();
    private Errors errors = new Errors();
    private Settings settings = new Settings();
    private NotificationManager notifMgr;
    private ThreadGroup gpsThred = new ThreadGroup("ServiceWorker");

    private LocationManager locationMangaer = null;
    private LocationListener locationListener = null;
    private String carcodeG="";
    private int tSize = 7;
    public String lats = "0.0";
    public String longs = "0.0";
    int cntt = 0;

    private Handler timerHandler = new Handler();
    private Runnable timerRunnable = new Runnable() { @Override public void run() {

        if (isOnline())
            {
                Log.e("gpstrackr", "is online");
                if (gpsInProcess)
                    Log.e("gpstrackr", "process:true");
                else
                    Log.e("gpstrackr", "process:false");
                if (gpsInProcessR)
                    Log.e("gpstrackr", "processR:true");
                else
                    Log.e("gpstrackr", "processR:false");
                if (gpsInProcessRD)
                    Log.e("gpstrackr", "processRD:true");
                else
                    Log.e("gpstrackr", "processRD:false");

                Log.e("gpstrackr", "counter:"+Integer.toString(sendingGPScounter));

                try { prepareAndSendImages(); } catch (FileNotFoundException e) { e.printStackTrace(); }
                if (!gpsInProcess) {
                    if (!gpsInProcessR) {
                        if (!gpsInProcessRD) {
                            Log.e("gpstrackr","start package");
                            prepareAndSendGPSdata();
                            prepareAndSendGPSRealizationData();
                            prepareAndSendRubbishDumpdata();
                        }
                    }
                }

            }
            else
                Log.e("gpstrackr", "is offline");
            timerHandler.postDelayed(this, 30000);
        }
    };

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
    }

    public void onCreate()
    {
        super.onCreate();
        errors.setContext(this);
        settings.setContext(this);

        notifMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        displayNotifMsg("Śmieciarka GPS - aktywny");

        locationMangaer = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new MyLocationListener();
        locationMangaer.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 25, locationListener);
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        Thread processSession = new Thread(gpsThred, new ServiceWorker(getKodSamPrf()),
                "pl.welvilor.smieciarka.services.GpsBackgroundService");
        processSession.start();
        return START_STICKY;
    }

    class ServiceWorker implements Runnable
    {
        public ServiceWorker(String s)
        {
            carcodeG=s;
        }

        public void run()
        {
            timerHandler.postDelayed(timerRunnable, 0);
        }
    }

    public boolean gpsInProcess=false;
    @Override
    public void sendGPSdataStringToWWWProcessFinish(String output) {
        Log.i("gpstrackr","finish");
        try
        {
            int o = Integer.parseInt(output.trim());
            if (o > 0)
            {
                sendingGPScounter += 1;
                if (sendingGPScounter < 10)
                {
                    Thread.sleep(1000);
                    gpsInProcess = true;
                    prepareAndSendGPSdata();
                } else
                {
                    gpsInProcess = false;
                    sendingGPScounter = 0;
                }
            }
            else
            {
                gpsInProcess = false;
                sendingGPScounter = 0;
            }
        }
        catch (Exception e)
        {
            gpsInProcess = false;
            sendingGPScounter = 0;
            Log.v("gpstrack4","sendGPSdataStringToWWWProcessFinish:"+e.getMessage());
            Toast.makeText(this, "sendGPSdataStringToWWWProcessFinish:"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public boolean gpsInProcessR=false;
    public boolean gpsInProcessRD=false;
    @Override
    public void sendRubbishDumpDataStringToWWWProcessFinish(String output) {
        Log.i("gpstrackr","finish");
        try
        {
            int o = Integer.parseInt(output.trim());
            if (o > 0)
            {
                sendingGPScounterRD += 1;
                if (sendingGPScounterRD < 2)
                {
                    Thread.sleep(10000);
                    gpsInProcessRD = true;
                    prepareAndSendRubbishDumpdata();
                } else
                {
                    gpsInProcessRD = false;
                    sendingGPScounterRD = 0;
                }
            }
                else
                {
                    gpsInProcessRD = false;
                    sendingGPScounterRD = 0;
                }
        }
        catch (Exception e)
        {
            gpsInProcessRD=false;
            sendingGPScounterRD=0;
            Log.v("gpstrack4","sendRDStringToWWWProcessFinish:"+e.getMessage());
            Toast.makeText(this, "sendRDStringToWWWProcessFinish:"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public int sendingGPScounter=0;
    private void prepareAndSendGPSdata()
    {
        Uri u = ProviderMD.GpsTrackTMD.CONTENT_URI;
        Cursor c = getContentResolver().query(u, null, "sent != 1", null, "time DESC LIMIT 1");
        if (c.getCount() > 0)
        {
            Log.e("gpstrackr","są pozycje do wysłania:");
            c.moveToFirst();
            String onedata=cursors.getStringFromCursor(c,"sendstr");
            String carCode = settings.getCarCode();
            String gpsidtodelete=cursors.getStringFromCursor(c,"_id");
            c.close();

            sendGPSdataStringToWWW async = new sendGPSdataStringToWWW();
            async.delegate = this;
            async.setContext(getApplicationContext());
            async.execute(onedata, carCode, gpsidtodelete);
        } else
        {
            Log.e("gpstrackr","nie ma pozycji do wysłania:");
            c.close();
            gpsInProcess=false;
        }
    }

    public int sendingGPScounterR=0;
    public int sendingGPScounterRD=0;
    private void prepareAndSendGPSRealizationData()
    {

            Uri u = ProviderMD.PosesjeTMD.CONTENT_URI;
            Cursor c = getContentResolver().query(u, null, "gps_sent != 1 AND gps_sent != -5 AND gps_sent != -2 AND gps_sent != -3 AND gps_sent != -4 AND gps_sent != -6 AND czyOk = 1", null, "godz_wyk LIMIT 1");
            if (c.getCount() > 0)
            {
                Log.e("gpstrackr","są posesje do wysłania:");
                c.moveToFirst();
                String godz_wyk=cursors.getStringFromCursor(c,"godz_wyk");
                // MM/dd/yyyy[ time] -> yyyy-MM-dd[ time]
                if (godz_wyk.length()>10) godz_wyk = godz_wyk.substring(6, 10) + "-" + godz_wyk.substring(0, 2) + "-" + godz_wyk.substring(3, 5) + " " + godz_wyk.substring(11);
                else if (godz_wyk.length()>0) godz_wyk = godz_wyk.substring(6, 10) + "-" + godz_wyk.substring(0, 2) + "-" + godz_wyk.substring(3, 5);
                else godz_wyk = "s";
                String id = cursors.getStringFromCursor(c,"_id");

                String dl_geogr = cursors.getStringFromCursor(c,"dl_geogr");
                String szer_geogr = cursors.getStringFromCursor(c,"szer_geogr");
                String ilosc_zabranych=cursors.getStringFromCursor(c,"ilosc_zabranych");
                String pojemnosc=getPojemnoscFromTypPojemnika(cursors.getStringFromCursor(c,"typ_pojemnika"));
                String iloscp1 = cursors.getStringFromCursor(c,"ilosc_zabr_work1");
                String iloscp2 = cursors.getStringFromCursor(c,"ilosc_zabr_work2");
                String iloscp3 = cursors.getStringFromCursor(c,"ilosc_zabr_work3");
                String iloscp4 = cursors.getStringFromCursor(c,"ilosc_zabr_work4");
                String iloscp5 = cursors.getStringFromCursor(c,"ilosc_zabr_work5");
                if (iloscp1.length()==0) iloscp1="0";
                if (iloscp2.length()==0) iloscp2="0";
                if (iloscp3.length()==0) iloscp3="0";
                if (iloscp4.length()==0) iloscp4="0";
                if (iloscp5.length()==0) iloscp5="0";
                String poj1 = getPojemnoscFromTypPojemnika(cursors.getStringFromCursor(c,"poj_zabr_work1"));
                String poj2 = getPojemnoscFromTypPojemnika(cursors.getStringFromCursor(c,"poj_zabr_work2"));
                String poj3 = getPojemnoscFromTypPojemnika(cursors.getStringFromCursor(c,"poj_zabr_work3"));
                String poj4 = getPojemnoscFromTypPojemnika(cursors.getStringFromCursor(c,"poj_zabr_work4"));
                String poj5 = getPojemnoscFromTypPojemnika(cursors.getStringFromCursor(c,"poj_zabr_work5"));
                String miasto = cursors.getStringFromCursor(c,"miasto");
                String ulica = cursors.getStringFromCursor(c,"ulica");
                String nr = cursors.getStringFromCursor(c,"nr");
                String c_adres = "";
                if (miasto.trim().length()>0)
                     c_adres = miasto+", "+ulica+" "+nr;
                 else
                    c_adres = ulica+" "+nr;
                miasto = miasto.replace("/","|");
                ulica = ulica.replace("/","|");
                nr = nr.replace("/","|");
                c_adres = c_adres.replace("/","|");
                String id_listy = cursors.getStringFromCursor(c,"id_listy");
                String id_posesji = cursors.getStringFromCursor(c,"id_posesji");
                String photos_cnt = cursors.getStringFromCursor(c,"photos_cnt");
                c.close();

                String txtd=getDisorderText(id);

                sendGPSrealizationToWWW async = new sendGPSrealizationToWWW();
                String carCode = settings.getCarCode();
                String mainCarCode = settings.getMainCarCode();
                async.delegate = this;
                async.setContext(getApplicationContext());
                async.execute(getSerialPrf(), dl_geogr, szer_geogr, godz_wyk, ilosc_zabranych, pojemnosc, c_adres, id_listy,
                            id_posesji, id, txtd, iloscp1, iloscp2, iloscp3, iloscp4, iloscp5, poj1, poj2, poj3, poj4, poj5,
                                photos_cnt,carCode,mainCarCode,miasto,ulica,nr);
            } else
            {
                Log.e("gpstrackr","nie ma posesji do wysłania:");
                c.close();
                gpsInProcessR=false;
            }
    }

    private void prepareAndSendRubbishDumpdata()
    {

        Uri u = ProviderMD.KursySkladTMD.CONTENT_URI;
        Cursor c = getContentResolver().query(u, null, "sent != 1 AND sent != -3 AND sent != -5", null, "_id DESC LIMIT 1");
        if (c.getCount() > 0)
        {
            Log.e("gpstrackr","są kursy do wysłania:");
            c.moveToFirst();
            String _id = cursors.getStringFromCursor(c,"_id");
            String TelefonSerial=getSerialPrf();
            String godzina = cursors.getStringFromCursor(c,"godzina");
            String kod_odpadu = cursors.getStringFromCursor(c,"kod_odpadu");
            String kod_odpadu1 = cursors.getStringFromCursor(c,"kod_odpadu1");
            String kod_odpadu2 = cursors.getStringFromCursor(c,"kod_odpadu2");
            String kod_odpadu3 = cursors.getStringFromCursor(c,"kod_odpadu3");
            String kod_odpadu4 = cursors.getStringFromCursor(c,"kod_odpadu4");
            String kod_odpadu5 = cursors.getStringFromCursor(c,"kod_odpadu5");
            String waga = cursors.getStringFromCursor(c,"waga");
            String waga1 = cursors.getStringFromCursor(c,"waga1");
            String waga2 = cursors.getStringFromCursor(c,"waga2");
            String waga3 = cursors.getStringFromCursor(c,"waga3");
            String waga4 = cursors.getStringFromCursor(c,"waga4");
            String waga5 = cursors.getStringFromCursor(c,"waga5");
            String nr_listy = cursors.getStringFromCursor(c,"nr_listy");
            String uniq_id = cursors.getStringFromCursor(c,"uniq_id");
            uniq_id = getLastIdPos(uniq_id);

            c.close();

            String carCode = settings.getCarCode();
            String mainCarCode = settings.getMainCarCode();

            Log.e("gpstrackrpos",uniq_id);

            sendRubbishDumpDataStringToWWW async = new sendRubbishDumpDataStringToWWW();
            async.delegate = this;
            async.setContext(getApplicationContext());
            async.execute(_id, TelefonSerial, godzina, kod_odpadu, kod_odpadu1, kod_odpadu2, kod_odpadu3, kod_odpadu4, kod_odpadu5, waga, waga1, waga2, waga3, waga4, waga5, uniq_id, carCode, mainCarCode, nr_listy);
        }
        else
        {
            Log.e("gpstrackr","nie ma kursów do wysłania:");
            c.close();
            gpsInProcessRD=false;
        }
    }

    private String getLastIdPos(String idkursu2)
    {
        String idp = "0";
        Uri u = ProviderMD.PosesjeTMD.CONTENT_URI;
        String where = "id_kursu2 ='" + idkursu2+"'";
        Cursor c2 = getContentResolver().query(u, null, where , null, "_id DESC LIMIT 1");
        if (c2.getCount() > 0) {
            c2.moveToFirst();
            idp = cursors.getStringFromCursor(c2, "id_posesji");
        }
        c2.close();
        return idp;
    }

    private String getPojemnoscFromTypPojemnika(String typek)
    {
        String p = "0";
        Uri u = ProviderMD.PojemnikiTMD.CONTENT_URI;
        String where = "typ_pojemnika ='" + typek+"'";
        Cursor c = getContentResolver().query(u, null, where , null, "pojemnosc LIMIT 1");
        if (c.getCount() > 0) {
            c.moveToFirst();
            p = cursors.getStringFromCursor(c, "pojemnosc");
        }
        c.close();
        return p;
    }

    @Override
    public void sendRealizationStringToWWWProcessFinish(String output) {
        Log.i("gpstrackr","finish realizacja");
        try
        {
            int o = Integer.parseInt(output.trim());
            if (o > 0)
            {
                sendingGPScounterR+=1;
                if (sendingGPScounterR < 10)
                {
                    Thread.sleep(1000);
                    gpsInProcessR = true;
                    prepareAndSendGPSRealizationData();
                } else
                {
                    gpsInProcessR = false;
                    sendingGPScounterR = 0;
                }
            }
            else
            {
                gpsInProcessR = false;
            }
        }
        catch (Exception e)
        {
            gpsInProcessR=false;
            Toast.makeText(this, "sendRealizationStringToWWWProcessFinish:"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private String getDisorderText(String idposesji)
    {
        String txt = "";
        Uri p = ProviderMD.DisorderTMD.CONTENT_URI;
        String where = "id_posesji ="+idposesji;
        Cursor cc = getContentResolver().query(p, null, where , null, "id_posesji");
        cc.moveToFirst();
        txt = cursors.getStringFromCursor(cc,"txt_ba")+cursors.getStringFromCursor(cc,"txt_bc")+cursors.getStringFromCursor(cc,"txt_bt")+cursors.getStringFromCursor(cc,"txt_bs");
        Log.d("distxt",txt);
        cc.close();
        return txt;
    }

    @Override
    public void sendImagesToWWWProcessFinish(String output) {
        try
        {
            int o = Integer.parseInt(output.trim());
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void prepareAndSendRFIDProcessFinish(String output) {

    }

    @Override
    public void prepareAndSendSYNCHROProcessFinish(String output) {

    }

    @Override
    public void errorMessage(String msg) {

    }

    @Override
    public void onDestroy()
    {
        timerHandler.removeCallbacks(timerRunnable);
        gpsThred.interrupt();
        notifMgr.cancelAll();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationMangaer.removeUpdates(locationListener);
        super.onDestroy();
    }

    public IBinder onBind(Intent intent)
    {
        Log.v(TAG, "w onBind");
        return null;
    }

    public void AddGPSDataToBase(String lat, String lon, String sendstring,String t) {

        ContentResolver cr = getContentResolver();
        Uri gpsu = ProviderMD.GpsTrackTMD.CONTENT_URI;

        Cursor cgpo = cr.query(gpsu, null, null, null, null);
        int cnt = cgpo.getCount();
        cgpo.close();
        if (cnt > maxGpsPositions) {
            cr.delete(gpsu,"_id IN (SELECT _id from gps_track order by _id asc limit "+deleteGpsWhenOverMax+")", null);
        }
        ContentValues cv = new ContentValues();
        cv.put("lat", lat);
        cv.put("lon", lon);
        cv.put("sendstr", sendstring);
        cv.put("time", t);
        cv.put("sent", 0);
        cr.insert(gpsu, cv);
    }

    private  class MyLocationListener implements LocationListener{
        @Override
        public void onLocationChanged(Location location) {

            try {
                String longitude = Double.toString(location.getLongitude());
                String latitude = Double.toString(location.getLatitude());
                String speed = Float.toString(location.getSpeed());
                String accuracy = Float.toString(location.getAccuracy());
                String bearing = Float.toString(location.getBearing());

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
                SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy",Locale.US);
                SimpleDateFormat sdfDate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
                Date d= new Date();
                String time = sdf.format(d);
                String date = sdfDate.format(d);
                sdfDate.format(d);
                String dated = sdfDate2.format(d);
                Date tim = sdf.parse(time);
                Date tim2 = sdf.parse(getGPStimePrf());

                setGPSlatPrf(location.getLatitude());
                setGPSlonPrf(location.getLongitude());
                setGPSaddressPrf("");
                setGPSspeedPrf(speed);
                setGPSaccuracyPrf(accuracy);
                setGPSbearingPrf(bearing);

                String[] jkl=convertTo2000(location.getLongitude(),location.getLatitude());
                String puwg = jkl[0] + "," + jkl[1];
                setGPSlatPUWGPrf(jkl[1]);
                setGPSlonPUWGPrf(jkl[0]);

                String[] tempSession= getCardata(carcodeG);
                String serial_nr = tempSession[0];

                lats=latitude;
                longs=longitude;

                String gpsdata = "?" + latitude + "#" + longitude + "#"  + serial_nr + "#" + carcodeG + "#"
                        + dated + "#" + speed + "#" + accuracy + "#" + bearing;


                TimeUnit times = TimeUnit.SECONDS;
                long difference = tim.getTime() - tim2.getTime();
                long diffInSec = times.convert(difference, TimeUnit.MILLISECONDS) % 60;
                String line = date.trim();
                String line2 = getGPSdatePrf().trim();

                // same day: store a position only if more than 4 s passed since the last one
                if (line.equals(line2))
                {
                    Log.i("sledz","is equal");
                    if (diffInSec>4)
                    {
                        setGPSdatePrf(date);
                        setGPStimePrf(time);
                        AddGPSDataToBase(latitude, longitude, gpsdata,dated);
                    }

                }
                else
                {
                    setGPSdatePrf(date);
                    setGPStimePrf(time);
                    AddGPSDataToBase(latitude, longitude, gpsdata, dated);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        @Override

        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        public String[] convertTo2000(Double lon_from_GPS , Double lat_from_GPS)
        {
            String[] t= new String[2];

            // geographic lon/lat -> PUWG 2000 zone chosen by checkEPSGbounds
            Point2D.Double q = ProjectionFactory.getNamedPROJ4CoordinateSystem(checkEPSGbounds(lon_from_GPS, lat_from_GPS))
                    .transform(new Point2D.Double(lon_from_GPS, lat_from_GPS), new Point2D.Double());

            System.out.println("TM:"+q);
            Log.d("proj1",q.toString());

            double PUWGlon = q.x;
            double PUWGlat = q.y;

            t[0]= Double.toString(PUWGlon);
            t[1]= Double.toString(PUWGlat);
            return t;
        }
    }

    private String[] getCardata(String SymbSam) {
        String[] t = new String[tSize];
        t[0] = getSerialPrf();
        return t;
    }


    private String checkEPSGbounds(Double xTransform, Double yTransform){

        String bounds = "epsg:2176";
        if(xTransform >=(14.14) && xTransform<16.5 && yTransform>=50.25 && yTransform<54.5)
            bounds = "epsg:2176";

        if(xTransform >=(16.5) && xTransform<19.5 && yTransform>= 49.33  && yTransform<54.83)
            bounds = "epsg:2177";

        if(xTransform >=(19.5) && xTransform<22.5 && yTransform>= 49.09 && yTransform<54.5)
            bounds = "epsg:2178";

        if(xTransform >=(22.5) && xTransform<24.16 && yTransform>= 49.03 && yTransform<54.45)
            bounds = "epsg:2179";
        setGPSPUWGnamePrf(bounds);

        return bounds;
    }

    private void displayNotifMsg(String s)
    {
        Intent aIntent = new Intent(this,SmieciarkaActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, aIntent, 0);
        Notification.Builder nb = new Notification.Builder(this).setContentIntent(pendingIntent).setSmallIcon(android.R.drawable.
                        btn_star).setContentTitle(s);
        notifMgr.notify(0, nb.build());
    }

    private void setGPSlatPrf(Double f) {
        String temp = Double.toString(f);
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("gps_lat", temp);
        e.commit();
    }

    private void setGPSlonPrf(Double f) {
        String temp = Double.toString(f);

        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("gps_lon", temp);
        e.commit();
    }

    private void setGPSlatPUWGPrf(String f) {

        String value = f;

        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("gps_lat_puwg", value);
        e.commit();
    }

    private void setGPSlonPUWGPrf(String f) {

        String value = f;

        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("gps_lon_puwg", value);
        e.commit();
    }

    private void setGPSPUWGnamePrf(String f) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("gps_puwg_name", f);
        e.commit();
    }

    private void setGPSaddressPrf(String f) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("gps_address", f);
        e.commit();
    }

    private void setGPStimePrf(String f) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("gps_time", f);
        e.commit();
    }

    private void setGPSdatePrf(String f) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("gps_date", f);
        e.commit();
    }

    private void setGPSspeedPrf(String f) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("gps_speed", f);
        e.commit();
    }

    private void setGPSaccuracyPrf(String f) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("gps_accuracy", f);
        e.commit();
    }

    private void setGPSbearingPrf(String f) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("gps_bearing", f);
        e.commit();
    }

    private String getGPStimePrf() {
        String r = PreferenceManager.getDefaultSharedPreferences(this).getString("gps_time", "00:00:00");
        return r;
    }
    private String getSerialPrf() {
        String r = PreferenceManager.getDefaultSharedPreferences(this).getString("serial", "");
        return r;
    }

    private String getKodSamPrf() {

        String r = PreferenceManager.getDefaultSharedPreferences(this).getString("car_code", "XXX");
        return  r;
    }
    private String getGPSdatePrf() {

        String r = PreferenceManager.getDefaultSharedPreferences(this).getString("gps_date", "00\0\u00000");
        return  r;
    }


    private void prepareAndSendImages() throws FileNotFoundException {

         Uri u = ProviderMD.PhotoBaseTMD.CONTENT_URI;
         Cursor c = getContentResolver().query(u, null, "wyslano_www = 0", null, "_id LIMIT 1");
        if (c.getCount() > 0)
        {
            c.moveToFirst();
            String dl_geogr = cursors.getStringFromCursor(c,"filename");
            String id = cursors.getStringFromCursor(c,"_id");
            String ruom_id = cursors.getStringFromCursor(c,"ruom_id");
            String id_listy = cursors.getStringFromCursor(c,"id_listy");
            String data = cursors.getStringFromCursor(c,"date");
            c.close();
            String[] thu = getThumbPath(dl_geogr);
            String sciezka = thu[2];
            Bitmap bm = BitmapFactory.decodeFile(sciezka);
            if (bm == null) return;
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 70, s);
            byte[] byteArray = s.toByteArray();
            String base64String = Base64.encodeToString(byteArray, Base64.NO_WRAP);

            sendImagesThumbnailsToWWW async = new sendImagesThumbnailsToWWW();
            async.delegate = this;
            async.setContext(getApplicationContext());
            async.execute(id,base64String,sciezka,dl_geogr,ruom_id,id_listy,data);
        }
        else
        {
             c.close();
        }
    }

    private String[] getThumbPath(String path) {

        String[] result = new String[3];
        String[] filed = path.split("/");
        String namefile = filed[filed.length - 1];
        String pathd = path.substring(0, path.length() - namefile.length());
        String autoPath = pathd + "Thumbs/t_" + namefile;
        result[0] = pathd;
        result[1] = namefile;
        result[2] = autoPath;
        Log.d("--first--", result[0]);
        Log.d("--second--", result[1]);
        Log.d("--thumb--", result[2]);
        return result;
    }
}
