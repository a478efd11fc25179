// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.form.control;

/** A control of a form, known by its key. */
public class Control {

    private final String key;

    public Control(String key) {
        this.key = key;
    }
}
