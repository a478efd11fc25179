/*
 * Builds a shop-level POS report from the union of sale, receive and return orders, summing header
 * amounts per group and spreading settlement-line amounts into one column per payment-way type.
 * addCustomParam stores the query parameters in queryParam, and getPayWayTypes later reads its
 * flags. getFinentityDataset loads payType and the currency flag from the settlement data. Until
 * it has done so, every field list and column builder that reads payType adds no payment-way
 * fields. Each payment-way type yields a field named from its number with punctuation stripped
 * plus "key", and, when currency display is on, a second field ending in "keys" for the
 * local-currency amount.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocpos.common.vo.PosQueryParam;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Description 抽象门店统计报表
 *
 **/
@SdkDeprecated
public abstract class AbstractShopReportQuery extends AbstractPosReportQuery {
    /**
     * Copy of the settlement union dataset, kept only as the input for finding which payment ways
     * occur.
     */
    protected DataSet preDataset;
    /**
     * Set in addCustomParam; getPayWayTypes reads the notshownull and showcurrency flags from it.
     */
    protected PosQueryParam queryParam;
    /**
     * Payment-way types that drive the dynamic columns; null when the settlement data has no row
     * with a non-zero payway.
     */
    protected DynamicObject[] payType;
    /**
     * Set from the showcurrency filter inside getPayWayTypes; when true, every payment way gets a
     * second "keys" field and column.
     */
    protected boolean currency = false;
    @Override
    protected DataSet getTargetDataset(DataSet saleOrder, DataSet receiveOrder, DataSet returnOrder) {
        // Merges all three order kinds into one dataset so the shop totals cover sales, receipts
        // and returns together.
        return saleOrder.union(receiveOrder, returnOrder);
    }

    /**
     * 获取 收款方式
     * */
    private void initPayTypeValue(DataSet dataSet){
        // getFinentityDataset passes a copy here, so the grouping in getPayWayTypes works on its
        // own dataset and leaves the original for the select that follows.
        this.preDataset = dataSet;
        payType  = getPayWayTypes(queryParam,preDataset);
    }

    @Override
    protected DataSet getFilterDataset(DataSet preDataSet, ReportQueryParam reportQueryParam) {
        // The shop report applies no extra row filtering after the pre-select.
        return preDataSet;
    }

    @Override
    protected void addCustomFilter(QFilter filter, PosQueryParam posQueryParam) {
        // Leaves out orders of the base bill type with this fixed id.
        filter.and("basebilltype", "!=", 1041368841512679424L);
        // An empty receive-type selection adds no condition, so all receive types are kept.
        if (!CollectionUtils.isEmpty(posQueryParam.getReceivetype())) {
            filter.and("receivingtype", "in", DynamicObjectUtils.getIdList(posQueryParam.getReceivetype()));
        }
    }

    /**
     * Adds the final settlement select fields, and each alias must match one built in
     * customizeFinentityPreSelectField. For example, a payment way numbered "WX-01" adds
     * "WX01key", and also "WX01keys" when currency is on.
     */
    protected List<String> customizeFinentitySelectField(List<String> entrySelectField) {
        entrySelectField.add("receivetype");
        if(payType!=null){
            for (DynamicObject payWay : payType) {
                entrySelectField.add(getNewString(payWay.getString("number")) + "key");
                if(currency){
                    entrySelectField.add(getNewString(payWay.getString("number")) + "keys");
                }
            }
        }
        return entrySelectField;
    }

    @Override
    protected List<String> customizeHeadSelectField(List<String> headSelectFields) {
        headSelectFields.add("receipts");
        headSelectFields.add("payable");
        headSelectFields.add("receivetype");
        // "count" is the column produced by the count() in getHeadColumnDataset; it is renamed
        // salecount here, so it gives the number of head rows in each group.
        headSelectFields.add("count salecount");
        return headSelectFields;
    }

    @Override
    protected List<String> customizeHeadSumField() {
        List<String> headSumField = new ArrayList<>();
        headSumField.add("payable");
        headSumField.add("receipts");
        return headSumField;
    }

    @Override
    protected List<String> customizeCommonGroupByField(List<String> commonGroupByField) {
        commonGroupByField.add("receivetype");
        return commonGroupByField;
    }

    protected void customizeHeadQueryField(List<String> headQueryFields) {
        // Renaming receivingtype to receivetype lines it up with the group-by and join keys used
        // for the settlement and item datasets.
        headQueryFields.add("receivingtype as receivetype");
        headQueryFields.add("sumamount as payable");
    }

    @Override
    protected void addCustomParam(PosQueryParam posQueryParam, FilterInfo filterInfo) {
        // Keeps the parameter object so getPayWayTypes can read the flags set below.
        queryParam = posQueryParam;
        posQueryParam.setReceivetype(filterInfo.getDynamicObjectCollection("receivingtypeid"));
        posQueryParam.setNotShowNull(filterInfo.getBoolean("notshownull"));
        posQueryParam.setShowCurrency(filterInfo.getBoolean("showcurrency"));
        posQueryParam.setShowsalecount(filterInfo.getBoolean("showsalecount"));
    }

    /**
     * Adds the settlement-entry fields. paytime is turned into yyyy-MM-dd text in saledates, so
     * grouping on it merges all payments of one day.
     */
    protected List<String> customizeFinentityQueryField(List<String> entryQueryFields) {
        entryQueryFields.add("receivingtype as receivetype");
        entryQueryFields.add("finentity.paywaytypeid as payway");
        entryQueryFields.add("finentity.settleamount as settleamount");
        entryQueryFields.add("finentity.stmamount as stmamount");
        entryQueryFields.add("to_char(finentity.paytime,'yyyy-MM-dd') as saledates");
        return entryQueryFields;
    }

    /**
     * Pivots settlement lines into one column per payment way. Each case expression keeps
     * settleamount only when payway equals that type's id, and gives 0 otherwise. Example: with
     * types id 7 "A" and id 8 "B", a line with payway 7 and settleamount 50 gets Akey 50 and Bkey
     * 0. The "keys" variant does the same with stmamount.
     */
    protected List<String> customizeFinentityPreSelectField(List<String> preSelectFields) {
        preSelectFields.add("receivetype");
        preSelectFields.add("payway");
        preSelectFields.add("settleamount");
        preSelectFields.add("stmamount");
        if(payType!=null){
            for(DynamicObject payWayType: payType){
                preSelectFields.add("case when payway ="+payWayType.getLong("id")+" then settleamount else 0 end as "+ getNewString(payWayType.getString("number")) + "key");
                if(currency){
                    preSelectFields.add("case when payway ="+payWayType.getLong("id")+" then stmamount else 0 end as "+ getNewString(payWayType.getString("number")) + "keys");
                }
            }
        }
        return preSelectFields;
    }
    /** 去除特殊字符*/
    public String getNewString(String old){
        String regEx="[\n`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…—\\-【】‘；：”“’。， 、？]";
        // Removes the listed punctuation and space characters, so a payment-way number can serve
        // as a field alias, as "WX-01" becomes "WX01".
        return old.replaceAll(regEx,"");
    }
    /** 获取 收款方式字段*/
    protected List<String> getPayTypeFields(){
        // Gives the pivot field names in the same order as the columns; the list is empty while
        // payType is null.
        List<String> payTypeFields = new ArrayList<>();
        if(payType!=null) {
            for (DynamicObject payWayType : payType) {
                payTypeFields.add(getNewString(payWayType.getString("number")) + "key");
                if(currency){
                    payTypeFields.add(getNewString(payWayType.getString("number")) + "keys");
                }
            }
        }
        return payTypeFields;
    }
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        return createDynamicColumns(columns);
    }
    /** 添加 收款方式 动态列*/
    private List<AbstractReportColumn> createDynamicColumns(List<AbstractReportColumn> columns) {
        // Adds one two-decimal amount column per payment way, captioned with its name and
        // summarised. With currency on, that column and a "(本位币)" column sit under a group column
        // keyed by number plus "group".
        if(payType!=null) {
            for (DynamicObject payWayType : payType) {
                LocaleString caption = new LocaleString(payWayType.getString("name"));
                DecimalReportColumn localCol = new DecimalReportColumn();
                localCol.setCaption(caption);
                localCol.setSummary(1);
                localCol.setFieldKey(getNewString(payWayType.getString("number")) + "key");
                localCol.setFieldType("amount");
                localCol.setScale(2);
                //是否显示本位币
                if (currency) {
                    LocaleString groupCaption = new LocaleString(payWayType.getString("name"));
                    LocaleString currencyCaption = new LocaleString(payWayType.getString("name") + "(本位币)");

                    ReportColumnGroup groupCol = new ReportColumnGroup();
                    groupCol.setCaption(groupCaption);
                    DecimalReportColumn currencyCol = new DecimalReportColumn();
                    currencyCol.setCaption(currencyCaption);
                    currencyCol.setSummary(1);
                    currencyCol.setFieldKey(getNewString(payWayType.getString("number")) + "keys");
                    currencyCol.setFieldType("amount");
                    currencyCol.setScale(2);
                    groupCol.setFieldKey(getNewString(payWayType.getString("number")) + "group");
                    groupCol.getChildren().add(localCol);
                    groupCol.getChildren().add(currencyCol);
                    columns.add(groupCol);
                } else {
                    columns.add(localCol);
                }

            }
        }
        return columns;
    }
    /** 获取 收款方式种类*/
    private DynamicObject[] getPayWayTypes(PosQueryParam param,DataSet preDataSet){
        // Besides picking the types, this sets the currency flag that every "keys" field and
        // column depends on.
        boolean notShowNull = param.isNotShowNull();
        currency = param.isShowCurrency();
        // Totals settleamount per payway. The filter drops rows with payway 0, so lines without a
        // payment way never create a column.
        DataSet payWayDataSet =preDataSet.groupBy(new String[]{"payway"}).sum("settleamount").finish().filter("payway<>0");
        DynamicObjectCollection payWayEntry = ORM.create().toPlainDynamicObjectCollection(payWayDataSet);
        // With no payment rows, it returns null, which leaves the report without dynamic columns
        // even if enabled types exist.
        if(CollectionUtils.isEmpty(payWayEntry)){
            return  null;
        }
        // With notshownull, only types that occur in the data are loaded; otherwise it loads every
        // enabled type, including ones with no amounts.
        if(notShowNull){
            List<Long> paywayIds = payWayEntry.stream().map(row-> DynamicObjectUtils.getLong(row, "payway")).collect(Collectors.toList());
            QFilter filter = new QFilter("id", "in", paywayIds);
            return BusinessDataServiceHelper.load("ocdbd_paywaytype", "id,number,name", filter.toArray());
        }else{
            QFilter commonFilter = new QFilter("enable", "=", "1");
            return BusinessDataServiceHelper.load("ocdbd_paywaytype", "id,number,name", commonFilter.toArray());
        }
    }

    protected List<String> getFinalHeadField(boolean isSettleType){
        List<String> headFields = getCommonField(isSettleType);
        headFields.add("receivetype");
        headFields.add("payable");
        headFields.add("receipts");
        headFields.add("salecount");
        return headFields;
    }
    @Override
    protected DataSet getHeadColumnDataset(ReportQueryParam reportQueryParam, QFilter queryFilters) {
        boolean isSettleType = isSettleType(reportQueryParam);
        DataSet headDataset = getUnionDataset(queryFilters, getHeadQueryFields(isSettleType));
        DataSet preHeadDataset = preHeadDataset(reportQueryParam, headDataset);
        List<String> headGroupByField = getCommonGroupByField(isSettleType);
        // Groups head rows on the common group fields, then sums payable and receipts per group.
        // count() then supplies the row total selected as salecount.
        GroupbyDataSet headGroupByDataSet = preHeadDataset.groupBy(headGroupByField.toArray(new String[0]));
        List<String> sumField = this.customizeHeadSumField();
        if(!CollectionUtils.isEmpty(sumField)){
            sumGroupDataset(headGroupByDataSet,sumField);
        }
        return headGroupByDataSet.count().finish().select(String.join(",", getHeadSelectFields(isSettleType)));
    }

    private String getHeadQueryFields(boolean isSettleType){
        List<String> headQueryFields = getCommonQueryFields(isSettleType);
        this.customizeHeadQueryField(headQueryFields);
        return String.join(",",headQueryFields);
    }
    @Override
    protected DataSet getFinentityDataset(ReportQueryParam reportQueryParam, QFilter queryFilters) {
        boolean isSettleType = isSettleType(reportQueryParam);
        DataSet unionDataset;
        // In settle-time mode, rows are chosen by the settle-time filter built from the report
        // parameters instead of queryFilters, with the settle-time field list.
        if(isSettleType){
            PosQueryParam posQueryParam = getParam(reportQueryParam);
            QFilter filter = getSettleTimeFilter(posQueryParam);
            String settleTimeQueryFields = getSettleTimeQueryFields();
            unionDataset = getUnionDataset(filter, settleTimeQueryFields);
         } else{
             unionDataset = getUnionDataset(queryFilters, getFinentityQueryFields());
         }
         // This must precede the select below, because getFinentityPreSelectFields builds its case
         // expressions from payType.
         this.initPayTypeValue(unionDataset.copy());
         DataSet preDataSet = unionDataset.select(String.join(",", getFinentityPreSelectFields(isSettleType)));
         DataSet filterDataset = getFilterDataset(preDataSet, reportQueryParam);
         List<String> commonGroupByField = getCommonGroupByField(isSettleType);
         GroupbyDataSet entryGroupByDataSet = filterDataset.groupBy(commonGroupByField.toArray(new String[0]));
         // Sums every pivot column, so each group gets one total per payment way.
         sumGroupDataset(entryGroupByDataSet,getPayTypeFields());
        return entryGroupByDataSet.finish().select(String.join(",", getFinentitySelectFields(isSettleType)));
    }

    private String getFinentityQueryFields(){
        List<String> finentityQueryField = getCommonQueryFields(false);
        return String.join(",", customizeFinentityQueryField(finentityQueryField));
    }
    private String getSettleTimeQueryFields(){
        // The settle-time list starts with org, branch and sumbalamount as receipts, then adds the
        // shared settlement fields.
        List<String> queryFields = new ArrayList<>(0);
        queryFields.add("bizorgid as orgid");
        queryFields.add("salebranchid as branchid");
        queryFields.add("sumbalamount as receipts");
        return String.join(",",customizeFinentityQueryField(queryFields));
    }
    private List<String> getFinentitySelectFields(boolean isSettleType){
        List<String> entrySelectFields = getCommonField(isSettleType);
        return customizeFinentitySelectField(entrySelectFields);
    }
    private List<String> getFinentityPreSelectFields(boolean isSettleType){
        List<String> finentityPreSelectFields = getCommonField(isSettleType);
        return customizeFinentityPreSelectField(finentityPreSelectFields);
    }

    @Override
    DataSet preHeadDataset(ReportQueryParam reportQueryParam, DataSet headDataset) {
        // The shop report uses the head dataset unchanged.
        return headDataset;
    }
}
