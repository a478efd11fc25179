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

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.report.ReportPage;

class GiftBillReportTest {

    private static final String FORM = "ocpos_giftbill_rpt";

    @Test
    void activitiesOfTheDefaultStore() {
        ReportPage page = open("gift-invitation.sql", FORM, 1, 100);
        page.setValue("statisticstype", "1");
        assertTrue(page.query());
        assertEquals(List.of("orgid", "storeid", "activityname", "membernum", "newmembernum", "itemqty",
                "itemactivityqty", "itemactivityallqty", "surplusqty", "itemallamount", "itemallcost"), columns(page));
        // Spring gift: cups 2+2 (Ann, Ben) and a teapot 1 (Ann): members 2+1, offered 5+2, left (5-4)+(2-1),
        // retail 4*25+120, cost 4*12+60. New members at North: the clicks flagged new (1 of 3).
        // All stores gift: a cup 1 (Ann) of 3 offered. Its teapot has no receipt, so no store: dropped.
        // GR4 (not audited) and GR5 (South) do not count.
        assertEquals(List.of("Retail Co|North Store|All stores gift|1|1|1|3|3|2|25|12",
                "Retail Co|North Store|Spring gift|3|1|5|7|7|2|220|108"),
                sortedRows(page, "orgid", "storeid", "activityname", "membernum", "newmembernum", "itemqty",
                        "itemactivityqty", "itemactivityallqty", "surplusqty", "itemallamount", "itemallcost"));
    }

    @Test
    void storeAndStatisticsTypeAreRequired() {
        ReportPage bob = open("gift-invitation.sql", FORM, 2, 100);
        assertTrue(((DynamicObjectCollection) bob.getModel().getValue("storeparam")).isEmpty());
        assertEquals(List.of(), bob.openPicker("storeparam"));
        bob.setValue("statisticstype", "1");
        assertFalse(bob.query());
        assertEquals(List.of("请选择门店。"), bob.getTips());

        // Alice's enabled default link (North), not her disabled default one (East); she may pick her
        // enabled stores only.
        ReportPage alice = open("gift-invitation.sql", FORM, 1, 100);
        assertEquals(List.of(201L), ids((DynamicObjectCollection) alice.getModel().getValue("storeparam")));
        assertEquals(List.of(201L, 202L), ids(alice.openPicker("storeparam")));
        assertFalse(alice.query());
        assertEquals(List.of("请选择统计方式。"), alice.getTips());
    }

    @Test
    void byGuideWithStoreClassAndType() {
        ReportPage page = open("gift-invitation.sql", FORM, 1, 100);
        page.setValue("statisticstype", "2");
        page.setValue("storeparam", "201,202");
        page.setValue("storeclassparam", "311");
        page.setValue("storetypeparam", "301");
        assertTrue(page.query());
        assertTrue(columns(page).containsAll(List.of("guideid", "channelclass", "channeltype")));
        // Carol: cups 2 + teapot 1, retail 50+120, left 3+1; Dave: cups 2. Members are per goods,
        // activity and store (North's cups: Ann, Ben). South is no flagship store: only its new member joins by store.
        assertEquals(List.of("North Store|Flagship|Direct store|All stores gift|Carol|1|1|1|2|25",
                "North Store|Flagship|Direct store|Spring gift|Carol|3|1|3|4|170",
                "North Store|Flagship|Direct store|Spring gift|Dave|2|1|2|3|50",
                "South Store||||||1|||"),
                sortedRows(page, "storeid", "channelclass", "channeltype", "activityname", "guideid", "membernum",
                        "newmembernum", "itemqty", "surplusqty", "itemallamount"));
    }

    @Test
    void membersAndPricesPerStore() {
        ReportPage page = open("gift-invitation.sql", FORM, 1, 100);
        page.setValue("statisticstype", "1");
        page.setValue("storeparam", "201,202");
        assertTrue(page.query());
        // All stores gift: a cup to Ann at North, one to Ben at South; each store counts its own member
        // and values the cup at its own price (North 25/12, South 30/15).
        assertEquals(List.of("North Store|All stores gift|1|1|25|12", "North Store|Spring gift|3|5|220|108",
                "South Store|All stores gift|1|1|30|15", "South Store|South gift|1|1|30|15"),
                sortedRows(page, "storeid", "activityname", "membernum", "itemqty", "itemallamount", "itemallcost"));
    }
}
