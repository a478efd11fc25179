/*
 * Completes the shop report by combining a head dataset with a payment dataset (finentity) in one
 * of two ways, chosen by isSettleType. In settlement mode, both sides are projected to a matching
 * layout, with one column per pay type number (plus a second one when the inherited currency flag
 * is set) filled with 0 on the side that lacks it; they are then unioned, summed per org, branch,
 * date string and receivetype, and given a real saledate. Otherwise, the payment columns are
 * left-joined onto the head rows. Either way, the result is sorted newest date first.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.occ.ocpos.business.commonhelper.DataSetHelper;

public class ShopReportQuery extends AbstractShopReportQuery {



    @Override
    protected DataSet getItemDataset(ReportQueryParam reportQueryParam, QFilter queryFilters) {
        return null;
    }

    @Override
    protected List<String> customizeItemSumField() {
        return null;
    }

    /**
     * The head, finentity and item datasets are supplied by the base class; the item dataset is
     * not used here.
     */
    @Override
    protected DataSet getFinalDataset(DataSet head,DataSet finentity,DataSet item, ReportQueryParam reportQueryParam) {
        boolean isSettleType =isSettleType(reportQueryParam);
        List<String> finalHeadField = getFinalHeadField(isSettleType);
        List<String> finalFiniteField = getPayTypeFields();
        if(isSettleType){
            if(payType!=null){
                for (DynamicObject payWayType : payType) {
                    // Pay type columns are named from getNewString applied to the pay type number,
                    // plus "key" (and "keys" when currency is set), so the head rows carry the
                    // same columns as the payment rows and start at 0.
                    finalHeadField.add("0 as "+getNewString(payWayType.getString("number"))+"key");
                    if(currency){
                        finalHeadField.add("0 as "+getNewString(payWayType.getString("number"))+"keys");
                    }
                }
            }
            DataSet headSelect = head.select(String.join(",", finalHeadField));
            // The payment side gets zero placeholders for payable, receipts and salecount, so both
            // projections carry matching columns for the union.
            List<String> aa=new ArrayList<>();
            aa.add("orgid");
            aa.add("saledates");
            aa.add("branchid");
            aa.add("receivetype");
            aa.add("0 as payable");
            aa.add("0 as receipts");
            aa.add("0 as salecount");
            if(payType!=null){
                for (DynamicObject payWay : payType) {
                    aa.add(getNewString(payWay.getString("number"))+"key");
                    if(currency){
                        aa.add(getNewString(payWay.getString("number"))+"keys");
                    }
                }
            }
            DataSet entitySelect = finentity.select(String.join(",", aa));
            // Grouping uses saledates, the date string, so head and payment rows for the same day
            // and receivetype fall into one group.
            GroupbyDataSet groupbyDataSet = headSelect.union(entitySelect).groupBy(new String[]{"orgid", "branchid", "saledates", "receivetype"});
            List<String> sumField=new ArrayList<>(0);
            sumField.add("payable");
            sumField.add("receipts");
            sumField.add("receipts");
            sumField.add("salecount");
            if(payType!=null){
                for (DynamicObject payWay : payType) {
                    sumField.add(getNewString(payWay.getString("number"))+"key");
                    if(currency){
                        sumField.add(getNewString(payWay.getString("number"))+"keys");
                    }
                }
            }
            // Every measure is summed, so each group's head values and payment values add into one
            // row.
            sumField.forEach(field -> {
                groupbyDataSet.sum(field);
            });
            DataSet union = groupbyDataSet.finish();
            // All grouped columns are kept and saledate is added by converting saledates with the
            // yyyy-MM-dd pattern, which the descending sort then uses.
            Set<String> dataSetField = DataSetHelper.getDataSetField(union);
            String format = "to_date(saledates,'yyyy-MM-dd') as saledate";
            dataSetField.add(format);
            return union.select(String.join(",", dataSetField)).orderBy(new String[]{"saledate desc"});
        }else{
            // The left join keeps every head row, including rows with no matching payment row,
            // matched on org, date, branch and receivetype.
            JoinDataSet joinDataSet = head.leftJoin(finentity).on("orgid","orgid").on("saledate","saledate").on("branchid","branchid").on("receivetype","receivetype");
            DataSet finish = joinDataSet.select(finalHeadField.toArray(new String[0]),finalFiniteField.toArray(new String[0])).finish();
            //按业务日期降序
            return finish.orderBy(new String[]{"saledate desc"});
        }

    }


}
