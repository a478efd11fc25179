package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.assertInvitationDefaultsAndRequiredFields;
import static kd.occ.ocpos.report.ReportPages.invitationsOfNorthInMay;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

class OlinvitationSummaryTest {

    private static final String FORM = "ocpos_olinvitationsum_rpt";

    @Test
    void perInvitationStoreSalesmanAndDay() {
        ReportPage page = invitationsOfNorthInMay(FORM);
        assertTrue(page.query());
        // May 10: TP1 (100, 2 tickets: T1 used, T2 recycled) and TP2 (30, 2 tickets: T3 published,
        // T4 waiting): 2 bills, 4 tickets, 130; refunds are TP1's; one bill each with a published,
        // waiting and used ticket. May 20: TP3 (40, T5 published). TP4-TP7 are left out.
        assertEquals(List.of("Spring invite|North Store|Sam|2024-05-10|2|4|130|1|2|100|1|1|1",
                "Summer invite|North Store|Sam|2024-05-20|1|1|40||||1||"),
                sortedRows(page, "olvitation", "store", "user", "date", "peoplenum", "collectnum", "payamount",
                        "refundnum", "refundticketnum", "refundamout", "ticketpublishnum", "waitactivenum",
                        "ticketcancelnum"));
    }

    @Test
    void currentMonthByDefaultAndDatesAndStoreRequired() {
        assertInvitationDefaultsAndRequiredFields(FORM, "startdateparam");
    }

    @Test
    void invitationSalesmanAndEndDateFilters() {
        ReportPage page = invitationsOfNorthInMay(FORM);
        page.setValue("olvitationparam", "1002");
        assertTrue(page.query());
        assertEquals(List.of("Summer invite|2024-05-20"), sortedRows(page, "olvitation", "date"));
        page.setValue("olvitationparam", "");
        page.setValue("userparam", "2");
        assertTrue(page.query());
        assertEquals(List.of(), page.getRows());
        // The end date keeps all of its day: TP3, created at 09:00 on May 20, is in.
        page.setValue("userparam", "");
        page.setValue("enddateparam", "2024-05-20");
        assertTrue(page.query());
        assertEquals(List.of("Spring invite|2024-05-10", "Summer invite|2024-05-20"),
                sortedRows(page, "olvitation", "date"));
    }
}
