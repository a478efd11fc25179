// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** A list of data objects: the rows of an entry, or the result of a query. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
