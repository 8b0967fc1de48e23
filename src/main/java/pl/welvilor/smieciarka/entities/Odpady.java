/*
 * Mutable holder for one record of three strings and an int, each reached through a getter and
 * setter that do no checks.
 */
package pl.welvilor.smieciarka.entities;

public class Odpady {
    String kod_odpadu;
    String nazwa_skrot;
    String nazwa_pelna;
    int pokaz;

    /**
     * The accessor pair is named IdOdpadu, yet it reads and writes the kod_odpadu field.
     */
    public String getIdOdpadu(){
        return kod_odpadu;
    }

    public void setIdOdpadu(String idOdpadu){
        this.kod_odpadu = idOdpadu;
    }

    public String getNazwaSkrot() {
        return nazwa_skrot;
    }

    public void setNazwaSkrot(String nazwaSkrot) {
        this.nazwa_skrot = nazwaSkrot;
    }

    public String getNazwaPelna() {
        return nazwa_pelna;
    }

    public void setNazwaPelna(String nazwaPelna) {
        this.nazwa_pelna = nazwaPelna;
    }

    public int getPokaz() {
        return pokaz;
    }

    public void setPokaz(int pokaz) {
        this.pokaz = pokaz;
    }
}
