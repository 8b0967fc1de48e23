/*
 * Callbacks that start or stop sending one route, identified by list number.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych.wysylanie;

public interface WyslijDoRuom_interface {
    void wyslijWybranaTrase(String nrListy);

    void zatrzymajWysylanieWybranejTrasy(String nrListy);

}
