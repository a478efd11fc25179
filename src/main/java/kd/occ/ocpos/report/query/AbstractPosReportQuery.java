/*
 * Template for POS report data queries built on the platform's report list data plugin. query
 * turns the report filter into a PosQueryParam and builds one QFilter from it. It then hands the
 * same param and filter to three subclass hooks that return the head-column, settlement-entry and
 * item datasets, and getFinalDataset merges them into the result. The base class fixes the common
 * fields (org, sale date or day string, branch) and the base filter conditions, while abstract
 * hooks let subclasses add params, conditions, grouping, select and sum fields. getUnionDataset
 * queries the three sale-order entities with one filter and field list and leaves combining them
 * to getTargetDataset.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.pos.PosUnit;
import kd.occ.ocpos.common.enums.DateTypeEnum;
import kd.occ.ocpos.common.vo.PosQueryParam;
import kd.sdk.annotation.SdkDeprecated;

/**
 * pos报表查询抽象类
 *
 */
@SdkDeprecated
public abstract class AbstractPosReportQuery extends AbstractReportListDataPlugin {


    /**
     * One logger shared by every subclass, keyed on this abstract class.
     */
    private final static Log logger = LogFactory.getLog(AbstractPosReportQuery.class);

    @Override
    public DataSet query(ReportQueryParam queryParam, Object arg1) throws Throwable {
        // The second argument is ignored. An Exception is logged and rethrown unchanged, while an
        // Error passes through without being logged.
        try {
            return query(queryParam);
        }
        catch (Exception e){
            logger.error(e);
            throw e;
        }
    }


    /**
     * The steps run in a fixed order because the filter needs the param. All three dataset hooks
     * receive the same QFilter object, built on bizdate, so a hook that adds to it changes what
     * later hooks see; getSettleTimeFilter is not used on this path.
     */
    public DataSet query(ReportQueryParam reportQueryParam) {
        //封装查询参数
        PosQueryParam posQueryParam = getParam(reportQueryParam);
        //构造查询过滤
        QFilter queryFilters = getQueryFilter(posQueryParam);

        //获取头列
        DataSet headColumnDataset = getHeadColumnDataset(reportQueryParam,queryFilters);

        //结算分录数据
        DataSet finentityDataset = getFinentityDataset(reportQueryParam,queryFilters);

        //物料维度
        DataSet itemDataset = getItemDataset(reportQueryParam,queryFilters);

        //合并最终数据
        return getFinalDataset(headColumnDataset,finentityDataset,itemDataset,reportQueryParam);

    }

    /**
     * 是否按收银时间
     * @param reportQueryParam
     * @return
     */
    public boolean isSettleType(ReportQueryParam reportQueryParam){
        // True only when datetype equals the SETTLE_TYPE value; a missing datetype gives false,
        // because equals is called on the enum value.
        String dateType = reportQueryParam.getFilter().getString("datetype");
        return DateTypeEnum.SETTLE_TYPE.getValue().equals(dateType);
    }





    protected void sumGroupDataset(GroupbyDataSet groupbyDataSet, List<String> sumFields){
        // Adds one sum aggregate per field name to the group-by builder in list order; the builder
        // is changed in place and nothing is returned.
        sumFields.forEach(key->groupbyDataSet.sum(key));
    }

    protected DataSet getUnionDataset(QFilter queryFilters,String queryFields){
        // All three queries share the filter and field string, so each entity must have every
        // property they name; the datasets reach getTargetDataset in the order sale, final,
        // return.
        DataSet saleOrder = getSaleOrderDataSet(queryFilters, "ocpos_saleorder", queryFields);
        DataSet receiveOrder = getSaleOrderDataSet(queryFilters, "ocpos_saleorder_final", queryFields);
        DataSet returnOrder = getSaleOrderDataSet(queryFilters, "ocpos_saleorder_return", queryFields);
        return getTargetDataset(saleOrder, receiveOrder, returnOrder);
    }

    protected abstract DataSet getFilterDataset(DataSet dataSet, ReportQueryParam reportQueryParam);

    protected abstract DataSet getTargetDataset(DataSet saleOrder, DataSet receiveOrder, DataSet returnOrder);

    protected abstract DataSet getFinalDataset(DataSet headColumnDataset, DataSet finentityDataset, DataSet itemDataset,ReportQueryParam reportQueryParam);

    /**
     * 获取物料相关的分录数据
     * @param reportQueryParam
     * @param queryFilters
     * @return
     */
    abstract DataSet getItemDataset(ReportQueryParam reportQueryParam, QFilter queryFilters);


    /**
     * 结算分录数据
     * @param reportQueryParam
     * @param queryFilters
     * @return
     */
    abstract DataSet getFinentityDataset(ReportQueryParam reportQueryParam,QFilter queryFilters);

    /**
     * 预处理头列数据
     * @param reportQueryParam
     * @param headColumnDataset
     * @return
     */
    abstract DataSet preHeadDataset(ReportQueryParam reportQueryParam,DataSet headColumnDataset);


    /**
     * 头列维度分组求和数据
     * @param reportQueryParam
     * @param queryFilters
     * @return
     */
    protected abstract DataSet getHeadColumnDataset(ReportQueryParam reportQueryParam,QFilter queryFilters);


    /**
     * 获取公共分组字段（组织、门店、日期）
     * @return
     */
    protected List<String> getCommonGroupByField(boolean isSettleType){
        // The return value of customizeCommonGroupByField is discarded, so a subclass changes
        // grouping only by editing the list it is handed.
        List<String> commonGroupByField = getCommonField(isSettleType);
        //自定义分组字段
        customizeCommonGroupByField(commonGroupByField);
        return commonGroupByField;
    }

    /**
     * 获取收银的公共查询字段 （组织、日期、门店）
     * @param isSettleType 是否按收银时间
     */
    protected List<String> getHeadSelectFields(boolean isSettleType){
        List<String> headSelectFields = getCommonField(isSettleType);
         // Here the hook's return value is used, so a subclass may return a new list instead of
         // editing this one.
         return customizeHeadSelectField(headSelectFields);
    }

    /**
     * 获取公共字段
     * @param isSettleType
     * @return
     */
    protected List<String> getCommonField(boolean isSettleType){
        // Names match the aliases in getCommonQueryFields: settle mode gives orgid, saledates,
        // branchid, and the other mode gives orgid, saledate, branchid.
        List<String> commonFields = new ArrayList<>();
        commonFields.add("orgid");
        if (isSettleType){
            commonFields.add("saledates");
        }
        else {
            commonFields.add("saledate");
        }
        commonFields.add("branchid");
        return commonFields;
    }

    /**
     * 获取订单数据
     * @param queryFilters
     * @param queryEntityName
     * @param queryFields
     * @return
     */
    private DataSet getSaleOrderDataSet(QFilter queryFilters,String queryEntityName,String queryFields){
        // The class name serves as the algo key, and no order-by is given.
        return QueryServiceHelper.queryDataSet(this.getClass().getName(), queryEntityName,queryFields,queryFilters.toArray(),null);
    }


    /**
     * 封装参数过滤对象
     * @param reportQueryParam
     * @return
     */
    public PosQueryParam getParam(ReportQueryParam reportQueryParam) {
        FilterInfo filterInfo = reportQueryParam.getFilter();
        PosQueryParam posQueryParam = new PosQueryParam();
        // Only these four filter values are read here; addCustomParam runs after them, so a
        // subclass can read or overwrite them.
        posQueryParam.setBranch(filterInfo.getDynamicObjectCollection("salesbranchid"));
        posQueryParam.setStartDate(filterInfo.getDate("saledaterange_startdate"));
        posQueryParam.setEndDate(filterInfo.getDate("saledaterange_enddate"));
        posQueryParam.setCurrency(filterInfo.getDynamicObject("currency"));
        addCustomParam(posQueryParam,filterInfo);
        return posQueryParam;
    }



    /**
     * 查询过滤
     * @return
     */
    private QFilter getQueryFilter(PosQueryParam posQueryParam){
        // The results of the and() calls are not kept, so every condition reaches the caller only
        // through this same object.
        QFilter filters = new QFilter("billstatus","=","C");
        filters.and("salestatus","!=","A");
        // Both bounds are inclusive on bizdate.
        filters.and("bizdate",">=",posQueryParam.getStartDate());
        filters.and("bizdate","<=",posQueryParam.getEndDate());
        // Currency and branch conditions are added only when set; an empty branch selection leaves
        // every branch in.
        if (posQueryParam.getCurrency() != null) {
            filters.and("locurrencyid", "=", posQueryParam.getCurrency().getPkValue());
        }
        if (!CollectionUtils.isEmpty(posQueryParam.getBranch())){
            filters.and("salebranchid", "in", DynamicObjectUtils.getIdList(posQueryParam.getBranch()));
        }
        // Subclass conditions are added last, onto the same object.
        addCustomFilter(filters,posQueryParam);
        return filters;
    }

    /**
     * 查询过滤
     * @return
     */
    public QFilter getSettleTimeFilter(PosQueryParam posQueryParam){
        // Same base conditions as getQueryFilter, but the date range is on finentity.paytime, and
        // its upper bound is PosUnit.getDayAfter of the end date, not the end date itself.
        QFilter filters = new QFilter("billstatus","=","C");
        filters.and("salestatus","!=","A");
        filters.and("finentity.paytime",">=",posQueryParam.getStartDate());
        filters.and("finentity.paytime","<=", PosUnit.getDayAfter(posQueryParam.getEndDate()));
        if (posQueryParam.getCurrency() != null) {
            filters.and("locurrencyid", "=", posQueryParam.getCurrency().getPkValue());
        }
        if (!CollectionUtils.isEmpty(posQueryParam.getBranch())){
            filters.and("salebranchid", "in", DynamicObjectUtils.getIdList(posQueryParam.getBranch()));
        }
        addCustomFilter(filters,posQueryParam);
        return filters;
    }

    /**
     * 获取公共查询的字段
     * @return
     */
    protected List<String> getCommonQueryFields(boolean isSettleType) {
        List<String> queryFields = new ArrayList<>();
        // Aliases line up with getCommonField, so the group-by names match the selected columns.
        queryFields.add("bizorgid as orgid");
        // In settle mode bizdate is cut to a yyyy-MM-dd string, so two orders at different times
        // on the same day share one saledates value and fall in one group; otherwise the raw
        // bizdate is kept.
        if (isSettleType){
            //根据结算时间按天汇总
            queryFields.add("to_char(bizdate,'yyyy-MM-dd') as saledates");
        }
        else {
            queryFields.add("bizdate as saledate");
        }

        queryFields.add("salebranchid as branchid");
        queryFields.add("sumbalamount as receipts");
        return queryFields;
    }

    /**
     * 添加参数
     * @param param
     */
    protected abstract void addCustomParam(PosQueryParam param, FilterInfo filterInfo);

    /**
     * 自定义公共分组字段
     * @param commonFields
     * @return
     */
    protected abstract List<String> customizeCommonGroupByField(List<String> commonFields);

    /**
     * 自定义过滤参数
     * @param filters
     * @param param
     */
    protected abstract void addCustomFilter(QFilter filters, PosQueryParam param);

    /**
     * 自定义分录字段合计字段
     * @return
     */
    protected abstract List<String> customizeItemSumField();

    /**
     * 自定义头列字段合计字段
     * @return
     */
    protected abstract List<String> customizeHeadSumField();

    /**
     * 自定义收银的查询字段
     * @param headSelectFields
     * @return
     */
    protected abstract List<String> customizeHeadSelectField(List<String> headSelectFields);

}
