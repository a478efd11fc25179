// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.form.control.events;

public interface ItemClickListener {

    void itemClick(ItemClickEvent e);
}
