/*
 * Mutable holder for a record with two strings and a boolean flag whose setter takes text rather
 * than a boolean.
 */
package pl.welvilor.smieciarka.entities;

public class Kierowcy {

    String nr_kierow;
    String nazwa;
    boolean kierowca;

    public String getNrKierow(){
        return nr_kierow;
    }

    public void setNrKierow(String nrKierow){
        this.nr_kierow = nrKierow;
    }

    public String getNazwa(){
        return nazwa;
    }

    public void setNazwa(String nazwa){
        this.nazwa = nazwa;
    }

    public boolean getKierowca() {
        return kierowca;
    }

    /**
     * Only the exact lowercase string "true" sets the flag. Null, "TRUE", "1" or any other text
     * clears it to false.
     */
    public void setKierowca(String kr) {
        if(kr!=null && kr.equals("true")) {
            this.kierowca = true;
        }else {
            this.kierowca = false;
        }
    }
}
