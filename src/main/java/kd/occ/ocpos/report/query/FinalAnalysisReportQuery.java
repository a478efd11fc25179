/*
 * Builds report rows for sales-order goods entries that carry a final payment. Each row also holds
 * a delivery state and a sign state, rolled up from the entry's delivery detail rows. query turns
 * the report filter into a QFilter through getFilterInfo and reads the columns named by
 * getSaleOrderField. It then adds 0/1 flag columns to each detail row and groups by the columns
 * from getGroupByProps, summing the flags. The sums are mapped to single-letter statuses, the
 * optional delivery-status and sign-status filters are applied to those letters, and the rows are
 * sorted by bizdate.
 */
package kd.occ.ocpos.report.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.util.StringUtils;
import kd.occ.ocpos.common.enums.BillTypeEnum;
import kd.occ.ocpos.common.util.OwnerUtil;

public class FinalAnalysisReportQuery extends AbstractReportListDataPlugin {

    /**
     * Filtering happens in two stages: first in the database through the QFilter, then on the
     * grouped rows for the two status letters, which exist only after grouping.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object o) {
        FilterInfo filterInfo = queryParam.getFilter();
        QFilter filter = getFilterInfo(filterInfo);
        String strField = getSaleOrderField();
        List<String> props = getGroupByProps();
        //指定查询的字段集合
        DataSet rlt1 = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder",
            strField, new QFilter[]{filter}, "bizdate desc");
        // Each delivery detail row gets 1 in at most one of these three delivery flags, keyed on
        // the listed status ids. A row whose id matches none of them counts zero in all three, so
        // after summing the flags count the entry's detail rows per state.
        props.add("case when deliverystatusid = 1112809419290298368L then 1 else 0 end as stopdelieverqty");
        props.add("case when deliverystatusid = 1026065142993238016L then 1 else 0 end as undelieverqty");
        props.add("case when deliverystatusid in(1026078976696892416L,1026079259451832320L) then 1 else 0 end as delieverqty");
        // An empty signstatus counts as unsigned, together with 'A' and 'B'.
        props.add("case when signstatus in('A','B','') then 1 else 0 end as unsign");
        props.add("case when signstatus ='C' then 1 else 0 end as partsign");
        props.add("case when signstatus ='D' then 1 else 0 end as sign");
        rlt1 = rlt1.select(props.toArray(new String[0]));
        // props was extended with the flag expressions above, so a fresh list is needed to group
        // by the plain columns alone. id and detailid are not group keys, which is what collapses
        // the detail rows of one entry, keyed by entryid, into one row.
        props = getGroupByProps();
        GroupbyDataSet groupByData = rlt1.groupBy(props.toArray(new String[0]));
        groupByData.sum(("stopdelieverqty")).sum(("undelieverqty")).sum(("delieverqty")).sum(("unsign")).sum(("sign")).sum(("partsign"));
        rlt1 = groupByData.finish();

        // The WHEN branches are tested in order, so any stopped row wins. Sums stop=0,
        // undeliver=2, deliver=1 give 'C'; undeliver=0 gives 'A'; deliver=0 with undeliver above
        // zero gives 'B'. The summed flag columns are left out of this select, so only the group
        // columns and the two letters remain.
        props.add("case when stopdelieverqty > 0 then 'D' when undelieverqty = 0 then 'A' when delieverqty = 0  then 'B' else 'C' end as deliverystatus");
        // Sums unsign=0 and partsign=0 give 'C', including when all sums are zero; sign=0 and
        // partsign=0 give 'A'; any other mix, such as unsign=1 and sign=1, gives 'B'.
        props.add("case when unsign = 0 and partsign = 0 then 'C' when sign = 0  and partsign = 0 then 'A' else 'B' end as signallstatus");
        rlt1 = rlt1.select(props.toArray(new String[0]));
        // The delivery filter runs first and its output feeds the sign filter; each returns its
        // input unchanged when its filter value is empty.
        DataSet deliveryTypeFilterSet = getDeliveryTypeFilterSet(rlt1 , filterInfo);
        DataSet signStatusFilterSet = getSignStatusFilterSet(deliveryTypeFilterSet , filterInfo);
        // Rows are re-sorted by bizdate descending after grouping and filtering; the sort passed
        // to queryDataSet covers only the raw read.
        return signStatusFilterSet.orderBy(new String[]{"bizdate desc"});
    }

    /**
     * Keeps only rows whose deliverystatus letter appears in the comma-separated
     * deliverstatusfilter value.
     */
    private DataSet getDeliveryTypeFilterSet(DataSet dataSet , FilterInfo filterinfo){

        String deliverStatus = filterinfo.getString("deliverstatusfilter");
        if(StringUtils.isEmpty(deliverStatus)) return dataSet;
        String[] deliverType = deliverStatus.split(",");
        // Empty pieces from leading or doubled commas are dropped, so ",A,,C" yields [A, C].
        List<String> selectedSaleType = Arrays.stream(deliverType).filter(s -> !"".equals(s)).collect(Collectors.toList());
        Map<String,Object> params = new HashMap<>(16);
        params.put("selectedSaleType",selectedSaleType);
        // The list is bound as a named parameter of the filter expression instead of being spliced
        // into the expression text.
        return dataSet.filter("deliverystatus in selectedSaleType",params);
    }

    /**
     * Works like the delivery filter, but reads signstatusfilter and tests signallstatus.
     */
    private DataSet getSignStatusFilterSet(DataSet dataSet , FilterInfo filterinfo){
        String deliverStatus = filterinfo.getString("signstatusfilter");
        if(StringUtils.isEmpty(deliverStatus)) return dataSet;
        String[] deliverType = deliverStatus.split(",");
        List<String> selectedSaleType = Arrays.stream(deliverType).filter(s -> !"".equals(s)).collect(Collectors.toList());
        Map<String,Object> params = new HashMap<>(16);
        params.put("selectedSaleType",selectedSaleType);
        return dataSet.filter("signallstatus in selectedSaleType",params);

    }

    /**
     * These aliases must match the names used in getGroupByProps and in the CASE expressions in
     * query. deliverystatusid and signstatus come from the delivery details under each goods
     * entry, so one entry can span several rows of the read.
     */
    private String getSaleOrderField() {
        return "id,bizorgid bizorg,salebranchid branch,member,customerphone,bizdate,billno,cashier,saler," +
            "goodsentryentity.id entryid,goodsentryentity.goodsid goods," +
            "goodsentryentity.goodsclass goodsclass," +
            "goodsentryentity.balamount balamount," +
            "goodsentryentity.finalpayment finalpayment," +
            "goodsentryentity.norecefinalamount norecefinalamount," +
            "goodsentryentity.receivedfinalpayment receivedfinalpayment," +
            "goodsentryentity.refundfinalamount refundfinalamount," +
            "goodsentryentity.salesorderdelivery.id detailid," +
            "goodsentryentity.salesorderdelivery.deliverystatus.id deliverystatusid," +
            "goodsentryentity.salesorderdelivery.signstatus as signstatus";
    }

    /**
     * Returns a new list on each call, which query relies on because it appends to the returned
     * list.
     */
    private List<String> getGroupByProps() {
        List<String> props = new ArrayList<>();
        props.add("bizorg");
        props.add("branch");
        props.add("member");
        props.add("customerphone");
        props.add("bizdate");
        props.add("billno");
        props.add("cashier");
        props.add("entryid");
        props.add("goods");
        props.add("goodsclass");
        props.add("balamount");
        props.add("finalpayment");
        props.add("norecefinalamount");
        props.add("receivedfinalpayment");
        props.add("refundfinalamount");
        props.add("saler");
        return props;
    }

    private String getOrderByField() {
        return "bizdate";
    }

    /**
     * Always restricts to the four bill types from BillTypeEnum, to entries with finalpayment
     * above zero and isbook false, and to billstatus 'C' and salestatus 'S'. Every other condition
     * is added only when its filter field is filled.
     */
    private QFilter getFilterInfo(FilterInfo filterInfo) {
        List<Long> lstBillTypeId = new ArrayList<>(0);
        lstBillTypeId.add(Long.valueOf(BillTypeEnum.RETAIL.getId()));
        lstBillTypeId.add(Long.valueOf(BillTypeEnum.CVTSALE.getId()));
        lstBillTypeId.add(Long.valueOf(BillTypeEnum.GUIDE.getId()));
        lstBillTypeId.add(Long.valueOf(BillTypeEnum.GROUP.getId()));
        QFilter filter = new QFilter("basebilltype.id", "in", lstBillTypeId);
        filter.and("goodsentryentity.finalpayment", ">", BigDecimal.ZERO);
        filter.and("goodsentryentity.isbook", "=", false);
        DynamicObjectCollection orgs = filterInfo.getDynamicObjectCollection("orgfilter");
        List<Long> branchId;
        if (orgs != null && orgs.size() > 0) {
            filter.and("bizorgid.id", "in",
                    orgs.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // Looked up on every call but used only when no branch is picked, which limits the rows to
        // the branch ids OwnerUtil returns for the current user.
        branchId = OwnerUtil.getBranchId(UserServiceHelper.getCurrentUserId());
        DynamicObjectCollection branchs = filterInfo.getDynamicObjectCollection("branchfilter");
        if (branchs != null && branchs.size() > 0) {
            filter.and("salebranchid.id", "in",
                    branchs.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        } else {
            filter.and("salebranchid.id", "in", branchId);
        }
        DynamicObjectCollection channelTypes = filterInfo.getDynamicObjectCollection("channeltypefilter");
        if (channelTypes != null && channelTypes.size() > 0) {
            filter.and("salebranchid.channeltype.id", "in",
                    channelTypes.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        DynamicObjectCollection grades = filterInfo.getDynamicObjectCollection("gradefilter");
        if (grades != null && grades.size() > 0) {
            filter.and("salebranchid.grade.id", "in",
                    grades.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        DynamicObjectCollection members = filterInfo.getDynamicObjectCollection("vipfilter");
        if (!CollectionUtils.isEmpty(members)) {
            filter.and("member.id", "in",
                    members.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        DynamicObjectCollection saleFilter = filterInfo.getDynamicObjectCollection("salerfilter");
        if (!CollectionUtils.isEmpty(saleFilter)) {
            filter.and("saler.id", "in",
                    saleFilter.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // A single viptype choice is matched by equality rather than by in.
        DynamicObject vipType = filterInfo.getDynamicObject("viptypefilter");
        if (vipType != null) {
            filter.and("member.viptype.id", "=", vipType.getPkValue());
        }
        // Both date bounds are inclusive, and either one may be set without the other.
        Date startDate = filterInfo.getDate("startdate");
        if (startDate != null) {
            filter.and("bizdate", ">=", startDate);
        }
        Date endDate = filterInfo.getDate("enddate");
        if (endDate != null) {
            filter.and("bizdate", "<=", endDate);
        }
        // Matches the goods number exactly, not as a partial pattern.
        String itemFilter = filterInfo.getString("itemnofilter");
        if (!StringUtils.isEmpty(itemFilter)) {
            filter.and("goodsentryentity.goodsid.number", "=", itemFilter);
        }
        String billFilter = filterInfo.getString("billfilter");
        if (!StringUtils.isEmpty(billFilter)) {
            filter.and("billno", "=", billFilter);
        }
        filter.and("billstatus", "=", "C");
        filter.and("salestatus", "=", "S");
        return filter;
    }
}
