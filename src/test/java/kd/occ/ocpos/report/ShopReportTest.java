package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.PosStats.columns;
import static kd.occ.ocpos.report.PosStats.ids;
import static kd.occ.ocpos.report.PosStats.open;
import static kd.occ.ocpos.report.PosStats.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

class ShopReportTest {

    private static final String[] KEYS = {"saledate", "branchid", "receivetype", "salecount", "payable",
            "receipts", "CASHkey", "BANKCARDkey", "VOUCHERkey"};

    @Test
    void everyCashierOfTheDefaultStorePerDay() {
        ReportPage page = open("ocpos_shop_rpt", 1, "2024-05-01", "2024-05-31");
        assertEquals(List.of(201L, 202L), ids(page.openPicker("salesbranchid")));
        page.setValue("showsalecount", true);
        page.query();
        assertEquals(List.of("orgid", "branchid", "saledate", "receivetype", "salecount", "payable", "receipts",
                "CASHkey", "BANKCARDkey", "VOUCHERkey"), columns(page));
        // 05-11: 1003 + return 1101; 05-10: 1001 + 1002 (150 + 80, 145 + 80; cash 100 + 80)
        assertEquals(List.of("2024-05-11 North Counter 2 40 40 -20 60 0",
                "2024-05-10 North Counter 2 230 225 180 45 0"), rows(page, KEYS));
    }

    @Test
    void bySettleTimeTheLatePaymentCountsOnItsPayDay() {
        ReportPage page = open("ocpos_shop_rpt", 1, "2024-05-01", "2024-05-31");
        page.setValue("datetype", "2");
        page.query();
        // 1002's 80 cash, paid 05-11: 80 - 20 there, 100 left on 05-10
        assertEquals(List.of("2024-05-11 North Counter 2 40 40 60 60 0",
                "2024-05-10 North Counter 2 230 225 100 45 0"), rows(page, KEYS));
    }
}
