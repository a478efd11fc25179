// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.entity.report;

/** A column showing one field of the rows; a hidden one is not shown. */
public class ReportColumn extends AbstractReportColumn {

    private boolean hide;

    public void setFieldType(String fieldType) {
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
