package kd.occ.ocpos.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInDatabase;
import kd.bos.entity.report.ReportColumn;
import kd.bos.report.ReportPage;

/** Opens a report on pos-stats.sql as a user of org 100 and reads the list as text. */
final class PosStats {

    static ReportPage open(String formId, long user, String from, String to) {
        StandInDatabase.reset("pos-stats.sql");
        RequestContext.set(user, 100);
        ReportPage page = ReportPage.open(formId);
        if (from != null) {
            page.setValue("saledaterange_startdate", from);
            page.setValue("saledaterange_enddate", to);
        }
        return page;
    }

    /** Each row's cells at these keys, space separated: records by name, numbers plain. */
    static List<String> rows(ReportPage page, String... keys) {
        List<String> lines = new ArrayList<>();
        for (DynamicObject row : page.getRows()) {
            StringJoiner line = new StringJoiner(" ");
            for (String key : keys) {
                Object value = row.get(key);
                line.add(value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString()
                        : ReportPage.displayText(value));
            }
            lines.add(line.toString());
        }
        return lines;
    }

    static List<String> sortedRows(ReportPage page, String... keys) {
        List<String> lines = rows(page, keys);
        lines.sort(null);
        return lines;
    }

    static List<String> columns(ReportPage page) {
        List<String> keys = new ArrayList<>();
        for (ReportColumn column : page.getVisibleColumns()) {
            keys.add(column.getFieldKey());
        }
        return keys;
    }

    static List<Object> ids(List<DynamicObject> records) {
        List<Object> ids = new ArrayList<>();
        records.forEach(record -> ids.add(record.getPkValue()));
        return ids;
    }
}
