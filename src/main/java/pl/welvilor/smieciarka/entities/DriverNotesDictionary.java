/*
 * Mutable holder for one note entry: an id with a long and a short text, each stored exactly as
 * its setter receives it, without validation.
 */
package pl.welvilor.smieciarka.entities;

public class DriverNotesDictionary {


    /**
     * All three fields stay null until their setters are called.
     */
    String note_id;
    String text_long;
    String text_short;

    public String getNoteId() {
        return note_id;
    }

    public void setNoteId(String note_id) {
        this.note_id = note_id;
    }

    public String getTextShort() {
        return text_short;
    }

    public void setTextShort(String text_short) {
        this.text_short = text_short;
    }

    public String getTextLong() {
        return text_long;
    }

    public void setTextLong(String text_long) {
        this.text_long = text_long;
    }
}
