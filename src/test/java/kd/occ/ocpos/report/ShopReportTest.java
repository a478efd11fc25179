/*
 * Checks the shop report on pos-stats.sql for May 2024: one row per day, store and receive type
 * with the count, payable and received amounts and a column per pay way, and how the date type
 * moves a late payment. Rows are read with rows, not sortedRows, so the page's own order, latest
 * day first, is part of what is checked.
 */
package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.columns;
import static kd.occ.ocpos.report.ReportPages.ids;
import static kd.occ.ocpos.report.ReportPages.open;
import static kd.occ.ocpos.report.ReportPages.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

class ShopReportTest {

    private static final String[] KEYS = {"saledate", "branchid", "receivetype", "salecount", "payable",
            "receipts", "CASHkey", "BANKCARDkey", "VOUCHERkey"};
    /** The sale dates of May 2024. */
    private static final Object[] MAY = {"saledaterange_startdate", "2024-05-01", "saledaterange_enddate", "2024-05-31"};

    @Test
    void everyCashierOfTheDefaultStorePerDay() {
        ReportPage page = open("pos-stats.sql", "ocpos_shop_rpt", 1, 100, MAY);
        assertEquals(List.of(201L, 202L), ids(page.openPicker("salesbranchid")));
        // Set before the query, so the visible columns read below are those of a query that counts
        // sales.
        page.setValue("showsalecount", true);
        page.query();
        assertEquals(List.of("orgid", "branchid", "saledate", "receivetype", "salecount", "payable", "receipts",
                "CASHkey", "BANKCARDkey", "VOUCHERkey"), columns(page));
        // 05-11: 1003 + return 1101; 05-10: 1001 + 1002 (150 + 80, 145 + 80; cash 100 + 80)
        assertEquals(List.of("2024-05-11|North|Counter|2|40|40|-20|60|0",
                "2024-05-10|North|Counter|2|230|225|180|45|0"), rows(page, KEYS));
    }

    @Test
    void bySettleTimeTheLatePaymentCountsOnItsPayDay() {
        ReportPage page = open("pos-stats.sql", "ocpos_shop_rpt", 1, 100, MAY);
        // Date type 2 counts a payment on the day it is settled: 1002's cash 80 moves from 05-10
        // to 05-11, so cash goes from 180 to 100 and from -20 to 60, while payable and received
        // stay as they were.
        page.setValue("datetype", "2");
        page.query();
        // 1002's 80 cash, paid 05-11: 80 - 20 there, 100 left on 05-10
        assertEquals(List.of("2024-05-11|North|Counter|2|40|40|60|60|0",
                "2024-05-10|North|Counter|2|230|225|100|45|0"), rows(page, KEYS));
    }
}
