/*
 * Tests the final-payment analysis report form on the credit-final-book.sql data as user 1. It
 * covers the default business dates and the store picker. It also covers the channel type and
 * grade pickers, which wait for a store, and the required store and start date. Text filters are
 * checked by comparing their matches as sorted bill|goods strings.
 */
package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.day;
import static kd.occ.ocpos.report.ReportPages.open;
import static kd.occ.ocpos.report.ReportPages.picker;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

class FinalAnalysisReportTest {

    @Test
    void listsGoodsLinesWithAFinalPaymentAndTheirRolledUpStates() {
        ReportPage page = open("credit-final-book.sql", "ocpos_finalanalysis_rpt", 1, 100);
        // The business range defaults to 30 days back through today.
        assertEquals(LocalDate.now().minusDays(30), day(page.getModel().getValue("startdate")));
        assertEquals(LocalDate.now(), day(page.getModel().getValue("enddate")));
        page.setValue("branchfilter", "201,202");
        page.query();
        // Left out: FP1's Pot lines (no final payment; booked), FP4 (a credit sale).
        // FP1 Cup: stopped + delivered, signed + '' (unsigned). FP2 Pot: two delivered and signed.
        // FP2 Cup: undelivered, unsigned. FP3: undelivered + delivered, both partly signed.
        assertEquals(List.of("FP1|Cup|300|100|60|D|B", "FP2|Cup|60|20|20|B|A",
                "FP2|Pot|240|80|0|A|C", "FP3|Pot|120|10|10|C|B"),
                sortedRows(page, "billno", "goods", "balamount", "finalpayment", "norecefinalamount", "deliverystatus",
                        "signallstatus"));
    }

    @Test
    void storePickerOffersTheUsersStoresAndChannelPickersNeedOne() {
        ReportPage page = open("credit-final-book.sql", "ocpos_finalanalysis_rpt", 1, 100);
        assertEquals(List.of(201L, 202L, 203L), picker(page, "branchfilter"));
        // Without a store, both pickers return null and each adds the same tip, so two identical
        // tips are asserted.
        assertNull(picker(page, "channeltypefilter"));
        assertNull(picker(page, "gradefilter"));
        assertEquals(List.of("请选择门店。", "请选择门店。"), page.getTips());
        page.setValue("branchfilter", "201,203");
        // The offered ids follow the chosen stores: 201 and 203 give channel type 301, while 202
        // alone gives grade 402.
        assertEquals(List.of(301L), picker(page, "channeltypefilter"));
        page.setValue("branchfilter", "202");
        assertEquals(List.of(402L), picker(page, "gradefilter"));
    }

    @Test
    void queryNeedsAStoreAndAStartDate() {
        ReportPage page = open("credit-final-book.sql", "ocpos_finalanalysis_rpt", 1, 100);
        assertFalse(page.query());
        page.setValue("branchfilter", "201");
        page.setValue("startdate", null);
        assertFalse(page.query());
        assertEquals(List.of("请选择门店。", "请选择业务日期。"), page.getTips());
    }

    @Test
    void filtersOnStatesGoodsBillSalespersonAndMember() {
        ReportPage page = open("credit-final-book.sql", "ocpos_finalanalysis_rpt", 1, 100);
        page.setValue("branchfilter", "201,202");
        // A comma list matches any listed state. Delivery B or C with sign B keeps FP3 Pot only,
        // since FP1 Cup is delivered D and FP2 Cup is signed A.
        assertEquals(List.of("FP3|Pot"), query(page, "deliverstatusfilter", "B,C", "signstatusfilter", "B"));
        assertEquals(List.of("FP1|Cup", "FP2|Cup"), query(page, "itemnofilter", "G01"));
        assertEquals(List.of("FP2|Cup", "FP2|Pot"), query(page, "billfilter", "FP2"));
        // salerfilter is set outside the helper, so it persists across queries. It must be emptied
        // before vipfilter is tried, or both would narrow the rows.
        page.setValue("salerfilter", "505");
        assertEquals(List.of("FP1|Cup", "FP3|Pot"), query(page));
        page.setValue("salerfilter", "");
        page.setValue("vipfilter", "602");
        assertEquals(List.of("FP2|Cup", "FP2|Pot"), query(page));
    }

    /** Sets the text filters (key, value, ...), queries, then clears them. */
    private static List<String> query(ReportPage page, String... values) {
        // values is read in key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // when values[i + 1] runs past the end.
        for (int i = 0; i < values.length; i += 2) {
            page.setValue(values[i], values[i + 1]);
        }
        page.query();
        // Setting each key back to null keeps later calls in the same test from inheriting these
        // filters.
        for (int i = 0; i < values.length; i += 2) {
            page.setValue(values[i], null);
        }
        return sortedRows(page, "billno", "goods");
    }
}
