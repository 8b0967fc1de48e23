/*
 * Callbacks through which fragments report dictionary, route and czyszczenie readiness to the
 * hosting activity.
 */
package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

public interface RozpoczeciePracy_intefrace {

    void setSlownikiOKStatus(boolean state);

    void setTrasyStatus(boolean trasyStatus);

    void setCzyszczenieStatus(boolean czyszczenieStatus);
}
