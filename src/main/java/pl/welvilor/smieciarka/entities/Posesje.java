/*
 * Mutable record for one list entry, holding forty-five String fields and two int fields, each
 * reached through a getter and setter pair that only copies the value. Because almost everything
 * is text, counts and other numeric-looking values must be parsed by the caller and are null until
 * set, while the two ints read 0 when never set. No accessor validates, derives or links fields.
 * The accessor names often differ from the field names they touch, so the mapping comments below
 * matter when adding or renaming a value.
 */
package pl.welvilor.smieciarka.entities;

public class Posesje {
    /**
     * id_posesji and ruom_id_posesji are reached through PosesjeID and PosesjeRuomID. They are
     * independent strings, and nothing checks that they agree.
     */
    String id_posesji;
    String ruom_id_posesji;
    /**
     * unique_id_listy and id_listy each have their own accessor pair, so setting one never changes
     * the other.
     */
    String unique_id_listy;
    String id_listy;
    /**
     * This kolejnosc and kolej1, kolej2 further down are three separate strings, read by
     * getPosesjeKolejnosc, getPosesjeKolejnosc1 and getPosesjeKolejnosc2 respectively.
     */
    String kolejnosc;
    String ulica;
    String miasto;
    String nrdomu;
    /**
     * Kept as text like pojemnosc below, so callers must cope with null or non-numeric values when
     * treating it as a number.
     */
    String ilosc_pojemnikow;
    String typ_pojemnika;
    String pojemnosc;
    String informacja;
    String uwagi;
    /**
     * Twenty slot fields follow in four groups of five: poj_wyd_workN, poj_zabr_workN,
     * ilosc_wyd_workN and ilosc_zabr_workN, with N from 1 to 5. Their accessors are PojWydanychN,
     * PojZabranychN, IloscWydanychN and IloscZabranychN with the same digit, so for example
     * getPosesjeIloscZabranych3 reads ilosc_zabr_work3.
     */
    String poj_wyd_work1;
    String poj_wyd_work2;
    String poj_wyd_work3;
    String poj_wyd_work4;
    String poj_wyd_work5;
    String poj_zabr_work1;
    String poj_zabr_work2;
    String poj_zabr_work3;
    String poj_zabr_work4;
    String poj_zabr_work5;
    String ilosc_wyd_work1;
    String ilosc_wyd_work2;
    String ilosc_wyd_work3;
    String ilosc_wyd_work4;
    String ilosc_wyd_work5;
    String ilosc_zabr_work1;
    String ilosc_zabr_work2;
    String ilosc_zabr_work3;
    String ilosc_zabr_work4;
    String ilosc_zabr_work5;
    /**
     * ilosc_max, niezam, typk2limit and os_nie_seg are reached through IloscMax, Niezamieszkala,
     * Typk2Limit and OsobeNieSegreguje, without the Posesje prefix most other accessors carry.
     */
    String ilosc_max;
    String niezam;
    String typk2limit;
    String os_nie_seg;
    /**
     * Reached through getPosesjeNrRekordu and setPosesjeNrRekordu, and stored as text like the
     * other identifiers.
     */
    String nr_rekordu;
    /**
     * szer_geogr and dl_geogr map to getSzerGeogr and getDlugoscGeogr. Nothing parses them or
     * checks their format or range.
     */
    String szer_geogr;
    String dl_geogr;
    String kolej1;
    String kolej2;
    String opis_kol;
    /**
     * Reached through the PosesjeNazwaKontrahenta accessor pair.
     */
    String nazwa_kth;
    /**
     * A primitive int separate from the five String ilosc_zabr_workN slots.
     * getPosesjeIloscZabranych, with no digit, reads only this field, and nothing here derives it
     * from the slots.
     */
    int ilosc_zabr;
    /**
     * Primitive int, so an entry whose setter was never called reports 0 from getPosesjeCzyOk.
     */
    int czyOk;
    /**
     * Reached through getNrKomp and setNrKomp, which also lack the Posesje prefix.
     */
    String nr_komp;

    public String getPosesjeID(){
        return id_posesji;

    }

    public void setPosesjeID(String posesjeID){
        this.id_posesji = posesjeID;
    }

    public String getPosesjeRuomID(){
        return ruom_id_posesji;

    }

    public void setPosesjeRuomID(String posesjeRuomID){
        this.ruom_id_posesji = posesjeRuomID;
    }

    public String getPosesjeUniqueIdListy() {
        return unique_id_listy;
    }

    public void setPosesjeUniqueIdListy(String posesjeUniqueIdListy) {
        this.unique_id_listy = posesjeUniqueIdListy;
    }

    public String getPosesjeIdListy(){
        return id_listy;
    }

    public void setPosesjeIdListy(String posesjeIdListy){
        this.id_listy = posesjeIdListy;
    }

    public String getPosesjeKolejnosc(){
        return kolejnosc;
    }

    public void setPosesjeKolejnosc(String posesjeKolejnosc){
        this.kolejnosc = posesjeKolejnosc;
    }

    public void setPosesjeUlica(String ulica){
        this.ulica = ulica;
    }

    public void setPosesjeMiasto(String miasto){
        this.miasto = miasto;
    }

    public String getPosesjeUlica(){
        return ulica;
    }

    public String getPosesjeMiasto(){
        return miasto;
    }

    public String getPosesjeNrDomu(){
        return nrdomu;
    }

    public void setPosesjeNrDomu(String posesjeNrDomu){
        this.nrdomu = posesjeNrDomu;
    }

    public String getPosesjeIloscPojemnikow(){
        return ilosc_pojemnikow;
    }

    public void setPosesjeIloscPojemnikow(String posesjeIloscPojemnikow){
        this.ilosc_pojemnikow = posesjeIloscPojemnikow;
    }

    public String getPosesjeTypPojemnika(){
        return typ_pojemnika;
    }

    public void setPosesjeTypPojemnika(String posesjeTypPojemnika){
        this.typ_pojemnika = posesjeTypPojemnika;
    }

    public String getPosesjePojemnosc(){
        return pojemnosc;
    }

    public void setPosesjePojemnosc(String posesjePojemnosc){
        this.pojemnosc = posesjePojemnosc;
    }

    public String getPosesjeInformacja(){
        return informacja;
    }

    public void setPosesjeInformacja(String posesjeInformacja){
        this.informacja = posesjeInformacja;
    }

    public String getPosesjeUwagi(){
        return uwagi;
    }

    public void setPosesjeUwagi(String posesjeUwagi){
        this.uwagi = posesjeUwagi;
    }

    /**
     * Returns the int field ilosc_zabr, not a sum of the numbered slots. For example, with slots
     * "2" and "3" set and this field never set, it still returns 0.
     */
    public int getPosesjeIloscZabranych(){
        return ilosc_zabr;
    }

    public void setPosesjeIloscZabranych(int poajeIloscZabranych){
        this.ilosc_zabr = poajeIloscZabranych;
    }

    /**
     * The first of five digit-numbered getters. Each digit picks exactly one ilosc_zabr_work
     * field.
     */
    public String getPosesjeIloscZabranych1() {
        return ilosc_zabr_work1;
    }

    public void setPosesjeIloscZabranych1(String ilosc_zabr_work1) {
        this.ilosc_zabr_work1 = ilosc_zabr_work1;
    }

    public String getPosesjeIloscZabranych2() {
        return ilosc_zabr_work2;
    }

    public void setPosesjeIloscZabranych2(String ilosc_zabr_work2) {
        this.ilosc_zabr_work2 = ilosc_zabr_work2;
    }

    public String getPosesjeIloscZabranych3() {
        return ilosc_zabr_work3;
    }

    public void setPosesjeIloscZabranych3(String ilosc_zabr_work3) {
        this.ilosc_zabr_work3 = ilosc_zabr_work3;
    }

    public String getPosesjeIloscZabranych4() {
        return ilosc_zabr_work4;
    }

    public void setPosesjeIloscZabranych4(String ilosc_zabr_work4) {
        this.ilosc_zabr_work4 = ilosc_zabr_work4;
    }

    public String getPosesjeIloscZabranych5() {
        return ilosc_zabr_work5;
    }

    public void setPosesjeIloscZabranych5(String ilosc_zabr_work5) {
        this.ilosc_zabr_work5 = ilosc_zabr_work5;
    }

    /**
     * The issued-count slots follow the same digit mapping onto ilosc_wyd_work1 to
     * ilosc_wyd_work5.
     */
    public String getPosesjeIloscWydanych1() {
        return ilosc_wyd_work1;
    }

    public void setPosesjeIloscWydanych1(String ilosc_wyd_work1) {
        this.ilosc_wyd_work1 = ilosc_wyd_work1;
    }

    public String getPosesjeIloscWydanych2() {
        return ilosc_wyd_work2;
    }

    public void setPosesjeIloscWydanych2(String ilosc_wyd_work2) {
        this.ilosc_wyd_work2 = ilosc_wyd_work2;
    }

    public String getPosesjeIloscWydanych3() {
        return ilosc_wyd_work3;
    }

    public void setPosesjeIloscWydanych3(String ilosc_wyd_work3) {
        this.ilosc_wyd_work3 = ilosc_wyd_work3;
    }

    public String getPosesjeIloscWydanych4() {
        return ilosc_wyd_work4;
    }

    public void setPosesjeIloscWydanych4(String ilosc_wyd_work4) {
        this.ilosc_wyd_work4 = ilosc_wyd_work4;
    }

    public String getPosesjeIloscWydanych5() {
        return ilosc_wyd_work5;
    }

    public void setPosesjeIloscWydanych5(String ilosc_wyd_work5) {
        this.ilosc_wyd_work5 = ilosc_wyd_work5;
    }

    /**
     * PojZabranychN reads poj_zabr_workN. Despite the similar name, it is unrelated to the
     * IloscZabranychN slots above.
     */
    public String getPosesjePojZabranych1() {
        return poj_zabr_work1;
    }

    public void setPosesjePojZabranych1(String poj_zabr_work1) {
        this.poj_zabr_work1 = poj_zabr_work1;
    }

    public String getPosesjePojZabranych2() {
        return poj_zabr_work2;
    }

    public void setPosesjePojZabranych2(String poj_zabr_work2) {
        this.poj_zabr_work2 = poj_zabr_work2;
    }

    public String getPosesjePojZabranych3() {
        return poj_zabr_work3;
    }

    public void setPosesjePojZabranych3(String poj_zabr_work3) {
        this.poj_zabr_work3 = poj_zabr_work3;
    }

    public String getPosesjePojZabranych4() {
        return poj_zabr_work4;
    }

    public void setPosesjePojZabranych4(String poj_zabr_work4) {
        this.poj_zabr_work4 = poj_zabr_work4;
    }

    public String getPosesjePojZabranych5() {
        return poj_zabr_work5;
    }

    public void setPosesjePojZabranych5(String poj_zabr_work5) {
        this.poj_zabr_work5 = poj_zabr_work5;
    }

    /**
     * PojWydanychN reads poj_wyd_workN and is the last slot group.
     */
    public String getPosesjePojWydanych1() {
        return poj_wyd_work1;
    }

    public void setPosesjePojWydanych1(String poj_wyd_work1) {
        this.poj_wyd_work1 = poj_wyd_work1;
    }

    public String getPosesjePojWydanych2() {
        return poj_wyd_work2;
    }

    public void setPosesjePojWydanych2(String poj_wyd_work2) {
        this.poj_wyd_work2 = poj_wyd_work2;
    }

    public String getPosesjePojWydanych3() {
        return poj_wyd_work3;
    }

    public void setPosesjePojWydanych3(String poj_wyd_work3) {
        this.poj_wyd_work3 = poj_wyd_work3;
    }

    public String getPosesjePojWydanych4() {
        return poj_wyd_work4;
    }

    public void setPosesjePojWydanych4(String poj_wyd_work4) {
        this.poj_wyd_work4 = poj_wyd_work4;
    }

    public String getPosesjePojWydanych5() {
        return poj_wyd_work5;
    }

    public void setPosesjePojWydanych5(String poj_wyd_work5) {
        this.poj_wyd_work5 = poj_wyd_work5;
    }

    /**
     * The Dlugosc accessor pair touches dl_geogr, and the value passes through unchanged as text.
     */
    public String getDlugoscGeogr(){
        return this.dl_geogr;
    }

    public void setDlugoscGeogr(String dlugosc){
        this.dl_geogr = dlugosc;
    }

    public String getSzerGeogr(){
        return this.szer_geogr;
    }

    public void setSzerGeogr(String szeroko){
        this.szer_geogr = szeroko;
    }

    public String getPosesjeNrRekordu(){
        return this.nr_rekordu;
    }

    public void setPosesjeNrRekordu(String nrRekordu){
        this.nr_rekordu = nrRekordu;
    }

    /**
     * The digit here selects kolej1, not the kolejnosc field read by getPosesjeKolejnosc.
     */
    public String getPosesjeKolejnosc1(){
        return this.kolej1;
    }

    public void setPosesjeKolejnosc1(String kolejnosc1){
        this.kolej1 = kolejnosc1;
    }

    public String getPosesjeKolejnosc2(){
        return this.kolej2;
    }

    public void setPosesjeKolejnosc2(String kolejnosc2){
        this.kolej2 = kolejnosc2;
    }

    public String getPosesjeOpisKolumny(){
        return this.opis_kol;
    }

    public void setPosesjeOpisKolumny(String opisKolumny){
        this.opis_kol = opisKolumny;
    }

    public String getPosesjeNazwaKontrahenta(){
        return this.nazwa_kth;
    }

    public void setPosesjeNazwaKontrahenta(String nazwaKontrahenta){
        this.nazwa_kth = nazwaKontrahenta;
    }

    /**
     * Returns czyOk as stored, which is 0 when the setter was never called.
     */
    public int getPosesjeCzyOk(){return czyOk;}

    public void setPosesjeCzyOk(int czyok){this.czyOk = czyok;}

    public String getNrKomp(){
        return nr_komp;
    }

    public void setNrKomp(String nr_komputera){this.nr_komp = nr_komputera;}

    public String getIloscMax(){
        return ilosc_max;
    }
    public void setIloscMax(String ilosc_max){
        this.ilosc_max = ilosc_max;
    }
    /**
     * Each one-line pair below copies its value straight through, and null is kept as null.
     */
    public String getNiezamieszkala(){return niezam;}
    public void setNiezamieszkala(String niezam){this.niezam = niezam;}
    public String getTypk2Limit(){return typk2limit;}
    public void setTypk2Limit(String typk2limit){this.typk2limit = typk2limit;}
    public String getOsobeNieSegreguje(){return os_nie_seg;}
    public void setOsobeNieSegreguje(String os_nie_seg){this.os_nie_seg = os_nie_seg;}

}
