/*
 * Breaks the shop report down per cashier by adding cashier to the filters, query, group and
 * select lists. It also sums the end-pay balanceamount in the head data and derives a preferential
 * amount from item discounts. The filter keeps only the chosen cashiers. If none are chosen and
 * the current user fails the permission check, it keeps only that user's own cashier record.
 * getFinalDataset merges head, settlement and item data. In settle-time mode it does this by union
 * and sum, and otherwise by joins on org, date, branch, receive type and cashier.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocpos.business.commonhelper.CashierHelper;
import kd.occ.ocpos.business.commonhelper.DataSetHelper;
import kd.occ.ocpos.common.vo.PosQueryParam;

/**
 * @Description 收银员统计报表
 **/
public class CashierReportQuery extends AbstractShopReportQuery{

    @Override
    protected void addCustomParam(PosQueryParam posQueryParam, FilterInfo filterInfo) {
        super.addCustomParam(posQueryParam, filterInfo);
        // Reads the cashier selection so addCustomFilter can restrict on it.
        posQueryParam.setCashier(filterInfo.getDynamicObjectCollection("cashierid"));
    }
    @Override
    protected void addCustomFilter(QFilter filter, PosQueryParam posQueryParam) {
        super.addCustomFilter(filter, posQueryParam);
        // Without a selected cashier, users who pass the permission check with this fixed id see
        // every cashier, and others see only their own.
        if(!CollectionUtils.isEmpty(posQueryParam.getCashier())){
            filter.and("cashier", "in", DynamicObjectUtils.getIdList(posQueryParam.getCashier()));
        }else{
            boolean isDirector = CashierHelper.checkCashierAuth(1311543339870394368L);
            if(!isDirector){
                long cashierId = getCashierId(posQueryParam);
                filter.and("cashier", "=", cashierId);
            }

        }
    }
    /**
     * Returns the id of the channel user that is flagged as cashier, belongs to one of the
     * selected branches and is linked to the current user, or -1, which matches no order, when the
     * user has no such record.
     */
    private long getCashierId(PosQueryParam posQueryParam){
        // Looks for the cashier record among channel users owned by the branches chosen in the
        // report filter.
        QFilter filter1 = new QFilter("owner", "in", DynamicObjectUtils.getIdList(posQueryParam.getBranch()));
        filter1.and("iscashier","=", "1");
        filter1.and("sysuser","=", UserServiceHelper.getCurrentUserId());
        DynamicObject cashier = QueryServiceHelper.queryOne("ocdbd_channeluser", "id", filter1.toArray());
        return  cashier == null ? -1L : cashier.getLong("id");
    }

    @Override
    protected List<String> customizeFinentityQueryField(List<String> queryFields) {
        List<String> cashierQueryFields = super.customizeFinentityQueryField(queryFields);
        cashierQueryFields.add("cashier");
        return cashierQueryFields;
    }

    @Override
    protected List<String> customizeHeadSumField() {
        List<String> headSumFields  = super.customizeHeadSumField();
        // The end-pay balance is summed per group alongside payable and receipts.
        headSumFields.add("balanceamount");
        return headSumFields;
    }

    @Override
    protected List<String> customizeItemSumField() {
        List<String> itemSumField = new ArrayList<>();
        // Item rows are summed only on the derived preferential amount.
        itemSumField.add("preferamount");
        return itemSumField;
    }

    /**
     * Reads the three discount amounts of each goods line together with the head keys, so they can
     * be grouped like the other datasets.
     */
    private List<String> getItemQueryFields(boolean isSettleType) {
        List<String> itemQueryFields = getCommonQueryFields(isSettleType);
        itemQueryFields.add("receivingtype as receivetype");
        itemQueryFields.add("cashier");
        itemQueryFields.add("goodsentryentity.integraldistamount as integraldistamount");
        itemQueryFields.add("goodsentryentity.coupondiscount as coupondiscount");
        itemQueryFields.add("goodsentryentity.manualdiscount as manualdiscount");
        return itemQueryFields;
    }

    @Override
    protected void customizeHeadQueryField(List<String> headQueryFields) {
        super.customizeHeadQueryField(headQueryFields);
        headQueryFields.add("cashier");
        headQueryFields.add("endpayamount as balanceamount");
    }

    @Override
    protected List<String> customizeCommonGroupByField(List<String> commonGroupByField) {
        List<String> cashierGroupByField = super.customizeCommonGroupByField(commonGroupByField);
        cashierGroupByField.add("cashier");
        cashierGroupByField.add("receivetype");
        return cashierGroupByField;
    }

    @Override
    protected List<String> customizeFinentitySelectField(List<String> entrySelectField) {
        List<String> finentitySelectField = super.customizeFinentitySelectField(entrySelectField);
        finentitySelectField.add("cashier");
        return finentitySelectField;
    }

    @Override
    protected List<String> customizeHeadSelectField(List<String> headSelectFields) {
        List<String> cashierSelectFields = super.customizeHeadSelectField(headSelectFields);
        cashierSelectFields.add("cashier");
        cashierSelectFields.add("balanceamount");
        return cashierSelectFields;
    }

    @Override
    protected List<String> customizeFinentityPreSelectField(List<String> preSelectFields) {
        List<String> cashierPreSelectFields = super.customizeFinentityPreSelectField(preSelectFields);
        cashierPreSelectFields.add("cashier");
        return cashierPreSelectFields;
    }

    protected List<String> getItemPreSelectField(boolean isSettleType){
        List<String> preSelectFields = getCommonField(isSettleType);
        preSelectFields.add("cashier");
        preSelectFields.add("receivetype");
        // Preferential amount per goods line is the sum of its three discounts, as 2 + 3 + 5 gives
        // 10.
        preSelectFields.add("(integraldistamount+coupondiscount+manualdiscount) as preferamount");
        return preSelectFields;
    }

    @Override
    protected DataSet getFinalDataset(DataSet head, DataSet finentity, DataSet item,ReportQueryParam reportQueryParam) {
        boolean isSettleType = isSettleType(reportQueryParam);
        List<String> finalHeadField = getCashierHeadFields(isSettleType);
        List<String> payTypeField = getPayTypeFields();
        // In settle-time mode, three selects give head, settlement and item rows the same columns
        // in the same order, with 0 for the columns each one lacks. The union then lines up, and
        // grouping sums them into one row per key. Example: a head row with receipts 100 and a
        // settlement row with Akey 60 under the same key become one row with receipts 100 and Akey
        // 60.
        if(isSettleType) {
            //按结款时间查询
            if (payType != null) {
                for (DynamicObject payWayType : payType) {
                    finalHeadField.add("0 as " + getNewString(payWayType.getString("number")) + "key");
                    if (currency) {
                        finalHeadField.add("0 as " + getNewString(payWayType.getString("number")) + "keys");
                    }
                }
            }
            finalHeadField.add("0 as preferamount");
            // Head rows carry payable, receipts, salecount and balance, with zero pay-way and
            // preferential amounts.
            DataSet select1 = head.select(String.join(",", finalHeadField));

            List<String> aa = new ArrayList<>();
            aa.add("orgid");
            aa.add("saledates");
            aa.add("branchid");
            aa.add("receivetype");
            aa.add("0 as payable");
            aa.add("0 as receipts");
            aa.add("0 as salecount");
            aa.add("cashier");
            aa.add("0 as balanceamount");
            if (payType != null) {
                for (DynamicObject ab : payType) {
                    aa.add(getNewString(ab.getString("number")) + "key");
                    if (currency) {
                        aa.add(getNewString(ab.getString("number")) + "keys");
                    }
                }
            }
            aa.add("0 as preferamount");
            // Settlement rows carry only the pay-way amounts.
            DataSet select2 = finentity.select(String.join(",", aa));

            List<String> bb = new ArrayList<>();
            bb.add("orgid");
            bb.add("saledates");
            bb.add("branchid");
            bb.add("receivetype");
            bb.add("0 as payable");
            bb.add("0 as receipts");
            bb.add("0 as salecount");
            bb.add("cashier");
            bb.add("0 as balanceamount");
            if (payType != null) {
                for (DynamicObject as : payType) {
                    bb.add("0 as " + getNewString(as.getString("number")) + "key");
                    if (currency) {
                        bb.add("0 as " + getNewString(as.getString("number")) + "keys");
                    }
                }
            }
            bb.add("preferamount");
            // Item rows carry only preferamount.
            DataSet select3 = item.select(String.join(",", bb));


            DataSet union = select1.union(select2).union(select3);
            // These five keys decide which union rows merge into one report row.
            GroupbyDataSet groupbyDataSet = union.groupBy(new String[]{"orgid", "branchid", "saledates", "receivetype", "cashier"});
            List<String> sumField = new ArrayList<>(0);
            sumField.add("payable");
            sumField.add("receipts");
            sumField.add("receipts");
            sumField.add("salecount");
            sumField.add("balanceamount");
            if (payType != null) {
                for (DynamicObject cc : payType) {
                    sumField.add(getNewString(cc.getString("number")) + "key");
                    if (currency) {
                        sumField.add(getNewString(cc.getString("number")) + "keys");
                    }
                }
            }
            sumField.add("preferamount");
            sumField.forEach(groupbyDataSet::sum);
            DataSet finish = groupbyDataSet.finish();
            Set<String>  dataSetField = DataSetHelper.getDataSetField(finish);
            // saledates text is turned back into a date as saledate, so rows can be sorted newest
            // first.
            dataSetField.add("to_date(saledates,'yyyy-MM-dd') as saledate");
            return  finish.select(String.join(",",dataSetField)).orderBy(new String[]{"saledate desc"});
        }
        // In the other mode, a left join keeps every head group even when it has no settlement
        // match; the pay-way columns come from the settlement side.
        JoinDataSet joinFinentity = head.leftJoin(finentity)
                .on("orgid", "orgid")
                .on("saledate", "saledate")
                .on("branchid", "branchid")
                .on("receivetype", "receivetype")
                .on("cashier", "cashier");
        DataSet finentityJoinSet = joinFinentity.select(finalHeadField.toArray(new String[0]),
                payTypeField.toArray(new String[0])).finish();
        // A full join also keeps groups that appear only in the item data.
        JoinDataSet joinItem = finentityJoinSet.fullJoin(item)
                .on("orgid", "orgid")
                .on("saledate", "saledate")
                .on("branchid", "branchid")
                .on("receivetype", "receivetype")
                .on("cashier", "cashier");
        List<String> cashierReportFields = getCashierReportFields(false);
        // Only preferamount is taken from the item side; all other fields come from the joined
        // head and settlement data.
        DataSet  finish = joinItem.select(cashierReportFields.toArray(new String[0]),new String[]{"preferamount"}).finish();
        return finish.orderBy(new String[]{"saledate desc"});
    }
    private List<String> getCashierHeadFields(boolean isSettleType){
        List<String> finalCashierHeadField = getFinalHeadField(isSettleType);
        finalCashierHeadField.add("cashier");
        finalCashierHeadField.add("balanceamount");
        return finalCashierHeadField;
    }

    private List<String> getCashierReportFields(boolean isSettleType){
        List<String> cashierReportFields = getCommonField(isSettleType);
        cashierReportFields.add("cashier");
        cashierReportFields.add("salecount");
        cashierReportFields.add("receivetype");
        cashierReportFields.add("receipts");
        cashierReportFields.add("payable");
        cashierReportFields.add("balanceamount");
        cashierReportFields.addAll(getPayTypeFields());
        return cashierReportFields;
    }
    @Override
    protected DataSet getItemDataset(ReportQueryParam reportQueryParam, QFilter queryFilters) {
        boolean isSettleType = isSettleType(reportQueryParam);
        String itemQueryFields = String.join(",", getItemQueryFields(isSettleType));
        DataSet unionDataset = getUnionDataset(queryFilters, itemQueryFields);
        DataSet preDataSet = unionDataset.select(String.join(",", getItemPreSelectField(isSettleType)));
        List<String> commonGroupByFields = getCommonGroupByField(isSettleType);
        GroupbyDataSet entryGroupByDataSet = preDataSet.groupBy(commonGroupByFields.toArray(new String[0]));
        // Sums preferamount per group so each key carries one discount total.
        sumGroupDataset(entryGroupByDataSet,customizeItemSumField());
       return entryGroupByDataSet.finish().select(String.join(",", getItemSelectFields(isSettleType)));

    }
    private List<String> getItemSelectFields(boolean isSettleType){
        List<String> entrySelectFields = getCommonField(isSettleType);
        entrySelectFields.add("receivetype");
        entrySelectFields.add("cashier");
        entrySelectFields.add("preferamount");
        return entrySelectFields;
    }

}
