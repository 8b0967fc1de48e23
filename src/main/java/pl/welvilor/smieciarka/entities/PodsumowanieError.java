package pl.welvilor.smieciarka.entities;

/**
 * One error found in the route summary: the row it belongs to, its type (1 dates, 2 cars, 3 no dump trip,
 * 4 consecutive trips, 5 empty trip, 6 trip without realisation) and its text.
 */
public class PodsumowanieError {
    int id;
    /**
     * Type codes 1 to 6 as listed above; nothing here checks the range.
     */
    int type;
    String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
