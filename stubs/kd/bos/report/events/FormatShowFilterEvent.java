// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report.events;

/**
 * The filter caption shown above the list: groups "caption：value;value" joined by ";  ". The form
 * plug-in may rewrite it.
 */
public class FormatShowFilterEvent {

    private String formatedFilterString;

    public FormatShowFilterEvent(String formatedFilterString) {
        this.formatedFilterString = formatedFilterString;
    }

    public String getFormatedFilterString() {
        return formatedFilterString;
    }

    public void setFormatedFilterString(String formatedFilterString) {
        this.formatedFilterString = formatedFilterString;
    }
}
