package kd.occ.ocpos.report;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInDatabase;
import kd.bos.entity.report.ReportColumn;
import kd.bos.report.ReportPage;

/** Opens the reports of jobs 8-11 on their test data and reads what the page shows. */
final class GiftInvitationPages {

    private GiftInvitationPages() {
    }

    /** The report opened by that user (1 Alice, 2 Bob without a store) in org 100. */
    static ReportPage open(String formId, long user) {
        StandInDatabase.reset("gift-invitation.sql");
        RequestContext.set(user, 100);
        return ReportPage.open(formId);
    }

    /** The rows' cells of those columns joined by '|' (records by name, numbers plain), sorted. */
    static List<String> rows(ReportPage page, String... keys) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : page.getRows()) {
            StringJoiner line = new StringJoiner("|");
            for (String key : keys) {
                Object value = row.get(key);
                line.add(value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString()
                        : ReportPage.displayText(value));
            }
            rows.add(line.toString());
        }
        rows.sort(null);
        return rows;
    }

    static List<String> visibleKeys(ReportPage page) {
        List<String> keys = new ArrayList<>();
        for (ReportColumn column : page.getVisibleColumns()) {
            keys.add(column.getFieldKey());
        }
        return keys;
    }

    /** The ids of records: those a picker offers, or the rows of a multi base data field. */
    static List<Long> ids(Collection<DynamicObject> records) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject record : records) {
            ids.add(record.containsProperty("fbasedataid_id") ? record.getLong("fbasedataid_id") : record.getLong("id"));
        }
        return ids;
    }

    static LocalDate day(Object date) {
        return ((Date) date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
