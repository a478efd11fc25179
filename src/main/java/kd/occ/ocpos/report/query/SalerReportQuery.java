/*
 * Builds a per-salesperson retail report by turning the report filter into one shared QFilter and
 * running it against both the sale-order entity (ocpos_saleorder) and the sale-return entity
 * (ocpos_saleorder_return). Each goods-entry row is classified into a retail-method code (saletype
 * 'A' to 'D', or null) and its amounts and quantities are split into per-method columns. These are
 * then summed per org, date, branch, saler and saletype. In parallel, the distinct bills in each
 * group are counted as sale and return counts. The three grouped sets are full-joined on those
 * five keys, and a final projection keeps, for each row, only the amount and quantity columns that
 * match its saletype.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocpos.common.vo.PosQueryParam;

/**
 * Report list plugin whose only instance state is the static logger; every query builds its
 * datasets from scratch from the ReportQueryParam.
 */
public class SalerReportQuery extends AbstractReportListDataPlugin{
    private static final Log logger = LogFactory.getLog(SalerReportQuery.class);



    /**
     * Framework entry point; the extra args object is not used, and any exception is logged and
     * then rethrown unchanged so the report still fails visibly.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object args) throws Throwable {
        try {
            return this.query(queryParam);
        }catch (Exception e){
            logger.error(e);
            throw e;
        }

    }
    /**
     * Reads the filter values, builds one QFilter from them and passes that same filter to every
     * sub-query, so sale amounts, sale counts and return counts all see identical bill, date,
     * branch and saler restrictions.
     */
    public DataSet query(ReportQueryParam reportQueryParam) {
        PosQueryParam posQueryParam = getParam(reportQueryParam);
        QFilter queryFilter=getQueryFilter(posQueryParam);
        DataSet queryDataset = getQueryDataset(reportQueryParam, queryFilter);
        return queryDataset;
    }

    /**
     * 查询过滤条件
     * @return
     */
    private QFilter getQueryFilter( PosQueryParam posQueryParam){
        //单据状态为已审核
        QFilter filter = new QFilter("billstatus", "=", "C");
        //销售状态不为已终止
        filter.and("salestatus","!=","A");
        //业务日期，开始时间&结束时间
       filter.and("bizdate",">=", posQueryParam.getStartDate());
       // Both date bounds are inclusive, and they are passed to the filter exactly as read from
       // the report's date-range control.
       filter.and("bizdate","<=", posQueryParam.getEndDate());
       //币别
       if(posQueryParam.getCurrency()!=null){
          // Compares the selected currency's primary key with locurrencyid; when no currency is
          // chosen, no currency condition is added.
          filter.and("locurrencyid","=",posQueryParam.getCurrency().getPkValue());
       }
        // The branch and saler conditions are added only for a non-empty selection, so an empty
        // selection leaves those dimensions unrestricted.
        if (!CollectionUtils.isEmpty(posQueryParam.getBranch())) {
            filter.and("salebranchid", "in", DynamicObjectUtils.getIdList(posQueryParam.getBranch()));
        }
        if (!CollectionUtils.isEmpty(posQueryParam.getSaler())) {
            filter.and("saler", "in", DynamicObjectUtils.getIdList(posQueryParam.getSaler()));
        }
        //基础单据类型不为1041368841512679424L
        filter.and("basebilltype", "!=",1041368841512679424L);
        //销售明细不包含赠品
        filter.and("goodsentryentity.ispresent","=",false);
        //基础单据类型为1041367443022673920L时，只取notconfirm为false的单据
        QFilter filter1 = new QFilter("basebilltype", "=", 1041367443022673920L);
        filter1.and("notconfirm","=",false);
        QFilter filter2=new QFilter("basebilltype", "!=", 1041367443022673920L);
        // The combined condition reads "(basebilltype = 1041367443022673920 and notconfirm =
        // false) or basebilltype != 1041367443022673920", so notconfirm only restricts bills of
        // that one type and all other bill types pass unchanged.
        filter.and(filter1.or(filter2));
        return filter;
    }
    /**
    * 查询结果二次过滤-过滤零售方式
    * @param preDataSet
     * @param reportQueryParam
    * @return
    */
    private DataSet getSaleTypeFilterSet(DataSet preDataSet, ReportQueryParam reportQueryParam){
        // Second-stage filter applied in memory after the query, because saletype does not exist
        // on the entities and is only derived by the case expressions.
        FilterInfo filterInfo = reportQueryParam.getFilter();
        String saleTypeId = filterInfo.getString("saletypeid");
        // An empty or missing selection returns the dataset untouched, which means all retail
        // methods, including rows whose saletype is null, are kept.
        if(StringUtils.isEmpty(saleTypeId)){
            return preDataSet;
        }
        String[] saleType = saleTypeId.split(",");
        // The selection arrives as one comma-separated string; for example "A,,D" splits to
        // ["A","","D"], blanks are dropped to give [A, D], and only rows whose saletype is A or D
        // remain.
        List<String> selectedSaleType = Arrays.stream(saleType).filter(s-> !"".equals(s)).collect(Collectors.toList());
        // The map binds the Java list to the name selectedSaleType, which the filter expression
        // refers to.
        Map<String,Object> params=new HashMap<>(16);
        params.put("selectedSaleType",selectedSaleType);
        return preDataSet.filter("saletype in selectedSaleType",params);
    }
    /**
     * 获取查询数据集
     * @param reportQueryParam
     * @param queryFilter
     * @return
     */
    private DataSet getQueryDataset(ReportQueryParam reportQueryParam, QFilter queryFilter) {
        //普通的单据销售
        DataSet unionSet = getUnionSet(reportQueryParam, queryFilter);
        //销售份数的清单
        DataSet saleQtyDataset = getSaleQtyDataset(reportQueryParam, queryFilter);
        // All three sets are grouped on the same five keys (orgid, saledate, branchid, saler,
        // saletype), which is what makes the following joins line up row for row.
        DataSet returnQtyDataset = getReturnQtyDataset(reportQueryParam, queryFilter);
        // A full join is used so that a group present only in the amount set or only in the count
        // set still produces a row.
        JoinDataSet saleJoinDataSet = unionSet.fullJoin(saleQtyDataset).on("orgid", "orgid")
                .on("saledate", "saledate").on("branchid", "branchid").on("saler", "saler")
                .on("saletype", "saletype");
        List<String> unionSetField = getUnionSetField();
        // The left side keeps the grouping and sum columns, and the right side adds saleqty, the
        // per-group count of distinct sale bills.
        DataSet saleResultDataset = saleJoinDataSet.select(unionSetField.toArray(new String[0]), new String[]{"saleqty"})
                .finish();
        // The second full join attaches returnqty, the count of distinct return bills, to the same
        // five-key groups.
        JoinDataSet returnJoinDataSet = saleResultDataset.fullJoin(returnQtyDataset).on("orgid", "orgid")
                .on("saledate", "saledate").on("branchid", "branchid").on("saler", "saler").on("saletype", "saletype");
        // saleqty is appended only after the first select so that it is taken from the left side
        // in the second join; the list is reused and mutated between the two selects.
        unionSetField.add("saleqty");
        DataSet resultDataset = returnJoinDataSet.select(unionSetField.toArray(new String[0]), new String[]{"returnqty"}).finish();
        // The final projection collapses the per-method columns into payamount, returnamount,
        // refundamount, itemqty and returnitemqty according to each row's saletype.
        DataSet reportSelectDataset = resultDataset.select(String.join(",", getReportSelectField()));
        return reportSelectDataset;
    }

    /**
     * Returns the grouping fields followed by all sum fields; every call builds new lists, so
     * callers may append to the result without affecting later calls.
     */
    private List<String> getUnionSetField() {
        List<String> commonGroupbyField=getCommonGroupbyField();
        commonGroupbyField.addAll(getSalerSumField());
        return commonGroupbyField;
    }

    /**
     * 获取零售单的销售份数（按单据计数）
     * @param reportQueryParam
     * @param queryFilter
     * @return
     */
    private DataSet getSaleQtyDataset(ReportQueryParam reportQueryParam, QFilter queryFilter) {
        // The query includes entry-level fields such as isbook, so a bill yields one row per goods
        // entry; billno is added so that those rows can be collapsed back to bills.
        List<String>finishField = getCommonQueryFields();
        finishField.add("billno");
        String finishString = String.join(",", finishField);
        DataSet saleOrder = getSaleOrderDataSet(queryFilter, "ocpos_saleorder", finishString);
        DataSet saleOrderDataset = saleOrder.select(String.join(",",getSaleOrderPreSelectFields()));
        //零售方式过滤
        DataSet salerOrderFilterSet= getSaleTypeFilterSet(saleOrderDataset,reportQueryParam);
        List<String> billnoGroupbyField = getCommonGroupbyField();
        billnoGroupbyField.add("billno");
        // Grouping by the five keys plus billno with no aggregate leaves one row per bill per
        // group, removing the duplicate entry rows.
        DataSet saleOrderGroupBydataset = salerOrderFilterSet.groupBy(billnoGroupbyField.toArray(new String[0])).finish();
        List<String> commonGroupbyField = getCommonGroupbyField();
        // Counting those rows gives the number of distinct bills; for example, bill S1 with three
        // 'A' entries and bill S2 with one 'A' entry under the same org, date, branch and saler
        // give saleqty = 2. A bill whose entries fall under two methods is counted once under
        // each.
        DataSet finish = saleOrderGroupBydataset.groupBy(commonGroupbyField.toArray(new String[0])).count("saleqty")
                .finish();
        return finish;
    }
    /**
     * 获取零售退货单的退货份数（按单据计数）
     * @param reportQueryParam
     * @param queryFilter
     * @return
     */
    private DataSet getReturnQtyDataset(ReportQueryParam reportQueryParam, QFilter queryFilter) {
        // Same two-step distinct-bill count as the sale count, but on the return entity and with
        // the return classifier, which only produces 'A', 'B', 'D' or null.
        List<String>finishField = getCommonQueryFields();
        finishField.add("billno");
        String finishString = String.join(",", finishField);
        DataSet returnOrder = getSaleOrderDataSet(queryFilter, "ocpos_saleorder_return", finishString);
        List<String> billnoGroupbyField = getCommonGroupbyField();
        billnoGroupbyField.add("billno");
        DataSet returnOrderDataset = returnOrder.select(String.join(",",getReturnOrderPreSelectFields()));
        DataSet returnOrderFilterSet= getSaleTypeFilterSet(returnOrderDataset,reportQueryParam);
        DataSet returnOrderGroupBydataset = returnOrderFilterSet.groupBy(billnoGroupbyField.toArray(new String[0])).finish();
        List<String>commonGroupbyField = getCommonGroupbyField();
        DataSet finish = returnOrderGroupBydataset.groupBy(commonGroupbyField.toArray(new String[0])).count("returnqty")
                .finish();
        return finish;
    }

    /**
     * Computes the amount and quantity totals: sale and return entry rows are unioned, classified,
     * filtered by retail method, and then every per-method column is summed per group.
     */
    private DataSet getUnionSet(ReportQueryParam reportQueryParam, QFilter queryFilter) {
        DataSet unionDataset = getUnionDataset(queryFilter, getQueryField());
        DataSet preDataSet = unionDataset.select(String.join(",", getPreSelectField()));
        //零售方式过滤
        DataSet unionFilterDataset= getSaleTypeFilterSet(preDataSet,reportQueryParam);
        List<String> commonGroupbyField = getCommonGroupbyField();
        GroupbyDataSet groupbyDataSet = unionFilterDataset.groupBy(commonGroupbyField.toArray(new String[0]));
        // The sums must be registered on the GroupbyDataSet before finish is called on the next
        // line.
        sumGroupDataset(groupbyDataSet,getSalerSumField());
        return groupbyDataSet.finish();
    }


    /**
     * 根据类型求和
     * @param groupbyDataSet
     * @param sumFields
     */
    private void sumGroupDataset(GroupbyDataSet groupbyDataSet, List<String> sumFields) {
        // Adds one sum aggregate per field name; each name must exist as a column of the grouped
        // dataset.
        sumFields.forEach(field -> {
            groupbyDataSet.sum(field);
        });
    }

    /**
     * Returns a new list on every call, with the four common keys followed by saletype.
     */
    protected List<String> getCommonGroupbyField(){
        List<String> commonGroupbyField = getCommonField();
        commonGroupbyField.add("saletype");
        return commonGroupbyField;
    }


    /**
     * 合并零售单与零售退货单的数据
     * @param queryFilters
     * @return
     */
    private DataSet getUnionDataset(QFilter queryFilters,String  queryField) {
        // Both entities are queried with the same field string, so the union lines up column for
        // column; return rows are told apart later only through basebilltype in the case
        // expressions.
        DataSet saleOrder = getSaleOrderDataSet(queryFilters, "ocpos_saleorder", queryField);
        DataSet returnOrder = getSaleOrderDataSet(queryFilters, "ocpos_saleorder_return", queryField);
        return saleOrder.union(returnOrder);
    }

    /**
     * 查询指定单据的数据集
     * @return
     */
    private DataSet getSaleOrderDataSet(QFilter queryFilters,String entityName,String queryFields) {
       // The class name is used as the query's algorithm key, the shared filter is converted to an
       // array, and no sort order is requested.
       DataSet dataSet=QueryServiceHelper.queryDataSet(this.getClass().getName(), entityName, queryFields,
                queryFilters.toArray(), null);
       return dataSet;
    }

    /**
     * 公共查询字段
     * @return
     */
    protected List<String>  getCommonField() {
        // These names match the aliases produced by getCommonQueryFields, so the grouping keys
        // refer to the renamed entity fields.
        List<String> commonField = new ArrayList<>();
        commonField.add("orgid");
        //业务日期
        commonField.add("saledate");
        commonField.add("branchid");
        commonField.add("saler");
        return commonField;
    }
    /**
     * Entry-level fields are aliased to plain names, because the case expressions in
     * getPreSelectField refer to them without the goodsentryentity prefix.
     */
    private String getQueryField(){
        List<String> queryFields = getCommonQueryFields();
        queryFields.add("goodsentryentity.balamount as balamount");
        queryFields.add("goodsentryentity.saleqty as saleqty");
        queryFields.add("goodsentryentity.linereceivableamount as linereceivableamount");
        queryFields.add("goodsentryentity.receivedfinalpayment as receivedfinalpayment");
        queryFields.add("goodsentryentity.receexpectfinalamount as receexpectfinalamount");
        return String.join(",",queryFields);
    }

    /**
     * Maps entity fields to report names (for example, bizdate becomes saledate) and carries
     * basebilltype, isbook and ordersource, the three inputs to every saletype and amount case
     * expression.
     */
    private List<String> getCommonQueryFields() {
        List<String> queryFields = new ArrayList<>();
        queryFields.add("bizorgid as orgid");
        //业务日期
        queryFields.add("bizdate as saledate");
        queryFields.add("salebranchid as branchid");
        queryFields.add("saler");
        queryFields.add("basebilltype");
        //是否预约
        queryFields.add("goodsentryentity.isbook as isbook");
        queryFields.add("ordersource");
        return queryFields;
    }

    /**
     * Every name here must match an alias produced by getPreSelectField, since the same list
     * drives both the sums and the join projection.
     */
    private  List<String> getSalerSumField(){
        List<String> sumFields=new ArrayList<>(0);
        //销售金额
        sumFields.add("recieveamount");
        //零售金额
        sumFields.add("lssx");
        //预约金额
        sumFields.add("ydsx");
        //全包单金额
        sumFields.add("qdsx");
        //线上金额
        sumFields.add("xssx");
        //零售退货金额
        sumFields.add("lsth");
        //预约退货金额
        sumFields.add("ydth");
        //线上退货金额
        sumFields.add("xsth");
        
        //零售退款金额
        sumFields.add("lstk");
        //预约退款金额
        sumFields.add("ydtk");
        //线上退款金额
        sumFields.add("xstk");

        //零售销售份数
        sumFields.add("lsitemqty");
        //预约销售份数
        sumFields.add("yditemqty");
        //全包单销售份数
        sumFields.add("qditemqty");
        //线上销售份数
        sumFields.add("xsitemqty");
        //零售退货份数
        sumFields.add("lsthitemqty");
        //预约退货份数
        sumFields.add("ydthitemqty");
        //线上退货份数
        sumFields.add("xsthitemqty");
        return sumFields;
    }

    /**
     * For example, a row with saletype 'B' takes payamount from ydsx, returnamount from ydth,
     * refundamount from ydtk, itemqty from yditemqty and returnitemqty from ydthitemqty. A 'C' row
     * has no return columns and gets 0 for those, and a null saletype gets 0 for all five.
     */
    private List<String>  getReportSelectField(){
        List<String> selectFields =getCommonField() ;
        selectFields.add("saletype");
        selectFields.add("returnqty");
        selectFields.add("saleqty");
        selectFields.add("recieveamount");
        //销售金额：按零售方式取对应金额
        selectFields.add("case when saletype='A' then lssx  when saletype='B' then ydsx  when saletype='C' then qdsx when saletype='D' then xssx else 0 end as payamount");
        //退货金额：按零售方式取对应金额
        selectFields.add("case when saletype='A' then lsth  when saletype='B' then ydth  when saletype='D' then xsth else 0 end as returnamount");
        //退款金额：按零售方式取对应金额
        selectFields.add("case when saletype='A' then lstk  when saletype='B' then ydtk  when saletype='D' then xstk else 0 end as refundamount");
        //销售份数
        selectFields.add("case when saletype='A' then lsitemqty  when saletype='B' then yditemqty  when saletype='C' then qditemqty when saletype='D' then xsitemqty else 0 end as itemqty");
        //退货份数
        selectFields.add("case when saletype='A' then lsthitemqty  when saletype='B' then ydthitemqty  when saletype='D' then xsthitemqty  else 0 end as returnitemqty");
        return selectFields;
    }


    /**
     * 零售方式：A零售，B预约，C全包单，D线上（订单来源为D或E）
     * @return
     */

    private List<String> getPreSelectField(){
        // The first matching WHEN wins. The 'A', 'B' and 'C' branches all require an ordersource
        // outside 'D' and 'E', so every 'D' or 'E' row falls through to 'D' whatever its bill
        // type, and rows matching no branch get a null saletype. The recieveamount expression adds
        // linereceivableamount to receivedfinalpayment for non-booked rows and to
        // receexpectfinalamount for booked rows (for example, 100 + 20 = 120); bill type
        // 1041370880296744960 appears in none of its branches, so those rows contribute 0. Each
        // remaining column repeats one method's condition and takes balamount,
        // linereceivableamount or saleqty when it matches and 0 otherwise, so per-group sums yield
        // per-method totals.
        List<String> preSelectFields = getCommonField();
        preSelectFields.add("basebilltype");
        preSelectFields.add(
                "case when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792,1041370880296744960) " +
                "AND isbook = false " +
                "and ordersource not in('D','E') " +
                "then 'A' " +
                "when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792,1041367443022673920,1041370880296744960) " +
                "AND isbook = true " +
                "and ordersource not in('D','E') " +
                "then 'B' " +
                "when basebilltype in(1041368005805996032) " +
                "and ordersource not in('D','E') " +
                "then 'C' " +
                "when ordersource  in('D','E') " +
                "then 'D' " +
                "else null end as saletype");
        //销售金额
        preSelectFields.add("case when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792) " +
                "AND isbook = false " +
                "and ordersource not in('D','E') " +
                "then (linereceivableamount + receivedfinalpayment) " +
                "when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792,1041367443022673920) " +
                "AND isbook = true " +
                "and ordersource not in('D','E') " +
                "then (linereceivableamount + receexpectfinalamount)  " +
                "when basebilltype in(1041368005805996032) " +
                "and ordersource not in('D','E') " +
                "then linereceivableamount " +
                "when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792) " +
                "AND isbook = false " +
                "and ordersource in('D','E') " +
                "then (linereceivableamount + receivedfinalpayment) " +
                "else 0 end as recieveamount");
        //零售金额
        preSelectFields.add("case when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792) " +
                "AND isbook = false and ordersource not in('D','E') " +
                "then balamount else 0 end as lssx");
        //预约金额
        preSelectFields.add("case when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792,1041367443022673920) " +
                "AND isbook = true " +
                "and ordersource not in('D','E') " +
                "then balamount else 0 end as ydsx");
        //全包金额
        preSelectFields.add("case when basebilltype in(1041368005805996032) " +
                "and ordersource not in('D','E') " +
                "then balamount else 0 end as qdsx");
        //线上金额
        preSelectFields.add("case when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792) " +
                "AND isbook = false " +
                "and ordersource in('D','E') " +
                "then balamount else 0 end as xssx");
        //零售退货总金额
        preSelectFields.add("case when basebilltype in(1041370880296744960) " +
                "AND isbook = false " +
                "and ordersource not in('D','E') " +
                "then balamount else 0 end as lsth");
        //预约退货总金额
        preSelectFields.add("case when basebilltype in(1041370880296744960) " +
                "AND isbook = true " +
                "and ordersource not in('D','E') " +
                "then balamount else 0 end as ydth");
        //线上退货总金额
        preSelectFields.add("case when basebilltype in(1041370880296744960) " +
                "AND isbook = false " +
                "and ordersource in('D','E') " +
                "then balamount else 0 end as xsth");
        //零售退款总额
        preSelectFields.add("case when basebilltype in(1041370880296744960) " +
                "AND isbook = false " +
                "and ordersource not in('D','E') " +
                "then linereceivableamount else 0 end as lstk");
        //预约退款总额
        preSelectFields.add("case when basebilltype in(1041370880296744960) " +
                "AND isbook = true " +
                "and ordersource not in('D','E') " +
                "then linereceivableamount else 0 end as ydtk");
        //线上退款总额
        preSelectFields.add("case when basebilltype in(1041370880296744960) " +
                "AND isbook = false " +
                "and ordersource in('D','E') " +
                "then linereceivableamount else 0 end as xstk");
        //零售销售份数
        preSelectFields.add("case when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792) " +
                "AND isbook = false and ordersource not in('D','E') " +
                "then saleqty else 0 end as lsitemqty");
        //预约销售份数
        preSelectFields.add("case when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792,1041367443022673920) " +
                "AND isbook = true " +
                "and ordersource not in('D','E') " +
                "then saleqty else 0 end as yditemqty");
        //全包单销售份数
        preSelectFields.add("case when basebilltype in(1041368005805996032) " +
                "and ordersource not in('D','E') " +
                "then saleqty else 0 end as qditemqty");
        //线上销售份数
        preSelectFields.add("case when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792) " +
                "AND isbook = false " +
                "and ordersource in('D','E') " +
                "then saleqty else 0 end as xsitemqty");
        //零售退货份数
        preSelectFields.add("case when basebilltype in(1041370880296744960) " +
                "AND isbook = false " +
                "and ordersource not in('D','E') " +
                "then saleqty else 0 end as lsthitemqty");
        //预约退货份数
        preSelectFields.add("case when basebilltype in(1041370880296744960) " +
                "AND isbook = true " +
                "and ordersource not in('D','E') " +
                "then saleqty else 0 end as ydthitemqty");
        //线上退货份数
        preSelectFields.add("case when basebilltype in(1041370880296744960) " +
                "AND isbook = false " +
                "and ordersource  in('D','E') " +
                "then saleqty else 0 end as xsthitemqty");
        return preSelectFields;
    }
    /**
     * Uses the same saletype rules as getPreSelectField, except that bill type 1041370880296744960
     * is absent from the 'A' and 'B' lists. Only the keys, billno and saletype are kept, because
     * this set is used only for counting bills.
     */
    private List<String> getSaleOrderPreSelectFields(){
        List<String> preSelectFields = getCommonField();
        //以单据+零售方式分组求销售数量 billno 单据编号
        preSelectFields.add("billno");
        preSelectFields.add(
                "case when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792) " +
                        "AND isbook = false " +
                        "and ordersource not in('D','E') " +
                        "then 'A' " +
                        "when basebilltype in(1041360915058186240,1041368594703054848,1041368311738529792,1041367443022673920) " +
                        "AND isbook = true " +
                        "and ordersource not in('D','E') " +
                        "then 'B' " +
                        "when basebilltype in(1041368005805996032) " +
                        "and ordersource not in('D','E') " +
                        "then 'C' " +
                        "when ordersource  in('D','E') " +
                        "then 'D' " +
                        "else null end as saletype");
        return preSelectFields;
    }

    /**
     * For returns, 'A' and 'B' apply only to bill type 1041370880296744960, split by isbook; any
     * 'D' or 'E' source gives 'D', and everything else gives null.
     */
    private List<String> getReturnOrderPreSelectFields(){
        List<String> preSelectFields = getCommonField();
        //以单据+零售方式分组求退货数量 billno 单据编号
        preSelectFields.add("billno");
        preSelectFields.add(
                "case" +
                        " when basebilltype in(1041370880296744960) " +
                        "AND isbook = false " +
                        "and ordersource not in('D','E') " +
                        "then 'A' " +
                        "when basebilltype in(1041370880296744960) " +
                        "AND isbook = true " +
                        "and ordersource not in('D','E') " +
                        "then 'B' " +
                        "when ordersource in('D','E') " +
                        "then 'D' " +
                        "else null " +
                        "end as saletype");
        return preSelectFields;
    }

    /**
     * Copies the branch, date-range, currency and saler selections from the report filter's named
     * fields into a PosQueryParam for getQueryFilter.
     */
    private PosQueryParam  getParam(ReportQueryParam reportQueryParam){
        FilterInfo filterInfo = reportQueryParam.getFilter();
        PosQueryParam posQueryParam=new PosQueryParam();
        //销售门店
          posQueryParam.setBranch(filterInfo.getDynamicObjectCollection("salesbranchid"));
        //开始时间
        posQueryParam.setStartDate(filterInfo.getDate("saledaterange_startdate"));
        //结束时间
        posQueryParam.setEndDate(filterInfo.getDate("saledaterange_enddate"));
        posQueryParam.setCurrency(filterInfo.getDynamicObject("currency"));
        posQueryParam.setSaler(filterInfo.getDynamicObjectCollection("salerid"));
        return posQueryParam;
    }
}
