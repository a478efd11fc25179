/*
 * Tests the credit detail report form on the credit-final-book.sql data as user 1. It checks the
 * default business and receivable ranges, the fixed member type picker and the two required start
 * dates. It also checks the filters on remaining days and overdue state, using pipe-joined row
 * strings.
 */
package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.day;
import static kd.occ.ocpos.report.ReportPages.open;
import static kd.occ.ocpos.report.ReportPages.picker;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static kd.occ.ocpos.report.ReportPages.today;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

class CreditDetailReportTest {

    private static final String[] COLUMNS = {"billno", "settleamount", "notsettleamount", "remainingdays", "overType",
        "deliverystatus", "signallstatus", "isdelay"};

    @Test
    void listsTheCreditLinesOfCreditStoresWithTheirStates() {
        ReportPage page = open("credit-final-book.sql", "ocpos_creditdetail_rpt", 1, 100);
        LocalDate now = LocalDate.now();
        // The business and receivable ranges both default to 30 days back through today.
        assertEquals(now.minusDays(30), day(page.getModel().getValue("recievestartdate")));
        assertEquals(now, day(page.getModel().getValue("recieveenddate")));
        assertEquals(now.minusDays(30), day(page.getModel().getValue("startdate")));
        // The member type picker offers exactly these two ids before any store is chosen.
        assertEquals(List.of(1069512944246953984L, 1069513413337666560L), picker(page, "viptypefilter"));
        page.setValue("branchfilter", "201,202,203");
        page.query();
        // CR4 is of East (no credit), 3002 is due after the receivable range, 3003 is paid in cash.
        // CR1: one delivered/signed and one undelivered/unsigned detail, due 3 days ago, adjusted.
        // CR2: settled, so 0 days although due 8 days ago. CR3: due today, adjustment not audited.
        assertEquals(List.of("CR1|100|60|-3|A|C|B|true", "CR2|80|0|0|B|A|C|false",
                "CR3|30|30|0|B|B|A|false"), sortedRows(page, COLUMNS));
    }

    @Test
    void bothStartDatesAreRequired() {
        ReportPage page = open("credit-final-book.sql", "ocpos_creditdetail_rpt", 1, 100);
        page.setValue("branchfilter", "201");
        page.setValue("startdate", null);
        assertFalse(page.query());
        // today(-30) puts back a start 30 days earlier, so only the missing receivable start date
        // fails the next query.
        page.setValue("startdate", today(-30));
        page.setValue("recievestartdate", null);
        assertFalse(page.query());
        assertEquals(List.of("请选择业务日期。", "请选择应收日期。"), page.getTips());
    }

    @Test
    void filtersOnDaysToTheReceivableDateAndOnTheOverdueState() {
        ReportPage page = open("credit-final-book.sql", "ocpos_creditdetail_rpt", 1, 100);
        page.setValue("branchfilter", "201,202");
        page.setValue("recieveenddate", today(30));
        // With comparison 2 and 0 days, only the CR1 line due 5 days ahead remains. Rows at 0 or
        // -3 days drop out.
        page.setValue("comparison", "2");
        page.setValue("remainingdayfilter", 0);
        page.query();
        assertEquals(List.of("CR1|50|50|5|B|C|B|false"), sortedRows(page, COLUMNS));
        page.setValue("comparison", null);
        // Clearing comparison and keeping only overdue state B brings back CR2 and CR3 at 0 days.
        // The CR1 line in state A stays out.
        page.setValue("overdatefilter", "B,");
        page.query();
        assertEquals(List.of("CR1|50|50|5|B|C|B|false", "CR2|80|0|0|B|A|C|false",
                "CR3|30|30|0|B|B|A|false"), sortedRows(page, COLUMNS));
    }
}
