package kd.occ.ocpos.report;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportColumn;
import kd.bos.report.ReportPage;

/** What a report page shows, as text to compare. */
final class ShownRows {

    /** Per row the cells of these columns joined by blanks (amounts to 2 places, no trailing zeros), sorted. */
    static List<String> of(ReportPage page, String... keys) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : page.getRows()) {
            StringJoiner line = new StringJoiner(" ");
            for (String key : keys) {
                Object value = row.get(key);
                line.add(value instanceof BigDecimal
                        ? ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                        : ReportPage.displayText(value));
            }
            rows.add(line.toString());
        }
        Collections.sort(rows);
        return rows;
    }

    static List<Object> ids(List<DynamicObject> records) {
        return records.stream().map(DynamicObject::getPkValue).toList();
    }

    static List<String> columns(ReportPage page) {
        return page.getVisibleColumns().stream().map(ReportColumn::getFieldKey).toList();
    }
}
