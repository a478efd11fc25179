package kd.occ.ocpos.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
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

/** Opens a report on its test data and reads what the page shows, as text to compare; checks shared by reports. */
final class ReportPages {

    private ReportPages() {
    }

    /**
     * The report opened by that user in that org, on a fresh database loaded with the data file, with
     * these filter values (key, value, ...) set.
     */
    static ReportPage open(String dataFile, String formId, long user, long org, Object... values) {
        StandInDatabase.reset(dataFile);
        RequestContext.set(user, org);
        ReportPage page = ReportPage.open(formId);
        for (int i = 0; i < values.length; i += 2) {
            page.setValue((String) values[i], values[i + 1]);
        }
        return page;
    }

    /** An online invitation report on gift-invitation.sql for North (201) in May 2024. */
    static ReportPage invitationsOfNorthInMay(String formId) {
        return open("gift-invitation.sql", formId, 1, 100, "startdateparam", "2024-05-01", "enddateparam", "2024-05-31",
                "storeparam", "201");
    }

    /**
     * An online invitation report opens on the current month and needs a store; for North in May it
     * needs the registration date whose key is given too.
     */
    static void assertInvitationDefaultsAndRequiredFields(String formId, String dateKey) {
        ReportPage page = open("gift-invitation.sql", formId, 1, 100);
        assertCurrentMonth(page, "startdateparam", "enddateparam");
        assertFalse(page.query());
        assertEquals(List.of("请选择门店。"), page.getTips());
        page = invitationsOfNorthInMay(formId);
        page.setValue(dateKey, null);
        assertFalse(page.query());
        assertEquals(List.of("请选择报名日期。"), page.getTips());
    }

    /** The two date fields hold the first and the last day of the current month. */
    static void assertCurrentMonth(ReportPage page, String startKey, String endKey) {
        LocalDate today = LocalDate.now();
        assertEquals(today.withDayOfMonth(1), day(page.getModel().getValue(startKey)));
        assertEquals(today.with(TemporalAdjusters.lastDayOfMonth()), day(page.getModel().getValue(endKey)));
    }

    /**
     * Per row, in list order, its cells of these columns joined by '|': amounts to 2 places without
     * trailing zeros, records by name, other values as shown.
     */
    static List<String> rows(ReportPage page, String... keys) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : page.getRows()) {
            StringJoiner line = new StringJoiner("|");
            for (String key : keys) {
                Object value = row.get(key);
                line.add(value instanceof BigDecimal
                        ? ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                        : ReportPage.displayText(value));
            }
            rows.add(line.toString());
        }
        return rows;
    }

    /** The rows as {@link #rows}, sorted. */
    static List<String> sortedRows(ReportPage page, String... keys) {
        List<String> rows = rows(page, keys);
        rows.sort(null);
        return rows;
    }

    /** The keys of the visible columns, in order. */
    static List<String> columns(ReportPage page) {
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
            ids.add(record.getLong(record.containsProperty("fbasedataid_id") ? "fbasedataid_id" : "id"));
        }
        return ids;
    }

    /** The ids the picker of that field offers, null when it is cancelled. */
    static List<Long> picker(ReportPage page, String key) {
        List<DynamicObject> records = page.openPicker(key);
        return records == null ? null : ids(records);
    }

    static LocalDate day(Object date) {
        return ((Date) date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Midnight of today plus that many days. */
    static Date today(int plusDays) {
        return Date.from(LocalDate.now().plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
