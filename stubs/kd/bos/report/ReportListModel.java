// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.IReportListModel;

/** The rows of a report list, one object each, whose properties are the data set's fields. */
public class ReportListModel implements IReportListModel {

    private final List<DynamicObject> rows = new ArrayList<>();

    @Override
    public DynamicObject getRowData(int row) {
        return rows.get(row);
    }

    public List<DynamicObject> getRows() {
        return rows;
    }
}
