// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.entity.report;

/** A number column: its scale and whether it is summed in the summary row (1) or not (0). */
public class DecimalReportColumn extends ReportColumn {

    private int summary;
    private int scale;

    public void setSummary(int summary) {
        this.summary = summary;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
