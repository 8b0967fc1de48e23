/*
 * Empty interface that MainTrackListFrag's host activity must implement.
 */
package pl.welvilor.smieciarka.nowe.ekran_glowny;

public interface MainTrackListInterface {
}
