/*
 * Produces a booking report of sales order lines: getFilterInfo turns the report selections into
 * one filter on audited orders with booked, non-present lines, and the query reads each entry with
 * its delivery detail rows. Each detail row becomes 0/1 flags for undelivered and delivered, the
 * rows are grouped per entry with the flags summed, and the final select derives a delivery status
 * letter plus booked sale and return amounts. getGroupByFields is the shared base of the
 * pre-select, the group key and the report columns, so all three stay aligned.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.dataentity.entity.DataEntityBase;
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
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocpos.common.util.OwnerUtil;

/**
 * 商品预订报表
 */
public class ItemBookSysReportQuery extends AbstractReportListDataPlugin {

    private static final Log logger = LogFactory.getLog(ItemBookSysReportQuery.class);

    @Override
    public DataSet query(ReportQueryParam queryParam, Object args) throws Throwable {
        // Exceptions are logged and rethrown so the framework still reports the failure.
        try {
            return query(queryParam);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }
    }

    public DataSet query(ReportQueryParam reportQueryParam) {
        // 过滤条件
        FilterInfo filterInfo = reportQueryParam.getFilter();
        QFilter filter = getFilterInfo(filterInfo);
        // 获取销售单据数据
        DataSet dataSet =
            QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder", getSaleOrderField(),
                new QFilter[] {filter}, "bizdate desc");
        // 预处理字段
        DataSet preSelectDataset = dataSet.select(getPreSelectFields());
        // group by
        List<String> groupByFields = getGroupByFields();
        // The group key includes entryid, so each group is one order entry with all its delivery
        // details.
        GroupbyDataSet groupbyDataSet = preSelectDataset.groupBy(groupByFields.toArray(new String[groupByFields.size()]));
        // Sums are registered on the group before finish; each sum totals a 0/1 flag, so it counts
        // the entry's delivery details in that state.
        sumGroupDataset(groupbyDataSet, getSumFields());
        // 返回数据集
        return groupbyDataSet.finish().select(getReportFields()).orderBy(new String[] {"bizdate desc"});
    }

    /**
     * 使用汇总dataset
     */
    private void sumGroupDataset(GroupbyDataSet groupbyDataSet, List<String> sumFields) {
        // Registers one sum per field on the same group builder; it must run before finish is
        // called.
        sumFields.forEach(sumField -> {
            groupbyDataSet.sum(sumField);
        });
    }

    private List<String> getSumFields() {
        // These names match the aliases made in getPreSelectFields, spelling included.
        List<String> sumFields = new ArrayList<>();
        sumFields.add("undelieverqty");// 未发货
        sumFields.add("delieverqty");// 已发货
        return sumFields;
    }

    /**
     * 报表需要字段
     */
    private String getReportFields() {
        // group by 字段
        List<String> repotField = getGroupByFields();
        // 发货状态：没有未发货为A，没有已发货为B，其他为C
        repotField.add(
            "case when undelieverqty = 0 then 'A' when delieverqty = 0  then 'B' else 'C' end as deliverystatus");
        // 预订销售金额（含税）：预订销售数量 * 单价
        repotField.add("tosalesqty*discountprice as resellamount");
        // 预订退货金额（含税）：预订退货数量 * 单价
        repotField.add("retqty*discountprice as cancelamount");
        // Because the first branch wins, an entry with both sums 0, such as one whose details are
        // all in other statuses, shows A. Examples: 0 undelivered and 2 delivered give A, 2 and 0
        // give B, 1 and 1 give C. Amounts use the entry's discount price: tosalesqty 2 at 50 gives
        // resellamount 100.
        return String.join(",", repotField);
    }

    /**
     * 预处理字段
     */
    private String getPreSelectFields() {
        // getGroupByFields returns a new list on each call, so adding flag columns here leaves the
        // group key and report columns untouched. Each detail row gets 1 in at most one flag:
        // undelieverqty for the single listed status id, delieverqty for the two others; any other
        // status leaves both 0.
        List<String> preSelectFields = getGroupByFields();
        // 发货状态:未发货
        preSelectFields
            .add("case when deliverystatusid =1026065142993238016L then 1 else 0 end as undelieverqty");
        // 发货状态:已发货
        preSelectFields.add(
            "case when deliverystatusid in(1026078976696892416L,1026079259451832320L) then 1 else 0 end as delieverqty");
        return String.join(",", preSelectFields);
    }

    /**
     * 查询参数
     */
    private QFilter getFilterInfo(FilterInfo filterInfo) {
        // 销售单据处于审核状态：C
        QFilter filter = new QFilter("billstatus", "=", "C");
        // 预订商品
        filter.and("goodsentryentity.isbook", "=", Boolean.TRUE);
        // 销售组织
        DynamicObjectCollection orgs = filterInfo.getDynamicObjectCollection("orgfilter");
        // Each optional selection adds an in condition on the picked primary keys only when it is
        // non-empty.
        if (!CollectionUtils.isEmpty(orgs)) {
            filter.and("bizorgid.id", "in",
                orgs.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // 门店
        DynamicObjectCollection branchs = filterInfo.getDynamicObjectCollection("branchfilter");
        if (!CollectionUtils.isEmpty(branchs)) {
            filter.and("salebranchid.id", "in",
                branchs.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        } else {
            // With no store picked, orders are limited to the stores OwnerUtil returns for the
            // current user rather than left open.
            List<Long> branchId = OwnerUtil.getBranchId(UserServiceHelper.getCurrentUserId());
            filter.and("salebranchid.id", "in", branchId);
        }
        // 门店类型
        DynamicObjectCollection channelTypes = filterInfo.getDynamicObjectCollection("channeltypefilter");
        if (!CollectionUtils.isEmpty(channelTypes)) {
            filter.and("salebranchid.channeltype.id", "in",
                channelTypes.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // 门店等级
        DynamicObjectCollection grades = filterInfo.getDynamicObjectCollection("gradefilter");
        if (!CollectionUtils.isEmpty(grades)) {
            filter.and("salebranchid.grade.id", "in",
                grades.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // 会员
        DynamicObjectCollection members = filterInfo.getDynamicObjectCollection("vipfilter");
        if (!CollectionUtils.isEmpty(members)) {
            filter.and("member.id", "in",
                members.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // 会员类型
        DynamicObjectCollection vipTypes = filterInfo.getDynamicObjectCollection("viptypefilter");
        if (!CollectionUtils.isEmpty(vipTypes)) {
            filter.and("member.viptype.id", "in",
                vipTypes.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // 单据日期（起始）
        Date startDate = filterInfo.getDate("startdate");
        // Both date bounds are inclusive and each applies on its own, so one bound alone gives an
        // open-ended range.
        if (startDate != null) {
            filter.and("bizdate", ">=", startDate);
        }
        // 单据日期（结束）
        Date endDate = filterInfo.getDate("enddate");
        if (endDate != null) {
            filter.and("bizdate", "<=", endDate);
        }
        // 导购员
        DynamicObjectCollection sales = filterInfo.getDynamicObjectCollection("salerfilter");
        if (!CollectionUtils.isEmpty(sales)) {
            filter.and("goodsentryentity.goodssaler", "in",
                sales.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // 商品
        DynamicObjectCollection item = filterInfo.getDynamicObjectCollection("itemfilter");
        if (!CollectionUtils.isEmpty(item)) {
            filter.and("goodsentryentity.goodsid", "in",
                item.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // 品牌
        DynamicObjectCollection itemBrand = filterInfo.getDynamicObjectCollection("itembrandfilter");
        if (!CollectionUtils.isEmpty(itemBrand)) {
            filter.and("goodsentryentity.brand", "in",
                itemBrand.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // 商品分类
        DynamicObjectCollection itemClass = filterInfo.getDynamicObjectCollection("itemclassfilter");
        if (!CollectionUtils.isEmpty(itemClass)) {
            filter.and("goodsentryentity.goodsclass", "in",
                itemClass.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // 主币别
        DynamicObject currency = filterInfo.getDynamicObject("currencyfilter");
        // Only one currency can be chosen, so it is matched with equality.
        if (null != currency) {
            filter.and("locurrencyid", "=", currency.getPkValue());
        }

        // 排除该基础单据类型
        filter.and("basebilltype", "!=", Long.valueOf(1041368841512679424L));
        // 非赠品行
        filter.and("goodsentryentity.ispresent", "=", Boolean.FALSE);
        // 该基础单据类型只取未确认的单据，其他基础单据类型不限
        QFilter ydkdFilter = new QFilter("basebilltype", "=", 1041367443022673920L);
        ydkdFilter.and("notconfirm", "=", Boolean.FALSE);
        ydkdFilter.or("basebilltype", "!=", Long.valueOf(1041367443022673920L));

        // The ydkdFilter built above is attached to the main filter with and, on top of the
        // excluded base bill type and the non-present-line condition.
        return filter.and(ydkdFilter);
    }

    /**
     * 销售单明细字段
     */
    private String getSaleOrderField() {
        // Aliases, given after a space, are the names used by getGroupByFields and the pre-select;
        // selecting delivery detail fields gives one row per detail of each entry, and since
        // detailid is not a group key those rows collapse into their entry.
        return "id,bizorgid bizorg,salebranchid branch,member,customerphone,"
            + "bizdate,billno,cashier,goodsentryentity.id entryid,"
            + "goodsentryentity.goodsid goods,goodsentryentity.goodsclass goodsclass,"
            + "goodsentryentity.balamount balamount,goodsentryentity.discountprice discountprice,"
            + "goodsentryentity.baseunit baseunit,goodsentryentity.saleqty saleqty,goodsentryentity.deposit deposit,"
            + "goodsentryentity.expectfinalamount expectfinalamount,"
            + "goodsentryentity.receexpectfinalamount receexpectfinalamount,"
            + "goodsentryentity.noreceexpectfinalamount noreceexpectfinalamount,goodsentryentity.goodssaler goodssaler,"
            + "goodsentryentity.tosalesqty tosalesqty,goodsentryentity.retqty retqty,"
            + "goodsentryentity.salesorderdelivery.id detailid,"
            + "goodsentryentity.salesorderdelivery.deliverystatus.id deliverystatusid ";
    }

    /**
     * 分组字段
     */
    private List<String> getGroupByFields() {
        // Every entry-level column is part of the key, so values equal across an entry's detail
        // rows pass through grouping unchanged; a column added to the report must be added here or
        // the group drops it.
        List<String> groupByFields = new ArrayList<>(64);
        groupByFields.add("bizorg");
        groupByFields.add("branch");
        groupByFields.add("member");
        groupByFields.add("customerphone");
        groupByFields.add("bizdate");
        groupByFields.add("billno");
        groupByFields.add("cashier");
        groupByFields.add("goods");
        groupByFields.add("balamount");
        groupByFields.add("discountprice");
        groupByFields.add("baseunit");
        groupByFields.add("saleqty");
        groupByFields.add("deposit");
        groupByFields.add("expectfinalamount");
        groupByFields.add("receexpectfinalamount");
        groupByFields.add("noreceexpectfinalamount");
        groupByFields.add("goodssaler");
        groupByFields.add("tosalesqty");
        groupByFields.add("retqty");
        // entryid keeps two otherwise identical entries of one order apart.
        groupByFields.add("entryid");
        groupByFields.add("goodsclass");
        return groupByFields;
    }
}
