/*
 * Builds the rows of a report on tickets published through invitations, each ticket enriched with
 * data from its consuming sale order and its refund payment flow. query turns the report filter
 * into a value object, and getQueryDataset runs one query on ocgcm_ticketspublish. From those rows
 * it takes grouped views and collects consume and recycle bill ids, which drive the queries on
 * ocpos_saleorder and ocdbd_paymentflow. The results are left-joined in a fixed chain, regrouped
 * so item names are concatenated and quantities summed, then ordered by date descending. The
 * field-list helpers build on each other, each calling the previous one and appending, so each
 * step's columns extend the ones before.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocpos.common.util.CommonUtil;
import kd.occ.ocpos.common.util.DynamicObjectUtil;
import kd.occ.ocpos.common.util.StringUtil;
import kd.occ.ocpos.common.vo.OlinvitationDetailVO;

/**
 * Keeps no per-query state: each call builds new filters, field lists and datasets, so concurrent
 * report queries do not share data through this object.
 */
public class OlinvitationDetailQuery extends AbstractReportListDataPlugin {

    /**
     * Ticket status whose rows send their consume bill id to the sale-order queries in getBillIds;
     * the SQL text in getQueryDataset and getTicketsPublishFields spells out the same letter by
     * hand.
     */
    private static final String CANCEL = "C";
    /** 收回 */
    private static final String RECYCLE = "R";

    private static final Log logger = LogFactory.getLog(OlinvitationDetailQuery.class);

    @Override
    public DataSet query(ReportQueryParam queryParam, Object args) {

        // The args object is ignored; any exception is logged and then rethrown unchanged, so the
        // report framework still sees the failure.
        try {
            return query(queryParam);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }
    }

    public DataSet query(ReportQueryParam reportQueryParam) {

        // 获取报表参数
        OlinvitationDetailVO olinvitationDetailVO = getParam(reportQueryParam);
        // 数据结果集初始化
        return getQueryDataset(olinvitationDetailVO);
    }

    /** 底层数据查询 */
    private DataSet getQueryDataset(OlinvitationDetailVO olinvitationDetailVO) {
        // 1.1邀请发券表满足条件的并核准的数据
        DataSet publishData = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocgcm_ticketspublish",
            String.join(",", getTicketsPublishFields()),
            this.getTicketsPublishFilter(olinvitationDetailVO).toArray(), null);
        // 1.2按发券信息分组并汇总支付实收
        DataSet ticketsPublishDataSet = publishData.copy()
            .groupBy(getTicketsPublishGroupByFields().toArray(new String[] {})).sum("payamount").finish();
        // 1.3邀请发券表卡券状态为C的数据
        DataSet ticketsPublishCancelDataSet = publishData.copy().filter("ticketstatus = 'C'")
            .groupBy(getTicketsPublishCancelGroupByFields().toArray(new String[] {})).finish();

        // 通过publishData获取（C、R） 消费单billid recyclebillid list。
        Set<Long> consumeBillIdSet = new HashSet<>(0);
        Set<Long> recycleBillIdSet = new HashSet<>(0);
        // The bill-id sets must be filled here, before the three dependent queries below build
        // their filters from them. Like the two grouped views above, this scan reads its own copy
        // of the publish rows.
        this.getBillIds(publishData.copy(), consumeBillIdSet, recycleBillIdSet);
        // 获取左联数据集
        DataSet saleOrderDataSet = getGroupbyDataSet(getSaleOrderFields(), getSaleOrderGourpByFields(),
            getSaleOrderFilter(consumeBillIdSet), "ocpos_saleorder").finish();
        // 按订单单据编号分组累加结算金额
        DataSet saleOrderTicketDataSet = getGroupbyDataSet(getSaleOrderTicketFields(), getSaleOrderTicketGroupByFields(),
            getSaleOrderTicketFilter(consumeBillIdSet), "ocpos_saleorder").sum("saleticket").finish();
        // 获取付款流水数据
        DataSet paymentflowDataSet = getGroupbyDataSet(getPaymentFlowFields(), getPaymentFlowGourpByFields(),
            getRecycleFilter(recycleBillIdSet), "ocdbd_paymentflow").finish();

        // 发券数据leftJoin卡券状态为C的数据
        DataSet tempDateSet1 = joinDataSet(ticketsPublishDataSet, ticketsPublishCancelDataSet,
            getTicketsPublishCancelGroupByFields()).distinct();
        // 临时数据集leftJoin 左联数据集
        DataSet tempDateSet2 = joinDataSetForSaleOrder(tempDateSet1, saleOrderDataSet, getTicketAndSaleOrderFields());
        // 临时数据集leftJoin 右联数据集
        DataSet tempDataSet3 = joinDataSetForSaleOrder(tempDateSet2, saleOrderTicketDataSet,
            getSaleOrderAndTicketFields());
        // 临时数据集leftJoin 付款流水集
        DataSet tempDataSet4 = joinDataSetForPaymentFlow(tempDataSet3, paymentflowDataSet,
            getTicketAndPaymentFlowFields());

        // 合并商品名称并汇总商品数量
        DataSet tempDataSet5 = tempDataSet4.groupBy(getDeal1Fields().toArray(new String[] {})).groupConcat("item")
            .sum("itemnum").finish();

        // After grouping, item holds the concatenated names and itemnum the summed quantity; this
        // select restores them next to the group keys.
        DataSet tempDataSet6 = tempDataSet5.select(String.join(",", getDeal2Fields())).orderBy(new String[] {"date desc"});

        // 处理item为'null'的情况
        return tempDataSet6.select(String.join(",", getDeal3Fields())).orderBy(new String[] {"date desc"});
    }

    /** GroupBy数据集 */
    private GroupbyDataSet getGroupbyDataSet(List<String> selectFields, List<String> selectGroupByFields,
        QFilter qFilter, String title) {
        // The title argument is the entity that gets queried. The builder comes back unfinished,
        // so a caller can add an aggregate such as sum before finish(). Grouping on all selected
        // fields also merges duplicate rows into one.
        return QueryServiceHelper.queryDataSet(this.getClass().getName(), title, String.join(",", selectFields),
            qFilter.toArray(), null).groupBy(selectGroupByFields.toArray(new String[] {}));
    }

    /**
     * Matches on five keys, so a cancelled ticket finds its own publish row. Only canceldate and
     * cancelstore come from the right side alone, so tickets not in status C get those columns
     * empty.
     */
    private DataSet joinDataSet(DataSet leftDataSet, DataSet rightDataSet, List<String> selectFields) {
        JoinDataSet tempDataSet = leftDataSet.leftJoin(rightDataSet).on("olvitation", "olvitation").on("store", "store")
            .on("date", "date").on("user", "user").on("ticketno", "ticketno");
        return tempDataSet.select(selectFields.toArray(new String[] {})).finish();
    }

    /**
     * cancelbillno is set only for tickets in status C, by the case expression in
     * getTicketsPublishFields, so only those rows pair with sale-order data, matched on the
     * order's bill number.
     */
    private DataSet joinDataSetForSaleOrder(DataSet leftDataSet, DataSet rightDataSet, List<String> selectFields) {
        JoinDataSet tempDataSet = leftDataSet.leftJoin(rightDataSet).on("cancelbillno", "cancelbillno");
        return tempDataSet.select(selectFields.toArray(new String[] {})).finish();
    }

    private DataSet joinDataSetForPaymentFlow(DataSet leftDataSet, DataSet rightDataSet, List<String> selectFields) {
        // refundno is set only for tickets in status R; it is matched against the payment flow
        // bill number.
        JoinDataSet tempDataSet = leftDataSet.leftJoin(rightDataSet).on("refundno", "refundno");
        return tempDataSet.select(selectFields.toArray(new String[] {})).finish();
    }

    /** 邀请发券表|select字段 */
    private List<String> getTicketsPublishFields() {
        // These aliases are the column names used by every later step. Each ticket entry of a bill
        // yields one row. isrefund is 1 for status R, 0 for W or P and null otherwise.
        // cancelbillno and refundno have no else branch, so they are null unless the status is C
        // or R.
        List<String> selectFields = new ArrayList<String>(20);
        selectFields.add("olinvitateid as olvitation");
        selectFields.add("branchid as store");
        selectFields.add("salesmanid as user");
        selectFields.add("createtime as date");
        selectFields.add("entryentity.ticketid as ticketno");
        selectFields.add("entryentity.ticketid.ticketstatus as ticketstatus");
        selectFields.add("entryentity.tickettypeid as tickettype");
        selectFields.add("entryentity.vipid as member");
        selectFields.add("entryentity.vipid.mobile as phone");
        selectFields.add("billno as billno");
        selectFields.add("entryentity.realsaleamount as payamount");
        // 是否发券
        selectFields.add("case when billtypeid = 1150524802763761664L then 0 else 1 end as ispulish");
        // 是否退款
        selectFields.add("case when entryentity.ticketid.ticketstatus = 'R' then 1 when entryentity.ticketid.ticketstatus in('W','P') then 0 end as isrefund");
        // 取消单据编号
        selectFields.add(
            "case when entryentity.ticketid.ticketstatus = 'C' then entryentity.ticketid.consumebillno end as cancelbillno");
        // 发券单号
        selectFields.add("entryentity.ticketid.publishbillno as payno");
        // 激活单编号
        selectFields.add("entryentity.ticketid.activateposorderno as activebillno");
        // 回收退款单号
        selectFields.add(
            "case when entryentity.ticketid.ticketstatus = 'R' then entryentity.ticketid.recyclebillno end as refundno");

        // 取消日期
        selectFields.add(
            "TO_CHAR(entryentity.ticketid.consumetime,'yyyy-MM-dd') as canceldate");
        // 取消门店
        selectFields.add("entryentity.ticketid.consumebranchid as cancelstore");

        // consumebillid in （C）
        selectFields.add("entryentity.ticketid.consumebillid as consumebillid");
        // recyclebillid in (R)
        selectFields.add("entryentity.ticketid.recyclebillid as recyclebillid");

        return selectFields;
    }

    /** 订单-销售订单|select类型 */
    private List<String> getSaleOrderTicketFields() {
        // saleticket is summed per cancelbillno by getQueryDataset. Only finance entries that pass
        // the filter in getSaleOrderTicketFilter count toward it.
        List<String> selectFields = new ArrayList<String>(2);
        selectFields.add("billno as cancelbillno");
        selectFields.add("finentity.settleamount as saleticket");

        return selectFields;
    }

    /** 订单-销售订单|SelectGroupBy类型 */
    private List<String> getSaleOrderTicketGroupByFields() {
        List<String> selectFields = new ArrayList<String>(1);
        selectFields.add("cancelbillno");

        return selectFields;
    }

    /** 订单-销售订单|select类型 */
    private List<String> getSaleOrderFields() {
        // Grouped on all six columns, so each distinct goods line of an order becomes one row,
        // with the order's saleamount repeated on each line.
        List<String> selectFields = new ArrayList<String>(6);
        selectFields.add("billno as cancelbillno");
        selectFields.add("goodsentryentity.goodsid.name as item");
        selectFields.add("goodsentryentity.saleqty as itemnum");
        selectFields.add("sumbalamount as saleamount");
        selectFields.add("saleendtime as saledate");
        selectFields.add("saler as saler");

        return selectFields;
    }

    /** 付款流水|select */
    private List<String> getPaymentFlowFields() {
        // refunddate is reduced to a yyyy-MM-dd string, so all times in one day give the same
        // group key.
        List<String> selectFields = new ArrayList<String>(3);
        selectFields.add("billno as refundno");
        selectFields.add("paystatus as issuccessrefund");
        selectFields.add(
            "TO_CHAR(paytime,'yyyy-MM-dd') as refunddate");

        return selectFields;

    }

    /** 付款流水|SelectGroupBy字段 */
    private List<String> getPaymentFlowGourpByFields() {
        List<String> selectFields = new ArrayList<String>(3);
        selectFields.add("refundno");
        selectFields.add("issuccessrefund");
        selectFields.add("refunddate");

        return selectFields;
    }

    /** 邀请发券表|select字段 */
    private List<String> getTicketsPublishCancelFields() {
        List<String> selectFields = this.getTicketsPublishFields();
        selectFields.add(
            "TO_CHAR(entryentity.ticketid.consumetime,'yyyy-MM-dd') as canceldate");
        selectFields.add("entryentity.ticketid.consumebranchid as cancelstore");
        return selectFields;
    }

    /** 邀请发券表|GroupBySelect字段 */
    private List<String> getTicketsPublishGroupByFields() {

        // Returns a new list on every call, so callers can append to it without changing each
        // other's lists. Rows that agree on these sixteen columns are merged and their payamount
        // summed: two entries paying 30 and 20 become one row with 50.
        List<String> selectFields = new ArrayList<String>(20);
        selectFields.add("olvitation");
        selectFields.add("store");
        selectFields.add("user");
        selectFields.add("date");
        selectFields.add("ticketno");
        selectFields.add("tickettype");
        selectFields.add("ticketstatus");
        selectFields.add("phone");
        selectFields.add("member");
        selectFields.add("billno");
        selectFields.add("ispulish");
        selectFields.add("isrefund");
        selectFields.add("cancelbillno");
        selectFields.add("refundno");
        selectFields.add("payno");
        selectFields.add("activebillno");

        return selectFields;
    }

    /** 订单-销售订单|SelectGroupBy类型 */
    private List<String> getSaleOrderGourpByFields() {

        List<String> selectFields = new ArrayList<>(6);
        selectFields.add("cancelbillno");
        selectFields.add("item");
        selectFields.add("itemnum");
        selectFields.add("saledate");
        selectFields.add("saler");
        selectFields.add("saleamount");

        return selectFields;
    }

    /** 邀请发券表|GroupBySelect字段 */
    private List<String> getTicketsPublishCancelGroupByFields() {

        // With payamount, canceldate and cancelstore added and no aggregate applied, grouping on
        // these columns leaves one row per distinct status-C record, ready to join back to the
        // summed rows.
        List<String> selectFields = this.getTicketsPublishGroupByFields();
        selectFields.add("payamount");
        selectFields.add("canceldate");
        selectFields.add("cancelstore");

        return selectFields;
    }

    /** 左联select字段 */
    private List<String> getTicketAndSaleOrderFields() {

        // Select list for the first sale-order join: the ticket columns plus the order's item,
        // quantity, date, saler and amount.
        List<String> selectFields = this.getTicketsPublishCancelGroupByFields();
        selectFields.add("item");
        selectFields.add("itemnum");
        selectFields.add("saledate");
        selectFields.add("saler");
        selectFields.add("saleamount");

        return selectFields;
    }

    /** 右联select */
    private List<String> getSaleOrderAndTicketFields() {

        // Adds the summed settlement amount, the only new column the second sale-order join
        // brings.
        List<String> selectFields = this.getTicketAndSaleOrderFields();
        selectFields.add("saleticket");

        return selectFields;
    }

    /** 流水联select字段 */
    private List<String> getTicketAndPaymentFlowFields() {

        // Adds the refund status and date brought in by the payment-flow join.
        List<String> selectFields = this.getSaleOrderAndTicketFields();
        selectFields.add("issuccessrefund");
        selectFields.add("refunddate");

        return selectFields;
    }

    /** group by字段 */
    private List<String> getDeal1Fields() {

        // item and itemnum are dropped from the keys so that goods lines of one ticket collapse
        // into a single row. salepayamount is the sale amount less the summed settlement: 100 and
        // 30 give 70.
        List<String> selectFields = this.getTicketAndPaymentFlowFields();
        selectFields.remove("item");
        selectFields.remove("itemnum");
        selectFields.add("saleamount - saleticket as salepayamount");
        return selectFields;
    }

    /** group by 后*/
    private List<String> getDeal2Fields() {

        // Appends item and itemnum last, after the group keys and salepayamount.
        List<String> selectFields = this.getDeal1Fields();
        selectFields.add("item");
        selectFields.add("itemnum");
        return selectFields;

    }

    /** group by 后*/
    private List<String> getDeal3Fields() {

        // Keeps item and adds itemnonull, which turns an item whose text is 'null' into an empty
        // string.
        List<String> selectFields = this.getDeal2Fields();
        selectFields.add("case when item = 'null' then '' else item end as itemnonull");
        return selectFields;

    }


    /** 邀请发券表/条件 */
    private QFilter getTicketsPublishFilter(OlinvitationDetailVO olinvitationDetailVO) {
        // billstatus C applies to the publish bill, not to the ticket. The olinvitateid condition
        // keeps only bills that carry an invitation.
        QFilter filter = new QFilter("billstatus", "=", "C");
        // 邀请码不为空
        filter.and("olinvitateid", "!=", 0);
        // 搜索时间
        if (olinvitationDetailVO.getStartDate() != null) {
            // Both date bounds are inclusive, the end date with all of its day, and each is applied
            // only when set.
            filter.and("createtime", ">=", olinvitationDetailVO.getStartDate());
        }
        if (olinvitationDetailVO.getEndDate() != null) {
            // The end date is formatted to yyyy-MM-dd to drop its time, one day is added, and a
            // strict less-than is used: an end day D accepts creation times before the start of D
            // plus one.
            filter.and("createtime", "<", DateUtil.dayAdd(DateUtil.formatDate(
                DateUtil.getDateFormat(olinvitationDetailVO.getEndDate()), "yyyy-MM-dd"), 1));
        }
        // Selected reference objects are turned into id lists; an empty selection adds no
        // condition.
        if (!CollectionUtils.isEmpty(olinvitationDetailVO.getOlvitation())) {
            filter.and("olinvitateid", "in", DynamicObjectUtils.getIdList(olinvitationDetailVO.getOlvitation()));
        }
        if (!CollectionUtils.isEmpty(olinvitationDetailVO.getStore())) {
            filter.and("branchid", "in", DynamicObjectUtils.getIdList(olinvitationDetailVO.getStore()));
        }
        if (!CollectionUtils.isEmpty(olinvitationDetailVO.getTicketno())) {
            filter.and("entryentity.ticketid", "in", DynamicObjectUtils.getIdList(olinvitationDetailVO.getTicketno()));
        }
        if (!CollectionUtils.isEmpty(olinvitationDetailVO.getTickettype())) {
            filter.and("entryentity.tickettypeid", "in",
                DynamicObjectUtils.getIdList(olinvitationDetailVO.getTickettype()));
        }
        // String parameters add a condition only when StringUtil.isNotNull accepts them.
        if (StringUtil.isNotNull(olinvitationDetailVO.getBillno())) {
            filter.and("billno", "=", olinvitationDetailVO.getBillno());
        }
        if (StringUtil.isNotNull(olinvitationDetailVO.getTicketstatus())) {
            filter.and("entryentity.ticketid.ticketstatus", "=", olinvitationDetailVO.getTicketstatus());
        }

        if (StringUtil.isNotNull(olinvitationDetailVO.getPhone())) {
            // The phone parameter is compared with the member's shortmobile, while the report's
            // phone column shows mobile.
            filter.and("entryentity.vipid.shortmobile", "=", olinvitationDetailVO.getPhone());
        }
        return filter;

    }

    /**
     * The ids are consume bill ids of status-C tickets, matched against sale-order ids.
     */
    private QFilter getSaleOrderFilter(Set<Long> saleBillIds) {
        // 通过消费单获取销售订单billid。
        return new QFilter("Id", "in", saleBillIds);

    }

    /**
     * Besides the order ids, only finance entries whose setllementid equals 4 pass, so saleticket
     * sums just that settlement type.
     */
    private QFilter getSaleOrderTicketFilter(Set<Long> saleBillIds) {
        // 通过消费单获取销售订单billid。
        QFilter qFilter = new QFilter("Id", "in", saleBillIds);

        // 筛选结算方式为4的支付信息
        qFilter.and("finentity.setllementid", "=", 4);
        return qFilter;
    }

    /**
     * The ids are recycle bill ids of status-R tickets, matched against payment-flow ids.
     */
    private QFilter getRecycleFilter(Set<Long> recycleBillIdSet) {
        // 通过回收单billid获取付款流水。
        return new QFilter("id", "in", recycleBillIdSet);

    }

    private Set<String> getConsumeBillno() {

        Set<String> consumeBillnoSet = new HashSet<>();
        QFilter qFilter = new QFilter("entryentity.ticketid.ticketstatus", "=", "C");
        DynamicObjectCollection results =
            QueryServiceHelper.query("ocgcm_ticketspublish", "entryentity.ticketid.consumebillno", qFilter.toArray());

        for (DynamicObject result : results) {
            String billno = DynamicObjectUtil.getString(result, "entryentity.ticketid.consumebillno");
            consumeBillnoSet.add(billno);
        }
        return consumeBillnoSet;
    }

    private Set<String> getRecycleBillno() {

        Set<String> consumeBillnoSet = new HashSet<>();
        QFilter qFilter = new QFilter("entryentity.ticketid.ticketstatus", "=", "R");
        DynamicObjectCollection results =
            QueryServiceHelper.query("ocgcm_ticketspublish", "entryentity.ticketid.recyclebillno", qFilter.toArray());

        for (DynamicObject result : results) {
            String billno = DynamicObjectUtil.getString(result, "entryentity.ticketid.recyclebillno");
            consumeBillnoSet.add(billno);
        }
        return consumeBillnoSet;
    }

    /**
     * Fills both sets passed in, one per ticket status. A row with status C and consumebillid 101
     * adds 101 to the consume set. A row with status R and recyclebillid 205 adds 205 to the
     * recycle set. Rows with any other status add nothing, and the sets remove repeated ids.
     */
    private void getBillIds(DataSet publishData, Set<Long> consumeBillIdSet, Set<Long> recycleBillIdSet) {

        for (Row row : publishData) {
            long billId = CommonUtil.formatObejctToLong(row.get("consumebillid"));

            String ticketStatus = CommonUtil.formatStringToEmpty(row.get("ticketstatus"));

            if (StringUtils.equals(ticketStatus, CANCEL)) {
                consumeBillIdSet.add(billId);
                continue;
            }
            if (StringUtils.equals(ticketStatus, RECYCLE)) {
                recycleBillIdSet.add(CommonUtil.formatObejctToLong(row.get("recyclebillid")));
            }

        }
    }

    /** 获取报表查询条件 */
    private OlinvitationDetailVO getParam(ReportQueryParam reportQueryParam) {
        // Each report parameter is read by its fixed filter key. Unset dates or empty collections
        // later add no condition in getTicketsPublishFilter.
        FilterInfo filterInfo = reportQueryParam.getFilter();
        OlinvitationDetailVO olinvitationDetailVO = new OlinvitationDetailVO();
        // 时间段
        olinvitationDetailVO.setStartDate(filterInfo.getDate("startdateparam"));
        olinvitationDetailVO.setEndDate(filterInfo.getDate("enddateparam"));
        olinvitationDetailVO.setOlvitation(filterInfo.getDynamicObjectCollection("olvitationparam"));
        olinvitationDetailVO.setStore(filterInfo.getDynamicObjectCollection("storeparam"));
        olinvitationDetailVO.setBillno(filterInfo.getString("billnoparam"));

        olinvitationDetailVO.setTicketno(filterInfo.getDynamicObjectCollection("ticketnoparam"));
        olinvitationDetailVO.setPhone(filterInfo.getString("phoneparam"));
        olinvitationDetailVO.setTickettype(filterInfo.getDynamicObjectCollection("tickettypeparam"));
        olinvitationDetailVO.setTicketstatus(filterInfo.getString("ticketstatusparam"));

        return olinvitationDetailVO;
    }

}
