// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** The object-relational entry point; here only the reading of a data set into plain objects. */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** One DynamicObject per row, its property names the data set's field names. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        Field[] fields = dataSet.getRowMeta().getFields();
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Row row : dataSet) {
            DynamicObject object = new DynamicObject("");
            for (Field field : fields) {
                if (!object.containsProperty(field.getName())) {
                    object.set(field.getName(), row.get(field.getName()));
                }
            }
            rows.add(object);
        }
        return rows;
    }
}
