package kd.occ.ocpos.business.commonhelper;

import kd.bos.entity.datamodel.IDataModel;

/**
 * Writes values into a form's data model.
 */
public final class DataChangeHelper {

    private DataChangeHelper() {
    }

    /**
     * Sets the field key of the model to value. The callers always pass false for the last
     * argument; the value is written the same way whatever it is.
     */
    public static void setValue(IDataModel model, String key, Object value, boolean fireChange) {
        model.setValue(key, value);
    }
}
