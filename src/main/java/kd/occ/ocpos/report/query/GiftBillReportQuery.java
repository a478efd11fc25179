/*
 * Builds a gift-receipt report dataset for a report list. It reads the filter values into a
 * GiftBillQueryVO and turns them into one QFilter on gift receipt bills with billstatus C, then
 * assembles the result from several datasets. The received quantities per dimension are joined in
 * turn with distinct member counts, store prices, gift-setting quantities and new-member counts,
 * and the merged rows are summed by organization, store and activity. The item ids found on the
 * filtered bills limit the price and gift-setting queries. Optional columns depend on the
 * statistics type and on whether store class or store type filters were chosen, and three builders
 * must add them under the same conditions.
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
import kd.occ.ocpos.common.vo.GiftBillQueryVO;

public class GiftBillReportQuery extends AbstractReportListDataPlugin {
    /**
     * Type keys passed to getSelectFields; each one picks the column list for the select that
     * follows a given join.
     */
    private static final String Select_gift = "gift";
    private static final String Select_member = "member";
    private static final String Select_itemAmount = "itemAmount";
    private static final String Select_itemGetNum = "itemGetNum";
    private static final String Select_giftSum = "giftSum";
    private static final String Select_newMemberNum = "newMemberNum";


    private static final Log logger = LogFactory.getLog(SalerReportQuery.class);
    /**
     * Number the store class standard must have when a store class filter is given; it is used
     * only in getQueryFilter.
     */
    private static final String channelclass = "001";
    /**
     * Entry point called by the report framework; args is ignored, and any exception is logged and
     * then rethrown unchanged.
     */
    public DataSet query(ReportQueryParam queryParam, Object args) throws Throwable {
        try {
            return query(queryParam);
        }catch (Exception e){
            logger.error(e);
            throw e;
        }

    }

    /**
     * The steps run in order: the VO must exist before the filter is built, and every query on the
     * gift bills reuses that one filter.
     */
    public DataSet query(ReportQueryParam reportQueryParam) {

        //获取页面查询参数构建查询VO，便于使用
        GiftBillQueryVO giftParam = getParam(reportQueryParam);

        //取出查询的filter
        QFilter queryFilter = getQueryFilter(giftParam);

        DataSet resultDateSet = getQueryDataset(queryFilter,giftParam);

        return  resultDateSet;

    }

    /**
     * Builds the report by chaining joins onto the received-quantity dataset. The gift bills
     * are first grouped by the selected dimensions with itemqty summed, which collapses memberid.
     * Each join is followed by a select whose field list repeats the key columns and adds the
     * newly joined ones, so later joins and the final group-by can still refer to itemid,
     * activityname and storeid.
     */
    private DataSet getQueryDataset(QFilter queryFilter,GiftBillQueryVO giftParam) {


        // 根据实际参数获取商品set

        Set<Long> itemSet = getItemSet(queryFilter);

        // 获取有礼单客户数
        DataSet memberNumDataSet = getMemberNumDataSet(queryFilter);

        // 获取商品价格dataSet
        DataSet itemPriceDateSet = getItemPriceDateSet(itemSet,giftParam);

        // 获取活动商品领取数量dataSet
        DataSet itemGetNumDataSet = getItemGetNumDateSet(itemSet,giftParam);

        //获取新客户数dataset
        DataSet newMemberDataSet = getNewMemberDataSet(giftParam);


        //查询实体字段，根据范围
        List<String> selectFields = getSelectFields(giftParam,Select_gift);

        //查询dataSet
        DataSet tempDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_giftrecbill", String.join(",", getGiftRecFields(giftParam)),  queryFilter.toArray(), null)
                .groupBy(selectFields.toArray(new String[selectFields.size()])).sum("itemqty").finish();

        // 连接有礼客户数dataSet
        JoinDataSet joinDataSet2 = tempDataSet.fullJoin(memberNumDataSet).on("itemid","itemid").on("activityname","activityname").on("storeid","storeid");

        //查询有礼客户数
        List<String> memberDataSetFields = getSelectFields(giftParam,Select_member);
        // The field list keeps itemid, storeid and activityname, which the later joins and the
        // final group-by rely on.
        DataSet tempDataSet2 = joinDataSet2.select(memberDataSetFields.toArray(new String[memberDataSetFields.size()])).finish();


        // 连接价格单价
        // Each store's own price; a left join, so a price of an item the store did not hand out adds no row.
        JoinDataSet joinDataSet3 = tempDataSet2.leftJoin(itemPriceDateSet).on("itemid","itemid").on("storeid","storeid");

        // 获取金额、成本
        List<String> itemAmountFields = getSelectFields(giftParam,Select_itemAmount);
        // itemallamount and itemallcost are price times received quantity, e.g. retail price 12.5
        // and itemqty 4 give 50; a row with no matching price has null itemamount and itemcost.
        DataSet tempDataSet3 = joinDataSet3.select(itemAmountFields.toArray(new String[itemAmountFields.size()])).finish();

        // 连接实际获取数量
        JoinDataSet joinDataSet4 = tempDataSet3.fullJoin(itemGetNumDataSet).on("itemid","itemid").on("activityname","activityname");

        // 获取实际获取数量
        List<String> itemGetFields = getSelectFields(giftParam,Select_itemGetNum);
        // surplusqty is the gift-setting quantity minus the received quantity, e.g. 6 - 4 = 2. The
        // join on activityname pairs bill activities with the gift-setting id that is aliased to
        // that name.
        DataSet tempDataSet4 = joinDataSet4.select(itemGetFields.toArray(new String[itemGetFields.size()])).finish();

        //新客户数
        JoinDataSet joinDataSet5 = tempDataSet4.fullJoin(newMemberDataSet).on("storeid","storeid");

        List<String> newMemberNum = getSelectFields(giftParam,Select_newMemberNum);
        DataSet tempDataSet5 = joinDataSet5.select(newMemberNum.toArray(new String[newMemberNum.size()])).finish();

        //剔除掉不相关字段后进行数据汇总
        List<String> giftBillFields = getSelectGiftFields(giftParam);
        // itemid is not a key, so items merge per store and activity. newmembernum is a key rather
        // than a sum, so a store count of 5 repeated on three item rows stays 5 instead of
        // becoming 15.
        DataSet tempDataSet6 = tempDataSet5.groupBy(giftBillFields.toArray(new String[giftBillFields.size()]))
                .sum("itemallamount").sum("itemallcost").sum("itemqty")
                .sum("itemactivityqty").sum("itemactivityallqty")
                .sum("surplusqty").sum("membernum").finish();

        // 筛选掉storeid为空的数据
        DataSet tempDataSet7 = tempDataSet6.where(String.join(",",getRemoveNullFields(giftParam)));

        // The where text is the list joined by commas; with its single entry it reads storeid is
        // not null, which drops rows that carry no store after the joins.
        return tempDataSet7;
    }

    /**
     * Collects the item ids on every gift bill entry the filter matches; if no bill matches, the
     * set is empty.
     */
    private Set<Long> getItemSet(QFilter queryFilter) {

        Set<Long> itemSet = new HashSet<>();

        // 查询有礼单
        DynamicObjectCollection giftBills = QueryServiceHelper.query("ocpos_giftrecbill",
                "memberid, giftrecentry.receivenum, giftrecentry.itemid",
                queryFilter.toArray());

        //商品不为空则读取信息
        if (CollectionUtils.isEmpty(giftBills)){
        }else {
            for (DynamicObject giftBill : giftBills) {
                // 获取商品id并放入set
                Long item = DynamicObjectUtil.getLong(giftBill,"giftrecentry.itemid");
                // The set drops repeats, so an item that appears on many entries is listed once in
                // the later in filters.
                itemSet.add(item);
            }
        }
        return itemSet;
    }

    /**
     * select(true, ...) makes the four columns distinct before counting. membernum therefore
     * counts different members per item, activity and store: a member who receives the same item
     * twice in one store and activity counts once.
     */
    private DataSet getMemberNumDataSet(QFilter queryFilter) {


        //查询有礼客户数
        DataSet memberNumDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_giftrecbill",
                "memberid, storeid, giftrecentry.itemid as itemid, giftrecentry.activityname as activityname",
                queryFilter.toArray(), null)
                .select(true,new String[]{"itemid","memberid", "activityname", "storeid"})
                .groupBy(new String[]{"itemid","activityname","storeid"})
                .count("membernum")
                .finish();

        return memberNumDataSet;
    }

    /**
     * Counts only stores in the store selection. Its rows join the report on storeid alone, so
     * every item and activity row of a store carries the same count.
     */
    private DataSet getNewMemberDataSet(GiftBillQueryVO giftParam) {

        //新增客户数查询ocpos_olstoreshareclick
        QFilter qFilter = new QFilter("storeid", "in", DynamicObjectUtils.getIdList(giftParam.getStore()));

        // Counts click rows flagged as new members, one count per store in the selection.
        DataSet newMemberDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocpos_olstoreshareclick",
                "storeid, isnewmember",
                qFilter.toArray(), null)
                .select(new String[]{"storeid","isnewmember"})
                .where("isnewmember = true")
                .groupBy(new String[]{"storeid"})
                .count("newmembernum")
                .finish();

        return newMemberDataSet;
    }

    /**
     * Reads the channel prices of the selected stores for the items on the bills, and renames
     * channelid to storeid so it can be joined on. The group-by has no aggregate, so it leaves
     * distinct rows: a store with two different price pairs for an item keeps both, and the left
     * join then yields two rows for that bill line.
     */
    private DataSet getItemPriceDateSet(Set<Long> itemSet,GiftBillQueryVO giftParam) {

        QFilter qFilter = new QFilter("channelid", "in", DynamicObjectUtils.getIdList(giftParam.getStore()));
        qFilter.and(new QFilter("itemid","in",itemSet));

        // 查询價格表
        DataSet itemPriceSumDateSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocdbd_itemsale_content",
                        "itemid, channelid as storeid, retailprice as itemamount, sellingprice as itemcost",
                        qFilter.toArray(), null)
                .groupBy(new String[]{"itemid","storeid","itemamount","itemcost"})
                .finish();

        return itemPriceSumDateSet;
    }

    /**
     * Reads gift settings with activestatus B and status C that contain a billed item and apply to
     * the selection. A setting qualifies with store setting 1 by branchid, with store setting 2
     * and control method 0 for any store, or with store setting 2 and control method 1 by its
     * branch entries.
     */
    private DataSet getItemGetNumDateSet(Set<Long> itemSet, GiftBillQueryVO giftParam) {

        // 查询贈品設置(有礼)
        //storesetting = 1，门店在查询范围内
        QFilter qFilter1 = new QFilter("storesetting", "=", "1");
        qFilter1.and(new QFilter("branchid", "in", DynamicObjectUtils.getIdList(giftParam.getStore())));
        qFilter1.and(new QFilter("goodsentry.goodsid","in",itemSet));
        qFilter1.and(new QFilter("activestatus", "=", "B"));
        qFilter1.and(new QFilter("status", "=", "C"));

        //storesetting = 2，controlmethod = 0
        QFilter qFilter2 = new QFilter("storesetting", "=", "2");
        qFilter2.and(new QFilter("controlmethod", "=", "0"));
        qFilter2.and(new QFilter("goodsentry.goodsid","in",itemSet));
        qFilter2.and(new QFilter("activestatus", "=", "B"));
        qFilter2.and(new QFilter("status", "=", "C"));

        //storesetting = 2，controlmethod = 1，适用门店在查询范围内
        QFilter qFilter3 = new QFilter("storesetting", "=", "2");
        qFilter3.and(new QFilter("controlmethod", "=", "1"));
        qFilter3.and(new QFilter("branchentry.branch", "in", DynamicObjectUtils.getIdList(giftParam.getStore())));
        qFilter3.and(new QFilter("goodsentry.goodsid","in",itemSet));
        qFilter3.and(new QFilter("activestatus", "=", "B"));
        qFilter3.and(new QFilter("status", "=", "C"));

        // A setting is read if any one of the three branches matches. Each branch repeats the item
        // and status conditions, so those conditions hold whichever branch matches.
        QFilter qFilter4 = qFilter1.or(qFilter2).or(qFilter3);

        // singleqty is read twice: itemactivityqty is a group key while itemactivityallqty is
        // summed. Two rows with singleqty 3 for one item and setting therefore give 3 and 6.
        DataSet itemGetNumDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ocdbd_giftset",
                "id as activityname, goodsentry.singleqty as itemactivityqty, goodsentry.singleqty as itemactivityallqty, goodsentry.goodsid as itemid",
                qFilter4.toArray(), null)
                .groupBy(new String[]{"itemid","itemactivityqty","activityname"})
                .sum("itemactivityallqty")
                .finish();

        return itemGetNumDataSet;
    }

    /**
     * giftParam is not used; the list holds the single condition applied by the final where.
     */
    private List<String> getRemoveNullFields(GiftBillQueryVO giftParam) {
        List<String> selectFields = new ArrayList<>();
        selectFields.add("storeid is not null");
        return selectFields;

    }

    /**
     * Every list starts with the key columns and the optional dimension columns, so each select
     * after a join keeps what the next join and the final group-by need. Select_gift adds nothing
     * more and serves as the group key of the received quantities. Each later type adds the
     * columns produced by the join it follows in getQueryDataset.
     */
    private List<String> getSelectFields(GiftBillQueryVO giftParam,String type) {
        //返回字段
        List<String> selectFields = new ArrayList<>(64);
        selectFields.add("orgid");
        selectFields.add("itemid");
        selectFields.add("storeid");
        selectFields.add("activityname");

        // statisticstype must not be null here; the value 2 adds the guide as a dimension,
        // matching getGiftRecFields.
        if (giftParam.getStatisticstype().equals("2")){
            selectFields.add("guideid");
        }

        if (!CollectionUtils.isEmpty(giftParam.getStoreclass())){
            selectFields.add("channelclass");
        }

        if (!CollectionUtils.isEmpty(giftParam.getStoretype())){
            selectFields.add("channeltype");
        }

        if (type.equals(Select_itemAmount)){
            selectFields.add("membernum");
            selectFields.add("itemqty");
            selectFields.add("itemamount");
            selectFields.add("itemcost");
            selectFields.add("(itemamount * itemqty) as itemallamount");
            selectFields.add("(itemcost * itemqty) as itemallcost");
        }else if (type.equals(Select_itemGetNum)){
            selectFields.add("membernum");
            selectFields.add("itemqty");
            selectFields.add("itemamount");
            selectFields.add("itemcost");
            selectFields.add("(itemamount * itemqty) as itemallamount");
            selectFields.add("(itemcost * itemqty) as itemallcost");
            selectFields.add("itemactivityqty");
            selectFields.add("itemactivityallqty");
            // itemactivityallqty exists only after the gift-setting join, so this list fits only
            // that step and the ones after it.
            selectFields.add("(itemactivityallqty  - itemqty) as surplusqty");
        }else if (type.equals(Select_member)){
            selectFields.add("membernum");
            selectFields.add("itemqty");
        }else if (type.equals(Select_newMemberNum)){
            selectFields.add("membernum");
            selectFields.add("itemqty");
            selectFields.add("itemamount");
            selectFields.add("itemcost");
            selectFields.add("(itemamount * itemqty) as itemallamount");
            selectFields.add("(itemcost * itemqty) as itemallcost");
            selectFields.add("itemactivityqty");
            selectFields.add("itemactivityallqty");
            selectFields.add("(itemactivityallqty  - itemqty) as surplusqty");
            // newmembernum exists only after the join with the new-member dataset.
            selectFields.add("newmembernum");
        }
        return selectFields;
    }


    /**
     * Final group keys: the same optional dimensions as getSelectFields, without itemid and with
     * newmembernum added.
     */
    private List<String> getSelectGiftFields(GiftBillQueryVO giftParam) {

        //返回字段
        List<String> selectFields = new ArrayList<>(64);
        selectFields.add("orgid");
        selectFields.add("storeid");
        selectFields.add("activityname");
        selectFields.add("newmembernum");
        if (giftParam.getStatisticstype().equals("2")){
            selectFields.add("guideid");
        }

        if (!CollectionUtils.isEmpty(giftParam.getStoreclass())){
            selectFields.add("channelclass");
        }

        if (!CollectionUtils.isEmpty(giftParam.getStoretype())){
            selectFields.add("channeltype");
        }

        return selectFields;
    }

    /**
     * Columns read from the gift bills. The optional guideid, channelclass and channeltype columns
     * are added under the same conditions as in getSelectFields and getSelectGiftFields, which
     * group on them. memberid is read but is not part of the group key, so it is dropped when
     * quantities are summed.
     */
    private List<String> getGiftRecFields(GiftBillQueryVO giftParam) {

        List<String> giftRecFieldsList = new ArrayList<>();

        //基础字段
        giftRecFieldsList.add("orgid");
        giftRecFieldsList.add("storeid");
        giftRecFieldsList.add("giftrecentry.activityname as activityname");
        giftRecFieldsList.add("giftrecentry.itemid as itemid");
        giftRecFieldsList.add("giftrecentry.receivenum as itemqty");
        giftRecFieldsList.add("memberid");


        if (giftParam.getStatisticstype().equals("2")){
            giftRecFieldsList.add("giftrecentry.guiderid as guideid");
        }

        if (!CollectionUtils.isEmpty(giftParam.getStoreclass())){
            giftRecFieldsList.add("storeid.channelclassentity.channelclass as channelclass");
        }

        if (!CollectionUtils.isEmpty(giftParam.getStoretype())){
            giftRecFieldsList.add("storeid.channeltype as channeltype");
        }

        return giftRecFieldsList;
    }


    /**
     * Starts from bills with billstatus C and adds one condition for each non-empty selection; an
     * empty selection puts no limit on its field.
     */
    private QFilter getQueryFilter(GiftBillQueryVO giftParam) {

        QFilter filter = new QFilter("billstatus", "=", "C");


        if (!CollectionUtils.isEmpty(giftParam.getOrg())){
            filter.and("orgid","in", DynamicObjectUtils.getIdList(giftParam.getOrg()));
        }

        if (!CollectionUtils.isEmpty(giftParam.getStore())){
            filter.and("storeid","in", DynamicObjectUtils.getIdList(giftParam.getStore()));
        }

        if (!CollectionUtils.isEmpty(giftParam.getActivity())){
            filter.and("giftrecentry.activityname","in", DynamicObjectUtils.getIdList(giftParam.getActivity()));
        }

        if (!CollectionUtils.isEmpty(giftParam.getStoreclass())){
            filter.and("storeid.channelclassentity.channelclass","in", DynamicObjectUtils.getIdList(giftParam.getStoreclass()));
            // A store class filter also limits the class entries to the standard whose number is
            // the channelclass constant.
            filter.and("storeid.channelclassentity.classstandard.number","=",channelclass);
        }

        if (!CollectionUtils.isEmpty(giftParam.getStoretype())){
            filter.and("storeid.channeltype","in", DynamicObjectUtils.getIdList(giftParam.getStoretype()));
        }

        return filter;
    }


    /**
     * Reads the report filter by field key; any collection may be empty, which getQueryFilter
     * treats as no limit.
     */
    private GiftBillQueryVO getParam(ReportQueryParam reportQueryParam) {

        // 获取查询条件
        FilterInfo filterInfo = reportQueryParam.getFilter();

        GiftBillQueryVO giftQueryVO = new GiftBillQueryVO();

        //查询条件
        giftQueryVO.setOrg(filterInfo.getDynamicObjectCollection("orgparam"));

        giftQueryVO.setStore(filterInfo.getDynamicObjectCollection("storeparam"));

        giftQueryVO.setActivity(filterInfo.getDynamicObjectCollection("activityparam"));

        giftQueryVO.setStoreclass(filterInfo.getDynamicObjectCollection("storeclassparam"));

        giftQueryVO.setStoretype(filterInfo.getDynamicObjectCollection("storetypeparam"));

        // Three methods call equals on this value, so a filter without statisticstype would make
        // them throw.
        giftQueryVO.setStatisticstype(filterInfo.getString("statisticstype"));

        return giftQueryVO;
    }

}
