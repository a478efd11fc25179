// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report.events;

/** Whether the user may sort and filter the list by one column. */
public class SortAndFilterEvent {

    private final String columnName;
    private boolean filter;
    private boolean sort;

    public SortAndFilterEvent(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isFilter() {
        return filter;
    }

    public boolean isSort() {
        return sort;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }
}
