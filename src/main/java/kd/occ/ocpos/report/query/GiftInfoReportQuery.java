/*
 * Builds the gift-receipt report: the report filter is read into a GiftInfoQueryVO, turned into
 * one filter on receipts with billstatus C, and used to sum received quantities per org, item,
 * store and activity. That sum is then joined step by step with four other datasets: counts of
 * receiving members, item retail and selling prices per store, quantities set in gift settings
 * with activestatus B and status C, and new-member counts per store. The selects compute amounts
 * and surplus quantities along the way. getSelectFields supplies the column list for every step,
 * and getGiftRecFields must add the same optional store class and type columns. Rows left without
 * a store are dropped at the end.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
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
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocpos.common.util.DynamicObjectUtil;
import kd.occ.ocpos.common.vo.GiftInfoQueryVO;

/**
 * Report data plugin for gift receipts; the framework calls the two-argument query, which hands
 * off to the single-argument one.
 */
public class GiftInfoReportQuery extends AbstractReportListDataPlugin {

    /**
     * Type keys passed to getSelectFields to choose the column list for each join step;
     * Select_gift matches none of its branches and so yields only the shared key columns.
     */
    private final static String Select_gift = "gift";
    private final static String Select_member = "member";
    private final static String Select_itemAmount = "itemAmount";
    private final static String Select_itemGetNum = "itemGetNum";
    private final static String Select_newMemberNum = "newMemberNum";
    private final static Log logger = LogFactory.getLog(SalerReportQuery.class);
    /**
     * Class standard number that getQueryFilter requires when store classes are selected; it is
     * compared as a string.
     */
    private final static String channelclass = "001";

    @Override
    public DataSet query(ReportQueryParam queryParam, Object o) throws Throwable {
        // Any exception from building the dataset is logged and rethrown unchanged, so the caller
        // still sees the failure.
        try {
            return query(queryParam);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }

    }

    /**
     * Runs in three steps: read the filter selections into a GiftInfoQueryVO, turn them into one
     * QFilter on audited receipts, then build the joined dataset from that filter.
     */
    public DataSet query(ReportQueryParam reportQueryParam) {
        //解析参数
        GiftInfoQueryVO giftParam = getParam(reportQueryParam);
        //获取过滤条件
        QFilter queryFilter = getQueryFilter(giftParam);
        //获取数据
        DataSet resultDateSet = getQueryDataset(queryFilter, giftParam);
        return resultDateSet;
    }

    /**
     * The receipt rows are joined to four other datasets in turn. Each select after a join
     * may name only columns that exist on one side, so getSelectFields is called with a type that
     * matches how far the join has got.
     */
    private DataSet getQueryDataset(QFilter queryFilter, GiftInfoQueryVO giftParam) {
        // The item ids from matching receipts bound the price and gift-setting queries to items
        // that were actually handed out.
        Set<Long> itemSet = getItemSet(queryFilter);
        //["itemid","activityname","storeid","membernum"]
        DataSet memberNumDataSet = getMemberNumDataSet(queryFilter);
        //获取销售单价和成本
        DataSet itemPriceDateSet = getItemPriceDateSet(itemSet,giftParam);
        //获取赠送数量
        DataSet itemGetNumDataSet = getItemGetNumDateSet(itemSet, giftParam);
        //新增会员数量
        DataSet newMemberDataSet = getNewMemberDataSet(giftParam);
        // For the gift type this is org, item, store and activity, plus channelclass or
        // channeltype when those filters are set, so receipt quantities are summed per that key;
        // memberid is read but, not being a key, is dropped by the group.
        List<String> selectFields = getSelectFields(giftParam, Select_gift);
        DataSet tempDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_giftrecbill"
                , String.join(",", getGiftRecFields(giftParam)), queryFilter.toArray(),null)
                .groupBy(selectFields.toArray(new String[selectFields.size()])).sum("itemqty").finish();

        // The full join keeps item/activity/store keys that exist on only one side. On such rows
        // either itemqty or membernum is null.
        JoinDataSet joinDataSet2 = tempDataSet.fullJoin(memberNumDataSet).on("itemid", "itemid").on("activityname", "activityname").on("storeid", "storeid");
        //["orgid","itemid","storeid","activityname","membernum","itemqty"]
        List<String> memberDataSetFields = getSelectFields(giftParam, Select_member);
        DataSet tempDataSet2 = joinDataSet2.select(memberDataSetFields.toArray(new String[memberDataSetFields.size()])).finish();

        // Prices are joined on item and store because they do not depend on the activity. The left
        // join adds no row for a store's price of an item the store did not hand out. An item with
        // more than one distinct price pair in a store yields one joined row per pair.
        JoinDataSet joinDataSet3 = tempDataSet2.leftJoin(itemPriceDateSet).on("itemid", "itemid").on("storeid", "storeid");
        //["orgid","itemid","storeid","activityname","itemqty","membernum","itemamount","itemcost","itemallamount","itemallcost"]
        List<String> itemAmountFields = getSelectFields(giftParam, Select_itemAmount);
        DataSet tempDataSet3 = joinDataSet3.select(itemAmountFields.toArray(new String[itemAmountFields.size()])).finish();

        // Gift-setting quantities are keyed by item and activity only, so they reach every store
        // row of that item and activity; setting rows with no receipt match add rows without
        // storeid, which the final where removes.
        JoinDataSet joinDataSet4 = tempDataSet3.fullJoin(itemGetNumDataSet).on("itemid", "itemid").on("activityname", "activityname");
        //["orgid","itemid","storeid","activityname","itemqty","membernum","itemamount","itemcost","itemallamount"
        //,"itemallcost","itemactivityqty","itemactivityallqty","surplusqty"]
        List<String> itemGetFields = getSelectFields(giftParam, Select_itemGetNum);
        DataSet tempDataSet4 = joinDataSet4.select(itemGetFields.toArray(new String[itemGetFields.size()])).finish();

        // New-member counts depend only on the store, so each store's count is repeated on all of
        // its item and activity rows.
        JoinDataSet joinDataSet5 = tempDataSet4.fullJoin(newMemberDataSet).on("storeid","storeid");
        List<String> newMemberNum = getSelectFields(giftParam,Select_newMemberNum);
        DataSet tempDataSet5 = joinDataSet5.select(newMemberNum.toArray(new String[newMemberNum.size()])).finish();

        // Rows without a storeid are dropped. These are rows contributed only by the member or
        // gift-setting datasets, which have no receipt behind them.
        DataSet tempDataSet6 = tempDataSet5.where(String.join(",", getRemoveNullFields()));
        return tempDataSet6;
    }


    /**
     * Collects the distinct item ids across all receipt entries matching the filter; an empty
     * query result gives an empty set.
     */
    private Set<Long> getItemSet(QFilter queryFilter){
        Set<Long> itemSet=new HashSet<>();
        DynamicObjectCollection giftBills = QueryServiceHelper.query("ocpos_giftrecbill"
                , "memberid, giftrecentry.receivenum, giftrecentry.itemid", queryFilter.toArray());
        if (!CollectionUtils.isEmpty(giftBills)) {
            for (DynamicObject giftBill : giftBills) {
                //商品
                Long item = DynamicObjectUtil.getLong(giftBill, "giftrecentry.itemid");
                itemSet.add(item);
            }
        }
        return itemSet;
    }

    //新增会员数量
    private DataSet getNewMemberDataSet(GiftInfoQueryVO giftParam){
        // Only share clicks in the selected stores are read; newmembernum is the number of clicks
        // flagged as new member in each store.
        QFilter qFilter = new QFilter("storeid","in", DynamicObjectUtils.getIdList(giftParam.getStore()));
        DataSet newMemberDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_olstoreshareclick"
                , "storeid, isnewmember", qFilter.toArray(), null)
                .select(new String[]{"storeid", "isnewmember"}).where("isnewmember = true")
                .groupBy(new String[]{"storeid"}).count("newmembernum").finish();
        return newMemberDataSet;
    }

    //按商品、活动和门店统计领取的会员数量
    private DataSet getMemberNumDataSet(QFilter queryFilter){
        // Receipt entries are reduced to item, member, activity and store before counting, and
        // membernum is the number of resulting rows per item, activity and store.
        DataSet memberNumDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_giftrecbill",
                "memberid, storeid, giftrecentry.itemid as itemid, giftrecentry.activityname as activityname"
                , queryFilter.toArray(), null)
                .select(true, new String[]{"itemid", "memberid", "activityname", "storeid"}).groupBy(new String[]{"itemid", "activityname", "storeid"}).count("membernum").finish();
        return memberNumDataSet;
    }

    //商品价格
    private DataSet getItemPriceDateSet(Set<Long> itemSet,GiftInfoQueryVO giftParam){
        // Prices come from item sale content whose channel is one of the selected stores, renamed
        // to storeid so the join in getQueryDataset can match on it.
        QFilter qFilter = new QFilter("channelid", "in", DynamicObjectUtils.getIdList(giftParam.getStore()));
        qFilter.and("itemid", "in", itemSet);
        // Grouping on all four columns with no aggregate keeps one row per distinct item, store,
        // retail price and selling price combination.
        DataSet itemPriceSumDateSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocdbd_itemsale_content"
                , "itemid, channelid as storeid, retailprice as itemamount, sellingprice as itemcost", qFilter.toArray(), null)
                .groupBy(new String[]{"itemid", "storeid", "itemamount", "itemcost"})
                .finish();
        return itemPriceSumDateSet;
    }

    /**
     * 获取赠送活动，返回字段itemid（商品id） activityname（活动id） itemactivityqty（单次赠送数量） itemactivityallqty（赠送总数量）
     */
    private DataSet getItemGetNumDateSet(Set<Long> itemSet,GiftInfoQueryVO giftParam) {

        // Three alternative scopes are ORed together: setting 1 whose branchid is a selected
        // store, setting 2 with control method 0 for any store, and setting 2 with control method
        // 1 whose branch entries include a selected store. Each also requires a listed item,
        // activestatus B and status C.
        QFilter qFilter1 = new QFilter("storesetting", "=", "1");
        //门店
        qFilter1.and("branchid", "in", DynamicObjectUtils.getIdList(giftParam.getStore()));
        qFilter1.and("goodsentry.goodsid", "in", itemSet);
        //已审批
        qFilter1.and("activestatus", "=", "B");
        qFilter1.and("status", "=", "C");

        QFilter qFilter2 = new QFilter("storesetting", "=", "2");
        qFilter2.and("controlmethod", "=", "0");
        qFilter2.and("goodsentry.goodsid", "in", itemSet);
        qFilter2.and("activestatus", "=", "B");
        qFilter2.and("status", "=", "C");

        QFilter qFilter3 = new QFilter("storesetting", "=", "2");
        qFilter3.and("controlmethod", "=", "1");
        qFilter3.and("branchentry.branch", "in", DynamicObjectUtils.getIdList(giftParam.getStore()));
        qFilter3.and("goodsentry.goodsid", "in", itemSet);
        qFilter3.and("activestatus","=","B");
        qFilter3.and("status","=","C");
        //最后合计qfilter
        QFilter qFilter4 = qFilter1.or(qFilter2).or(qFilter3);
        // singleqty is read twice; the group keeps one copy as itemactivityqty and sums the other,
        // so itemactivityallqty is singleqty times the rows in the group. Example: three returned
        // rows with singleqty 2 give itemactivityqty 2 and itemactivityallqty 6.
        DataSet itemGetNumDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocdbd_giftset"
                , "id as activityname, goodsentry.singleqty as itemactivityqty, goodsentry.singleqty as itemactivityallqty, goodsentry.goodsid as itemid"
                , qFilter4.toArray(), null)
                .groupBy(new String[]{"itemid", "itemactivityqty","activityname"}).sum("itemactivityallqty")
                .finish();
        return itemGetNumDataSet;
    }

    /**
     * 获取合资格的赠送活动
     */
    private DataSet getActivityDataSet(GiftInfoQueryVO giftParam){
        QFilter qFilter1 = new QFilter("storesetting", "=", "1");
        qFilter1.and("branchid", "in", DynamicObjectUtils.getIdList(giftParam.getStore()));
        qFilter1.and("activestatus","=","B");
        qFilter1.and("status","=","C");
        QFilter qFilter2 = new QFilter("storesetting", "=", "2");
        qFilter2.and("controlmethod","=","0");
        QFilter qFilter3 = new QFilter("storesetting", "=", "2");
        qFilter3.and("controlmethod", "=", "1");
        qFilter3.and("branchentry.branch", "in", DynamicObjectUtils.getIdList(giftParam.getStore()));
        QFilter qFilter4 = qFilter1.or(qFilter2).or(qFilter3);
        DataSet activityDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocdbd_giftset"
                , "id as activityname", qFilter4.toArray(),null);
        return activityDataSet;
    }

    /**
     * Supplies the where condition applied last in getQueryDataset; it holds one condition, so
     * joining the list adds no separator.
     */
    private List<String> getRemoveNullFields(){
        List<String> selectFields = new ArrayList<>();
        selectFields.add("storeid is not null");
        return selectFields;
    }

    /**
     * 获取分组字段
     */
    private List<String> getSelectFields(GiftInfoQueryVO giftParam, String type) {
        // Every type starts with the four key columns the joins match on, plus the optional store
        // class and type columns, which must match those getGiftRecFields adds for the same
        // filters or the group would name a missing column.
        List<String> selectFields = new ArrayList<String>(64);
        //组织

        selectFields.add("orgid");
        //商品
        selectFields.add("itemid");
        //门店
        selectFields.add("storeid");
        //活动单号
        selectFields.add("activityname");

        if (!CollectionUtils.isEmpty(giftParam.getStoreclass())) {
            //门店分类
            selectFields.add("channelclass");
        }
        if (!CollectionUtils.isEmpty(giftParam.getStoretype())) {
            //门店类型
            selectFields.add("channeltype");
        }

        // Each later type repeats the columns of the earlier step and adds its own, so values
        // carried from earlier joins survive each select. Example: itemamount 10 and itemqty 3
        // give itemallamount 30.
        if (type.equals(Select_itemAmount)) {

            selectFields.add("itemqty");
            selectFields.add("membernum");
            selectFields.add("itemamount");
            selectFields.add("itemcost");
            selectFields.add("(itemamount * itemqty) as itemallamount");
            selectFields.add("(itemcost * itemqty) as itemallcost");

        } else if (type.equals(Select_itemGetNum)) {

            // surplusqty is the configured total minus the received quantity; with
            // itemactivityallqty 6 and itemqty 4 it is 2.
            selectFields.add("itemqty");
            selectFields.add("membernum");
            selectFields.add("itemamount");
            selectFields.add("itemcost");
            selectFields.add("(itemamount * itemqty) as itemallamount");
            selectFields.add("(itemcost * itemqty) as itemallcost");
            selectFields.add("itemactivityqty");
            selectFields.add("itemactivityallqty");
            selectFields.add("(itemactivityallqty - itemqty) as surplusqty");

        } else if (type.equals(Select_member)) {

            selectFields.add("membernum");
            selectFields.add("itemqty");
        }else if (type.equals(Select_newMemberNum)){

            selectFields.add("itemqty");
            selectFields.add("membernum");
            selectFields.add("itemamount");
            selectFields.add("itemcost");
            selectFields.add("(itemamount * itemqty) as itemallamount");
            selectFields.add("(itemcost * itemqty) as itemallcost");
            selectFields.add("itemactivityqty");
            selectFields.add("itemactivityallqty");
            selectFields.add("(itemactivityallqty - itemqty) as surplusqty");
            selectFields.add("newmembernum");
        }

        return selectFields;
    }

    /**
     * 获取赠送单所需要的组装列，接口调用返回字段
     */
    private List<String> getGiftRecFields(GiftInfoQueryVO giftParam) {
        // Receipt entry fields are aliased to the plain names used by getSelectFields and the
        // joins, and receivenum becomes itemqty, the quantity summed per group.
        List<String> giftRecFieldsList = new ArrayList<>();
        //组织
        giftRecFieldsList.add("orgid");
        //门店
        giftRecFieldsList.add("storeid");
        //活动单号
        giftRecFieldsList.add("giftrecentry.activityname as activityname");
        //商品编码
        giftRecFieldsList.add("giftrecentry.itemid as itemid");
        //赠送数量
        giftRecFieldsList.add("giftrecentry.receivenum as itemqty");
        //会员编号
        giftRecFieldsList.add("memberid");

        if (!CollectionUtils.isEmpty(giftParam.getStoreclass())) {
            //门店分类
            giftRecFieldsList.add("storeid.channelclassentity.channelclass as channelclass");
        }
        if (!CollectionUtils.isEmpty(giftParam.getStoretype())) {
            //门店类型
            giftRecFieldsList.add("storeid.channeltype as channeltype");
        }
        return giftRecFieldsList;
    }

    private QFilter getQueryFilter(GiftInfoQueryVO giftParam) {

        // Only receipts with billstatus C are ever counted; each further selection narrows the
        // filter only when it is non-empty, so an empty selection puts no limit on that field.
        QFilter filter = new QFilter("billstatus", "=", "C");
        if (!CollectionUtils.isEmpty(giftParam.getOrg())) {
            filter.and("orgid", "in", DynamicObjectUtils.getIdList(giftParam.getOrg()));
        }
        if (!CollectionUtils.isEmpty(giftParam.getStore())) {
            filter.and("storeid", "in", DynamicObjectUtils.getIdList(giftParam.getStore()));
        }
        if (!CollectionUtils.isEmpty(giftParam.getActivity())) {
            filter.and("giftrecentry.activityname", "in", DynamicObjectUtils.getIdList(giftParam.getActivity()));
        }
        if (!CollectionUtils.isEmpty(giftParam.getStoreclass())) {
            // Selected store classes match only through a class entry whose standard number equals
            // channelclass, so class entries under other standards do not qualify a store.
            filter.and("storeid.channelclassentity.channelclass", "in", DynamicObjectUtils.getIdList(giftParam.getStoreclass()));
            filter.and("storeid.channelclassentity.classstandard.number","=",channelclass);
        }
        if (!CollectionUtils.isEmpty(giftParam.getStoretype())) {
            filter.and("storeid.channeltype", "in", DynamicObjectUtils.getIdList(giftParam.getStoretype()));
        }
        return filter;
    }

    /**
     * 表单查询参数
     */
    private GiftInfoQueryVO getParam(ReportQueryParam reportQueryParam) {
        // Reads the five multi-select values by their report field keys; each is later tested with
        // CollectionUtils.isEmpty before it shapes the receipt filter or the column lists.
        FilterInfo filterInfo = reportQueryParam.getFilter();
        GiftInfoQueryVO giftQueryVO = new GiftInfoQueryVO();
        giftQueryVO.setOrg(filterInfo.getDynamicObjectCollection("orgparam"));
        //报表字段 门店
        giftQueryVO.setStore(filterInfo.getDynamicObjectCollection("storeparam"));
        //报表字段 赠送活动
        giftQueryVO.setActivity(filterInfo.getDynamicObjectCollection("activityparam"));
        //报表字段 门店分类
        giftQueryVO.setStoreclass(filterInfo.getDynamicObjectCollection("storeclassparam"));
        //报表字段 门店类型
        giftQueryVO.setStoretype(filterInfo.getDynamicObjectCollection("storetypeparam"));
        return giftQueryVO;
    }
}
