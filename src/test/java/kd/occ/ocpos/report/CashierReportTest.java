/*
 * Exercises the cashier report form through the ReportPages helpers on the pos-stats.sql data. It
 * checks defaults, required filters, pickers, visible columns and pipe-joined row values. The
 * variable and test names pair the third argument of open with a user: 1 is Alice and 2 is Bob.
 * Trailing arguments such as MAY are key/value filter values. Alice sees only her own sales unless
 * she picks a cashier, while Bob sees every cashier of the chosen stores.
 */
package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.columns;
import static kd.occ.ocpos.report.ReportPages.ids;
import static kd.occ.ocpos.report.ReportPages.open;
import static kd.occ.ocpos.report.ReportPages.rows;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;
import kd.bos.servicehelper.TimeServiceHelper;

class CashierReportTest {

    private static final String ID = "ocpos_cashier_rpt";
    /**
     * Sets the order of the values in each row string that rows and sortedRows build. An empty
     * slot between bars, such as preferamount in the Bob N row, is a blank cell.
     */
    private static final String[] KEYS = {"saledate", "cashier", "salecount", "payable", "receipts",
            "balanceamount", "preferamount", "CASHkey", "BANKCARDkey", "VOUCHERkey"};
    /** The sale dates of May 2024. */
    private static final Object[] MAY = {"saledaterange_startdate", "2024-05-01", "saledaterange_enddate", "2024-05-31"};

    @Test
    void alicesDefaultsAndHerOwnRows() {
        ReportPage page = open("pos-stats.sql", ID, 1, 100);
        assertEquals("North", ReportPage.displayText(page.getModel().getValue("salesbranchid")));
        assertEquals("CNY", ReportPage.displayText(page.getModel().getValue("currency")));
        Calendar start = Calendar.getInstance();
        start.setTime(TimeServiceHelper.today());
        // The end date must be asserted before add shifts the same Calendar back 30 days. The
        // default range therefore runs from today minus 30 days up to today.
        assertEquals(start.getTime(), page.getModel().getValue("saledaterange_enddate"));
        start.add(Calendar.DATE, -30);
        assertEquals(start.getTime(), page.getModel().getValue("saledaterange_startdate"));

        page.setValue("saledaterange_startdate", "2024-05-01");
        page.setValue("saledaterange_enddate", "2024-05-31");
        // query returns true only when the required filters pass, so this also proves that the
        // defaults plus the May dates are accepted.
        assertTrue(page.query());
        // no sale count; every enabled pay way (OLD is disabled)
        assertEquals(List.of("orgid", "branchid", "saledate", "cashier", "receivetype", "payable", "receipts",
                "balanceamount", "preferamount", "CASHkey", "BANKCARDkey", "VOUCHERkey"), columns(page));
        // without the manager item only cashier 501: 1003 + return 1101 (60 - 20), 1001 (discount 1+2+2);
        // 1005 not audited and 1006 of the left-out type do not count
        assertEquals(List.of("2024-05-11|Alice N|2|40|40|20|3|-20|60|0",
                "2024-05-10|Alice N|1|150|145|0|5|100|45|0"), rows(page, KEYS));
    }

    @Test
    void doesNotOpenWithoutDefaultStore() {
        assertEquals("当前用户不是收银员，无权查看报表信息。", open("pos-stats.sql", ID, 3, 100).getCancelMessage());
    }

    @Test
    void aUserWhoIsNoCashierSeesNoRows() {
        // Eve lacks the manager item and has no cashier record in East, where Bob E sold 1007
        ReportPage page = open("pos-stats.sql", ID, 4, 100, MAY);
        assertTrue(page.query());
        assertEquals(List.of(), rows(page, KEYS));
    }

    @Test
    void startDateAndStoreAreRequiredAndTheCashierPickerNeedsAStore() {
        ReportPage page = open("pos-stats.sql", ID, 1, 100);
        page.setValue("saledaterange_startdate", null);
        // Each failed check appends one tip, in order, so the three messages asserted below come
        // from these two queries and the picker.
        assertFalse(page.query());
        page.setValue("saledaterange_startdate", "2024-05-01");
        page.setValue("salesbranchid", "");
        assertFalse(page.query());
        // With the store emptied, the cashier picker does not open and returns null instead of a
        // list.
        assertNull(page.openPicker("cashierid"));
        assertEquals(List.of("销售日期不能为空！", "销售门店不能为空！", "请先录入销售门店。"), page.getTips());
    }

    @Test
    void theManagerItemShowsEveryCashierAndAPickedCashierWins() {
        ReportPage alice = open("pos-stats.sql", ID, 1, 100, MAY);
        assertEquals(List.of(201L, 202L), ids(alice.openPicker("salesbranchid")));
        alice.setValue("salesbranchid", "201,202");
        assertEquals(List.of(501L, 502L), ids(alice.openPicker("cashierid")));
        // Picking cashier 503 lifts Alice's own-rows limit, so only Bob N's sale is listed and
        // none of hers.
        alice.setValue("cashierid", "503");
        alice.query();
        assertEquals(List.of("2024-05-10|Bob N|1|80|80|0||80|0|0"), rows(alice, KEYS));

        ReportPage bob = open("pos-stats.sql", ID, 2, 100, MAY);
        bob.setValue("salesbranchid", "201,202");
        assertEquals(List.of(501L, 502L, 503L), ids(bob.openPicker("cashierid")));
        // With no cashier picked, Bob's query returns every cashier's rows. sortedRows orders the
        // strings, so the earlier sale day comes first.
        bob.query();
        assertEquals(List.of("2024-05-10|Alice N|1|150|145|0|5|100|45|0", "2024-05-10|Bob N|1|80|80|0||80|0|0",
                "2024-05-11|Alice N|2|40|40|20|3|-20|60|0", "2024-05-12|Alice S|1|25|25|0||25|0|0"),
                sortedRows(bob, KEYS));
    }

    @Test
    void bySettleTimeBobsPaymentMovesToTheDayItWasPaid() {
        ReportPage page = open("pos-stats.sql", ID, 2, 100, MAY);
        page.setValue("salesbranchid", "201");
        // With datetype 2, payments count on their settle day. Sale 1002 keeps its count and
        // payable on the sale day, while its 80 cash moves to a next-day Bob N row with count 0.
        page.setValue("datetype", "2");
        page.query();
        // 1002: sold 05-10, 80 cash paid 05-11
        assertEquals(List.of("2024-05-10|Alice N|1|150|145|0|5|100|45|0", "2024-05-10|Bob N|1|80|80|0|0|0|0|0",
                "2024-05-11|Alice N|2|40|40|20|3|-20|60|0", "2024-05-11|Bob N|0|0|0|0|0|80|0|0"),
                sortedRows(page, KEYS));
    }

    @Test
    void localCurrencyColumnsSaleCountAndOnlyPayWaysPresent() {
        ReportPage page = open("pos-stats.sql", ID, 1, 100, MAY);
        // showcurrency adds a keys column after each pay way, and showsalecount adds salecount
        // after receivetype. notshownull drops VOUCHERkey, which is 0 in all of Alice's rows.
        page.setValue("showcurrency", true);
        page.setValue("notshownull", true);
        page.setValue("showsalecount", true);
        page.query();
        assertEquals(List.of("orgid", "branchid", "saledate", "cashier", "receivetype", "salecount", "payable",
                "receipts", "balanceamount", "preferamount", "CASHkey", "CASHkeys", "BANKCARDkey", "BANKCARDkeys"),
                columns(page));
        assertEquals(List.of("2024-05-11|-20|-20|60|60", "2024-05-10|100|100|45|45"),
                rows(page, "saledate", "CASHkey", "CASHkeys", "BANKCARDkey", "BANKCARDkeys"));
    }
}
