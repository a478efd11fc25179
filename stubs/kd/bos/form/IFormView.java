// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/** An open form: its model, controls, show parameter and page cache. */
public interface IFormView {

    /** The control with that key, or null when the form has none. */
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    /** Opens another form. */
    void showForm(FormShowParameter parameter);

    /** Shows a short tip message to the user. */
    void showTipNotification(String message);
}
