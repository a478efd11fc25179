// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;

/**
 * A report form's metadata, read from the resource /report/&lt;formId&gt;.json: its form and data
 * plug-in classes, its filter fields and its list columns.
 */
public class ReportMetadata {

    /** A filter field or a list column. */
    public static class Field {
        public String key;
        public String caption;
        /** date, text, combo, checkbox, integer, decimal, basedata or mulbasedata. */
        public String kind;
        /** The base entity of a basedata or mulbasedata field. */
        public String entity;
    }

    public String formId;
    public String caption;
    public String formPlugin;
    public String dataPlugin;
    public List<Field> filters = new ArrayList<>();
    public List<Field> columns = new ArrayList<>();

    public static ReportMetadata load(String formId) {
        try (InputStream in = ReportMetadata.class.getResourceAsStream("/report/" + formId + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no report form " + formId);
            }
            return new ObjectMapper().readValue(in, ReportMetadata.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the metadata of " + formId, e);
        }
    }

    public Field getFilter(String key) {
        return find(filters, key);
    }

    public Field getColumn(String key) {
        return find(columns, key);
    }

    /** New list columns as the metadata lists them; a decimal column has scale 2. */
    public List<AbstractReportColumn> newColumns() {
        List<AbstractReportColumn> result = new ArrayList<>();
        for (Field field : columns) {
            ReportColumn column;
            if ("decimal".equals(field.kind)) {
                DecimalReportColumn decimal = new DecimalReportColumn();
                decimal.setScale(2);
                column = decimal;
            } else {
                column = new ReportColumn();
            }
            column.setFieldKey(field.key);
            column.setCaption(new LocaleString(field.caption));
            result.add(column);
        }
        return result;
    }

    private static Field find(List<Field> fields, String key) {
        for (Field field : fields) {
            if (field.key.equalsIgnoreCase(key)) {
                return field;
            }
        }
        return null;
    }
}
