/*
 * Settings bag of public fields with no accessors. Numbers and booleans default to zero and false,
 * and strings default to null.
 */
package pl.welvilor.smieciarka.entities;

public class Parametry {

    public String kodSam;
    public int dniNaprzod;
    public boolean promptKont;
    public boolean useGPS;
    public boolean pokazWorki;
    public float dataExchangeInterval;
    public String urlTransWS;
    public String psswdTransWS;
    public String comPort;
}
