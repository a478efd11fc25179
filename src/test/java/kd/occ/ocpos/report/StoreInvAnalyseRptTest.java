/*
 * Checks the store inventory analysis report on storeinv.sql as user 1: its opening defaults, the
 * pickers, stock totals per store and goods, lots kept apart when shown, head filters, drill-downs
 * and schemes. Every test builds its page through the local open, which reloads the data file, so
 * pages share nothing. queryLots sets up the lot query most later tests start from, adding any
 * head filters before it queries; the sort it sets decides the row order those tests compare.
 */
package kd.occ.ocpos.report;

import static kd.occ.ocpos.report.ReportPages.columns;
import static kd.occ.ocpos.report.ReportPages.ids;
import static kd.occ.ocpos.report.ReportPages.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.YearMonth;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportPage;

/** Store inventory analysis on storeinv.sql, as user 1 (Ann). */
class StoreInvAnalyseRptTest {

    /**
     * The org is the one the user is in when the form opens; it decides which org is picked by
     * default, as opening in 110 and 120 shows below.
     */
    private static ReportPage open(long orgId) {
        return ReportPages.open("storeinv.sql", "ocpos_storeinvanalyse_rpt", 1, orgId);
    }

    /** Orgs 100 and 110, stores 201 and 202, May 2024, lots shown, sorted by quantity, descending. */
    private static ReportPage queryLots(QFilter... headFilters) {
        ReportPage page = open(100);
        page.setValue("multiorghead", "100,110");
        page.setValue("multistorehead", "201,202");
        page.setValue("startdate", "2024-05-01");
        page.setValue("enddate", "2024-05-31");
        page.setValue("isshowlotexpirydate", true);
        page.setValue("sinstocksourcebill", "PO");
        for (QFilter filter : headFilters) {
            page.addHeadFilter(filter);
        }
        // Sorting by quantity descending gives the row order L1 (10), L3 (8), L2 (5) that the row
        // indexes in the drill-down test rely on.
        page.setSortInfo("qty desc");
        assertTrue(page.query());
        return page;
    }

    @Test
    void storeUserQueriesStockOfHerStores() {
        ReportPage page = open(100);
        assertFalse(page.query());
        assertEquals(List.of("请选择查询门店。"), page.getTips());

        page.setValue("multiorghead", "100,110");
        page.setValue("multistorehead", "201,202");
        page.setValue("startdate", "2024-05-01");
        page.setValue("enddate", "2024-05-31");
        assertTrue(page.query());
        // Lots L1 + L2 at 951: qty 10 + 5 = 15, reserved 3 + 1 = 4, available 11; oversale 5 (all shops)
        // + 3 (store 201), oversold 1 + 2, the Frozen line not matched to Normal stock; pending 20 - 5 (May, open line); delivered 4 (May, status);
        // cost 15 * 12, retail 15 * 25. At 952: 8 - 2 reserved; its oversale line has expired.
        assertEquals(List.of("North Store|Retail Co|Main|Tea cup|15|4|11|8|3|15|4|180|375",
                        "South Store|East Co|East|Tea cup|8|2|6|||0|0|96|200"),
                rows(page, "channelid", "org", "warehouse", "goodsid", "qty", "reserveqty", "avbbqty", "alwoversaleqty",
                        "oversaledqty", "sinstockqty", "sdeliveryqty", "costamount", "retailamount"));
        // Without lot display the lot, produce and expiry date columns are hidden and the lots of
        // one goods at one warehouse are summed, as L1 and L2 are above.
        assertFalse(columns(page).stream().anyMatch(key -> key.matches("lotnum|producedate|expirydate")));
    }

    @Test
    void openingSetsStartedPermittedOrgsCurrentOrFirstOrgAndThisMonth() {
        ReportPage page = open(110);
        // The custom parameter lists the permitted orgs that have a started warehouse; opening in
        // 110, which is in that list, picks East Co.
        assertEquals("[100,110]", page.getFormShowParameter().getCustomParams().get("HasPermissionAndStartedInvOrg"));
        assertEquals("East Co", ReportPage.displayText(page.getModel().getValue("multiorghead")));
        YearMonth month = YearMonth.now();
        assertEquals(month.atDay(1).toString(), ReportPage.displayText(page.getModel().getValue("startdate")));
        assertEquals(month.atEndOfMonth().toString(), ReportPage.displayText(page.getModel().getValue("enddate")));

        // West Co (120) is hers but has no started warehouse.
        page = open(120);
        // Org 120 is not in the started list, so the first one, Retail Co (100), is picked
        // instead.
        assertEquals("Retail Co", ReportPage.displayText(page.getModel().getValue("multiorghead")));
    }

    @Test
    void pickersOfferOnlyWhatTheFormAllows() {
        ReportPage page = open(100);
        page.setValue("multiorghead", "100,110");
        // With orgs 100 and 110 chosen, the warehouse picker below offers only warehouses started
        // in those orgs.
        assertEquals(List.of(100L, 110L), ids(page.openPicker("multiorghead")));
        assertEquals(List.of(1L), ids(page.openPicker("ivntypehead")));
        // 953 is set up but not started in 110; 954 is started in 130 only.
        assertEquals(List.of(951L, 952L), ids(page.openPicker("multiwarehousehead")));
        assertEquals(List.of(201L, 202L), ids(page.openPicker("multistorehead")));
        assertEquals(List.of(71L, 72L), ids(page.openPicker("multigoodsclasshead")));
    }

    @Test
    void lotsStayApartWhenShownAndZeroStockOnlyWhenAsked() {
        // Each lot is its own row, and available is quantity less reserved: 10 - 4 = 6, 8 - 2 = 6
        // and 5 - 0 = 5.
        ReportPage page = queryLots();
        assertEquals(List.of("L1|2024-01-05|10|4|6", "L3|2024-02-01|8|2|6", "L2|2024-03-01|5|0|5"),
                rows(page, "lotnum", "producedate", "qty", "reserveqty", "avbbqty"));
        assertTrue(columns(page).contains("lotnum"));

        // With zero stock shown, Teapot comes in with quantity 0, last under the descending sort.
        page.setValue("iszeroshow", true);
        page.query();
        assertEquals(List.of("Tea cup|10", "Tea cup|8", "Tea cup|5", "Teapot|0"), rows(page, "goodsid", "qty"));
    }

    @Test
    void headFiltersAreRewrittenForTheBalanceTable() {
        String[] keys = {"lotnum", "warehouse"};
        // Computed quantity: L2 has 5 available.
        assertEquals(List.of("L1|Main", "L3|East"), rows(queryLots(new QFilter("avbbqty", ">", "5")), keys));
        // Location, project and second unit by name: their ids, 0 for none.
        assertEquals(List.of("L3|East"), rows(queryLots(new QFilter("location", "=", "Shelf A")), keys));
        // "is null" on location matches the lots stored with location 0, L1 and L2 at Main.
        assertEquals(List.of("L1|Main", "L2|Main"), rows(queryLots(new QFilter("location", "is null", null)), keys));
        assertEquals(List.of("L3|East"), rows(queryLots(new QFilter("project", "like", "%ai%")), keys));
        // Warehouse by name, material by number, dates given as text.
        assertEquals(List.of("L3|East"), rows(queryLots(new QFilter("warehouse", "=", "East")), keys));
        assertEquals(List.of(), rows(queryLots(new QFilter("material", "=", "M02")), keys));
        assertEquals(List.of("L2|Main"), rows(queryLots(new QFilter("producedate", ">", "2024-02-15")), keys));
    }

    @Test
    void quantityHeadFiltersRunOnTheSortedRows() {
        // Available from 5: every lot, in the order of the user's sort.
        ReportPage page = queryLots(new QFilter("avbbqty", ">=", "5"));
        // The filter runs on rows already sorted, so the three lots keep the quantity order 10, 8,
        // 5; L2 stays because its available 5 meets ">= 5".
        assertEquals(List.of("L1|10", "L3|8", "L2|5"), rows(page, "lotnum", "qty"));
        // The "Reserved (base)" column's own key filters: L2 has nothing reserved.
        assertTrue(columns(page).contains("reservoeqty"));
        assertEquals(List.of("L1|4", "L3|2"), rows(queryLots(new QFilter("reservoeqty", ">", "0")), "lotnum", "reservoeqty"));
    }

    @Test
    void drillDownsOpenRecordsAndDetailsOrTellWhy() {
        // Rows: 0 = L1 at 951 (reserved 4, pending 15, oversale 8), 1 = L3 at 952 (reserved 2,
        // nothing pending, no oversale, nothing delivered), 2 = L2 at 951 (nothing reserved).
        ReportPage page = queryLots();
        // Clicks on record columns open that record in view status: material 901 and goods 801 for
        // row 0, warehouse 952 and channel 202 for row 1.
        page.clickHyperlink(0, "material");
        page.clickHyperlink(1, "warehouse");
        page.clickHyperlink(0, "goodsid");
        page.clickHyperlink(1, "channelid");
        page.clickHyperlink(0, "reserveqty");
        // Row 2, L2, has nothing reserved, so this click opens no form and leaves the first tip;
        // row 1's pending and oversale clicks below do the same with their own tips.
        page.clickHyperlink(2, "reserveqty");
        page.clickHyperlink(0, "sinstockqty");
        page.clickHyperlink(1, "sinstockqty");
        page.clickHyperlink(0, "alwoversaleqty");
        page.clickHyperlink(1, "alwoversaleqty");
        // Row 1's delivery drill-down still opens its detail form although nothing was delivered,
        // unlike the reserve, pending and oversale drill-downs on zero.
        page.clickHyperlink(1, "sdeliveryqty");
        // Toolbar items need exactly one selected row: with none and with rows 0 and 1 they open
        // nothing and each adds a tip, while row 1 alone and row 0 alone open the serial and lot
        // detail forms.
        page.clickToolbarItem("baritemap");
        page.clickToolbarItem("baritemap1", 0, 1);
        page.clickToolbarItem("baritemap", 1);
        page.clickToolbarItem("baritemap1", 0);
        List<FormShowParameter> forms = page.getShownForms();
        assertEquals("bd_material VIEW 901,bd_warehouse VIEW 952,ocdbd_iteminfo VIEW 801,ocdbd_channel VIEW 202,"
                        + "ocpos_reserve_detail VIEW,ocpos_instock_detail VIEW,ocpos_oversale_detail VIEW,"
                        + "ocpos_delivery_detail VIEW,ocpos_snmainfile_detail VIEW,ocpos_lotno_detail VIEW",
                forms.stream().map(f -> (f.getFormId() + " " + f.getStatus() + " " + (f instanceof kd.bos.base.BaseShowParameter
                        ? ((kd.bos.base.BaseShowParameter) f).getPkId() : "")).trim()).collect(Collectors.joining(",")));
        assertEquals(List.of("该商品预留数量为0,无法查看明细", "该商品待入库数量为0,无法查看明细", "该商品允许负卖数量为0,无法查看明细",
                "请选择一条数据查看明细", "不支持同时查看多条明细"), page.getTips());
        // Form 8 is the serial detail of row 1, L3 at 952, so it gets that row's dimensions: org,
        // keeper and owner 110, warehouse 952, and the lot query's source bill PO.
        assertEquals("{baseunit=61, channelid=202, goodsid=801, invstatus=1, invtype=1, keeper=110, keepertype=bos_org,"
                + " location=41, material=901, org=110, owner=110, ownertype=bos_org, project=51, sinstocksourcebill=PO,"
                + " unit=61, unit2nd=62, warehouse=952}", new TreeMap<>(forms.get(8).getCustomParams()).toString());
        // Form 9 is the lot detail of row 0, L1 at warehouse 951.
        assertEquals(951L, forms.get(9).getCustomParams().get("warehouse"));
    }

    @Test
    void schemeKeepsPermittedOrgsOnly() {
        ReportPage page = open(100);
        // Org 130 is not permitted and is dropped from the scheme without a tip, since 100 still
        // remains.
        page.applyScheme(Map.of("multiorghead", "100,130", "multistorehead", "202", "iszeroshow", "true"));
        assertEquals("Retail Co", ReportPage.displayText(page.getModel().getValue("multiorghead")));
        assertEquals("South Store", ReportPage.displayText(page.getModel().getValue("multistorehead")));
        assertEquals(true, page.getModel().getValue("iszeroshow"));
        assertEquals(List.of(), page.getTips());

        // With only an unpermitted org, the field falls back to the default org and a tip is left.
        page.applyScheme(Map.of("multiorghead", "130"));
        assertEquals("Retail Co", ReportPage.displayText(page.getModel().getValue("multiorghead")));
        assertEquals(List.of("方案中库存组织无权限，请修改方案。"), page.getTips());

        // Cid may use no inventory org at all: the scheme's orgs go and none takes their place.
        page = ReportPages.open("storeinv.sql", "ocpos_storeinvanalyse_rpt", 3, 105);
        page.applyScheme(Map.of("multiorghead", "130"));
        assertEquals("", ReportPage.displayText(page.getModel().getValue("multiorghead")));
        assertEquals(List.of("方案中库存组织无权限，请修改方案。"), page.getTips());
    }

    @Test
    void captionShowsAtMostTwentyValuesPerField() {
        ReportPage page = open(100);
        page.setValue("multistorehead", "201,202");
        // Twenty-one brands are chosen, but the caption lists B1 to B20 and then "......" in place
        // of the rest.
        page.setValue("multibrandhead", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21");
        StringBuilder brands = new StringBuilder();
        for (int id = 1; id <= 20; id++) {
            brands.append('B').append(id).append(';');
        }
        page.setValue("startdate", "2024-05-01");
        page.setValue("enddate", "2024-05-31");
        page.query();
        // Each field in the caption is its label, a colon and its values each ended by ';', in the
        // order org, store, brand, then both dates.
        assertEquals("Inventory organisation：Retail Co;Store：North Store;South Store;Brand：" + brands
                + "......;Date from：2024-05-01;Date to：2024-05-31;", page.getFilterString());
    }
}
