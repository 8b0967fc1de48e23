/*
 * Callbacks that switch DumpsFrag between the check and add screens.
 */
package pl.welvilor.smieciarka.nowe.realizacja.skladowanie;

public interface DumpsInterface {
    void addDump();
    void dumpWasAddedF();
}
