package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.columns;
import static kd.occ.ocpos.report.ReportPages.day;
import static kd.occ.ocpos.report.ReportPages.ids;
import static kd.occ.ocpos.report.ReportPages.open;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

/** Payment check on paycheck-vipconsume.sql: store North (201), 10-12 May 2024. */
class PayCheckReportTest {

    private static final String FORM = "ocpos_paycheck_rpt";

    /** Opens as Alice with 10-12 May and then the given key/value pairs set, and queries. */
    private static ReportPage query(Object... values) {
        ReportPage page = open("paycheck-vipconsume.sql", FORM, 1, 100, Stream.concat(Stream.of("startdateparam", "2024-05-10",
                "enddateparam", "2024-05-12"), Stream.of(values)).toArray());
        assertTrue(page.query());
        return page;
    }

    private static List<String> rows(ReportPage page) {
        return sortedRows(page, "store", "date", "paytype", "dateamt", "todaybalapayamt");
    }

    @Test
    void opensOnTheDefaultStoreForTheLast30DaysAndListsStoreDayPayWayRows() {
        ReportPage page = open("paycheck-vipconsume.sql", FORM, 1, 100);
        // Alice's default enabled link, not her disabled default one (East)
        assertEquals("North", ReportPage.displayText(page.getModel().getValue("storeparam")));
        assertEquals(LocalDate.now().minusDays(30), day(page.getModel().getValue("startdateparam")));
        assertEquals(LocalDate.now(), day(page.getModel().getValue("enddateparam")));
        assertEquals(List.of(201L, 202L), ids(page.openPicker("storeparam")));

        page = query();
        // cash 100 - 30 returned; the credit sale's 200 receivable as -200; the 12th has no sales
        assertEquals(List.of("North|2024-05-10|Card|50|37", "North|2024-05-10|Cash|70|2", "North|2024-05-10|Credit|-200|-200",
                "North|2024-05-11|Card|80|0"), rows(page));
        assertFalse(columns(page).contains("storeclass") || columns(page).contains("storetype"));
    }

    @Test
    void mergesTheSourcesAndTakesBalanceAndRefundByTheNeedToPayFlag() {
        // Cash needs paying in: balance 20 and refund 3 from the deposit bill. Card does not: balance 12 and
        // refund 2 from the receipt, the deposit bill's 7 and 1 left out. The adjustment moves 25 from cash to card.
        // Cash: retained 20+70+15 = 105; all deposits 60+10+5 = 75; sales deposit 20+70-5-60-25 = 0;
        // non-business 15-10 = 5; receipt 70; counted 70-25-60 = -15; balance 20+70+15-5-60-10-3-25 = 2.
        // Card: service 8-6 = 2; retained 12+50-40-8 = 14; all deposits 40; sales deposit 12+50-40-8+25 = 39;
        // receipt 50-40-8 = 2; counted 50+25-40 = 35; balance 12+50-40-8-2+25 = 37.
        assertEquals(List.of("2024-05-10|Card|12|50|0|0|0|0|40|8|6|2|25|40|2|14|39|0|2|35|37",
                "2024-05-10|Cash|20|70|15|60|10|5|0|0|0|3|-25|75|0|105|0|5|70|-15|2"),
                sortedRows(query("enddateparam", "2024-05-10", "paytypeparam", "701,702"), "date", "paytype", "beforeretainamt", "dateamt",
                        "nobusinessamt", "depositamt", "nodepositamt", "beforebalafundamt", "receiptamt", "serviceamt",
                        "countserviceamt", "refundcustomeramt", "adjustamt", "alldepositamt", "servicediff",
                        "retainagediff", "saledepositdiff", "noreceiptdiff", "receiptdiff", "countsaledepositdiss",
                        "todaybalapayamt"));
    }

    @Test
    void zeroSalesRowsComeBackWithIszoreAndZeroBalancesGoWithIsshowdiff() {
        // the 12th: a deposit of 9 and no sales; the 11th: sales 80 all received
        assertEquals(List.of("North|2024-05-10|Card|50|37", "North|2024-05-10|Cash|70|2", "North|2024-05-10|Credit|-200|-200",
                "North|2024-05-12|Cash|0|-9"), rows(query("iszoreparam", true, "isshowdiffparam", true)));
    }

    @Test
    void creditSalesComeOnlyWithoutPayWayOrWithTheCreditOne() {
        assertEquals(List.of("North|2024-05-10|Cash|70|2"), rows(query("paytypeparam", "701")));
        assertEquals(List.of("North|2024-05-10|Credit|-200|-200"), rows(query("paytypeparam", "960800837901388800")));
    }

    @Test
    void storeTypeAndClassNarrowTheStores() {
        assertEquals(List.of("South|2024-05-10|Cash|999|999"),
                rows(query("storeparam", "201,202", "storetypeparam", "302")));
        assertEquals(4, query("storeparam", "201,202", "storeclassparam", "901").getRows().size());
    }

    @Test
    void datesAndStoreAreRequired() {
        ReportPage page = open("paycheck-vipconsume.sql", FORM, 3, 100);
        assertFalse(page.query());
        page.setValue("enddateparam", null);
        assertFalse(page.query());
        page.setValue("startdateparam", null);
        assertFalse(page.query());
        assertEquals(List.of("请选择门店。", "请选择结束日期。", "请选择开始日期。"), page.getTips());
    }
}
