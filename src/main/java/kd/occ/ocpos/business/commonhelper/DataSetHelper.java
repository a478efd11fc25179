package kd.occ.ocpos.business.commonhelper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;

/**
 * Facts about data sets.
 */
public final class DataSetHelper {

    private DataSetHelper() {
    }

    /** The data set's field names in column order, as a set the caller may change. */
    public static Set<String> getDataSetField(DataSet dataSet) {
        Set<String> fields = new LinkedHashSet<>();
        for (Field field : dataSet.getRowMeta().getFields()) {
            fields.add(field.getName());
        }
        return fields;
    }
}
