// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.form.control.events;

import java.util.EventObject;

/** A click on a toolbar item. */
public class ItemClickEvent extends EventObject {

    private final String itemKey;

    public ItemClickEvent(Object source, String itemKey) {
        super(source);
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }
}
