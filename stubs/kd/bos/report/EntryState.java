// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report;

import java.util.HashMap;
import java.util.Map;

/** A list's client state: the selected rows, and "fieldKey" (the column last clicked). */
public class EntryState {

    private final Map<String, Object> state = new HashMap<>();
    private int[] selectedRows = new int[0];

    public Map<String, Object> getState() {
        return state;
    }

    public int[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(int[] selectedRows) {
        this.selectedRows = selectedRows;
    }
}
