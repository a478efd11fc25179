/*
 * Builds the rows of a report that compares, for each store, day and pay type, sales amounts
 * against deposits, non-business receipts, receipt slips and adjustments. query reads the report
 * filter into a PayCheckVO. getQueryDataset then pulls five grouped data sets from their own bill
 * entities, each limited by a matching filter method and grouped on store, dates, paytype and
 * isneedpay. These sets are merged in pairs by padding missing amount columns with zero, taking
 * the union and summing again, and then difference columns are derived from the totals. A final
 * grouping drops isneedpay, optional row filters apply, and rows come back ordered by date, newest
 * first.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.pos.PosUnit;
import kd.occ.ocpos.business.commonhelper.DataSetHelper;
import kd.occ.ocpos.common.enums.BillTypeEnum;
import kd.occ.ocpos.common.vo.PayCheckVO;
import kd.sdk.annotation.SdkDeprecated;

/**
 * The class keeps no per-query fields, only constants and a logger, so each call builds its result
 * from the passed filter alone.
 */
public class PayCheckReportQuery extends AbstractReportListDataPlugin {

    /**渠道分类**/
    private static final String CHANNEL_CLASS = "001";

    /**ocpos_adjustment收款调整**/
    private static final String DIRECTION_IN = "in";
    /**
     * DIRECTION_IN and DIRECTION_OUT choose which side of an adjustment entry getAdjustFields and
     * getAdjustFilter use. The in side uses its pay type with a positive amount, and the out side
     * uses its pay type with the amount negated.
     */
    private static final String DIRECTION_OUT = "out";

    /**
     * Used only to record an exception from the two-argument query before that exception is
     * rethrown.
     */
    private static final Log logger = LogFactory.getLog(PayCheckReportQuery.class);

    @Override
    @SdkDeprecated
    public DataSet query(ReportQueryParam queryParam, Object objects) throws Throwable {
        // The second argument is ignored and the work goes to the one-argument query. Any
        // Exception is logged and rethrown unchanged, so the caller still sees the failure.
        try{
            return query(queryParam);
        }catch (Exception e){
            logger.error(e);
            throw e;
        }
    }

    /**
     * Turns the report filter into a PayCheckVO and builds the final data set. It catches nothing
     * itself.
     */
    public DataSet query(ReportQueryParam reportQueryParam) {
        PayCheckVO payCheckVO = getParam(reportQueryParam);
        return getQueryDataset(payCheckVO);
    }

    /**
     * Each of the five source sets arrives already grouped on store, dates, paytype and isneedpay,
     * but each carries different amount columns. The merge steps below pad both sides with zeros
     * to the same column list, because union needs matching columns. The groupBy after each union
     * then folds rows that share a key into one row that holds every amount.
     */
    private DataSet getQueryDataset(PayCheckVO payCheckVO) {
        //公共分组字段
        String[] groupField = getCommonGroupByFields().toArray(new String[0]);
        //销售
        DataSet posDataset = getPosDataset(payCheckVO);
        //收款
        DataSet paymentDataSet = getPaymentDataset(payCheckVO);
        //非业务款
        DataSet noBusinessDataSet = getNoBusinessDataSet(payCheckVO);
        //收款小票
        DataSet receiptDataSet = getReceiptDataSet(payCheckVO);
        //收款调整
        DataSet adjustDataSet = getAdjustDataSet(payCheckVO);

        // Sales rows own only dateamt, so the payment columns are set to 0 here and s1 lines up
        // with s2 column by column.
        DataSet s1 = posDataset.select("store,dates,paytype,isneedpay,dateamt,0 as depositamt,0 as beforebalapayamt,0 as beforebalafundamt,0 as refund,0 as nodepositamt");
        DataSet s2 = paymentDataSet.select("store,dates,paytype,isneedpay,0 as dateamt,depositamt,beforebalapayamt,beforebalafundamt,refund,nodepositamt");
        // Example: a sales row for store A, day D, pay type P with dateamt 100, plus a payment row
        // for the same key with depositamt 80, become one row with dateamt 100 and depositamt 80.
        // A key found on one side only keeps zeros for the other side's columns.
        DataSet s3= s1.union(s2).groupBy(groupField).sum("dateamt").sum("depositamt").sum("beforebalapayamt").sum("beforebalafundamt").sum("refund").sum("nodepositamt").finish();

        // s3 gains nobusinessamt as 0 so it has the same columns as s5.
        DataSet s4 = s3.select("store,dates,paytype,isneedpay,dateamt,depositamt,beforebalapayamt,beforebalafundamt,refund,nodepositamt,0 as nobusinessamt");
        DataSet s5 = noBusinessDataSet.select("store,dates,paytype,isneedpay,0 as dateamt,0 as depositamt,0 as beforebalapayamt,0 as beforebalafundamt,0 as refund,0 as nodepositamt,nobusinessamt");
        // Every amount carried from the earlier stages is summed again here together with the new
        // nobusinessamt.
        DataSet s6= s4.union(s5).groupBy(groupField).sum("dateamt").sum("depositamt").sum("beforebalapayamt").sum("beforebalafundamt").sum("refund").sum("nodepositamt").sum("nobusinessamt").finish();

        // The five receipt-slip columns are padded with zeros here so that s7 matches the columns
        // of s8.
        DataSet s7 = s6.select("store,dates,paytype,isneedpay,dateamt,depositamt,beforebalapayamt,beforebalafundamt,refund,nodepositamt,nobusinessamt,0 as receiptamt,0 as serviceamt, 0 as countserviceamt, 0 as shouldreturnamount, 0 as beforebalanceamount");
        DataSet s8 = receiptDataSet.select("store,dates,paytype,isneedpay,0 as dateamt,0 as depositamt,0 as beforebalapayamt,0 as beforebalafundamt,0 as refund,0 as nodepositamt,0 as nobusinessamt,receiptamt,serviceamt,countserviceamt,shouldreturnamount,beforebalanceamount");
        DataSet s9= s7.union(s8).groupBy(groupField).sum("dateamt").sum("depositamt").sum("beforebalapayamt").sum("beforebalafundamt").sum("refund").sum("nodepositamt").sum("nobusinessamt").sum("receiptamt").sum("serviceamt").sum("countserviceamt").sum("shouldreturnamount").sum("beforebalanceamount").finish();

        // Last merge stage. After s12 each key holds thirteen amount columns, ending with
        // adjustamt.
        DataSet s10 = s9.select("store,dates,paytype,isneedpay,dateamt,depositamt,beforebalapayamt,beforebalafundamt,refund,nodepositamt,nobusinessamt,receiptamt,serviceamt,countserviceamt,shouldreturnamount,beforebalanceamount,0 as adjustamt");
        DataSet s11 = adjustDataSet.select("store,dates,paytype,isneedpay,0 as dateamt,0 as depositamt,0 as beforebalapayamt,0 as beforebalafundamt,0 as refund,0 as nodepositamt,0 as nobusinessamt,0 as receiptamt,0 as serviceamt, 0 as countserviceamt, 0 as shouldreturnamount, 0 as beforebalanceamount,adjustamt");
        DataSet s12= s10.union(s11).groupBy(groupField).sum("dateamt").sum("depositamt").sum("beforebalapayamt").sum("beforebalafundamt").sum("refund").sum("nodepositamt").sum("nobusinessamt").sum("receiptamt").sum("serviceamt").sum("countserviceamt").sum("shouldreturnamount").sum("beforebalanceamount").sum("adjustamt").finish();

        // Starts from every column of s12 and adds two columns whose source depends on isneedpay.
        // Later expressions can then use one name whatever the flag is.
        Set<String> dataSetField = DataSetHelper.getDataSetField(s12);
        // Example: with isneedpay true, beforebalapayamt 20 and beforebalanceamount 15,
        // beforeretainamt is 20; with false it is 15. A null isneedpay matches neither branch and
        // gives 0. refundcustomeramt follows the same rule and picks refund or shouldreturnamount.
        dataSetField.add("case when isneedpay = true then beforebalapayamt when isneedpay = false then beforebalanceamount else 0 end as beforeretainamt");
        dataSetField.add("case when isneedpay = true then refund when isneedpay = false then shouldreturnamount else 0 end as refundcustomeramt");
        // The countField expressions use beforeretainamt and refundcustomeramt. Those columns
        // exist only after this select, so the derived columns are added in a second select.
        DataSet select1 = s12.select(String.join(",", dataSetField));
        //计算字段
        DataSet select2 = select1.select(String.join(",", countField(select1)));

        // The final grouping leaves out isneedpay. Rows for the same store, day and pay type that
        // differ only in that flag are therefore summed into one row.
        GroupbyDataSet groupbyDataSet1 = select2.groupBy("store,dates,paytype".split(","));
        Set<String> field1 = DataSetHelper.getDataSetField(select2);
        // Only the four key columns leave the sum list, so every amount and every derived
        // difference is summed. isneedpay is removed too, so it is neither summed nor kept in the
        // output.
        field1.remove("store");
        field1.remove("dates");
        field1.remove("paytype");
        field1.remove("isneedpay");
        field1.forEach(groupbyDataSet1::sum);

        DataSet dataSet = groupbyDataSet1.finish();
        // Unless the zero option is set, rows whose summed dateamt is 0 are removed. This also
        // removes keys that have payments, receipts or adjustments but no sales amount.
        if(!payCheckVO.isZore()){
            dataSet = dataSet.where("dateamt <> 0");
        }
        // When the difference option is set, only rows with a nonzero todaybalapayamt stay. Both
        // filters can apply together.
        if(payCheckVO.isShowDiff()){
            dataSet = dataSet.where("todaybalapayamt <> 0");
        }
        Set<String> dataSetField1 = DataSetHelper.getDataSetField(dataSet);
        // dates is a 'yyyy-MM-dd' string produced by every source query. It is parsed back into a
        // date column so that the ordering below follows real dates.
        dataSetField1.add("to_date(dates,'yyyy-MM-dd') as date");

        return dataSet.select(String.join(",", dataSetField1)).orderBy(new String[]{"date desc"});

    }

    /**
     * 收款调整
     * @param payCheckVO
     * @return
     */
    private DataSet getAdjustDataSet(PayCheckVO payCheckVO) {
        //查询字段
        List<String> adjustOutFields = getAdjustFields(DIRECTION_OUT);
        //分组字段
        List<String> adjustOutGroupByFields = getCommonGroupByFields();
        //过滤字段
        QFilter outFilter = getAdjustFilter(payCheckVO,DIRECTION_OUT);
        //DataSet
        DataSet adjustOutDataSet = getGroupByDataSet(adjustOutFields, adjustOutGroupByFields, outFilter,"ocpos_adjustment").sum("adjustamt").finish();

        //查询字段
        List<String> adjustInFields = getAdjustFields(DIRECTION_IN);
        //分组字段
        List<String> adjustInGroupByFields = getCommonGroupByFields();
        //过滤字段
        QFilter inFilter = getAdjustFilter(payCheckVO,DIRECTION_IN);
        //DataSet
        DataSet adjustInDataSet = getGroupByDataSet(adjustInFields, adjustInGroupByFields, inFilter,"ocpos_adjustment").sum("adjustamt").finish();

        // Example: moving 50 out of pay type X into pay type Y on day D gives an out row of -50
        // for X and an in row of 50 for Y. The regroup below merges any key that has both in and
        // out rows into one net adjustamt.
        DataSet union = adjustOutDataSet.union(adjustInDataSet);
        return union.groupBy(getCommonGroupByFields().toArray(new String[0])).sum("adjustamt").finish();
    }

    /**
     * 收款小票
     * @param payCheckVO
     * @return
     */
    private DataSet getReceiptDataSet(PayCheckVO payCheckVO) {
        //查询字段
        List<String> receiptFields = getReceiptFields();
        //分组字段
        List<String> receiptGroupByFields = getCommonGroupByFields();
        //过滤字段
        QFilter receiptFilter = getReceiptFilter(payCheckVO);
        // Receipt slips are read from ocpos_receipt entries and their five amounts are summed per
        // key. This includes shouldreturnamount and beforebalanceamount, which the main query
        // picks when isneedpay is false.
        return getGroupByDataSet(receiptFields, receiptGroupByFields, receiptFilter,"ocpos_receipt").sum("receiptamt").sum("serviceamt").sum("countserviceamt")
                .sum("shouldreturnamount").sum("beforebalanceamount").finish();
    }

    /**
     * 非业务款
     * @param payCheckVO
     * @return
     */
    private DataSet getNoBusinessDataSet(PayCheckVO payCheckVO) {
        //查询字段
        List<String> noBusinessFields = getNoBusinessFields();
        //分组字段
        List<String> noBusinessGroupByFields = getCommonGroupByFields();
        //过滤字段
        QFilter noBusinessFilter = getNoBusinessFilter(payCheckVO);
        // Non-business receipts from ocpos_nobusiness, summed into one nobusinessamt per store,
        // day, pay type and isneedpay.
        return getGroupByDataSet(noBusinessFields, noBusinessGroupByFields, noBusinessFilter,"ocpos_nobusiness").sum("nobusinessamt").finish();
    }

    /**
     * 收款
     * @param payCheckVO
     * @return
     */
    private DataSet getPaymentDataset(PayCheckVO payCheckVO) {
        //查询字段
        List<String> paymentFields = getPaymentFields();
        //分组字段
        List<String> paymentGroupByFields = getCommonGroupByFields();
        //过滤字段
        QFilter paymentFilter = getPaymentFilter(payCheckVO);
        // Payment bills from ocpos_payment. The store comes from the header paystore, while date,
        // pay type and the five amounts come from each payment entry.
        return getGroupByDataSet(paymentFields, paymentGroupByFields, paymentFilter, "ocpos_payment").sum("depositamt").sum("beforebalapayamt")
                .sum("beforebalafundamt").sum("refund").sum("nodepositamt").finish();
    }

    /**
     * 销售
     * @return
     */
    private DataSet getPosDataset(PayCheckVO payCheckVO) {
        // One filter is built once and reused for all three sales entities, which share the field
        // list of getPosField. Rows with paytype 0 are dropped from ocpos_saleorder and
        // ocpos_saleorder_return but kept from ocpos_saleorder_final.
        QFilter posFilter = getPosFilter(payCheckVO);
        //销售单
        DataSet dataSet1 = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder", String.join(",",getPosField()), posFilter.toArray(), null).where("paytype<>0");
        //E3销售单
        DataSet dataSet2 = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder_final", String.join(",",getPosField()), posFilter.toArray(), null);
        //负销售单
        DataSet dataSet3 = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder_return", String.join(",",getPosField()), posFilter.toArray(), null).where("paytype<>0");
        // The chosen pay-type ids. An empty choice places no pay-type limit.
        List<Long> idList = DynamicObjectUtils.getIdList(payCheckVO.getPaytype());
        // Credit rows join the union when no pay type is chosen, or when the chosen ids include
        // the fixed pay-type id that getCreditDataSet writes on its rows. A pay-type choice
        // without that id leaves credit rows out.
        boolean isCredit = CollectionUtils.isEmpty(idList) || idList.contains(960800837901388800L);
        DataSet union;
        if(isCredit){
            DataSet creditDataSet = getCreditDataSet(payCheckVO);
            union = dataSet1.union(dataSet2).union(dataSet3).union(creditDataSet);
        }else {
            union = dataSet1.union(dataSet2).union(dataSet3);
        }
        // After the union, rows from every sales entity that share a key are summed into one
        // dateamt per store, day, pay type and isneedpay.
        return union.groupBy(getCommonGroupByFields().toArray(new String[0])).sum("dateamt").finish();
    }

    /**
     * 赊销
     * @param payCheckVO
     * @return
     */
    private DataSet getCreditDataSet(PayCheckVO payCheckVO) {
        //赊销特殊单据
        QFilter qFilter = new QFilter("number", "=","ToSettleAccountsType");
        // Reads the isneedpay flag of the pay way type numbered ToSettleAccountsType. Its value is
        // spliced into the select below as a literal, so every credit row carries that one flag.
        DynamicObject query = QueryServiceHelper.queryOne("ocdbd_paywaytype", "isneedpay",qFilter.toArray());
        //赊销查询条件
        QFilter filter = getCreditFilter(payCheckVO);
        // Reads the receivable amounts of credit-type sales from ocpos_saleorder_final with
        // getCreditFilter. These rows are dated by bizdate, not by payment time.
        DataSet creditDataSet  = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder_final", String.join(",",getCreditField()), filter.toArray(), null);
        // Sums per store and day only, because these rows have no pay type of their own. Example:
        // receivables of 200 and 100 for store A on day D give 300. The select then emits this as
        // dateamt -300 under the fixed pay type, which lowers that key's sales amount.
        DataSet receivableDataset = creditDataSet.groupBy("store,dates".split(",")).sum("receivableamount").finish();
        //特殊单据转成饭赊销
        return receivableDataset.select("store,dates,960800837901388800 as paytype," + query.get("isneedpay")+ " as isneedpay,receivableamount * -1 as dateamt");
    }

    /**
     * Queries the entity named by title with the given fields and filter, and returns the rows
     * grouped but not yet summed. Each caller chains its own sum calls and finish.
     */
    private GroupbyDataSet getGroupByDataSet(List<String> selectFields, List<String> selectGroupByFields, QFilter qFilter, String title) {
        // The class name is passed as the first queryDataSet argument, as in the direct queries
        // above, and no ordering is requested.
        return QueryServiceHelper.queryDataSet(this.getClass().getName(), title, String.join(",",selectFields), qFilter.toArray(), null)
                .groupBy(selectGroupByFields.toArray(new String[0]));
    }

    private DataSet dealDataSet(DataSet leftDataSet,DataSet rightDataSet,PayCheckVO payCheckVO,List<String> selectFields){
        JoinDataSet tempDataSet = leftDataSet.fullJoin(rightDataSet)
                .on("store", "store")
                .on("date", "date")
                .on("paytype", "paytype")
                .on("isneedpay", "isneedpay");
        return tempDataSet.select(selectFields.toArray(new String[0])).finish();
    }

    private List<String> nullFilterList(){
        List<String> selectFields = new ArrayList<>();
        selectFields.add("store is not null");
        return selectFields;
    }


    /**
     * Returns a new list on each call with the four key columns. Every source set is grouped on
     * these, so the unions line up column by column.
     */
    private List<String> getCommonGroupByFields(){
        List<String> selectFields = new ArrayList<>();
        selectFields.add("store");
        selectFields.add("dates");
        selectFields.add("paytype");
        selectFields.add("isneedpay");
        return selectFields;
    }

    /**
     * 计算字段
     * @param dataSet
     * @return
     */
    private Set<String> countField(DataSet dataSet){
        // Takes all current columns and appends derived expressions. Each one is computed per row,
        // before the final grouping sums them.
        Set<String> selectFieldSet = DataSetHelper.getDataSetField(dataSet);
        //E3未结算 = E3-营业款
        selectFieldSet.add("serviceamt - countserviceamt as servicediff");
        // Example: beforeretainamt 20, dateamt 100, nobusinessamt 10, receiptamt 30 and serviceamt
        // 0 give a retainagediff of 100.
        selectFieldSet.add("beforeretainamt + dateamt + nobusinessamt - receiptamt - serviceamt as retainagediff");
        //总存款=本期存款+无款存款+未到账收款+领用收款
        selectFieldSet.add("depositamt + nodepositamt + beforebalafundamt + receiptamt as alldepositamt");
        //营业款差异=存款+余款-之前余款-存款-营业款-E3营业款+营业款调整
        selectFieldSet.add("beforeretainamt + dateamt " +
                "- beforebalafundamt - depositamt- receiptamt - serviceamt + adjustamt as saledepositdiff");
        //非业务差异=非业务存款-非业务款
        selectFieldSet.add("nobusinessamt - nodepositamt as noreceiptdiff");
        //营业款差异=营业款-营业款-E3营业款
        selectFieldSet.add("dateamt - receiptamt - serviceamt as receiptdiff");
        //本期余款=之前应存+时点营业款+非业务款-之前余款-存款-无款存款-营业款-E3营业款-之前退款+营业款调整
        selectFieldSet.add("beforeretainamt + dateamt + nobusinessamt " +
                "- beforebalafundamt - depositamt - nodepositamt " +
                "- receiptamt - serviceamt - refundcustomeramt + adjustamt as todaybalapayamt");
        //营业款存款差异=营业款+调整金额-存款-营业款
        selectFieldSet.add("dateamt + adjustamt - depositamt - receiptamt as countsaledepositdiss");
        // Example for todaybalapayamt: beforeretainamt 20, dateamt 100, nobusinessamt 10,
        // beforebalafundamt 5, depositamt 80, nodepositamt 10 and all else 0 give
        // 20+100+10-5-80-10 = 35. The show-difference option keeps such a row.
        return selectFieldSet;
    }

    /**
     * 收款调整汇总字段
     * @return
     */
    private List<String> getAdjustFields(String direction){
        // Store and date come from the adjustment entry in both directions, and the direction then
        // decides the pay type and the sign. Any other direction string yields only store and
        // dates.
        List<String> selectFields = new ArrayList<>();
        selectFields.add("adjustentry.store as store");
        selectFields.add("to_char(adjustentry.adjustdate,'yyyy-MM-dd') as dates");
        // In rows take the entry's outamount as it is, keyed on inpaytype and that pay type's
        // isneedpay.
        if(DIRECTION_IN.equals(direction)){
            selectFields.add("adjustentry.outamount as adjustamt");
            selectFields.add("adjustentry.inpaytype as paytype");
            selectFields.add("adjustentry.inpaytype.isneedpay as isneedpay");
        }
        // Out rows negate outamount, so outamount 50 gives adjustamt -50 under outpaytype.
        if(DIRECTION_OUT.equals(direction)){
            selectFields.add("adjustentry.outamount * -1 as adjustamt");
            selectFields.add("adjustentry.outpaytype as paytype");
            selectFields.add("adjustentry.outpaytype.isneedpay as isneedpay");
        }
        return selectFields;
    }

    /**
     * 收款小票查询字段
     * @return
     */
    private List<String> getReceiptFields(){
        // Fields come from each receipt entry, so a slip with several entries adds several rows
        // before grouping.
        List<String> selectFields = new ArrayList<>();
        selectFields.add("receiptentry.store as store");
        // Formatting to a 'yyyy-MM-dd' string makes grouping by dates merge all times within one
        // day. Every source query uses this same format, so keys from different sources match.
        selectFields.add("to_char(receiptentry.receiptdate,'yyyy-MM-dd') as dates");
        selectFields.add("receiptentry.paytype as paytype");
        selectFields.add("receiptentry.paytype.isneedpay as isneedpay");
        selectFields.add("receiptentry.receiptamount as receiptamt");
        selectFields.add("receiptentry.serviceamount as serviceamt");
        selectFields.add("receiptentry.countserviceamt as countserviceamt");
        selectFields.add("receiptentry.shouldreturnamount as shouldreturnamount");
        selectFields.add("receiptentry.beforebalanceamount as beforebalanceamount");
        return selectFields;
    }

    /**
     * 收款查询字段
     * @return
     */
    private List<String> getPaymentFields(){
        // The store is read from the header, while each payment entry adds one row with its own
        // date, pay type and amounts.
        List<String> selectFields = new ArrayList<>();
        selectFields.add("paystore as store");
        selectFields.add("to_char(paymententry.paymentdate,'yyyy-MM-dd') as dates");
        selectFields.add("paymententry.paytype as paytype");
        selectFields.add("paymententry.paytype.isneedpay as isneedpay");
        selectFields.add("paymententry.curbizfundamt as depositamt");
        selectFields.add("paymententry.curbiznofundamt as nodepositamt");
        selectFields.add("paymententry.beforebalafundamt as beforebalafundamt");
        selectFields.add("paymententry.beforebalapayamt as beforebalapayamt");
        selectFields.add("paymententry.refundcustomeramt as refund");
        return selectFields;
    }

    /**
     * 销售查询字段
     * @return
     */
    private List<String> getPosField(){
        // Each settlement entry adds one row. Its date comes from finentity.paytime and dateamt is
        // its settleamount.
        List<String> selectFields = new ArrayList<>();
        selectFields.add("salebranchid as store");
        selectFields.add("to_char(finentity.paytime,'yyyy-MM-dd') as dates");
        selectFields.add("finentity.paywaytypeid as paytype");
        selectFields.add("finentity.paywaytypeid.isneedpay as isneedpay");
        selectFields.add("finentity.settleamount as dateamt");
        return selectFields;
    }

    /**
     * 赊销查询字段
     * @return
     */
    private List<String> getCreditField(){
        // Only store, business date and receivable amount are read. getCreditDataSet fills in pay
        // type and isneedpay later.
        List<String> selectFields = new ArrayList<>();
        selectFields.add("salebranchid as store");
        selectFields.add("to_char(bizdate,'yyyy-MM-dd') as dates");
        selectFields.add("receivableamount");
        return selectFields;
    }
    /**
     * 非业务款查询字段
     * @return
     */
    private List<String> getNoBusinessFields(){
        // Store is the header branch and the date is the header bizdate, while pay type and amount
        // come from each non-business entry.
        List<String> selectFields = new ArrayList<>();
        selectFields.add("branch as store");
        selectFields.add("to_char(bizdate,'yyyy-MM-dd') as dates");
        selectFields.add("nobusinessentry.paytype as paytype");
        selectFields.add("nobusinessentry.paytype.isneedpay as isneedpay");
        selectFields.add("nobusinessentry.payamount as nobusinessamt");
        return selectFields;
    }

    /**
     * 收款调整过滤字段
     * @param payCheckVO
     * @return
     */
    private QFilter getAdjustFilter(PayCheckVO payCheckVO,String direction){
        // Only bills with billstatus C are read, as in every filter here. Each optional condition
        // is added only when its value is present: date bounds when non-null, lists when
        // non-empty.
        QFilter filter = new QFilter("billstatus", "=", "C");
        if (payCheckVO.getStartDate() != null){
            filter.and("adjustentry.adjustdate", ">=", payCheckVO.getStartDate());
        }
        if (payCheckVO.getEndDate() != null){
            filter.and("adjustentry.adjustdate", "<=", payCheckVO.getEndDate());
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStore())) {
            filter.and("adjustentry.store", "in", DynamicObjectUtils.getIdList(payCheckVO.getStore()));
        }
        // A store-class choice adds two conditions: the channel class must be in the chosen list,
        // and that class entry's standard number must equal CHANNEL_CLASS.
        if (!CollectionUtils.isEmpty(payCheckVO.getStoreclass())) {
            filter.and("adjustentry.store.channelclassentity.channelclass", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoreclass()));
            filter.and("adjustentry.store.channelclassentity.classstandard.number", "=", CHANNEL_CLASS);
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStoretype())) {
            filter.and("adjustentry.store.channeltype", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoretype()));
        }
        // The pay-type condition follows the direction. It matches inpaytype for in rows and
        // outpaytype for out rows, so each side is kept only when its own pay type was chosen.
        if (!CollectionUtils.isEmpty(payCheckVO.getPaytype())) {
            if(DIRECTION_IN.equals(direction)){
                filter.and("adjustentry.inpaytype", "in", DynamicObjectUtils.getIdList(payCheckVO.getPaytype()));
            }else{
                filter.and("adjustentry.outpaytype", "in", DynamicObjectUtils.getIdList(payCheckVO.getPaytype()));
            }
        }
        return filter;
    }

    /**
     * 收款小票过滤字段
     * @param payCheckVO
     * @return
     */
    private QFilter getReceiptFilter(PayCheckVO payCheckVO){
        // Same pattern as getAdjustFilter, but every path goes through receiptentry, including the
        // store and its class and type.
        QFilter filter = new QFilter("billstatus", "=", "C");
        if (payCheckVO.getStartDate() != null){
            filter.and("receiptentry.receiptdate", ">=", payCheckVO.getStartDate());
        }
        if (payCheckVO.getEndDate() != null){
            filter.and("receiptentry.receiptdate", "<=", payCheckVO.getEndDate());
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStore())) {
            filter.and("receiptentry.store", "in", DynamicObjectUtils.getIdList(payCheckVO.getStore()));
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStoreclass())) {
            filter.and("receiptentry.store.channelclassentity.channelclass", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoreclass()));
            filter.and("receiptentry.store.channelclassentity.classstandard.number", "=", CHANNEL_CLASS);
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStoretype())) {
            filter.and("receiptentry.store.channeltype", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoretype()));
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getPaytype())) {
            filter.and("receiptentry.paytype", "in", DynamicObjectUtils.getIdList(payCheckVO.getPaytype()));
        }
        return filter;
    }

    /**
     * 非业务款过滤字段
     * @param payCheckVO
     * @return
     */
    private QFilter getNoBusinessFilter(PayCheckVO payCheckVO){
        // Store, class and type conditions go through the header branch field, while the pay-type
        // condition goes through nobusinessentry.
        QFilter filter = new QFilter("billstatus", "=", "C");
        if (payCheckVO.getStartDate() != null){
            filter.and("bizdate", ">=", payCheckVO.getStartDate());
        }
        if (payCheckVO.getEndDate() != null){
            filter.and("bizdate", "<=", payCheckVO.getEndDate());
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStore())) {
            filter.and("branch", "in", DynamicObjectUtils.getIdList(payCheckVO.getStore()));
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStoreclass())) {
            filter.and("branch.channelclassentity.channelclass", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoreclass()));
            filter.and("branch.channelclassentity.classstandard.number", "=", CHANNEL_CLASS);
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStoretype())) {
            filter.and("branch.channeltype", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoretype()));
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getPaytype())) {
            filter.and("nobusinessentry.paytype", "in", DynamicObjectUtils.getIdList(payCheckVO.getPaytype()));

        }
        return filter;
    }

    /**
     * 收款过滤字段
     * @param payCheckVO
     * @return
     */
    private QFilter getPaymentFilter(PayCheckVO payCheckVO){
        // Store conditions go through the header paystore, while the date range and pay type apply
        // to paymententry.
        QFilter filter = new QFilter("billstatus", "=", "C");
        if (payCheckVO.getStartDate() != null){
            filter.and("paymententry.paymentdate", ">=", payCheckVO.getStartDate());
        }
        if (payCheckVO.getEndDate() != null){
            filter.and("paymententry.paymentdate", "<=", payCheckVO.getEndDate());
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStore())) {
            filter.and("paystore", "in", DynamicObjectUtils.getIdList(payCheckVO.getStore()));
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStoreclass())) {
            filter.and("paystore.channelclassentity.channelclass", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoreclass()));
            filter.and("paystore.channelclassentity.classstandard.number", "=", CHANNEL_CLASS);
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStoretype())) {
            filter.and("paystore.channeltype", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoretype()));
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getPaytype())) {
            filter.and("paymententry.paytype", "in", DynamicObjectUtils.getIdList(payCheckVO.getPaytype()));
        }
        return filter;
    }
    /**
     * 销售单公用过滤字段
     * @param payCheckVO
     * @return
     */
    private QFilter getPosFilter(PayCheckVO payCheckVO){
        // Besides billstatus C, sales must have salestatus S. Unlike the other filters, the date
        // bounds and the store list are added without any check for null or empty.
        QFilter filter = new QFilter("billstatus", "=", "C");
        filter.and("salestatus", "=", "S");
        filter.and("finentity.paytime", ">=", payCheckVO.getStartDate());
        // The upper bound is PosUnit.getDayAfter applied to the end date, rather than the end date
        // itself as the other filters use.
        filter.and("finentity.paytime", "<=", PosUnit.getDayAfter(payCheckVO.getEndDate()));
        filter.and("salebranchid", "in", DynamicObjectUtils.getIdList(payCheckVO.getStore()));
        if (!CollectionUtils.isEmpty(payCheckVO.getStoreclass())) {
            filter.and("salebranchid.channelclassentity.channelclass", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoreclass()));
            filter.and("salebranchid.channelclassentity.classstandard.number", "=", CHANNEL_CLASS);
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStoretype())) {
            filter.and("salebranchid.channeltype", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoretype()));
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getPaytype())) {
            filter.and("finentity.paywaytypeid", "in", DynamicObjectUtils.getIdList(payCheckVO.getPaytype()));
        }
        return filter;
    }

    /**
     * Uses the same status rules as getPosFilter, but bounds bizdate and checks each value before
     * adding it. It has no pay-type condition, because getPosDataset already decides whether
     * credit rows apply.
     */
    private QFilter getCreditFilter(PayCheckVO payCheckVO){
        QFilter filter = new QFilter("billstatus", "=", "C");
        filter.and("salestatus", "=", "S");
        if (payCheckVO.getStartDate() != null){
            filter.and("bizdate", ">=", payCheckVO.getStartDate());
        }
        if (payCheckVO.getEndDate() != null){
            filter.and("bizdate", "<=", payCheckVO.getEndDate());
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStore())) {
            filter.and("salebranchid", "in", DynamicObjectUtils.getIdList(payCheckVO.getStore()));
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStoreclass())) {
            filter.and("salebranchid.channelclassentity.channelclass", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoreclass()));
            filter.and("salebranchid.channelclassentity.classstandard.number", "=", CHANNEL_CLASS);
        }
        if (!CollectionUtils.isEmpty(payCheckVO.getStoretype())) {
            filter.and("salebranchid.channeltype", "in", DynamicObjectUtils.getIdList(payCheckVO.getStoretype()));
        }
        // Keeps only bills whose basebilltype equals the id of BillTypeEnum.CREDIT, passed as a
        // Long.
        filter.and("basebilltype", "=", Long.valueOf(BillTypeEnum.CREDIT.getId()));
        return filter;
    }

    /**
     * Copies report filter values by field name into a new PayCheckVO. Every later filter and
     * option reads only this object, so these names must match the report's filter fields.
     */
    private PayCheckVO getParam(ReportQueryParam reportQueryParam) {
        FilterInfo filterInfo = reportQueryParam.getFilter();
        PayCheckVO payCheck = new PayCheckVO();
        payCheck.setStartDate(filterInfo.getDate("startdateparam"));
        payCheck.setEndDate(filterInfo.getDate("enddateparam"));

        payCheck.setStore(filterInfo.getDynamicObjectCollection("storeparam"));
        payCheck.setStoreclass(filterInfo.getDynamicObjectCollection("storeclassparam"));
        payCheck.setStoretype(filterInfo.getDynamicObjectCollection("storetypeparam"));
        payCheck.setPaytype(filterInfo.getDynamicObjectCollection("paytypeparam"));
        // iszoreparam decides whether rows with zero dateamt are kept. isshowdiffparam decides
        // whether only rows with a nonzero todaybalapayamt are shown.
        payCheck.setZore(filterInfo.getBoolean("iszoreparam"));
        payCheck.setShowDiff(filterInfo.getBoolean("isshowdiffparam"));
        return payCheck;
    }
}
