/*
 * Holds the table and column names for a parameters table, plus SQL that creates the table and
 * inserts one default row.
 */
package pl.welvilor.smieciarka.tables;

public class tableParametry {
    public static final String TABLE_NAME="parametry";
    public static final String urlTransWS="urlTransWS";
    public static final String psswdTransWS= "psswdTransWS";
    public static final String useGPS = "useGPS";
    public static final String dataExchangeInterval="dataExchangeInterval";
    public static final String promptKont = "promptKont";
    public static final String kodSam = "kodSam";

    public static final String createQuery = "CREATE TABLE "+ TABLE_NAME +"( "+urlTransWS+" TEXT NOT NULL DEFAULT \"\" "+
            ","+kodSam+" TEXT NOT NULL DEFAULT \"\","+
            psswdTransWS+" TEXT NOT NULL DEFAULT \"\","+
            useGPS+" BOOLEAN,"+
            promptKont+" BOOLEAN,"+
            dataExchangeInterval + " REAL )";

    /**
     * Values are positional, so they must stay in createQuery's column order; the two BOOLEAN
     * columns get 1 and dataExchangeInterval gets 10.
     */
    public static final String populateQuery = "insert into "+ TABLE_NAME +" values(\"url\",\"sam\",\"haslo\",1,1,10)";
}
