package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.open;
import static kd.occ.ocpos.report.ReportPages.sortedRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

class CreditInfoReportTest {

    @Test
    void listsTheAccountsOfTheCurrentOrgWithPersonAndCompanyUsage() {
        ReportPage page = open("credit-final-book.sql", "ocpos_creditinfo_rpt", 1, 100);
        assertEquals("Retail Co", ReportPage.displayText(page.getModel().getValue("orgfilter")));
        assertFalse(page.query());
        assertEquals(List.of("请选择门店。"), page.getTips());
        page.setValue("branchfilter", "201,202");
        page.query();
        // Account 701 (limit 1000): persons 60 (due 3 days ago) + 50 (not yet due); companies 200 (due
        // 7 days ago); longest overdue max(3, 7) days. Account 705 is of another org.
        assertEquals("1000|Retail Co|North|110|60|1|200|200|1|7",
                sortedRows(page, "credittotal", "org", "branch", "pusedamount", "poverdueamount", "poverduenum",
                        "cusedamount", "coverdueamount", "coverduenum", "maxoverdueday").get(0));
        assertEquals(4, page.getRows().size());
    }

    @Test
    void keepsAccountsWithOrdersOfOneMemberTypeOrNone() {
        ReportPage page = open("credit-final-book.sql", "ocpos_creditinfo_rpt", 1, 100);
        page.setValue("branchfilter", "201,202");
        page.query();
        // By limit: 500 is 702, companies only: 20 due yesterday + 30 due in 2 days; 300 is 703, persons
        // only: 30 due today (not overdue, 0 days); 200 is 704, no open orders. The longest overdue days
        // come from whichever side has orders.
        assertEquals(List.of("1000|110|60|1|200|200|1|7", "200|||||||", "300|30|0|0||||0",
                "500||||50|20|1|1"), sortedRows(page, "credittotal", "pusedamount", "poverdueamount", "poverduenum",
                        "cusedamount", "coverdueamount", "coverduenum", "maxoverdueday"));
    }
}
