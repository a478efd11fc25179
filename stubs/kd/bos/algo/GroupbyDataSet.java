// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo;

/** A grouping of a data set by its key; the aggregates are added one by one, then finish() gives the data set. */
public interface GroupbyDataSet {

    /** A column summed twice is summed once. */
    GroupbyDataSet sum(String field);

    /** The row count of each group, as column "count". */
    GroupbyDataSet count();

    GroupbyDataSet count(String alias);

    GroupbyDataSet min(String field);

    GroupbyDataSet max(String field);

    /** The group's values joined with commas. */
    GroupbyDataSet groupConcat(String field);

    DataSet finish();
}
