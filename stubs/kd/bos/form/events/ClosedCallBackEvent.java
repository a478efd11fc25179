// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.form.events;

/** A child form closed and its caller is called back (never fired by the stand-in). */
public class ClosedCallBackEvent {
}
