/*
 * Builds the member consumption detail list. One filter, built from the report's filter panel, is
 * applied to both sales bills and sales return bills, and both are queried for the same
 * per-goods-line columns. The two results are then stacked and sorted newest first. getFilterInfo
 * turns each filled filter field into an extra AND condition, and getSaleOrderField supplies the
 * shared column list whose aliases are the report's field keys.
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
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.EnumBillStatus;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.ocpos.business.commonhelper.OrgHelper;

/**
 * ClassName: VipConsumeDetailReportQuery
 * Function: 会员消费明细表
 *
 */
public class VipConsumeDetailReportQuery extends AbstractReportListDataPlugin {
    @Override
    public DataSet query(ReportQueryParam queryParam, Object o) {
        FilterInfo filterInfo = queryParam.getFilter();
        QFilter filter = getFilterInfo(filterInfo);

        //取销售单数据
        List<String> lstFieldKey = getSaleOrderField();
        // Both queries use the same field list and filter, so the two DataSets have identical
        // columns, which the union below relies on.
        DataSet dsSaleOrder = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder",
                StringUtils.join(lstFieldKey.toArray(), ','), filter.toArray(), null);
        //取销售退货单数据
        DataSet dsSaleReturn = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_saleorder_return",
                StringUtils.join(lstFieldKey.toArray(), ','), filter.toArray(), null);

        // Sale and return lines are mixed together and sorted by the audit date alias, newest
        // first.
        DataSet dsData = dsSaleOrder.union(dsSaleReturn).orderBy(new String[]{"consumedate desc "});
        return dsData;
    }

    /**
     * 获取查询过滤条件
     *
     * @param filterInfo 过滤器
     * @return 查询条件
     */
    private QFilter getFilterInfo(FilterInfo filterInfo) {
        // These base conditions apply to every query: the bill needs a member, a sales branch and
        // status C. The conditions below are added only when their filter field is filled.
        QFilter filter = new QFilter("member", ">", 0L);
        filter.and("salebranchid", ">", 0L);
        filter.and("billstatus", "=", EnumBillStatus.C);

        String mobile = filterInfo.getString("mobilefilter");
        if (StringUtils.isNotEmpty(mobile)) {
            filter.and("member.shortmobile", "=", mobile);
        }

        String memberName = filterInfo.getString("memberfilter");
        if (StringUtils.isNotEmpty(memberName)) {
            filter.and("member.name", "=", memberName);
        }

        DynamicObjectCollection exclusiveConsultant = filterInfo.getDynamicObjectCollection("exclusiveconsultantfilter");
        if (exclusiveConsultant != null && exclusiveConsultant.size() > 0) {
            // The chosen consultants are matched by primary key against the bill's cashier field.
            filter.and("cashier", "in", exclusiveConsultant.stream().map(DataEntityBase::getPkValue).toArray());
        }

        String dataSource = filterInfo.getString("datasourcefilter");
        if (!StringUtils.isEmpty(dataSource)) {
            String[] dataSourceArray = dataSource.split(",");
            List<String> lstDataSource = Arrays.asList(dataSourceArray);
            // Data source acts as a two-way switch. Only A limits order source to A, B or C, and
            // only B limits it to D or E. For example, "A,B" splits into both codes and adds no
            // condition, as does a value with neither.
            if (lstDataSource.contains("A") && !lstDataSource.contains("B")) {
                filter.and("ordersource", "in", new String[]{"A", "B", "C"});
            } else if (!lstDataSource.contains("A") && lstDataSource.contains("B")) {
                filter.and("ordersource", "in", new String[]{"D", "E"});
            }
        }

        // Chosen departments take precedence. Without them, lines are limited to the permission
        // orgs of ocpos_vipconsumedtl_rpt. If that list is empty, no line matches.
        DynamicObjectCollection departs = filterInfo.getDynamicObjectCollection("departfilter");
        if (departs != null && departs.size() > 0) {
            filter.and("goodsentryentity.saledepartment", "in", departs.stream().map(DataEntityBase::getPkValue).toArray());
        } else {
            //没门店反向过滤安全组权限
            List<Map<String, String>> permissionOrgs = OrgHelper.getPermissionOrgs("ocpos_vipconsumedtl_rpt", "01");
            // A null permission list adds no department condition at all, unlike an empty list.
            if (permissionOrgs != null) {
                // Each map's id string is parsed to a Long, so a non-numeric id throws
                // NumberFormatException.
                List<Long> orgIds = permissionOrgs.stream().map(tempOrg -> Long.valueOf(tempOrg.get("id"))).collect(Collectors.toCollection(() -> new ArrayList<>(0)));
                filter.and("goodsentryentity.saledepartment", "in", orgIds.toArray());
            }
        }

        DynamicObjectCollection branchs = filterInfo.getDynamicObjectCollection("branchfilter");
        if (branchs != null && branchs.size() > 0) {
            filter.and("salebranchid", "in", branchs.stream().map(DataEntityBase::getPkValue).toArray());
        }

        Date dtStartDate = filterInfo.getDate("startdate");
        Date dtEndDate = filterInfo.getDate("enddate");
        // The range applies only when both ends are set; one end alone is ignored. The end is
        // moved forward one day and compared with <, so audits at any time on the end day are
        // kept.
        if (dtStartDate != null && dtEndDate != null) {
            dtEndDate = DateUtil.dayAdd(dtEndDate, 1);
            filter.and("auditdate", ">=", dtStartDate);
            filter.and("auditdate", "<", dtEndDate);
        }

        return filter;
    }

    /**
     * 获取销售单查询字段
     *
     * @return 字段列表
     */
    private List<String> getSaleOrderField() {

        // Goods entry fields make the result one row per entry line, and each row repeats its
        // bill's header values.
        List<String> lstField = new ArrayList<>(0);
        lstField.add("Id");
        lstField.add("member");
        lstField.add("biztype");
        // The mobile number is masked: four asterisks sit between a leading and a trailing
        // four-character substring.
        lstField.add("(SUBSTRING(member.shortmobile,0,4)||'****'||SUBSTRING(member.shortmobile,8,4)) as shortmobile");
        lstField.add("currencyid as currency");
        lstField.add("salebranchid as branch");
        lstField.add("auditdate as consumedate");
        lstField.add("billno as orderbillno");
        lstField.add("goodsentryentity.goodsid as goods");
        lstField.add("goodsentryentity.goodsclass as goodsclass");
        lstField.add("goodsentryentity.saledepartment as saledepartment");
        lstField.add("goodsentryentity.brand as brand");
        lstField.add("goodsentryentity.saleqty as saleqty");
        lstField.add("goodsentryentity.unit as unit");
        lstField.add("goodsentryentity.discountprice as balprice");
        lstField.add("goodsentryentity.balamount as balamount");
        lstField.add("goodsentryentity.taxrateid as taxrateid");
        return lstField;
    }
}
