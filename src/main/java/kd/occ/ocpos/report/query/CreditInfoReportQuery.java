/*
 * Builds the credit account summary report. Each credit account row that matches the filters is
 * enriched with totals from audited sale orders that still have unsettled amounts. Sale order
 * settlement rows are split into two groups by fixed member type ids, each group is summed per
 * credit account with its earliest overdue date, and the two groups are full-joined into one row
 * per account. That result is left-joined to the accounts, and the last select picks the larger of
 * the two groups' maximum overdue days. A row is overdue when its receivable date, cut to the day,
 * is before today.
 */
package kd.occ.ocpos.report.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.enums.StatusEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocpos.common.enums.SaleStatusEnum;

public class CreditInfoReportQuery extends AbstractReportListDataPlugin {
    private static final Log log = LogFactory.getLog(CreditInfoReportQuery.class, "ocpos");

    /**
     * Platform entry point; exceptions are logged to the ocpos log and rethrown unchanged.
     */
    @Override
    public DataSet query(ReportQueryParam param, Object o) throws Throwable {
        try {
            return getData(param);
        } catch (Exception ex) {
            log.error(ex);
            throw ex;
        }
    }

    /**
     * The left join on the account id keeps accounts that have no qualifying sale orders. The two
     * select lists name the left and right columns, and the last select derives the single
     * maxoverdueday.
     */
    private DataSet getData(ReportQueryParam param) {
        QFilter filter = getFilter(param);
        DataSet creditAccountInfo = getCreditAccountInfo(filter);
        DataSet saleOrder = getSaleOrder();
        // 信用台账
        return creditAccountInfo
                // 销售订单
                .leftJoin(saleOrder).on("id", "creditaccountid")
                .select(getCreditAccountFields(),
                        getSaleOrderFields())
                .finish()
                .select(getSelectFields());
    }

    private DataSet getCreditAccountInfo(QFilter filter) {
        // overduetimes is renamed to overduenum so that it matches the column list in
        // getCreditInfoFields.
        String selectFields =
                "id, "
                // 结算组织
                + "settleorgid as org, "
                // 分公司
                + "branch, "
                // 币别
                +  "currencyid, "
                // 信用额度
                +  "credittotal, "
                // 已用额度
                + "usedamount, "
                // 可用额度
                + "limitbalance, "
                // 逾期金额
                + "overdueamount, "
                // 逾期次数
                + "overduetimes as overduenum, "
                + "0 as maxoverdueday";
        // 查询赊销台账
        return
                QueryServiceHelper.queryDataSet(this.getClass().getName(),
                        "ocdbd_credit_accountinfo",
                        selectFields,
                        filter.toArray(), null);
    }

    /**
     * Only orders with a member, audited billstatus, the STATUS_S sale status, the fixed
     * settlement id and a positive unsettled amount contribute, so fully settled entries add
     * nothing to any total.
     */
    private DataSet getSaleOrder() {
        String selectFields =
                // 会员类型
                "member.viptypeid as viptypeid, "
                // 账户id
                + "finentity.creditaccountid as creditaccountid, "
                // 应收金额
                +  "finentity.notsettleamount as notsettleamount, "
                // 应收日
                + "finentity.receivabledate as receivabledate";
        QFilter filter = new QFilter("finentity.setllementid.id", "=", 15L);
        filter.and("member", ">", 0L);
        filter.and("billstatus", "=", StatusEnum.AUDIT.getValue());
        filter.and("salestatus", "=", SaleStatusEnum.STATUS_S.getValue());
        filter.and("finentity.notsettleamount", ">", BigDecimal.ZERO);
        // 查询销售订单
        DataSet saleOrders = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "ocpos_saleorder",
                selectFields,
                filter.toArray(), null);
        // Rows whose viptypeid matches neither fixed id fall into neither group and are left out
        // of the totals.
        DataSet personData = getPersonData(saleOrders);
        DataSet companyData = getCompanyData(saleOrders);
        // 销售订单
        return personData
                .fullJoin(companyData)
                .on("creditaccountid", "creditaccountid")
                .select(getLastPersonDataFields(), getLastCompanyDataFields())
                .finish();
    }

    /**
     * Sums unsettled amounts, overdue amounts and overdue flags per credit account. Because
     * non-overdue rows carry today's date, min gives the earliest overdue receivable date, or
     * today when no row is overdue.
     */
    private DataSet getPersonData(DataSet dataSet) {
        return dataSet
                .where("viptypeid = 1069512944246953984")
                .select(getPersonDataFields())
                .groupBy(new String[]{"creditaccountid"})
                .sum("pusedamount")
                .sum("poverdueamount")
                .sum("poverduenum")
                .min("pminoverduedate")
                .finish();
    }

    /**
     * Same aggregation as getPersonData but for the other member type id, producing the c-prefixed
     * columns.
     */
    private DataSet getCompanyData(DataSet dataSet) {
        return dataSet
                .where("viptypeid = 1069513413337666560")
                .select(getCompanyDataFields())
                .groupBy(new String[]{"creditaccountid"})
                .sum("cusedamount")
                .sum("coverdueamount")
                .sum("coverduenum")
                .min("cminoverduedate")
                .finish();
    }

    /**
     * Conditions apply to credit account fields. Empty dialog fields add nothing, and the branch
     * credit-enabled condition is always added.
     */
    private QFilter getFilter(ReportQueryParam param) {
        FilterInfo filterInfo = param.getFilter();
        QFilter filter = F7Utils.getCommonStatusFilter();
        DynamicObjectCollection orgs = filterInfo.getDynamicObjectCollection("orgfilter");
        if (!CollectionUtils.isEmpty(orgs)) {
            List<Long> orgIds = DynamicObjectUtils.getIdList(orgs);
            filter.and("settleorgid", "in", orgIds);
        }
        DynamicObjectCollection branches = filterInfo.getDynamicObjectCollection("branchfilter");
        if (!CollectionUtils.isEmpty(branches)) {
            List<Long> branchIds = DynamicObjectUtils.getIdList(branches);
            filter.and("branch", "in", branchIds);
        }
        DynamicObjectCollection grades = filterInfo.getDynamicObjectCollection("gradefilter");
        if (!CollectionUtils.isEmpty(grades)) {
            List<Long> gradeIds = DynamicObjectUtils.getIdList(grades);
            filter.and("branch.grade", "in", gradeIds);
        }
        DynamicObjectCollection branchTypes = filterInfo.getDynamicObjectCollection("channeltypefilter");
        if (!CollectionUtils.isEmpty(branchTypes)) {
            List<Long> branchTypeIds = DynamicObjectUtils.getIdList(branchTypes);
            filter.and("branch.channeltype", "in", branchTypeIds);
        }
        DynamicObject currency = filterInfo.getDynamicObject("currencyfilter");
        if (currency != null) {
            long currencyId = DynamicObjectUtils.getPkValue(currency);
            filter.and("currencyid", "=", currencyId);
        }
        //分公司启用赊销
        filter.and("branch.isenablecredit", "=", Boolean.TRUE);
        return filter;
    }

    /**
     * 以会员类型为个人分组
     */
    private String [] getPersonDataFields() {
        // These expressions run on each sale order row before grouping, so each row contributes
        // its own amount, a 0/1 overdue flag and a candidate date.
        List<String> selectFields = new ArrayList<>();
        // 台账id
        selectFields.add("creditaccountid");
        // 已用金额
        selectFields.add("notsettleamount as pusedamount");
        // 逾期金额
        selectFields.add(getOverdueLimit() + " as poverdueamount");
        // 逾期次数
        selectFields.add(getOverdueNum() + " as poverduenum");
        // 最早逾期日
        selectFields.add(getOverdueDate() + " as pminoverduedate");
        return selectFields.toArray(new String[0]);
    }

    /**
     * 以会员类型为企业分组
     */
    private String [] getCompanyDataFields() {
        List<String> selectFields = new ArrayList<>();
        // 台账id
        selectFields.add("creditaccountid");
        // 已用金额
        selectFields.add("notsettleamount as cusedamount");
        // 逾期金额
        selectFields.add(getOverdueLimit() + " as coverdueamount");
        // 逾期次数
        selectFields.add(getOverdueNum() + " as coverduenum");
        // 最早逾期日
        selectFields.add(getOverdueDate() + " as cminoverduedate");
        return selectFields.toArray(new String[0]);
    }

    /**
     * Turns the earliest overdue date into a day count: an earliest date 10 days ago gives 10, and
     * today, meaning no overdue row, gives 0.
     */
    private String [] getLastPersonDataFields() {
        List<String> selectFields = new ArrayList<>();
        // 台账id
        selectFields.add("creditaccountid");
        // 已用金额、逾期金额、逾期次数
        selectFields.addAll(getPersonFields());
        // 最大逾期天数
        selectFields.add(getMaxOverdueDay("pminoverduedate") + " as pmaxoverdueday");
        return selectFields.toArray(new String[0]);
    }

    /**
     * Same as getLastPersonDataFields but over the c-prefixed columns; creditaccountid is selected
     * only from the left side of the full join.
     */
    private String [] getLastCompanyDataFields() {
        List<String> selectFields = new ArrayList<>(getCompanyFields());
        // 最大逾期天数
        selectFields.add(getMaxOverdueDay("cminoverduedate") + " as cmaxoverdueday");
        return selectFields.toArray(new String[0]);
    }

    /**
     * Right-side columns of the account join; the names must match the aliases produced in
     * getSaleOrder.
     */
    private String [] getSaleOrderFields() {
        List<String> selectFields = new ArrayList<>(getPersonFields());
        // 个人最大逾期天数
        selectFields.add("pmaxoverdueday");
        selectFields.addAll(getCompanyFields());
        // 企业最大逾期天数
        selectFields.add("cmaxoverdueday");
        return selectFields.toArray(new String[0]);
    }

    /**
     * Left-side columns of the account join, taken from getCreditAccountInfo's aliases.
     */
    private String [] getCreditAccountFields() {
        List<String> selectFields = new ArrayList<>(getCreditInfoFields());
        // 最大逾期天数
        selectFields.add("maxoverdueday");
        return selectFields.toArray(new String[0]);
    }

    /**
     * The final column set, in which maxoverdueday is recomputed from the two group maxima.
     */
    private String [] getSelectFields() {
        List<String> selectFields = new ArrayList<>();
        selectFields.addAll(getCreditInfoFields());
        selectFields.addAll(getPersonFields());
        selectFields.addAll(getCompanyFields());
        // 最大逾期天数
        selectFields.add("case when pmaxoverdueday >= cmaxoverdueday or cmaxoverdueday is null then pmaxoverdueday else cmaxoverdueday end as maxoverdueday");
        return selectFields.toArray(new String[0]);
    }

    /**
     * 基本信息
     */
    private List<String> getCreditInfoFields() {
        List<String> selectFields = new ArrayList<>();
        // 结算组织
        selectFields.add("org");
        // 分公司
        selectFields.add("branch");
        // 币别
        selectFields.add("currencyid");
        // 信用额度
        selectFields.add("credittotal");
        // 已用额度
        selectFields.add("usedamount");
        // 可用额度
        selectFields.add("limitbalance");
        // 逾期金额
        selectFields.add("overdueamount");
        // 逾期次数
        selectFields.add("overduenum");
        return selectFields;
    }

    /**
     * 个人类型数据
     */
    private List<String> getPersonFields() {
        List<String> selectFields = new ArrayList<>();
        // 已用金额
        selectFields.add("pusedamount");
        // 逾期金额
        selectFields.add("poverdueamount");
        // 逾期次数
        selectFields.add("poverduenum");
        return selectFields;
    }

    /**
     * 企业类型数据
     */
    private List<String> getCompanyFields() {
        List<String> selectFields = new ArrayList<>();
        // 已用金额
        selectFields.add("cusedamount");
        // 逾期金额
        selectFields.add("coverdueamount");
        // 逾期次数
        selectFields.add("coverduenum");
        return selectFields;
    }

    /**
     * 逾期需要对比应收日，未逾期都为0
     */
    private String getOverdueLimit() {
        // A row is overdue only when its day-truncated receivable date is strictly before today.
        // An unsettled amount of 100 due yesterday gives 100, due today gives 0, and a missing
        // receivable date gives 0.
        return "case when receivabledate is null then 0 when "
                + getDateFilter() + " then notsettleamount else 0 end";
    }

    /**
     * Summing these 0/1 flags per account counts that account's overdue order rows.
     */
    private String getOverdueNum() {
        return "case when receivabledate is null then 0 when "
                + getDateFilter() + " then 1 else 0 end";
    }

    /**
     * Non-overdue and undated rows get today's date, so they never pull the min below a real
     * overdue date.
     */
    private String getOverdueDate() {
        String receivableDate = getReceivableDate();
        String sysDate = getSysDate();
        return "case when receivabledate is null then " + sysDate + " when "
                + getDateFilter() + " then " + receivableDate + " else " + sysDate + " end";
    }

    /**
     * The comparison is strict, so a receivable date equal to today is not overdue.
     */
    private String getDateFilter() {
        String receivableDate = getReceivableDate();
        String sysDate = getSysDate();
        return receivableDate + " < " + sysDate;
    }

    /**
     * The TO_CHAR/TO_DATE round trip removes the time of day, so comparisons and DATEDIF work on
     * whole days.
     */
    private String getReceivableDate() {
        return "TO_DATE(TO_CHAR(receivabledate,'yyyy-MM-dd'),'yyyy-MM-dd')";
    }

    private String getSysDate() {
        return "TO_DATE(TO_CHAR(Now(),'yyyy-MM-dd'),'yyyy-MM-dd')";
    }

    /**
     * key names a date column produced by the grouped min. DATEDIF runs from that date to today,
     * so a date of today or earlier gives zero or a positive count.
     */
    private String getMaxOverdueDay(String key) {
        String minOverdueDate = "TO_DATE(TO_CHAR(" + key + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        String sysDate = getSysDate();
        return "DATEDIF( " + minOverdueDate + " ," + sysDate + ", 'D')";
    }

}
