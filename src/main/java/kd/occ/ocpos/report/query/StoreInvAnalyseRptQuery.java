/*
 * Builds the rows of a store inventory analysis report across several inventory organizations.
 * query reads real-time balance rows filtered by the selected orgs, inventory types and warehouses
 * and by the rewritten head filters. It subtracts reserved quantities and, unless lot and expiry
 * detail is requested, sums the rows per stock dimension. It then pairs the rows with store
 * channels through each channel's derived stock org, with goods through the material, and with
 * active oversale policies, and appends pending inbound and delivered quantities from purchase and
 * delivery orders. Quantity filters run last, on the computed columns, and getColumns hides the
 * lot columns in step with the grouping.
 */
package kd.occ.ocpos.report.query;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinHint;
import kd.bos.algo.JoinType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.enums.EnableStatusEnum;
import kd.occ.ocbase.common.enums.StatusEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocpos.common.consts.StoreRealInvAccConst;

/**
 * 多库存组织结存报表分析
 */

@SuppressWarnings("unused")
public class StoreInvAnalyseRptQuery extends AbstractReportListDataPlugin {
    /**
     * Key passed to every DataSet query in this class; it is the runtime class name, so a subclass
     * gets its own key.
     */
    private final String algoKey = this.getClass().getName();
    private static final Log logger = LogFactory.getLog(StoreInvAnalyseRptQuery.class);
    /**
     * Base-data properties that head filters match by display name: rebuildFilter turns
     * "warehouse" into "warehouse.name", for example.
     */
    protected static final String[] fieldList = {"warehouse","invstatus","invtype","unit","baseunit","org"};
    /**
     * Properties whose head filters addNullFilter translates: empty tests become comparisons with
     * id 0, and plain values are looked up by name to get ids. getEntity must map each of them.
     */
    protected static final String[] idList = {"location", "project", "unit2nd"};
	/**
	 * Columns computed in memory rather than read from the balance table; buildHeadFilters strips
	 * filters on them, and getQtyFilter applies those filters to the finished DataSet.
	 */
	protected static final String[] qtyFieldList = {
			"avbbtndqty", 
			"reserveunit2ndqty", 
			"avbbaseqty", 
			"reservoeqty", 
			"avbbqty", 
			"reserveqty"};

	/**
	 * Trailing sort keys; orderByMultiOrgQuery puts any user sort ahead of them.
	 */
	protected static final String[] defaultOrderOrg = { "org", "owner" };

	/*
	 * 查询加载值
	 */
	@Override
	public DataSet query(ReportQueryParam queryParam, Object o) throws Throwable {
		DataSet invAccDataSet;
		FilterInfo filterInfo = queryParam.getFilter();
		// Org, inventory type and warehouse conditions from the multi-select fields. The list is
		// empty when no org is selected, and then the type and warehouse conditions are skipped
		// too.
		List<QFilter> qFilters = buildInvAccPartFilter(filterInfo);
		List<QFilter> headFilters = buildHeadFilters(queryParam);
		// Head filters on location, project and unit2nd become id conditions; filters on other
		// properties pass through unchanged.
		List<QFilter> addNullFilter = addNullFilter(headFilters);
		if (addNullFilter.size() != 0) {
			qFilters.addAll(addNullFilter);
		}
		invAccDataSet = QueryServiceHelper.queryDataSet(algoKey, StoreRealInvAccConst.getBalTb(),
				String.join(",", buildSelectorAcc(filterInfo)),
				qFilters.toArray(new QFilter[0]), "");
		// Reserve quantities and the available columns derived from them are added before any
		// grouping, so the sums below include them.
		invAccDataSet = getAvbBaseQty(invAccDataSet);

		// Without lot and expiry detail, rows are summed over the dimensions listed here. Lot
		// number, production and expiry dates and the row id therefore drop out, because only
		// group keys and summed columns survive the groupBy; getColumns removes the matching
		// columns.
		if(!filterInfo.getBoolean("isshowlotexpirydate")){
			Set<String> groupByFields = new HashSet(0);

			groupByFields.add("org");
			groupByFields.add("warehouse");
			groupByFields.add("location");
			groupByFields.add("invstatus");
			groupByFields.add("invtype");
			groupByFields.add("project");
			groupByFields.add("ownertype");
			groupByFields.add("owner");
			groupByFields.add("keepertype");
			groupByFields.add("keeper");
			groupByFields.add("material");
			groupByFields.add("baseunit");
			groupByFields.add("unit");
			groupByFields.add("summarytype");

			groupByFields.add("unitid");
			groupByFields.add("baseunitid");
			groupByFields.add("auxunitid");
			groupByFields.add("flocationid");
			groupByFields.add("material.number");
			groupByFields.add("warehouseid");
			groupByFields.add("warehouse.number");
			groupByFields.add("materialid");
			groupByFields.add("stockorgid");

            invAccDataSet = invAccDataSet.select(addFields(getDataSetFieldArray(invAccDataSet)))
                    .groupBy(groupByFields.toArray(new String[0]))
                    .sum("qty")
                    .sum("baseqty")
                    .sum("qty2nd")
                    .sum("lockbaseqty")
                    .sum("lockqty")
                    .sum("lockqty2nd")
                    .sum("avbbaseqty")
                    .sum("avbqty")
                    .sum("avbqty2nd")
                    .sum("reserveqty")
                    .sum("reservebaseqty")
                    .sum("reserveunit2ndqty")
                    .sum("avbbaseqty")
                    .sum("avbbqty")
                    .sum("avbbtndqty")
                    .sum("reservoeqty")
                    .finish();
		}

		DataSet channelDataSet = getChanelDataSet(filterInfo);//根据查询条件获取渠道数据
		// Channels are the left side: each channel row is paired with every balance row of its
		// stockorgid. An org shared by two channels yields its rows twice, and a channel with no
		// stock yields one row with null inventory fields.
		invAccDataSet = channelDataSet.leftJoin(invAccDataSet).on("stockorgid", "stockorgid")
				.select(addFields(getDataSetFieldArray(invAccDataSet), "channelid", "channelname")).finish();
		
		DataSet goodsDataSet = getGoodsDataSet(filterInfo);	//根据查询条件获取商品数据
		// Goods are again the left side, so balance rows whose material matches no selected goods
		// are dropped, and a material linked to two goods is doubled. The amounts are row
		// products: qty 4 and costprice 2.5 give costamount 10.
		invAccDataSet = goodsDataSet.leftJoin(invAccDataSet).on("materialid", "materialid")
				.select(addFields(getDataSetFieldArray(invAccDataSet), "goodsid","goodsmodelnum", "brandname", "goodsclassname",
						"supplerid", "costprice", "retailprice", "qty*costprice as costamount", "qty*retailprice as retailamount"))					
				.finish();
		
		// Built from channelDataSet so that policies with shopscope '0' can be spread over the
		// same channels as the rows.
		DataSet overSalePolicy = getOverSalePolicyDataSet(channelDataSet);	//获取超卖策略信息

		// A policy matches only when channel, warehouse, material, unit and inventory type are all
		// equal. Unmatched rows get null oversale quantities.
		invAccDataSet = invAccDataSet.leftJoin(overSalePolicy).on("channelid", "channelid").on("warehouseid", "warehouseid").on("materialid", "materialid").on("unitid", "unitid").on("invtype", "invtypeid")
		        .select(addFields(getDataSetFieldArray(invAccDataSet), "alwoversaleqty","alwoversalebaseqty","oversaledqty","oversaledbaseqty")).finish();

		//待入库基本数量(采购订单)
		invAccDataSet = getSInStockBaseQty(invAccDataSet, filterInfo);
		//已送货基本数量
        invAccDataSet = getSDeliveryBaseQty(invAccDataSet, filterInfo);
        // Removes the rows left by channels or goods that met no balance row; those rows carry a
        // null org.
        invAccDataSet = invAccDataSet.filter("org is not null");
        
        String sortInfo = queryParam.getSortInfo();
		// Sorting happens before the quantity filter. With sortInfo "material" the keys are
		// material, org, owner.
		invAccDataSet = invAccDataSet.orderBy(orderByMultiOrgQuery(sortInfo));
		
		// Filter expression over computed columns such as avbbaseqty; it also excludes zero base
		// quantity unless iszeroshow is set.
		String qtyFilterString = this.getQtyFilter(queryParam, filterInfo);
		if(!StringUtils.isEmpty(qtyFilterString)){
			invAccDataSet = invAccDataSet.filter(qtyFilterString);
		}
		// Grouping by every column with no sums collapses rows that are identical in all fields,
		// such as repeats produced by the joins above.
		invAccDataSet = invAccDataSet
				.select(addFields(getDataSetFieldArray(invAccDataSet)))
				.groupBy(addFields(getDataSetFieldArray(invAccDataSet)))
				.finish();
		return invAccDataSet;
	}
	/**
	 * Keeps the configured columns, but when lot and expiry detail is off it removes the lotnum,
	 * producedate and expirydate columns, which the grouped rows of query no longer carry. Without
	 * a query param or filter the list is returned as the parent built it.
	 */
	@Override
	public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> cols) throws Throwable {
		super.getColumns(cols);
		ReportQueryParam queryParam = this.getQueryParam();
		if (queryParam == null) {
			return cols;
		}
		FilterInfo filter = queryParam.getFilter();
		if (filter == null) {
			return cols;
		}
		if(!filter.getBoolean("isshowlotexpirydate")){
			ReportColumn column;
			// Walks from the end so that removing an entry never shifts an index still to be
			// visited.
			for (int i = cols.size() - 1; i >= 0; i--) {
				if (cols.get(i) instanceof ReportColumn) {
					column = (ReportColumn) cols.get(i);
					if (column.getFieldKey().equals("lotnum")) {
						cols.remove(cols.get(i));
					}else if(column.getFieldKey().equals("producedate")){
						cols.remove(cols.get(i));
					}else if(column.getFieldKey().equals("expirydate")){
						cols.remove(cols.get(i));
					}
				}
			}

		}
		return cols;
	}


	/**
	 * Loads oversale policy rows that are controlled, row-enabled, of oversale type "1" and within
	 * their begin and end dates now, and gives each a channel id. Rows with shopscope '0' are
	 * copied once per row of channelDataSet, all of which carry shopscope '0', and take that
	 * channel's id. Rows with shopscope '1' keep their own shop. Quantities are then summed per
	 * stock org, warehouse, material, unit, inventory type and channel.
	 */
	private DataSet getOverSalePolicyDataSet(DataSet channelDataSet) {
		// 获取超卖策略数据
		String selectFields = "resoustockid.stockorg.id as stockorgid, resoustockid.stock.id as warehouseid, "
		+ "policyentity.material.id as materialid, policyentity.unit.id as unitid, policyentity.invtype.id as invtypeid, "
		+ "policyentity.exparrdate as exparrdate,"
		+ "policyentity.alwoversaleqty as alwoversaleqty,"
		+ "policyentity.alwoversalebaseqty as alwoversalebaseqty,"
		+ "policyentity.canoversaleqty as canoversaleqty,"
		+ "policyentity.canoversalebaseqty as canoversalebaseqty,"
		+ "policyentity.oversaledqty as oversaledqty,"
		+ "policyentity.oversaledbaseqty as oversaledbaseqty,"
		+ "shopscopeentity.shopid.id as channelid,shopscope";
		// 条目已审核、条目启用状态、可超卖设置生效日期在设置日期范围内
		QFilter filter = F7Utils.getCommonStatusFilter();
		filter.and("oversaletype", "=", "1");
		filter.and("policyentity.iscontrol", "=", true);
		filter.and("policyentity.rowenable", "=", "1");
		filter.and("policyentity.begindt", "<=", TimeServiceHelper.now());
        filter.and("policyentity.enddt", ">=", TimeServiceHelper.now());
		DataSet overSalePolicy = QueryServiceHelper.queryDataSet(algoKey, "ococic_oversalepolicy", selectFields, filter.toArray(),"policyentity.exparrdate");

		// A null channel id becomes 0 so the later case expression can tell rows that still need a
		// channel from the join.
		DataSet allChannelPolicy=overSalePolicy.select("stockorgid,warehouseid,materialid,unitid,invtypeid,exparrdate,alwoversaleqty,alwoversalebaseqty,canoversaleqty,canoversalebaseqty,oversaledqty,oversaledbaseqty,(case when channelid is null then 0 else channelid end) as channelid,shopscope").filter("shopscope = '0'");
		// The join key is the constant scope '0', so one policy row meeting three channels turns
		// into three rows; each channel's id comes back as branchid.
		allChannelPolicy =allChannelPolicy.leftJoin(channelDataSet).on("shopscope", "shopscope")
				.select(addFields(getDataSetFieldArray(allChannelPolicy)), new String[]{"channelid as branchid"}).finish();
		// Replaces the placeholder 0 with branchid; a policy row that already carried a shop id
		// keeps it.
		allChannelPolicy=allChannelPolicy.select("stockorgid,warehouseid,materialid,unitid,invtypeid,exparrdate,alwoversaleqty,alwoversalebaseqty,canoversaleqty,canoversalebaseqty,oversaledqty,oversaledbaseqty,(case when channelid = 0 then branchid else channelid end) as channelid,shopscope");

		// The union needs both sides to have the same columns in the same order, and the selects
		// above keep that order.
		overSalePolicy=overSalePolicy.filter("shopscope = '1'").union(allChannelPolicy);

		// The group keys leave out shopscope and exparrdate, so a shop-specific policy and a
		// store-wide policy on the same key add up: allowed quantities 5 and 3 give alwoversaleqty
		// 8.
		overSalePolicy = overSalePolicy.select("stockorgid,warehouseid,materialid,unitid,invtypeid,alwoversaleqty,alwoversalebaseqty,canoversaleqty,canoversalebaseqty,oversaledqty,oversaledbaseqty,channelid")
				.groupBy(new String[] {"stockorgid", "warehouseid", "materialid", "unitid", "invtypeid","channelid"})
				.sum("alwoversaleqty")
				.sum("alwoversalebaseqty")
				.sum("canoversaleqty")
				.sum("canoversalebaseqty")
				.sum("oversaledqty")
				.sum("oversaledbaseqty")
				.finish();

		return overSalePolicy;
	}


	/**
	 * Returns strArray with the extra names appended; used to extend a select list with joined or
	 * computed columns.
	 */
	public static String[] addFields(String[] strArray, String... addFiled) {
		return ArrayUtils.addAll(strArray, addFiled);
	}

	/**
	 * Reads the class standard applied to platform "1" and lists the goods under that standard
	 * that pass the goods, brand, class and supplier selections. Material id is the join key, and
	 * the prices feed the amount columns in query.
	 */
	public DataSet getGoodsDataSet(FilterInfo filterInfo) {
		/* 商品信息数据集 */

		QFilter qFilter = new QFilter("applyplatform", "=", "1");
		DynamicObject classApply = QueryServiceHelper.queryOne("ocdbd_classstdapply",
				"classstandardid.id", qFilter.toArray());
		long classApplyId = DynamicObjectUtils.getLong(classApply, "classstandardid.id");
		QFilter goodsFilter = buildGoodsFilter(filterInfo, classApplyId);
		return QueryServiceHelper.queryDataSet(algoKey, "ocdbd_iteminfo",
				"id as goodsid,number as goodsnumber,name as goodsname,"
						+ "modelnum as goodsmodelnum,material,"
						+ "material.id as materialid,itembrands.name as brandname,"
						+ "supplerid.id as supplerid,supplerid.name as suppliername,"
						+ "itemclassentity.goodsclasssid.name as goodsclassname,"
						+ "costprice,retailprice",
				goodsFilter.toArray(),"");
	}

	/**
	 * Returns distinct channel rows, each with the stock org it draws inventory from. The sale org
	 * is used directly when it appears in the org structure of view "05". Otherwise the to-org of
	 * a relation from the sale org, under the type relation from getOrgRelationId, is used. The
	 * constant shopscope '0' is the key that getOverSalePolicyDataSet joins on.
	 */
	public DataSet getChanelDataSet(FilterInfo filterInfo) {
		/* 渠道信息数据集 */
		QFilter qFilter = new QFilter("isstore", "=", Boolean.TRUE);
		qFilter.and("enable", "=", EnableStatusEnum.ENABLE.getValue());
		qFilter.and("status", "=", StatusEnum.AUDIT.getValue());

		// Uses the selected stores, or, when none are chosen, the channels linked to the current
		// user.
		QFilter channelFilter = buildChannelFilter(filterInfo);
		qFilter.and(channelFilter);

		DataSet channelData = QueryServiceHelper.queryDataSet(algoKey, "ocdbd_channel",
				"id as channelid,number as channelnumber,name as channelname,"
						+ "saleorg.id as saleorgid",
				qFilter.toArray(),"");
		//此处是基础档案里面用户对应的渠道，和销售组织绑定
		QFilter viewFilter = new QFilter("view.number", "=", "05");
		DataSet orgStructureDataSet = QueryServiceHelper.queryDataSet(algoKey, "bos_org_structure",
				"org.id as orgid",
				viewFilter.toArray(),"");
		channelData =channelData.leftJoin(orgStructureDataSet).on("saleorgid", "orgid")
				.select(addFields(getDataSetFieldArray(channelData), "(case when orgid is Null then 0 else orgid end) as invorgid")).finish();
		long relationOrgId = this.getOrgRelationId();
		String selectProperties = "id,toorg.id as toorgid,fromorg.id as fromorgid";
		QFilter relationTypeFilter = new QFilter("typerelation", "=", relationOrgId);
		DataSet orgRelationData = QueryServiceHelper.queryDataSet(algoKey, "bos_org_orgrelation",
				selectProperties,
				relationTypeFilter.toArray(), "isdefaulttoorg desc,toorg.number");
		channelData = channelData.leftJoin(orgRelationData).on("saleorgid", "fromorgid")
				.select(addFields(getDataSetFieldArray(channelData), "toorgid","'0' as shopscope")).finish();
		// Sale org 10 inside the view gives stockorgid 10. Sale org 11 outside it, with a relation
		// to 20, gives 20. If neither holds, stockorgid is null.
		channelData =channelData.select("channelid,channelnumber,channelname,saleorgid,invorgid,toorgid,(case when invorgid = 0 then toorgid else invorgid end) as stockorgid,shopscope");
		// Grouping on all columns removes repeats caused by several structure or relation matches.
		return channelData.select("channelid,channelnumber,channelname,saleorgid,invorgid,stockorgid,shopscope").groupBy(new String[]{"channelid","channelnumber","channelname","saleorgid","invorgid","stockorgid","shopscope"}).finish();
	}

	/**
	 * Id of the org type relation from type "03" to "05", or 0 when none exists; with 0, no
	 * relation row matches.
	 */
	private long getOrgRelationId(){
		QFilter qFilter = new QFilter("totype","=","05");
		qFilter.and("fromtype","=","03");
		DynamicObject typeRelation = QueryServiceHelper.queryOne("bos_org_typerelation", "id", qFilter.toArray());
		return ObjectUtils.isEmpty(typeRelation) ? 0: DynamicObjectUtils.getLong(typeRelation, "id");
	}

	/**
	 * Sums the reservation records that point at real-time balance rows per balance row id and
	 * left-joins the sums on the balance id. Missing reserves count as 0, and available equals
	 * stock minus reserved in three units: baseqty 10 and reservebaseqty 3 give avbbaseqty 7.
	 * reservoeqty repeats the reserved base quantity.
	 */
	public DataSet getAvbBaseQty(DataSet ds) {
		DataSet reserveData = QueryServiceHelper.queryDataSet(algoKey,"msmod_reserve_record",
				"bal_id as supplybillid,qty as reserveqty,base_qty as reservebaseqty,qty2nd as reserveunit2ndqty",
				new QFilter[]{new QFilter("bal_obj.id","=","im_inv_realbalance")},null);
		// The bill id is cast to Long before grouping and joining it to the balance row id.
		DataSet invAccSumReserve = reserveData.select("Cast(supplybillid as Long) supplybillid,reservebaseqty,reserveqty,reserveunit2ndqty").groupBy(new String[]{"supplybillid"})
				.sum("reservebaseqty").sum("reserveqty").sum("reserveunit2ndqty").finish();
		List<String> invAccFields = getDataSetCols(ds);
		List<String> reserveFields = getDataSetCols(invAccSumReserve);
		JoinHint hint=new JoinHint();
		// Asks for zeros on unmatched rows; the case expressions below also replace any nulls that
		// remain.
		hint.setNullAsZero(true);

		DataSet qty = ds.join(invAccSumReserve, JoinType.LEFT)
				.on("id", "supplybillid")
				.hint(hint)
				.select(invAccFields.toArray(new String[0]), reserveFields.toArray(new String[0])).finish();
		// Re-selecting the balance columns together with these expressions also drops supplybillid
		// from the result.
		invAccFields.add("case when reserveqty is Null then 0 else reserveqty end as reserveqty");
		invAccFields.add("case when reservebaseqty is Null then 0 else reservebaseqty end as reservebaseqty");
		invAccFields.add("case when reserveunit2ndqty is Null then 0 else reserveunit2ndqty end as reserveunit2ndqty");
		DataSet avbBaseQty = qty.select(invAccFields.toArray(new String[0]));
		List<String> invAccFields1 = getDataSetCols(avbBaseQty);
		invAccFields1.add("(baseqty-reservebaseqty) as avbbaseqty");
		invAccFields1.add("(qty-reserveqty) as avbbqty");
		invAccFields1.add("(qty2nd-reserveunit2ndqty) as avbbtndqty");
		invAccFields1.add("reservebaseqty as reservoeqty");//预留量（基本）
		// Removes a plain avbbaseqty column taken from the balance table, if there is one, so the
		// computed column is the only one with that name.
		invAccFields1.remove("avbbaseqty");
		return avbBaseQty.select(invAccFields1.toArray(new String[0]));
	}

	/**
	 * Adds the quantity still to be received on audited purchase order rows with close status "A":
	 * ordered minus received, so 100 ordered and 40 received give 60. The secondary quantity is
	 * the full auxqty. Rows are summed per material, the three units and the receiving org, then
	 * left-joined, and balance rows without a match get 0.
	 */
	public DataSet getSInStockBaseQty(DataSet ds, FilterInfo filterInfo) {
        DataSet saleOrderDataSet = null;

        // 采购订单
        QFilter filter = new QFilter("billstatus", "=", StatusEnum.AUDIT.getValue());
		filter.and("billentry.rowclosestatus","=","A");
        // The audit date limits apply only when both start and end dates are set.
        if (filterInfo.getDate("startdate") != null && filterInfo.getDate("enddate") != null) {
            Date dtStartDate = filterInfo.getDate("startdate");
            Date dtEndDate = filterInfo.getDate("enddate");
            filter.and("auditdate", ">=", dtStartDate);
            filter.and("auditdate", "<=", dtEndDate);
        }

		DataSet inStockDataSet = QueryServiceHelper.queryDataSet(algoKey, "pm_purorderbill",
				"billentry.material.id as materialid,billentry.unit.id as unitid,billentry.baseunit.id as baseunitid,(billentry.qty - billentry.receiveqty) as sinstockqty,(billentry.baseqty - billentry.receivebaseqty) as sinstockbaseqty,billentry.auxunit.id as auxunitid,billentry.auxqty as sinstock2ndqty,billentry.entryrecorg.id as stockorgid",
				filter.toArray(),null);

        // When the query returns no DataSet, the rows pass through without the three columns.
        if(inStockDataSet != null) {
            inStockDataSet = inStockDataSet.select("materialid,unitid,baseunitid,sinstockqty,sinstockbaseqty,auxunitid,sinstock2ndqty,stockorgid").groupBy(new String[]{"materialid","unitid","baseunitid","auxunitid","stockorgid"})
                    .sum("sinstockqty").sum("sinstockbaseqty").sum("sinstock2ndqty").finish();
            List<String> invAccFields = getDataSetCols(ds);
			JoinHint hint=new JoinHint();
			hint.setNullAsZero(true);
			return ds.join(inStockDataSet, JoinType.LEFT).on("materialid", "materialid").on("unitid", "unitid").on("baseunitid", "baseunitid").on("auxunitid","auxunitid").on("stockorgid","stockorgid")
					.hint(hint)
                    .select(invAccFields.toArray(new String[0]), new String[]{"case when sinstockqty is Null then 0 else sinstockqty end as sinstockqty",
                            "case when sinstockbaseqty is Null then 0 else sinstockbaseqty end as sinstockbaseqty",
                            "case when sinstock2ndqty is Null then 0 else sinstock2ndqty end as sinstock2ndqty"}).finish();
        }
        return ds;
	}

	/**
	 * Adds quantities from audited delivery orders in one delivery status, summed per material,
	 * units, stock org and warehouse. Zero defaults work as in getSInStockBaseQty, but a match
	 * also needs the same warehouse.
	 */
	public DataSet getSDeliveryBaseQty(DataSet ds, FilterInfo filterInfo) {
        QFilter filter = new QFilter("billstatus", "=", StatusEnum.AUDIT.getValue());
		filter.and("deliveryallstatus.id","=",1026065142993238016L);
        if (filterInfo.getDate("startdate") != null && filterInfo.getDate("enddate") != null) {
            Date dtStartDate = filterInfo.getDate("startdate");
            Date dtEndDate = filterInfo.getDate("enddate");
            filter.and("auditdate", ">=", dtStartDate);
            filter.and("auditdate", "<=", dtEndDate);
        }
		DataSet deliveryOrderDataSet = QueryServiceHelper.queryDataSet(algoKey, "ocococ_deliveryorder",
				"entryentity.material.id as materialid,entryentity.unit.id as unitid,entryentity.baseunit.id as baseunitid,entryentity.qty as sdeliveryqty,entryentity.baseqty as sdeliverybaseqty,entryentity.assistunit.id as auxunitid,entryentity.assistqty as sdelivery2ndqty,entryentity.detailstockorg.id as stockorgid,entryentity.stock.id as warehouseid", filter.toArray(),null);

		deliveryOrderDataSet = deliveryOrderDataSet.select("materialid,unitid,baseunitid,sdeliveryqty,sdeliverybaseqty,auxunitid,sdelivery2ndqty,stockorgid,warehouseid").groupBy(new String[]{"materialid","unitid","baseunitid","auxunitid","stockorgid","warehouseid"})
				.sum("sdeliveryqty").sum("sdeliverybaseqty").sum("sdelivery2ndqty").finish();
		List<String> invAccFields = getDataSetCols(ds);
		JoinHint hint=new JoinHint();
		hint.setNullAsZero(true);

		return ds.join(deliveryOrderDataSet, JoinType.LEFT)
				.on("materialid", "materialid")
				.on("unitid", "unitid")
				.on("baseunitid", "baseunitid")
				.on("auxunitid","auxunitid")
				.on("stockorgid","stockorgid")
				.on("warehouseid","warehouseid")
				.hint(hint)
				.select(invAccFields.toArray(new String[0]), new String[]{"case when sdeliveryqty is Null then 0 else sdeliveryqty end as sdeliveryqty",
						"case when sdeliverybaseqty is Null then 0 else sdeliverybaseqty end as sdeliverybaseqty",
						"case when sdelivery2ndqty is Null then 0 else sdelivery2ndqty end as sdelivery2ndqty"}).finish();
	}
	
	/**
	 * Returns the column names in lower case as a new mutable list, which callers extend with
	 * expressions.
	 */
	private List<String> getDataSetCols(DataSet ds) {
		RowMeta rowMeta = ds.getRowMeta();
		Field[] fields = rowMeta.getFields();
		int count = fields.length;
		List<String> list = new ArrayList(count);
		for (Field field : fields) {
			list.add(field.getName().toLowerCase());
		}
		return list;
		
	}

	/**
	 * Rewrites filters on location, project and unit2nd. "is null" and "is not null" become
	 * comparisons with id 0, and "like" filters match the related name. Any other operator looks
	 * up records whose name equals the value and compares the property with their ids. Filters on
	 * other properties are kept as they are.
	 */
	private List<QFilter> addNullFilter(List<QFilter> headFilters) {
		List<QFilter> addNullFilter = new ArrayList<>(headFilters.size());
		for (QFilter filter : headFilters) {
			String property = filter.getProperty();
			String cp = filter.getCP();
			if(Arrays.asList(idList).contains(property)){
				if("is null".equals(cp)){
					addNullFilter.add(new QFilter(property, "=", Integer.valueOf(0)));
				} else if("is not null".equals(cp)){
					addNullFilter.add(new QFilter(property, "!=", Integer.valueOf(0)));
				} else if (cp.contains("like")){
					addNullFilter.add(new QFilter(property + ".name", cp, filter.getValue()));
				}else{
                    Object value = filter.getValue();
                    if(value instanceof String){
                        // The lookup uses equality, so wildcard signs are removed first: "%east%"
                        // becomes "east".
                        String realVal = ((String) value).replace("%", "");
                        value = realVal;
                    }
                    QFilter nameFilter = new QFilter("name", "=", value);
					String entityName = getEntity(property);
					DynamicObject[] dyns = BusinessDataServiceHelper.load(entityName,"id,name", nameFilter.toArray());
					// When no record has that name, the condition is left out and does not narrow
					// the query.
					if (null == dyns || dyns.length == 0) {
						continue;
					}
					List<Object> dynIds = getIds(dyns);
					if (dynIds.isEmpty()) {
						continue;
					}
					// Two projects with the same name turn "=" into "in" over both ids; other
					// operators are kept.
					if (dynIds.size() > 1) {
						if (cp.equals("=")) {
							cp = "in";
						} else if (cp.equals("!=")) {
							cp = "not in";
						}
					}
					addNullFilter.add(new QFilter(property, cp, dynIds));
				}
			}else{
				addNullFilter.add(filter);
			}
			
		}
		return addNullFilter;
	}

	private List<Object> getIds(DynamicObject[] dyns) {
		List<Object> dynIds = new ArrayList<>(dyns.length);
		for (DynamicObject dyn : dyns) {
			dynIds.add(dyn.getPkValue());
		}
		return dynIds;
	}

	/**
	 * Returns the entity that holds the names for an idList property. Any other name yields an
	 * empty string, but only idList names reach this method.
	 */
	private String getEntity(String name) {
		String entityName = "";
		switch (name) {
		case "location":
			entityName = "bd_location";
			break;
		case "project":
			entityName = "bd_project";
			break;
		case "unit2nd":
			entityName = "bd_measureunits";
			break;
		default:
			break;
		}
		return entityName;
	}

	/**
	 * Builds a DataSet filter string from head filters on qtyFieldList properties. Property,
	 * operator and value are joined with no spaces, so avbbaseqty, ">" and 5 give "avbbaseqty>5",
	 * and several conditions are joined with " and ".
	 */
	@SuppressWarnings("unchecked")
	private String getQtyFilter(ReportQueryParam queryParam, FilterInfo filterInfo){
		List<QFilter> headFilters = queryParam.getFilter().getHeadFilters();
		StringBuilder buf = new StringBuilder();
		int i = 0;
		for (QFilter filter : headFilters) {
			String property = filter.getProperty();
			if(Arrays.asList(qtyFieldList).contains(property)){
				String cp = filter.getCP();
				Object value = filter.getValue();
				String singleFilterString = property + cp + value;
				if (i > 0) {
					buf.append(" and ");
				}
				buf.append(singleFilterString);
				i++;
			}
		}
		
		// Unless zero rows are wanted, appends the base-quantity-not-zero filter through its
		// string form. With no quantity filters the string starts with a space, but it is still
		// non-empty, so query applies it.
		if (!filterInfo.getBoolean("iszeroshow")){
			buf.append(i > 0 ? " and " : " ").append(addInvAccNotZeroFilter());
		}
		return buf.toString();
	}
	
	/**
	 * Copies the head filters and rewrites the property names and date values of each filter and
	 * its nested filters for the balance table query.
	 */
	private List<QFilter> buildHeadFilters(ReportQueryParam queryParam) {
		List<QFilter> headFilters = new ArrayList<>(queryParam.getFilter().getHeadFilters());
		// Quantity filters are removed from this copy because those columns are computed later and
		// are not in the balance table; getQtyFilter reads them from the query param.
		headFilters.removeIf(filter1 -> Arrays.asList(qtyFieldList).contains(filter1.getProperty()));
		
		for (QFilter filter : headFilters) {
			rebuildFilter(filter);
			List<QFilter.QFilterNest> nests = filter.getNests(true);
			for (QFilter.QFilterNest net : nests) {
				QFilter netFilter = net.getFilter();
				rebuildFilter(netFilter);
			}
		}

		return headFilters;
	}

	/**
	 * Maps a filter to the balance table. fieldList properties compare names, producedate and
	 * expirydate get Date values, and material compares the material number; other properties are
	 * kept unchanged.
	 */
	private void rebuildFilter(QFilter filter) {
		String property = filter.getProperty();
		if (Arrays.asList(fieldList).contains(property)) {
			property = property.concat(".name");
			filter.__setProperty(property);
		} else if ("producedate".equals(property)||"expirydate".equals(property)) {
			dateFormat(filter);
	    } else {
			
			if("material".equals(property)){
				property = "material.number";
			}
			filter.__setProperty(property);
		}
	}
	
	/**
	 * A String value in yyyy-MM-dd form is replaced by the parsed Date. An unparseable value stays
	 * a String, and the failure is only logged. A new SimpleDateFormat is made on each call, so no
	 * formatter instance is shared between calls.
	 */
	private void dateFormat(QFilter filter){
		Object dateValue = filter.getValue();
		if(dateValue instanceof String){
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = simpleDateFormat.parse((String) dateValue);
				filter.__setValue(date);
			} catch (ParseException e) {
				logger.info("SimpleDateFormat转换date异常");
			}
		}
	}

	/**
	 * Copies defaultOrderOrg before inserting, so the shared array is never changed; a null
	 * sortInfo returns the defaults themselves.
	 */
	private static String[] orderByMultiOrgQuery(String sortInfo) {
		String[] orderBy = defaultOrderOrg;
		if (null != sortInfo) {
			List<String> orderByList = new ArrayList(Arrays.asList(orderBy));
			orderByList.add(0, sortInfo);
			orderBy = orderByList.toArray(new String[0]);
		}
		return orderBy;
	}

	/**
	 * Returns the column names as stored, in DataSet order with repeats removed; used as select
	 * and group lists.
	 */
	protected String[] getDataSetFieldArray(DataSet dataSet) {
		Set<String> fields =  this.getDataSetField(dataSet);
		return fields.toArray(new String[0]);
	}

	private Set<String> getDataSetField(DataSet dataSet) {
		Field[] fields = dataSet.getRowMeta().getFields();
        Set<String> fs = new LinkedHashSet<>(fields.length);
        for(Field field:fields){
			String fieldName = field.getName();
			fs.add(fieldName);
		}
		return fs;
	}

	/**
	 * Builds a one-row total. Grouping with no keys sums every BigDecimal column over all rows,
	 * and other columns except summarytype and goodsname become null. goodsname gets the total
	 * label and summarytype '3', and the final select restores the original column order.
	 */
	private DataSet getSumData(DataSet dataSet) {
		Field[] fields = dataSet.getRowMeta().getFields();
		List<String> sumFieldsList = new ArrayList<>();
		List<String> nullFieldsList = new ArrayList<>();
		List<String> allFieldsList = new ArrayList<>(fields.length);

		for (Field field : fields) {
			if (field.getDataType() instanceof BigDecimalType) {
					sumFieldsList.add(field.getAlias());
			} else if (!"summarytype".equals(field.getName()) && !"goodsname".equals(field.getName())) {
				nullFieldsList.add(field.getAlias());
			}
			allFieldsList.add(field.getAlias());
		}
		String[] groupFields = new String[0];
		GroupbyDataSet gpRs = dataSet.groupBy(groupFields);
		sumFieldsList.forEach(gpRs::sum);
		dataSet = gpRs.finish();

		for (String field : nullFieldsList) {
			dataSet = dataSet.addNullField(field);
		}
		dataSet = dataSet.addField("'合计'", "goodsname");
		dataSet = dataSet.addField(String.format("'%s'", 3), "summarytype");

		dataSet = dataSet.select(allFieldsList.toArray(new String[0]));

		return dataSet;
	}
	
	 /**
     * 构建库存查询字段
     */
    private List<String> buildSelectorAcc(FilterInfo filterInfo) {
        // Selects every field of the balance entity plus the id aliases that later joins use as
        // keys. summarytype '0' marks detail rows, while getSumData uses '3' for a total.
        List<String> selectorList = new ArrayList<>(0);
        Set<String> selectorSet = EntityMetadataCache.getDataEntityType(StoreRealInvAccConst.getBalTb()).getAllFields().keySet();
        selectorList.addAll(selectorSet);
        selectorList.add("'0' as summarytype");// 添加合计汇总标识字段
        selectorList.add("id");
        selectorList.add("unit.id as unitid");
        selectorList.add("baseunit.id as baseunitid");
        selectorList.add("unit2nd.id as auxunitid");
        selectorList.add("location.id as flocationid");
        selectorList.add("material.number");
        selectorList.add("warehouse.id as warehouseid");
        selectorList.add("warehouse.number");
        selectorList.add("material.id as materialid");
        selectorList.add("org.id as stockorgid");
        return selectorList;
    }

    /**
     * 获取实时库存过滤条件
     */
    private List<QFilter> buildInvAccPartFilter(FilterInfo filterInfo) {
        // The org selection is the gate: without it, none of the three conditions is built.
        List<QFilter> qFilters = new ArrayList<>(0);
        DynamicObjectCollection org = (DynamicObjectCollection) filterInfo.getValue("multiorghead");
        if (org == null || org.size() == 0) {
            return qFilters;
        }
        List<Long> orgIds = new ArrayList<>(0);
        for (DynamicObject dynamicObject : org) {
            orgIds.add((Long) dynamicObject.getPkValue());
        }
        qFilters.add(new QFilter("org", "in", orgIds));
        DynamicObjectCollection ivnTypeHeads =
                filterInfo.getDynamicObjectCollection("ivntypehead");
        if (ivnTypeHeads != null && ivnTypeHeads.size() > 0) {
            Set<Object> ivnTypeIds = new HashSet<>();
            for (DynamicObject ivnType : ivnTypeHeads) {
                ivnTypeIds.add(ivnType.getPkValue());
            }
            QFilter ivnTypeHeadFilter = new QFilter("invtype", "in", ivnTypeIds);
            qFilters.add(ivnTypeHeadFilter);
        }
        // 仓库
        QFilter warehouseFilter = getDynamicObjectFilter(filterInfo, "warehouse.id", "multiwarehousehead");
        if (warehouseFilter != null) {
            qFilters.add(warehouseFilter);
        }
        return qFilters;
    }

    /**构造渠道信息过滤器**/
    private QFilter buildChannelFilter(FilterInfo filterInfo) {
        DynamicObjectCollection channelDyc = (DynamicObjectCollection) filterInfo.getValue("multistorehead");
        if (CollectionUtils.isEmpty(channelDyc)) {
            // With no store chosen, channels are limited to those whose system user is the current
            // user.
            return new QFilter("sysuser.id","=", UserServiceHelper.getCurrentUserId());
        }
        List<Long> channelIds = new ArrayList<>(0);
        for (DynamicObject dynamicObject : channelDyc) {
            channelIds.add(DynamicObjectUtils.getPkValue(dynamicObject));
        }
        return new QFilter("id", "in", channelIds);
    }
    
    /**构造商品信息过滤器**/
    private QFilter buildGoodsFilter(FilterInfo filterInfo, long classApplyId) {
    		// Goods are always restricted to the class standard found in getGoodsDataSet.
    		QFilter qFilter = new QFilter("itemclassentity.classstandardid.id", "=", classApplyId);
    		DynamicObjectCollection goodsDyc = (DynamicObjectCollection) filterInfo.getValue("multigoodshead");
    		List<Long> lstGoodsId = getDynamicObjectCollectionIds(goodsDyc);
		if (!CollectionUtils.isEmpty(lstGoodsId)) {
			qFilter = qFilter.and("id", "in", lstGoodsId);
		}
		
		DynamicObjectCollection brandDyc = (DynamicObjectCollection) filterInfo.getValue("multibrandhead");
		List<Long> lstBrandId = getDynamicObjectCollectionIds(brandDyc);
		if (!CollectionUtils.isEmpty(lstBrandId)) {
			qFilter.and("itembrands.id", "in", lstBrandId);
		}
		DynamicObjectCollection goodsClassDyc = (DynamicObjectCollection) filterInfo.getValue("multigoodsclasshead");
		List<Long> lstGoodsClassId = getDynamicObjectCollectionIds(goodsClassDyc);
		if (!CollectionUtils.isEmpty(lstGoodsClassId)) {
			// Appends every descendant class to the list in place, so goods in sub-classes of a
			// chosen class also match.
			getGoodsClassId(lstGoodsClassId, null);
			qFilter.and("itemclassentity.goodsclasssid.id", "in", lstGoodsClassId);
		}
		
		DynamicObjectCollection supplierDyc = (DynamicObjectCollection) filterInfo.getValue("multisupplierhead");
		List<Long> lstSupplierId = getDynamicObjectCollectionIds(supplierDyc);
		if (!CollectionUtils.isEmpty(lstSupplierId)) {
			qFilter.and("supplerid.id", "in", lstSupplierId);
		}
		return qFilter;
	}
    
    /**
     * Walks the class tree one level per call. When lstChildId is empty it takes the children of
     * the chosen classes; otherwise it takes the children of the last level found. Each level is
     * appended to lstGoodsClassId, and the walk stops at a level with no children. A chosen class
     * A with children B and C and grandchild D ends with A, B, C, D.
     */
    private void getGoodsClassId(List<Long> lstGoodsClassId, List<Long> lstChildId) {
    		QFilter filter;
    		if (CollectionUtils.isEmpty(lstChildId)) {
    			filter = new QFilter("parent", "in", lstGoodsClassId);
		} else {
			filter = new QFilter("parent", "in", lstChildId);
		}
		DynamicObjectCollection goodsClassData = QueryServiceHelper.query("mdr_item_class", "id", filter.toArray());
		if (CollectionUtils.isEmpty(goodsClassData)) {
			return ;
		}
		List<Long> lstId = goodsClassData.stream().map(x -> DynamicObjectUtils.getLong(x, "id")).collect(Collectors.toList());
		lstGoodsClassId.addAll(lstId);
		getGoodsClassId(lstGoodsClassId, lstId);
	}

	/**
	 * Returns the primary keys in order, skipping repeats. An empty collection gives an empty
	 * list, which callers treat as no restriction.
	 */
	private List<Long> getDynamicObjectCollectionIds(DynamicObjectCollection doc) {
		List<Long> lstId = new ArrayList<>(0);
		if (!CollectionUtils.isEmpty(doc)) {
			for (DynamicObject item : doc) {
				long id = DynamicObjectUtils.getPkValue(item);
				if (!lstId.contains(id)) {
					lstId.add(id);
				}
			}
		}
		return lstId;
	}
	
    
    /**
     * 过滤库存中基本数量不为0的
     */
    private QFilter addInvAccNotZeroFilter() {
        // Used only through its string form in getQtyFilter.
        return new QFilter("baseqty", "<>", 0);
    }

    /**
     * 根据单据头多选资料构造过滤器.
     */

    public static QFilter getDynamicObjectFilter(FilterInfo filterInfo, String queryFiled,
                                                 String fromKey) {
        // Returns null when nothing is selected. One selection gives an "=" condition; several
        // give an "in" condition over a set of ids, which merges duplicates.
        QFilter bFilter = null;
        DynamicObjectCollection froms = filterInfo.getDynamicObjectCollection(fromKey);
        if (froms == null || froms.size() == 0) {
            return bFilter;
        }
        if (froms.size() > 1) {
            Set<Object> idSet = new HashSet<>();
            for (DynamicObject from : froms) {
                idSet.add(from.get("id"));
            }
            return new QFilter(queryFiled, "in", idSet);
        }
        DynamicObject from = froms.get(0);
        bFilter = new QFilter(queryFiled, "=", from.get("id"));
        return bFilter;
    }

}
