/*
 * Checks the salesperson report on pos-stats.sql: June 2024 rows per salesperson and sale type,
 * the salesperson and sale-type filters, and the salesperson picker that depends on the store
 * field. Each test goes through ReportPages.open, which reloads the data file and sets user 1 in
 * org 100, so no test sees another's page.
 */
package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.ids;
import static kd.occ.ocpos.report.ReportPages.open;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

class SalerReportTest {

    private static final String ID = "ocpos_saler_rpt";
    /**
     * Order matters: each row is compared as these cells joined by '|', and an empty cell, such as
     * Bob N's return quantity, leaves nothing between two bars.
     */
    private static final String[] KEYS = {"saler", "saletype", "saleqty", "returnqty", "payamount", "returnamount",
            "refundamount", "recieveamount", "itemqty", "returnitemqty"};
    /** The sale dates of June 2024. */
    private static final Object[] JUNE = {"saledaterange_startdate", "2024-06-01", "saledaterange_enddate", "2024-06-30"};

    @Test
    void salesReturnsAndBillsPerSalespersonAndSaleType() {
        ReportPage page = open("pos-stats.sql", ID, 1, 100, JUNE);
        page.query();
        // A: 2101 without its gift line, return 2201 (15 returned, 12 refunded); B: 2102 only (2103
        // unconfirmed), received 10 + 20; C: all-inclusive 2104; D: online 2105; 2106 left out
        assertEquals(List.of("Bob N|A|1||10|0|0|10|1|0", "Carol|A|1|1|40|15|12|40|2|1", "Carol|B|1||30|0|0|30|1|0",
                "Carol|C|1||90|0|0|90|3|0", "Carol|D|1||25|0|0|25|1|0"), sortedRows(page, KEYS));
    }

    @Test
    void salespersonAndSaleTypeFilters() {
        ReportPage page = open("pos-stats.sql", ID, 1, 100, JUNE);
        page.setValue("salerid", "505");
        // Sale types go in as a comma-wrapped list; with salesperson 505 as well, only Carol's B
        // and D rows are left of the five.
        page.setValue("saletypeid", ",B,D,");
        page.query();
        assertEquals(List.of("Carol|B|1||30|0|0|30|1|0", "Carol|D|1||25|0|0|25|1|0"), sortedRows(page, KEYS));
    }

    @Test
    void theSalespersonPickerNeedsAStoreThenOffersItsSalespersons() {
        ReportPage page = open("pos-stats.sql", ID, 1, 100);
        // With no store the picker gives null instead of a list and leaves a single tip; once
        // stores 201 and 202 are set it offers their salespersons.
        page.setValue("salesbranchid", "");
        assertNull(page.openPicker("salerid"));
        assertEquals(List.of("请先录入销售门店。"), page.getTips());
        page.setValue("salesbranchid", "201,202");
        assertEquals(List.of(503L, 505L, 506L), ids(page.openPicker("salerid")));
    }
}
