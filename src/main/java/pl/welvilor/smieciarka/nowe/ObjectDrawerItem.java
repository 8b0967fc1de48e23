package pl.welvilor.smieciarka.nowe;

/**
 * One entry of a navigation drawer: its icon and its name.
 */
public class ObjectDrawerItem {
    /**
     * Drawable resource id of the icon, as Main passes R.drawable values.
     */
    int icon;
    String name;

    public ObjectDrawerItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
