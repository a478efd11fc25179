// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report.events;

import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;

/** The list's columns after the data plug-in made them; the form plug-in may change them. */
public class CreateColumnEvent {

    private final List<AbstractReportColumn> columns;

    public CreateColumnEvent(List<AbstractReportColumn> columns) {
        this.columns = columns;
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }
}
