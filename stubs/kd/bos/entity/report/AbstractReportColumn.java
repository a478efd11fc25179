// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

/** A column of a report list: its field key and caption. */
public abstract class AbstractReportColumn {

    private String fieldKey;
    private LocaleString caption;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
