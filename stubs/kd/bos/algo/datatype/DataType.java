// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo.datatype;

/** The type of a data set column. */
public class DataType {
}
