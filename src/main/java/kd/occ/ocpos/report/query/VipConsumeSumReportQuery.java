/*
 * Builds the member consumption summary. Sales and return bills in the date range are queried once
 * each, the filter-panel choices are applied in memory, and rows are totalled per member within
 * one summary dimension. Codes B, C and D group by sale department, brand and goods class, and any
 * other code groups by branch. getDataSetField fills the column lists that drive two grouping
 * passes, and getData joins each dimension value's overall amount so a share can be computed.
 * getColumns hides the unchosen dimension columns, so the switches in all four places must stay in
 * step.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.EnumBillStatus;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocpos.business.commonhelper.OrgHelper;
import kd.occ.ocpos.common.enums.BillTypeEnum;

/**
 * ClassName: VipConsumeSumReportQuery
 * Function: 会员消费汇总表
 *
 */
public class VipConsumeSumReportQuery extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam queryParam, Object o) {
        FilterInfo filterInfo = queryParam.getFilter();
        // Only bill state, bill type, booking and dates go to the database. This unfiltered result
        // also yields the share denominators, so adding filter-panel choices here would shrink
        // those totals too.
        QFilter filter = new QFilter("billstatus", "=", EnumBillStatus.C);
        filter.and("basebilltype", "<>", Long.valueOf(BillTypeEnum.RESERVE.getId()));
        filter.and("goodsentryentity.isbook", "=", Boolean.FALSE);

        Date dtStartDate = filterInfo.getDate("startdate");
        Date dtEndDate = filterInfo.getDate("enddate");
        if (dtStartDate != null && dtEndDate != null) {
            dtEndDate = DateUtil.dayAdd(dtEndDate, 1);
            filter.and("auditdate", ">=", dtStartDate);
            filter.and("auditdate", "<", dtEndDate);
        }

        //取销售单数据
        List<String> lstFieldKey = getSaleOrderField(false);
        DataSet dsSaleOrder = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder",
                StringUtils.join(lstFieldKey.toArray(), ','), filter.toArray(), null);
        //取销售退货单数据
        List<String> lstRetFieldKey = getSaleOrderField(true);
        DataSet dsSaleReturn = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder_return",
                StringUtils.join(lstRetFieldKey.toArray(), ','), filter.toArray(), null);

        //统计消费次数、退货次数、最后消费时间数据行
        String strWhere = getFilterInfo(filterInfo);
        // copy() lets the originals still feed the union below. The string filter is evaluated in
        // memory against column aliases, not against entity fields.
        DataSet dsSaleOrderRlt = dsSaleOrder.copy().filter(strWhere);
        DataSet dsSaleReturnRlt = dsSaleReturn.copy().filter(strWhere);

        //计算金额
        DataSet dsData = dsSaleOrder.union(dsSaleReturn);

        String summaryDimension = filterInfo.getString("summarydimensionfilter");
        List<String> lstSelectField = new ArrayList<>(0);
        List<String> lstGroupField = new ArrayList<>(0);
        List<String> lstReportField = new ArrayList<>(0);
        List<String> lstSummaryField = new ArrayList<>(0);
        getDataSetField(summaryDimension, lstSelectField, lstGroupField, lstReportField, lstSummaryField);


        String[] selectFieldArray = lstSelectField.toArray(new String[0]);
        String[] groupFieldArray = lstGroupField.toArray(new String[0]);
        String[] reportFieldArray = lstReportField.toArray(new String[0]);
        String[] summaryFieldArray = lstSummaryField.toArray(new String[0]);


        // The first pass collapses entry lines to one row per bill, member and dimension value,
        // because Id and the constant counters are group keys and only the amount is summed. E.g.
        // a sales bill with three lines of 10, 20 and 30 in one branch becomes one row with amount
        // 60 and consumecnt 1.
        DataSet groupSaleOrder = dsSaleOrderRlt.select(selectFieldArray).
                groupBy(groupFieldArray).sum("consumeamount").
                finish();
        DataSet groupSaleReturn = dsSaleReturnRlt.select(selectFieldArray).
                groupBy(groupFieldArray).sum("consumeamount").
                finish();
        DataSet dsFullData = groupSaleOrder.union(groupSaleReturn);

        // The second pass adds the per-bill rows per dimension value, member and masked mobile,
        // sums the amounts and counters, and keeps the latest audit date. Continuing the example,
        // two such sales bills and one return give consumecnt 2 and returncnt 1.
        DataSet dsFinalRlt = dsFullData.select(reportFieldArray).
                groupBy(summaryFieldArray).
                sum("consumeamount").
                sum("consumecnt").
                sum("returncnt").
                max("lastconsumedate").
                finish();

        //计算金额占比
        DataSet dsFinalData = getData(summaryDimension, dsData, dsFinalRlt, lstReportField);
        // getData has already appended amount to lstReportField, so this select keeps the joined
        // total and adds the share. E.g. a member spending 250 in a branch whose total is 1000
        // gets 250/1000*100 = 25. A zero on either side gives 0, which also avoids dividing by
        // zero.
        lstReportField.add("(case when amount = 0 OR consumeamount = 0 then 0 else consumeamount/ amount * 100 end) as consumeratio");
        reportFieldArray = lstReportField.toArray(new String[0]);
        dsFinalData = dsFinalData.select(reportFieldArray);
        return dsFinalData;
    }

    /**
     * 根据汇总维度获取列头
     *
     * @param columns 列头
     * @return 列头
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        // Each case removes the three dimension columns not chosen, and A keeps branch. An unknown
        // code, or a missing query param or filter, leaves every column. Each removal casts to
        // ReportColumn, so every column in the list must be of that type.
        ReportQueryParam queryParam = getQueryParam();
        if (queryParam != null) {
            FilterInfo filterInfo = queryParam.getFilter();
            if (filterInfo != null) {
                String summaryDimension = filterInfo.getString("summarydimensionfilter");

                switch (summaryDimension) {
                    case "A": {
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "brand"));
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "goodsclass"));
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "saledepartment"));
                        break;
                    }
                    case "B": {
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "brand"));
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "goodsclass"));
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "branch"));
                        break;
                    }
                    case "C": {
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "branch"));
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "goodsclass"));
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "saledepartment"));
                        break;
                    }
                    case "D": {
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "branch"));
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "brand"));
                        columns.removeIf(x -> StringUtils.equals(((ReportColumn) x).getFieldKey(), "saledepartment"));
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        return columns;
    }

    /**
     * 根据汇总维度初始化统计过程字段
     *
     * @param summaryDimension 汇总维度
     * @param lstSelectField   select字段列表
     * @param lstGroupField    分组字段列表
     * @param lstReportField   结果字段列表
     * @param lstSummaryField  合并字段列表
     */
    private void getDataSetField(String summaryDimension,
                                 List<String> lstSelectField,
                                 List<String> lstGroupField,
                                 List<String> lstReportField,
                                 List<String> lstSummaryField) {
        // The four lists are filled in parallel. Select holds the columns read in the first pass
        // and group holds its keys; report holds the columns of the second pass and summary holds
        // its keys. Only the dimension column differs between cases.
        switch (summaryDimension) {
            case "B": {
                lstSelectField.add("saledepartment");
                lstGroupField.add("saledepartment");
                lstReportField.add("saledepartment");
                lstSummaryField.add("saledepartment");
                break;
            }
            case "C": {
                lstSelectField.add("brand");
                lstGroupField.add("brand");
                lstReportField.add("brand");
                lstSummaryField.add("brand");
                break;
            }
            case "D": {
                lstSelectField.add("goodsclass");
                lstGroupField.add("goodsclass");
                lstReportField.add("goodsclass");
                lstSummaryField.add("goodsclass");
                break;
            }
            default: {
                lstSelectField.add("branch");
                lstGroupField.add("branch");
                lstReportField.add("branch");
                lstSummaryField.add("branch");
                break;
            }
        }

        // Id, the counters and the date are group keys only in the first pass, so the second pass
        // aggregates over bills. consumeamount is never a key because it is the summed value.
        lstGroupField.add("Id");
        lstSelectField.add("Id");
        lstGroupField.add("member");
        lstSelectField.add("member");
        lstReportField.add("member");
        lstSummaryField.add("member");
        lstGroupField.add("shortmobile");
        lstSelectField.add("shortmobile");
        // The mobile is masked in the second-pass select, so grouping uses the masked text. Member
        // is still a key, so two members with the same masked text stay apart.
        lstReportField.add("(SUBSTR(shortmobile,0,4)||'****'||SUBSTR(shortmobile,8,4)) as shortmobile");
        lstSummaryField.add("shortmobile");
        lstSelectField.add("consumeamount");
        lstReportField.add("consumeamount");
        lstGroupField.add("consumecnt");
        lstSelectField.add("consumecnt");
        lstReportField.add("consumecnt");
        lstGroupField.add("returncnt");
        lstSelectField.add("returncnt");
        lstReportField.add("returncnt");
        lstGroupField.add("lastconsumedate");
        lstSelectField.add("lastconsumedate");
        lstReportField.add("lastconsumedate");
    }

    /**
     * 根据汇总维度增加合计金额占比
     *
     * @param summaryDimension 汇总维度
     * @param dsData           数据来源
     * @param dsFullRlt        合并结果
     * @param lstReportField   结果字段列表
     * @return 结果集
     */
    private DataSet getData(String summaryDimension, DataSet dsData, DataSet dsFullRlt, List<String> lstReportField) {
        // Appending amount also changes the caller's list, and query depends on that to keep the
        // column in its final select.
        lstReportField.add("amount");
        DataSet dsDataRlt;
        String[] reportFieldArray = lstReportField.toArray(new String[0]);
        DataSet dsGroupSumData;
        // Each case totals the source amounts per dimension value, renames the total to amount and
        // left-joins it on the dimension column. Every summary row is kept, and amount is null
        // where no total matches.
        switch (summaryDimension) {
            case "B": {
                dsGroupSumData = dsData.select(new String[]{"saledepartment", "consumeamount"})
                        .groupBy(new String[]{"saledepartment"}).sum("consumeamount").finish();
                dsGroupSumData = dsGroupSumData.select(new String[]{"saledepartment", "consumeamount as amount"});
                dsDataRlt = dsFullRlt.leftJoin(dsGroupSumData).on("saledepartment", "saledepartment").select(reportFieldArray).finish();
                break;
            }
            case "C": {
                dsGroupSumData = dsData.select(new String[]{"brand", "consumeamount"})
                        .groupBy(new String[]{"brand"}).sum("consumeamount").finish();
                dsGroupSumData = dsGroupSumData.select(new String[]{"brand", "consumeamount as amount"});
                dsDataRlt = dsFullRlt.leftJoin(dsGroupSumData).on("brand", "brand").select(reportFieldArray).finish();
                break;
            }
            case "D": {
                dsGroupSumData = dsData.select(new String[]{"goodsclass", "consumeamount"})
                        .groupBy(new String[]{"goodsclass"}).sum("consumeamount").finish();
                dsGroupSumData = dsGroupSumData.select(new String[]{"goodsclass", "consumeamount as amount"});
                dsDataRlt = dsFullRlt.leftJoin(dsGroupSumData).on("goodsclass", "goodsclass").select(reportFieldArray).finish();
                break;
            }
            default: {
                dsGroupSumData = dsData.select(new String[]{"branch", "consumeamount"})
                        .groupBy(new String[]{"branch"}).sum("consumeamount").finish();
                dsGroupSumData = dsGroupSumData.select(new String[]{"branch", "consumeamount as amount"});
                dsDataRlt = dsFullRlt.leftJoin(dsGroupSumData).on("branch", "branch").select(reportFieldArray).finish();
                break;
            }
        }
        return dsDataRlt;
    }

    /**
     * 获取查询条件
     *
     * @param filterInfo 过滤器
     * @return 条件行
     */
    private String getFilterInfo(FilterInfo filterInfo) {
        // This filter is rendered to text and run on the loaded DataSets, so its names are the
        // aliases from getSaleOrderField, such as membername, viplevel and
        // exclusiveconsultantfilter.
        QFilter filter = new QFilter("member", ">", 0L);

        String shortMobile = filterInfo.getString("mobilefilter");
        if (StringUtils.isNotEmpty(shortMobile)) {
            filter.and("shortmobile", "=", shortMobile);
        }

        String summaryDimension = filterInfo.getString("summarydimensionfilter");
        // Entry lines with no value in the chosen dimension are dropped, so they add neither
        // amount nor counts to the summary.
        switch (summaryDimension) {
            case "B": {
                filter.and("saledepartment", ">", 0L);
                break;
            }
            case "C": {
                filter.and("brand", ">", 0L);
                break;
            }
            case "D": {
                filter.and("goodsclass", ">", 0L);
                break;
            }
            default: {
                filter.and("branch", ">", 0L);
                break;
            }
        }

        String memberName = filterInfo.getString("memberfilter");
        if (StringUtils.isNotEmpty(memberName)) {
            filter.and("membername", "=", memberName);
        }

        DynamicObjectCollection brands = filterInfo.getDynamicObjectCollection("brandfilter");
        if (brands != null && brands.size() > 0) {
            filter.and("brand", "in", brands.stream().map(DataEntityBase::getPkValue).toArray());
        }

        DynamicObjectCollection goodsClass = filterInfo.getDynamicObjectCollection("goodsclassfilter");
        if (goodsClass != null && goodsClass.size() > 0) {
            List<Long> lstGoodsClassId = getDynamicObjectCollectionIds(goodsClass);
            // With lower levels included, the list is extended in place with every descendant
            // class id before the IN condition is built.
            boolean isContainsLower = filterInfo.getBoolean("iscontainslowerfilter");
            if (isContainsLower) {
                getGoodsClassId(lstGoodsClassId, null);
            }
            filter.and("goodsclass", "in", lstGoodsClassId.toArray());
        }

        DynamicObjectCollection vipLevels = filterInfo.getDynamicObjectCollection("viplevelfilter");
        if (vipLevels != null && vipLevels.size() > 0) {
            filter.and("viplevel", "in", vipLevels.stream().map(DataEntityBase::getPkValue).toArray());
        }

        DynamicObjectCollection exclusiveConsultant = filterInfo.getDynamicObjectCollection("exclusiveconsultantfilter");
        if (exclusiveConsultant != null && exclusiveConsultant.size() > 0) {
            filter.and("exclusiveconsultantfilter", "in", exclusiveConsultant.stream().map(DataEntityBase::getPkValue).toArray());
        }

        DynamicObjectCollection branchs = filterInfo.getDynamicObjectCollection("branchfilter");
        if (branchs != null && branchs.size() > 0) {
            filter.and("branch", "in", branchs.stream().map(DataEntityBase::getPkValue).toArray());
        }

        // Only A or only B narrows ordersource; both or neither adds nothing.
        String dataSource = filterInfo.getString("datasourcefilter");
        if (!StringUtils.isEmpty(dataSource)) {
            String[] dataSourceArray = dataSource.split(",");
            List<String> lstDataSource = Arrays.asList(dataSourceArray);
            if (lstDataSource.contains("A") && !lstDataSource.contains("B")) {
                filter.and("ordersource", "in", new String[]{"A", "B", "C"});
            } else if (!lstDataSource.contains("A") && lstDataSource.contains("B")) {
                filter.and("ordersource", "in", new String[]{"D", "E"});
            }
        }

        DynamicObjectCollection departs = filterInfo.getDynamicObjectCollection("departfilter");
        if (departs != null && departs.size() > 0) {
            filter.and("saledepartment", "in", departs.stream().map(DataEntityBase::getPkValue).toArray());
        } else {
            //没门店反向过滤安全组权限
            List<Map<String, String>> permissionOrgs = OrgHelper.getPermissionOrgs("ocpos_vipconsumedtl_rpt", "01");
            // A null permission list adds no department condition. An empty list gives an IN over
            // no ids, which no row matches.
            if (permissionOrgs != null) {
                List<Long> orgIds = permissionOrgs.stream().map(tempOrg -> Long.valueOf(tempOrg.get("id"))).collect(Collectors.toCollection(() -> new ArrayList<>(0)));
                filter.and("saledepartment", "in", orgIds.toArray());
            }
        }
        return filter.toString();
    }

    /**
     * 递归获取商品分类的全部下级分类Id
     *
     * @param lstGoodsClassId 分类Id列表，下级Id追加到其中
     * @param lstChildId      本轮查询的上级Id，为空时取lstGoodsClassId
     */
    private void getGoodsClassId(List<Long> lstGoodsClassId, List<Long> lstChildId) {
        QFilter filter;
        // The first call passes null, so the selected ids act as parents; later calls pass only
        // the ids found one level down. E.g. selecting X with child Y and grandchild Z adds Y on
        // the first query and Z on the second, and stops when the third finds no children. One
        // query runs per level.
        if (CollectionUtils.isEmpty(lstChildId)) {
            filter = new QFilter("parent", "in", lstGoodsClassId);
        } else {
            filter = new QFilter("parent", "in", lstChildId);
        }
        DynamicObjectCollection goodsClassData = QueryServiceHelper.query("mdr_item_class", "id", filter.toArray());
        if (CollectionUtils.isEmpty(goodsClassData)) {
            return;
        }
        List<Long> lstId = goodsClassData.stream().map(x -> DynamicObjectUtils.getLong(x, "id")).collect(Collectors.toList());
        lstGoodsClassId.addAll(lstId);
        getGoodsClassId(lstGoodsClassId, lstId);
    }

    private List<Long> getDynamicObjectCollectionIds(DynamicObjectCollection doc) {
        // Repeated primary keys are skipped and first-seen order is kept. A null or empty
        // collection gives an empty list.
        List<Long> lstId = new ArrayList<>(0);
        if (!CollectionUtils.isEmpty(doc)) {
            for (DynamicObject item : doc) {
                long id = DynamicObjectUtils.getPkValue(item);
                if (!lstId.contains(id)) {
                    lstId.add(id);
                }
            }
        }
        return lstId;
    }

    /**
     * 取销售单查询字段
     *
     * @param isReturn 是否退货单
     * @return 字段列表
     */
    private List<String> getSaleOrderField(boolean isReturn) {
        List<String> lstField = new ArrayList<>(0);
        lstField.add("Id");
        lstField.add("member");
        lstField.add("ordersource");
        lstField.add("member.name as membername");
        lstField.add("member.shortmobile as shortmobile");
        lstField.add("member.viplevelid as viplevel");
        lstField.add("currencyid as currency");
        lstField.add("salebranchid as branch");
        // The cashier is aliased to exclusiveconsultantfilter, the name getFilterInfo filters on.
        lstField.add("cashier as exclusiveconsultantfilter");
        // Constant counters let later sums count bills. A sales bill gives 1 to consumecnt and
        // supplies its audit date, while a return gives 1 to returncnt and a null date.
        if (isReturn) {
            lstField.add("0 as consumecnt");
            lstField.add("1 as returncnt");
            lstField.add("null as lastconsumedate");
        } else {
            lstField.add("1 as consumecnt");
            lstField.add("0 as returncnt");
            lstField.add("auditdate as lastconsumedate");
        }
        lstField.add("goodsentryentity.goodsclass as goodsclass");
        lstField.add("goodsentryentity.saledepartment as saledepartment");
        lstField.add("goodsentryentity.brand as brand");
        // Each line's amount is its receivable amount plus its deposit. query sums these per bill
        // first, then per member.
        lstField.add("(goodsentryentity.linereceivableamount+goodsentryentity.deposit) as consumeamount");
        return lstField;
    }
}
