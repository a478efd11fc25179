// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.dataentity.entity;

/** Base of the host's data objects: an object with a primary key. */
public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
