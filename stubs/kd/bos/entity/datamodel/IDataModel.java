// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

/** The data of a form: its fields' values. */
public interface IDataModel {

    Object getValue(String key);

    /** Sets a field; a base data field takes the object or its id, a multi one ids, objects or rows. */
    void setValue(String key, Object value);

    /** Sets a base data field (or a multi one to that one record) by the record's id. */
    void setItemValueByID(String key, Object id);

    /** The form's data as one object whose properties are the field keys. */
    DynamicObject getDataEntity(boolean includeEntry);
}
