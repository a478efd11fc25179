// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.IReportView;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.events.SortAndFilterEvent;

/** Base of a report's form plug-in: the filter panel's and the list's hooks. */
public class AbstractReportFormPlugin extends AbstractFormPlugin {

    @Override
    public IReportView getView() {
        return (IReportView) super.getView();
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    /** false stops the query. */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void afterCreateColumn(CreateColumnEvent event) {
    }

    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
    }

    public void formatDisplayFilterField(FormatShowFilterEvent e) {
    }

    /** A saved filter scheme was applied; its properties are field keys. */
    public void afterSetModelValue(DynamicObject scheme) {
    }
}
