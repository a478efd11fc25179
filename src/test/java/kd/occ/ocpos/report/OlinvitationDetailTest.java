package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.assertInvitationDefaultsAndRequiredFields;
import static kd.occ.ocpos.report.ReportPages.invitationsOfNorthInMay;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

class OlinvitationDetailTest {

    private static final String FORM = "ocpos_olinvitationdtl_rpt";

    @Test
    void oneRowPerTicketWithItsSaleOrRefund() {
        ReportPage page = invitationsOfNorthInMay(FORM);
        assertTrue(page.query());
        // TP4 (not audited), TP5 (South), TP6 (no invitation) and TP7 (April) are left out; TP2's bill
        // type counts as not published.
        assertEquals(List.of("T1|Spring invite|North Store|Sam|2024-05-10|TP1|C|Ann|13800000001|1||50",
                "T2|Spring invite|North Store|Sam|2024-05-10|TP1|R|Ben|13800000002|1|1|50",
                "T3|Spring invite|North Store|Sam|2024-05-10|TP2|P|Ann|13800000001|0|0|10",
                "T4|Spring invite|North Store|Sam|2024-05-10|TP2|W|Ben|13800000002|0|0|20",
                "T5|Summer invite|North Store|Sam|2024-05-20|TP3|P|Ann|13800000001|1|0|40"),
                sortedRows(page, "ticketno", "olvitation", "store", "user", "date", "billno", "ticketstatus", "member",
                        "phone", "ispulish", "isrefund", "payamount"));
        // The used ticket T1 takes sale SO1: 2 cups and a teapot, 80 of which 50 by ticket (type 4);
        // the recycled T2 takes refund RF1.
        assertEquals(List.of("T1|SO1|2024-05-12|North Store|2024-05-12|Carol|Tea cup,Teapot|3|80|50|30|||",
                "T2|||||||||||RF1|S|2024-05-15", "T3|||||||||||||", "T4|||||||||||||", "T5|||||||||||||"),
                sortedRows(page, "ticketno", "cancelbillno", "canceldate", "cancelstore", "saledate", "saler",
                        "itemnonull", "itemnum", "saleamount", "saleticket", "salepayamount", "refundno",
                        "issuccessrefund", "refunddate"));
    }

    @Test
    void currentMonthByDefaultAndDatesAndStoreRequired() {
        assertInvitationDefaultsAndRequiredFields(FORM, "enddateparam");
    }

    @Test
    void filters() {
        assertTickets("olvitationparam", "1002", "T5");
        assertTickets("billnoparam", "TP2", "T3", "T4");
        assertTickets("ticketnoparam", "1202", "T2");
        assertTickets("phoneparam", "0002", "T2", "T4");
        assertTickets("tickettypeparam", "1102", "T3", "T4");
        assertTickets("ticketstatusparam", "W", "T4");
        // The end date keeps all of its day: TP3, created at 09:00 on May 20, is in.
        assertTickets("enddateparam", "2024-05-20", "T1", "T2", "T3", "T4", "T5");
    }

    private static void assertTickets(String key, String value, String... tickets) {
        ReportPage page = invitationsOfNorthInMay(FORM);
        page.setValue(key, value);
        assertTrue(page.query());
        assertEquals(List.of(tickets), sortedRows(page, "ticketno"), key);
    }
}
