/*
 * Abstract base whose getCreatequery returns this class's static createQuery; subclasses must
 * implement DeleteAll.
 */
package pl.welvilor.smieciarka.tables;

public abstract class _tableParent {

    public static final String createQuery = "";
    public static final String populateQuery = "";

    public String getCreatequery() {
        return createQuery;
    }

    public abstract boolean DeleteAll();
}
