/*
 * Mutable holder for one record of four strings and an int, each reached through a getter and
 * setter that do no checks.
 */
package pl.welvilor.smieciarka.entities;

public class Pojemniki {
    String pojemnosc;
    String typ_pojemnika;
    /**
     * pojemnosc and kolejnosc are kept as strings, so any numeric use needs parsing by the caller.
     */
    String kolejnosc;
    String opis;
    /**
     * Primitive int, so an unset instance reads 0 from getPokaz.
     */
    int pokaz;

    public String getPojemnosc(){
        return pojemnosc;
    }

    public void setPojemnosc(String pojemnosc){
        this.pojemnosc = pojemnosc;
    }

    public String getTypPojemnika(){
        return typ_pojemnika;
    }

    public void setTypPojemnika(String typPojemnika){
        this.typ_pojemnika = typPojemnika;
    }

    public String getKolejnosc(){
        return kolejnosc;
    }

    public void setKolejnosc(String kolejnosc){
        this.kolejnosc = kolejnosc;
    }

    public String getOpis(){
        return opis;
    }

    public void setOpis(String opis){
        this.opis = opis;
    }

    public int getPokaz() {
        return pokaz;
    }

    public void setPokaz(int pokaz) {
        this.pokaz = pokaz;
    }
}
