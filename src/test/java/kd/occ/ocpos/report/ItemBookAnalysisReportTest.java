package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.open;
import static kd.occ.ocpos.report.ReportPages.picker;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static kd.occ.ocpos.report.ReportPages.today;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

class ItemBookAnalysisReportTest {

    @Test
    void listsEachBookedGoodsLineOnceWithItsDeliveryStatus() {
        ReportPage page = open("credit-final-book.sql", "ocpos_itembook_rpt", 1, 100);
        page.setValue("branchfilter", "201,202");
        page.setValue("startdate", null);
        assertFalse(page.query());
        assertEquals(List.of("请选择预订日期。"), page.getTips());
        page.setValue("startdate", today(-30));
        page.query();
        // Left out: BK2 (a confirmed booking order), BK4 (a reservation), BK1's gift line.
        // BK1 Cup: 1 resold and 1 cancelled at 25, one delivered and one undelivered detail, so partly
        // delivered (C). BK3 Pot: 1 cancelled at 120, no delivery detail. FP1 Pot: a booked line of a retail sale.
        assertEquals(List.of("BK1|Cup|Cat N|25|25|C",
                "BK3|Pot|Dan S|0|120|A", "FP1|Pot|Cat N|0|0|A"),
                sortedRows(page, "billno", "goods", "goodssaler", "resellamount", "cancelamount", "deliverystatus"));
    }

    @Test
    void memberTypeAndSalespersonPickersAreLimited() {
        ReportPage page = open("credit-final-book.sql", "ocpos_itembook_rpt", 1, 100);
        assertEquals(List.of(1069512944246953984L, 1069513413337666560L), picker(page, "viptypefilter"));
        assertNull(picker(page, "salerfilter"));
        assertEquals(List.of("请选择门店"), page.getTips());
        page.setValue("branchfilter", "201");
        assertEquals(List.of(501L, 505L), picker(page, "salerfilter"));
    }
}
