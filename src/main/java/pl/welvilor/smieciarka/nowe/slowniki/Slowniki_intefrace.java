/*
 * Callbacks a parent fragment implements so each dictionary child fragment can report its download
 * state; SlownikiUwagFragment passes 1 while downloading and 0 otherwise.
 */
package pl.welvilor.smieciarka.nowe.slowniki;

public interface Slowniki_intefrace {
    public void setSlownikCarsStatus(int status);
    public void setSlownikFirmStatus(int status);
    public void setSlownikFrakcjiStatus(int status);
    public void setSlownikKierowcowStatus(int status);
    public void setSlownikKodowOdpadowStatus(int status);
    public void setSlownikPojemnikowStatus(int status);
    public void setSlownikPosesjiStatus(int status);
    public void setSlownikSkladowiskStatus(int status);
    public void setSlownikUlicStatus(int status);
    public void setSlownikUwagStatus(int status);
}
