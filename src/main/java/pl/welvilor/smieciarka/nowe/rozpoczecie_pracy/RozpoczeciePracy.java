package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

/**
 * Start of work, as START opens it: the screen of RozpoczeciePracyPobieranie (tablet user, dictionaries and
 * today's routes, cleaning of old data, "Rozpocznij" to Main).
 */
public class RozpoczeciePracy extends RozpoczeciePracyPobieranie {
}
