// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

/** The rows a report list shows. */
public interface IReportListModel {

    DynamicObject getRowData(int row);
}
