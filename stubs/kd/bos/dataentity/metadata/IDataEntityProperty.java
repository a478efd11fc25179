// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.dataentity.metadata;

/** A property of a data entity type. */
public interface IDataEntityProperty {

    String getName();
}
