/*
 * Checks the member consumption detail report on paycheck-vipconsume.sql for June 2024: one line
 * per goods of a member's sale, limited to departments of the orgs the user may use, then each
 * filter and the required date range. The bills helper opens a fresh page as the given user with
 * June set, so each call stands alone.
 */
package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.assertCurrentMonth;
import static kd.occ.ocpos.report.ReportPages.ids;
import static kd.occ.ocpos.report.ReportPages.open;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

/** Member consumption detail on paycheck-vipconsume.sql, June 2024. */
class VipConsumeDetailReportTest {

    private static final String FORM = "ocpos_vipconsumedtl_rpt";

    /** Opens as that user with June and the given key/value pair (if any) set, queries: the bill numbers shown. */
    private static List<String> bills(long user, String... value) {
        // The extra key/value pair, if any, is appended after the dates; with none only June is
        // set. Bill numbers come back sorted, one per goods line, so V21 appears twice.
        ReportPage page = open("paycheck-vipconsume.sql", FORM, user, 100,
                Stream.concat(Stream.of("startdate", "2024-06-01", "enddate", "2024-06-30"), Stream.of(value)).toArray());
        page.query();
        return sortedRows(page, "orderbillno");
    }

    @Test
    void opensOnTheMonthWithThePermittedOrgsAndListsMemberGoodsLines() {
        ReportPage page = open("paycheck-vipconsume.sql", FORM, 1, 100);
        assertCurrentMonth(page, "startdate", "enddate");
        // The custom parameter holds the orgs user 1 may use, and the department picker offers
        // exactly these.
        assertEquals("[100,110]", page.getFormShowParameter().getCustomParams().get("HasPermissionAndAdminOrg"));
        assertEquals(List.of(100L, 110L), ids(page.openPicker("departfilter")));
        // every store Alice is linked to, the disabled link too
        assertEquals(List.of(201L, 202L, 203L), ids(page.openPicker("branchfilter")));

        page.setValue("startdate", "2024-06-01");
        page.setValue("enddate", "2024-06-30");
        // Lines come per goods: V21 has two, and V24's return shows as quantity -1 and amount 10 ×
        // -1 = -10.
        page.query();
        // Ben's V22 is sold by Dept Two, which Alice may not use; V23 has no member
        assertEquals(List.of("V21|Ann|138****5678|North|Dept One|Renminbi|Pot|Ware|Clay|1|40|40",
                "V21|Ann|138****5678|North|Dept One|Renminbi|Tea|Green tea|Leaf|2|10|20",
                "V24|Ann|138****5678|North|Dept One|Renminbi|Tea|Green tea|Leaf|-1|10|-10"),
                sortedRows(page, "orderbillno", "member", "shortmobile", "branch", "saledepartment", "currency",
                        "goods", "goodsclass", "brand", "saleqty", "balprice", "balamount"));
    }

    @Test
    void eachFilterNarrowsTheLines() {
        List<String> ann = List.of("V21", "V21", "V24");
        List<String> ben = List.of("V22");
        // User 2 sees both Ann's and Ben's bills, so each filter leaves one member's bills: Ann's
        // V21 and V24, or Ben's V22.
        assertEquals(ann, bills(2, "mobilefilter", "13812345678"));
        assertEquals(ben, bills(2, "memberfilter", "Ben"));
        assertEquals(ben, bills(2, "exclusiveconsultantfilter", "502"));
        assertEquals(ann, bills(2, "datasourcefilter", "A"));
        assertEquals(ben, bills(2, "datasourcefilter", "B"));
        assertEquals(ben, bills(2, "departfilter", "120"));
        assertEquals(ben, bills(2, "branchfilter", "202"));
    }

    @Test
    void aUserWithNoPermittedOrgSeesNoDepartment() {
        // User 3's permitted org list is empty, so no department qualifies and no line is listed.
        assertEquals(List.of(), bills(3));
        assertEquals("[]", open("paycheck-vipconsume.sql", FORM, 3, 100).getFormShowParameter().getCustomParams()
                .get("HasPermissionAndAdminOrg"));
    }

    @Test
    void bothDatesAreRequired() {
        ReportPage page = open("paycheck-vipconsume.sql", FORM, 1, 100);
        // Each cleared date makes the next query fail; the tips come in the order the dates were
        // cleared, end before start.
        page.setValue("enddate", null);
        assertFalse(page.query());
        page.setValue("startdate", null);
        assertFalse(page.query());
        assertEquals(List.of("请选择日期范围结束日期。", "请选择日期范围开始日期。"), page.getTips());
    }
}
