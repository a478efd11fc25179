// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/** The list of a report form: its rows, its client state and its hyperlink listeners. */
public class ReportList extends Control {

    private final ReportListModel reportModel = new ReportListModel();
    private final EntryState entryState = new EntryState();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    public ReportList(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public IReportListModel getReportModel() {
        return reportModel;
    }

    public EntryState getEntryState() {
        return entryState;
    }

    /** A click on the hyperlink in that row's cell of that column. */
    public void hyperLinkClick(int row, String fieldKey) {
        entryState.getState().put("fieldKey", fieldKey);
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, row);
        for (HyperLinkClickListener listener : hyperListeners) {
            listener.hyperLinkClick(event);
        }
    }
}
