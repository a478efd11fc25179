package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.columns;
import static kd.occ.ocpos.report.ReportPages.ids;
import static kd.occ.ocpos.report.ReportPages.open;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;
import kd.bos.report.events.SortAndFilterEvent;

class GiftInfoReportTest {

    private static final String FORM = "ocpos_giftinfo_rpt";

    @Test
    void goodsOfTheDefaultStore() {
        ReportPage page = open("gift-invitation.sql", FORM, 1, 100);
        assertTrue(page.query());
        assertFalse(columns(page).contains("channelclass") || columns(page).contains("channeltype"));
        assertEquals(16, page.getSortAndFilters().size());
        for (SortAndFilterEvent column : page.getSortAndFilters()) {
            assertTrue(column.isSort() && column.isFilter(), column.getColumnName());
        }
        // North prices: cup 25/12, teapot 120/60. Spring gift cups 2+2 (Ann, Ben) of 5; All stores gift
        // a cup of 3; its teapot has no receipt, so no store: dropped. New members at North: 1.
        assertEquals(List.of("Retail Co|North Store|All stores gift|Tea cup|1|1|25|12|25|12|3|3|2|1",
                "Retail Co|North Store|Spring gift|Tea cup|4|2|25|12|100|48|5|5|1|1",
                "Retail Co|North Store|Spring gift|Teapot|1|1|120|60|120|60|2|2|1|1"),
                sortedRows(page, "orgid", "storeid", "activityname", "itemid", "itemqty", "membernum", "itemamount",
                        "itemcost", "itemallamount", "itemallcost", "itemactivityqty", "itemactivityallqty",
                        "surplusqty", "newmembernum"));
    }

    @Test
    void membersAndPricesPerStore() {
        ReportPage page = open("gift-invitation.sql", FORM, 1, 100);
        page.setValue("storeparam", "201,202");
        assertTrue(page.query());
        // The All stores gift cup went to Ann at North and Ben at South: one member each, each at its
        // store's own price (North 25, South 30).
        assertEquals(List.of("North Store|All stores gift|Tea cup|1|1|25", "North Store|Spring gift|Tea cup|4|2|25",
                "North Store|Spring gift|Teapot|1|1|120", "South Store|All stores gift|Tea cup|1|1|30",
                "South Store|South gift|Tea cup|1|1|30"),
                sortedRows(page, "storeid", "activityname", "itemid", "itemqty", "membernum", "itemamount"));
    }

    @Test
    void storeRules() {
        ReportPage bob = open("gift-invitation.sql", FORM, 2, 100);
        assertFalse(bob.query());
        assertEquals(List.of("请选择门店。"), bob.getTips());
        assertEquals(List.of(201L, 202L), ids(open("gift-invitation.sql", FORM, 1, 100).openPicker("storeparam")));
    }
}
