package kd.occ.ocpos.report;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInDatabase;
import kd.bos.report.ReportPage;

/** Opens the analysis reports on their test data (user 1, org 100) and reads the list. */
final class AnalysisReportKit {

    private AnalysisReportKit() {
    }

    static ReportPage open(String formId) {
        StandInDatabase.reset("credit-final-book.sql");
        return ReportPage.open(formId);
    }

    /** Each row as its cells of these columns joined by "|" (amounts without trailing zeros), sorted. */
    static List<String> rows(ReportPage page, String... keys) {
        return page.getRows().stream().map(row -> Arrays.stream(keys).map(key -> row.get(key) instanceof BigDecimal
                ? ((BigDecimal) row.get(key)).stripTrailingZeros().toPlainString() : ReportPage.displayText(row.get(key)))
                .collect(Collectors.joining("|"))).sorted().collect(Collectors.toList());
    }

    /** The ids a picker offers, null when it is cancelled. */
    static List<Long> picker(ReportPage page, String key) {
        List<DynamicObject> records = page.openPicker(key);
        return records == null ? null : records.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    static LocalDate day(Object date) {
        return ((Date) date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static Date today(int plusDays) {
        return Date.from(LocalDate.now().plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
