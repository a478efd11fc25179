// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo;

/** One row of a data set. */
public interface Row {

    /** The value of the named column (case-insensitive), as the database gives it. */
    Object get(String field);
}
