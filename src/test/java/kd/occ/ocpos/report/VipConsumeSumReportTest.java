/*
 * Checks the member consumption summary report end to end: each test opens the report form over
 * the paycheck-vipconsume.sql fixture as a given user, sets filters, queries, and compares the
 * result rows as pipe-joined strings. The query helper always sets June 2024 and a summary
 * dimension before any extra filter pairs. The rows helper reads the same seven columns for every
 * dimension, taking the first one from the page because its name changes with the dimension. The
 * expected ratios are each row's amount over its dimension group's total, and that total includes
 * consumption that has no member.
 */
package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.assertCurrentMonth;
import static kd.occ.ocpos.report.ReportPages.columns;
import static kd.occ.ocpos.report.ReportPages.ids;
import static kd.occ.ocpos.report.ReportPages.open;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

/**
 * Member consumption summary on paycheck-vipconsume.sql, June 2024. Amounts are line receivable plus deposit:
 * Ann's V21 20 + (30+10), her return V24 -10; Ben's V22 50; V23 (no member) 60 counts only in the totals.
 */
class VipConsumeSumReportTest {

    /**
     * Fields are dimension, member, amount, consume count, return count, last consume date and
     * ratio: 20 + 30 + 10 - 10 = 50, with one sale and one return, and 50 / 110 (North's total,
     * including the memberless 60) = 45.45.
     */
    private static final List<String> ANN = List.of("North|Ann|50|1|1|2024-06-05|45.45");
    /**
     * Ben is South's only consumption, so his 50 is the whole group total and the ratio is 100.
     */
    private static final List<String> BEN = List.of("South|Ben|50|1|0|2024-06-30|100");

    private static final String FORM = "ocpos_vipconsumesum_rpt";

    /** Opens as that user with June, the dimension and then the given key/value pairs set, and queries. */
    private static ReportPage query(long user, String dimension, String... values) {
        // The dates come first and the dimension next, and the extra key/value pairs are appended
        // after them, so a caller's filter is set last; values must come in key/value pairs.
        ReportPage page = open("paycheck-vipconsume.sql", FORM, user, 100, Stream.concat(Stream.of("startdate", "2024-06-01",
                "enddate", "2024-06-30", "summarydimensionfilter", dimension), Stream.of(values)).toArray());
        page.query();
        return page;
    }

    private static List<String> rows(ReportPage page) {
        // The first column is the dimension column (branch, goodsclass and so on), whose name
        // depends on the dimension, so it is taken from the page's column list rather than named
        // here.
        return sortedRows(page, columns(page).get(0), "member", "consumeamount", "consumecnt",
                "returncnt", "lastconsumedate", "consumeratio");
    }

    @Test
    void opensOnTheMonthAndSumsPerStoreAndMember() {
        // Opening without querying shows the defaults and the picker choices this user gets before
        // any dimension is set.
        ReportPage page = open("paycheck-vipconsume.sql", FORM, 1, 100);
        assertCurrentMonth(page, "startdate", "enddate");
        assertEquals(List.of(100L, 110L), ids(page.openPicker("departfilter")));
        assertEquals(List.of(201L, 202L, 203L), ids(page.openPicker("branchfilter")));

        page = query(1, "A");
        // Ben's line is Dept Two's, which Alice may not use. North's total 60 - 10 + 60 = 110: 50 is 45.45%
        assertEquals(ANN, rows(page));
        // The mobile number comes back masked in the shortmobile column, which the compared
        // columns do not include.
        assertEquals("138****5678", page.getRows().get(0).get("shortmobile"));
        // With the store dimension the leading column is branch, followed by the member's details
        // and the aggregates.
        assertEquals(List.of("branch", "member", "shortmobile", "consumeamount", "consumecnt", "returncnt",
                "lastconsumedate", "consumeratio"), columns(page));
    }

    @Test
    void theDimensionDecidesTheGroupsTheTotalsAndTheOnlyDimensionColumn() {
        // Dept One's total 60 - 10 + 60 = 110; Leaf's 20 - 10 + 50 = 60, Clay's 40 + 60 = 100; classes alike
        assertEquals(List.of("Dept One|Ann|50|1|1|2024-06-05|45.45", "Dept Two|Ben|50|1|0|2024-06-30|100"),
                rows(query(2, "B")));
        // Ann's 60 splits into 40 Clay and 20 Leaf, and her return of 10 falls in Leaf: Clay
        // 40/100 = 40, Leaf 10/60 = 16.67 and Ben 50/60 = 83.33.
        assertEquals(List.of("Clay|Ann|40|1|0|2024-06-05|40", "Leaf|Ann|10|1|1|2024-06-05|16.67",
                "Leaf|Ben|50|1|0|2024-06-30|83.33"), rows(query(2, "C")));
        ReportPage page = query(2, "D");
        assertEquals(List.of("Green tea|Ann|10|1|1|2024-06-05|16.67", "Green tea|Ben|50|1|0|2024-06-30|83.33",
                "Ware|Ann|40|1|0|2024-06-05|40"), rows(page));
        // goodsclass is followed directly by member, so no other dimension column, such as branch,
        // is present.
        assertEquals(List.of("goodsclass", "member"), columns(page).subList(0, 2));
    }

    @Test
    void eachFilterNarrowsTheRows() {
        assertEquals(ANN, rows(query(2, "A", "exclusiveconsultantfilter", "501")));
        assertEquals(BEN, rows(query(2, "A", "viplevelfilter", "22")));
        // North's total stays 110
        assertEquals(List.of("North|Ann|40|1|0|2024-06-05|36.36"), rows(query(2, "A", "brandfilter", "42")));
        // Class 51 on its own matches no lines; with its lower classes included, Ann keeps 10 (10
        // / 110 = 9.09) and Ben's row is unchanged.
        assertEquals(List.of(), rows(query(2, "A", "goodsclassfilter", "51")));
        assertEquals(List.of("North|Ann|10|1|1|2024-06-05|9.09", BEN.get(0)),
                rows(query(2, "A", "goodsclassfilter", "51", "iscontainslowerfilter", "true")));
        assertEquals(BEN, rows(query(2, "A", "branchfilter", "202")));
        assertEquals(ANN, rows(query(2, "A", "datasourcefilter", "A")));
        // User 1's plain query leaves Ben's row out, but naming department 120 in the filter
        // brings it back.
        assertEquals(BEN, rows(query(1, "A", "departfilter", "120")));
        assertEquals(BEN, rows(query(2, "A", "mobilefilter", "13900001111")));
        assertEquals(ANN, rows(query(2, "A", "memberfilter", "Ann")));
        // no permitted org: no department
        assertEquals(List.of(), rows(query(3, "A")));
        assertEquals("[]", open("paycheck-vipconsume.sql", FORM, 3, 100).getFormShowParameter().getCustomParams()
                .get("HasPermissionAndAdminOrg"));
    }

    @Test
    void datesAndDimensionAreRequired() {
        ReportPage page = open("paycheck-vipconsume.sql", FORM, 1, 100);
        // The dates open on the current month but no dimension is set, so this first query fails
        // on the missing dimension alone.
        assertFalse(page.query());
        page.setValue("enddate", null);
        assertFalse(page.query());
        page.setValue("startdate", null);
        assertFalse(page.query());
        // The tips ask for the summary dimension, the range's end date and the range's start date.
        assertEquals(List.of("请选择汇总维度。", "请选择日期范围结束日期。", "请选择日期范围开始日期。"), page.getTips());
    }
}
