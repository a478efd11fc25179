// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

/** Opens one base data record by its primary key. */
public class BaseShowParameter extends FormShowParameter {

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
