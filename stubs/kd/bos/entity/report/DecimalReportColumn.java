// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.entity.report;

/** A number column and its scale. */
public class DecimalReportColumn extends ReportColumn {

    private int scale;

    public void setSummary(int summary) {
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
