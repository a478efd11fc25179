// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Opens a list of base data records, e.g. a base data field's picker. */
public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
