// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

/** A toolbar: a click on one of its items goes to its item click listeners. */
public class Toolbar extends Control {

    private final List<ItemClickListener> listeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    public void itemClick(String itemKey) {
        ItemClickEvent event = new ItemClickEvent(this, itemKey);
        for (ItemClickListener listener : listeners) {
            listener.itemClick(event);
        }
    }
}
