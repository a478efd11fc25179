// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** The type of a data object: its properties. */
public class DynamicObjectType {

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(Collection<String> propertyNames) {
        for (String propertyName : propertyNames) {
            properties.add(() -> propertyName);
        }
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
