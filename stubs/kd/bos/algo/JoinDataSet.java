// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo;

/** A join of two data sets being built: keys, hint and selected columns, then finish() gives the data set. */
public interface JoinDataSet {

    /** One key pair; all pairs must match. */
    JoinDataSet on(String leftField, String rightField);

    JoinDataSet hint(JoinHint hint);

    /** Names and expressions resolve on the left side first, then on the right. */
    JoinDataSet select(String[] fields);

    /** The first items resolve on the left side, the second on the right. */
    JoinDataSet select(String[] leftFields, String[] rightFields);

    DataSet finish();
}
