// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** The properties of a data entity type, in their order. */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
}
