// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo.datatype;

/** A decimal column. */
public class BigDecimalType extends DataType {
}
