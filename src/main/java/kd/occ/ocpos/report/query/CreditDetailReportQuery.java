/*
 * Builds the credit-sale detail report from sale order settlement entries that match the dialog
 * filters and the fixed settlement id. query reads the entries and computes the days left until
 * each receivable date. It applies the optional day comparison, then left-joins per-bill delivery
 * and sign counts and per-entry counts of credit adjustments whose billstatus is C. A final select
 * turns those counts into letter status columns, an isdelay flag and an overType letter, and the
 * overdue-type filter runs last. getFilterInfo builds one QFilter that drives both sale order
 * queries, so the delivery counts cover the same bills as the main rows.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocpos.common.enums.report.ComparisonEnum;
import kd.occ.ocpos.common.util.OwnerUtil;

/**
 * 赊销详情报表查询
 */
public class CreditDetailReportQuery extends AbstractReportListDataPlugin {
    private final static Log logger = LogFactory.getLog(CreditDetailReportQuery.class);

    /**
     * Platform entry point; any exception is logged and rethrown unchanged, so the report
     * framework still sees the failure.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object e) throws Throwable {
        try {
            return query(queryParam);
        } catch (Exception ex) {
            logger.error(ex);
            throw ex;
        }
    }

    /**
     * The steps must keep this order: remainingdays exists only after the pre-select, so the day
     * filter cannot run earlier, and the status expressions in getReportFields need the joined
     * count columns.
     */
    public DataSet query(ReportQueryParam reportQueryParam) {
        FilterInfo filterInfo = reportQueryParam.getFilter();
        QFilter filter = getFilterInfo(filterInfo);
        //1.查出销售订单分录
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder",
                getSaleOrderField(), new QFilter[]{filter}, "bizdate desc");
        //2.选择需要的字段并计算距离付款日天数
        DataSet preSelectDataset = dataSet.select(getPreSelectField());
        //3.过滤
        DataSet posDataset = getFilterDataset(filterInfo, preSelectDataset);
        //4.获取发货、签收状态需要的字段
        DataSet deliveryDataset = getDeliveryDataset(filter);
        //5.关联
        JoinDataSet joinDataSet = posDataset.leftJoin(deliveryDataset).on("billno", "billno");
        // The left join keeps every order entry even when its bill has no delivery rows. The
        // delivery side is already one row per billno, so entries are not duplicated by the join.
        DataSet posResult = joinDataSet.select(
                new String[]{"bizorg", "bizdate", "billno", "branch", "member", "customerphone", "remainingdays", "entryid",
                        "settlecurrid", "debitopr", "notsettleamount", "alrsettleamount", "receivabledate", "settleamount"},
                new String[]{"undelieverqty", "delieverqty", "sign", "partsign", "unsign"}
        ).finish();
        //6.是否延迟
        DataSet creditAdjustDataset = getCreditAdjustDataset();
        //7.关联
        JoinDataSet creditJoinset = posResult.leftJoin(creditAdjustDataset).on("entryid", "entryid");
        // The adjustment side is grouped by entryid, so each order entry matches at most one row,
        // and entries with no adjustment stay in the result.
        DataSet result = creditJoinset.select(
                new String[]{"bizorg", "bizdate", "billno", "branch", "member", "customerphone", "unsign",
                        "sign", "partsign", "undelieverqty", "delieverqty", "remainingdays", "settlecurrid", "debitopr",
                        "notsettleamount", "alrsettleamount", "receivabledate", "settleamount"},
                new String[]{"adjustQty"}).finish();
        //8.计算出状态字段
        DataSet report = result.select(getReportFields());
        //9.状态过滤
        return getPresentTypeFilterSet(report, reportQueryParam);
    }

    // 按比较方式过滤距离付款日天数与过滤条件天数比较的赊账记录
    private DataSet getFilterDataset(FilterInfo filterInfo, DataSet preSelectDataset) {
        // 获取过滤条件中的比较方式(小于、大于、等于类型)
        String dropDownValue = filterInfo.getString("comparison");
        String comparisonSymbol = ComparisonEnum.getComparisonSymbol(dropDownValue);
        int remainingday = filterInfo.getInt("remainingdayfilter");
        // With no comparison chosen every row passes, whatever day count was entered. Otherwise a
        // symbol such as < with 5 days yields the expression "remainingdays< 5".
        if (StringUtils.isEmpty(dropDownValue)) {
            return preSelectDataset;
        } else {
            //过滤条件filterInfo中的天数值与preSelectDataset中新增列的值比较大小返回新的DataSet
            return preSelectDataset.filter("remainingdays" + comparisonSymbol + " " + remainingday);
        }
    }

    // 发货明细
    private DataSet getDeliveryDataset(QFilter filter) {
        // Re-runs the sale order query with the same filter at delivery-line level, giving one row
        // per delivery line of each bill.
        DataSet deliveryDataset = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder",
                "billno,goodsentryentity.salesorderdelivery.deliverystatus.id as deliverystatusid,"
                        + "goodsentryentity.salesorderdelivery.signstatus as signstatus",
                new QFilter[]{filter}, "bizdate");
        // Each delivery line becomes 0/1 flags, and summing them per billno gives counts. For
        // example, a bill with three lines whose signstatus values are A, D and D yields unsign 1,
        // sign 2 and partsign 0.
        return deliveryDataset.select(getAdjustPreSelectFields()).groupBy(new String[]{"billno"}).sum("undelieverqty")
                .sum("delieverqty").sum("unsign").sum("sign").sum("partsign").finish();
    }

    /**
     * Status letters are derived from the summed counts in a fixed order, so the first matching
     * branch wins.
     */
    private String getReportFields() {
        List<String> repotField = getCommonField();
        repotField.add("remainingdays");
        // undelieverqty 0 gives A whatever delieverqty is; undelieverqty 1 with delieverqty 0
        // gives B; undelieverqty 1 with delieverqty 2 gives C.
        repotField.add("case when undelieverqty = 0 then 'A' when delieverqty = 0  then 'B' else 'C' end as deliverystatus");
        // A bill with unsign 0 and partsign 0 is C even if sign is 0 too. Counts unsign 2, sign 0,
        // partsign 0 give A, and any mix involving partsign gives B.
        repotField.add("case when unsign = 0 and partsign = 0 then 'C' when sign = 0  and partsign = 0 then 'A' else 'B' end as signallstatus");
        // adjustQty is the number of adjustment entries pointing at this order entry; any positive
        // count marks the entry as delayed.
        repotField.add("case when adjustQty > 0 then true  else false end as isdelay");
        // Only a negative remainingdays is A, so an entry due today (0) or one with nothing left
        // unsettled (forced to 0) is B.
        repotField.add("case when remainingdays < 0 then 'A' else 'B' end as overType");
        return String.join(",", repotField);
    }

    /**
     * Maps each delivery line to 0/1 flags that the groupBy sums in getDeliveryDataset consume.
     * The status ids are compared as long literals.
     */
    private String getAdjustPreSelectFields() {
        List<String> preSelectFields = new ArrayList<>(16);
        preSelectFields.add("billno");
        preSelectFields.add("case when deliverystatusid =1026065142993238016L then 1 else 0 end as undelieverqty");
        //已发货
        preSelectFields.add("case when deliverystatusid in(1026078976696892416L,1026079259451832320L)"
                + " then 1 else 0 end as delieverqty");
        //未签收、待签收
        preSelectFields.add("case when signstatus in('A','B') then 1 else 0 end as unsign");
        // Signstatus A or B counts as unsign, C as partsign and D as sign; any other value adds to
        // none of the three counters.
        preSelectFields.add("case when signstatus ='C' then 1 else 0 end as partsign");
        preSelectFields.add("case when signstatus ='D' then 1 else 0 end as sign");
        return String.join(",", preSelectFields);
    }

    /**
     * Counts, per sale order settlement entry id (finentryid), the entries of credit adjustment
     * bills whose billstatus is C. The count becomes adjustQty, and null is passed for ordering
     * because none is needed before grouping.
     */
    private DataSet getCreditAdjustDataset() {
        QFilter filter = new QFilter("billstatus", "=", "C");
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_custcreditadjust",
                "entryentity.finentryid as entryid", new QFilter[]{filter}, null);
        return dataSet.groupBy(new String[]{"entryid"}).count("adjustQty").finish();
    }

    /**
     * Always starts from the fixed settlement id and always ends with the branch credit-enabled
     * condition. Each dialog field left empty adds no condition, except the branch field, which
     * falls back to the user's branches.
     */
    private QFilter getFilterInfo(FilterInfo filterInfo) {
        QFilter filter = new QFilter("finentity.setllementid.id", "=", 15L);
        DynamicObjectCollection orgs = filterInfo.getDynamicObjectCollection("orgfilter");

        if (!CollectionUtils.isEmpty(orgs)) {
            filter.and("bizorgid.id", "in", orgs.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }

        DynamicObjectCollection branchs = filterInfo.getDynamicObjectCollection("branchfilter");
        if (!CollectionUtils.isEmpty(branchs)) {
            filter.and("salebranchid.id", "in", branchs.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        } else {
            // Without a chosen branch, the report is limited to the branch ids OwnerUtil returns
            // for the current user.
            List<Long> branchId = OwnerUtil.getBranchId(UserServiceHelper.getCurrentUserId());
            filter.and("salebranchid.id", "in", branchId);
        }

        DynamicObjectCollection channelTypes = filterInfo.getDynamicObjectCollection("channeltypefilter");
        if (!CollectionUtils.isEmpty(channelTypes)) {
            filter.and("salebranchid.channeltype.id", "in", channelTypes.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }

        DynamicObjectCollection grades = filterInfo.getDynamicObjectCollection("gradefilter");
        if (!CollectionUtils.isEmpty(grades)) {
            filter.and("salebranchid.grade.id", "in", grades.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }

        DynamicObjectCollection members = filterInfo.getDynamicObjectCollection("vipfilter");
        if (!CollectionUtils.isEmpty(members)) {
            filter.and("member.id", "in", members.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }

        DynamicObjectCollection vipTypes = filterInfo.getDynamicObjectCollection("viptypefilter");
        if (!CollectionUtils.isEmpty(vipTypes)) {
            filter.and("member.viptype.id", "in", vipTypes.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }

        // Business date and receivable date ranges are inclusive at both ends, and each bound is
        // optional on its own.
        Date startDate = filterInfo.getDate("startdate");
        if (startDate != null) {
            filter.and("bizdate", ">=", startDate);
        }

        Date endDate = filterInfo.getDate("enddate");
        if (endDate != null) {
            filter.and("bizdate", "<=", endDate);
        }
        Date recievestartdate = filterInfo.getDate("recievestartdate");
        if (recievestartdate != null) {
            filter.and("finentity.receivabledate", ">=", recievestartdate);
        }
        Date revieveenddate = filterInfo.getDate("recieveenddate");
        if (revieveenddate != null) {
            filter.and("finentity.receivabledate", "<=", revieveenddate);
        }
        //分公司启用赊销
        filter.and("salebranchid.isenablecredit", "=", Boolean.TRUE);
        return filter;
    }

    /**
     * Keeps entryid for the later join with the adjustments and adds the computed remainingdays
     * column, which the day filter needs.
     */
    private String getPreSelectField() {
        List<String> commonField = getCommonField();
        commonField.add("entryid");
        commonField.add(getRemainingDay());
        return String.join(",", commonField);
    }

    //获取距离付款日天数，大于0表示未逾期，等于0表示今天到期，小于0表示已逾期
    private String getRemainingDay() {
        // The TO_CHAR/TO_DATE round trip drops the time of day, so the difference is counted in
        // whole calendar days.
        String receivableDate = "TO_DATE(TO_CHAR(receivabledate,'yyyy-MM-dd'),'yyyy-MM-dd')";
        String sysDate = "TO_DATE(TO_CHAR(Now(),'yyyy-MM-dd'),'yyyy-MM-dd')";

        // DATEDIF runs from today to the receivable date: due in 3 days gives 3, and due 2 days
        // ago gives -2. Entries with nothing unsettled get 0 and so never count as overdue.
        return "case when notsettleamount > 0 then DATEDIF(" + sysDate + "," + receivableDate + ", 'D') else 0 end as remainingdays";
    }

    //获取销售订单中的字段
    private String getSaleOrderField() {
        // Columns are aliased to the short names used by getCommonField. The finentity fields give
        // one row per settlement entry, so one bill can appear on several rows.
        return "id,bizorgid bizorg,salebranchid branch,member,customerphone,bizdate,billno,finentity.id entryid,finentity.receivabledate receivabledate,"
                + "finentity.settlecurrid settlecurrid,finentity.alrsettleamount alrsettleamount,finentity.notsettleamount notsettleamount,finentity.settleamount settleamount,"
                + "debitopr";
    }

    //获取基本的字段信息
    private List<String> getCommonField() {
        // Returns a fresh list on each call, so callers can append their own columns without
        // affecting other callers.
        List<String> commonFields = new ArrayList<>(64);
        commonFields.add("bizorg");
        commonFields.add("branch");
        commonFields.add("member");
        commonFields.add("customerphone");
        commonFields.add("bizdate");
        commonFields.add("billno");
        commonFields.add("settlecurrid");
        commonFields.add("debitopr");
        commonFields.add("notsettleamount");
        commonFields.add("alrsettleamount");
        commonFields.add("receivabledate");
        commonFields.add("settleamount");
        return commonFields;
    }

    //状态过滤
    private DataSet getPresentTypeFilterSet(DataSet dataSet, ReportQueryParam reportQueryParam) {
        FilterInfo filterinfo = reportQueryParam.getFilter();
        String saletypeid = filterinfo.getString("overdatefilter");
        if (StringUtils.isEmpty(saletypeid)) {
            return dataSet;
        }
        // overdatefilter holds comma-separated overType letters, and empty pieces are dropped, so
        // "A,,B" becomes [A, B].
        String[] saletypes = saletypeid.split(",");
        List<String> overType = Arrays.stream(saletypes).filter(s -> !"".equals(s)).collect(Collectors.toList());
        Map<String, Object> params = new HashMap<String, Object>(16);
        params.put("overDateType", overType);
        // The list is passed as the named parameter overDateType. The matching rows are then
        // ordered by business date, newest first.
        return dataSet.filter("overType in overDateType", params).orderBy(new String[]{"bizdate desc"});
    }
}
