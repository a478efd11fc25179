// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.form.events;

import java.util.EventObject;

/** A click on a hyperlink cell of a list; the source is the list. */
public class HyperLinkClickEvent extends EventObject {

    private final int rowIndex;

    public HyperLinkClickEvent(Object source, int rowIndex) {
        super(source);
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
