// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.form.control;

/** A control of a form. */
public class Control {

    public Control(String key) {
    }
}
