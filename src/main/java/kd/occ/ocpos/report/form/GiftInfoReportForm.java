/*
 * Plugin for a gift report form. It limits the store picker to the current user's owner ids and
 * prefills the store parameter with the user's default store when new data is created. A query is
 * refused until a store is chosen. After the columns are built, the channel class and channel type
 * columns are hidden when their filters are empty, and every column is made sortable and
 * filterable. Each method is a platform hook, so the prefill runs before any query check can read
 * the store parameter.
 */
package kd.occ.ocpos.report.form;

import java.util.EventObject;
import java.util.List;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.util.pos.NotificationUtil;
import kd.occ.ocpos.common.util.OwnerUtil;

/**
 * 赠品信息报表
 */
public class GiftInfoReportForm extends AbstractReportFormPlugin implements HyperlinkListener{

	/**
	 * Form id that the store lookup is switched to, so the picker opens as a plain list.
	 */
	public static final String BOS_LIST = "bos_listf7";

	@Override
	public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
		super.setSortAndFilter(allColumns);
		// 查询过滤排序字段设置
		for(SortAndFilterEvent column : allColumns){
			column.setFilter(true);
			column.setSort(true);
		}
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {

	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		
		// 参数条件门店编辑框加载过滤条件
		BasedataEdit store = this.getView().getControl("storeparam");
		// The handler runs on each picker open, so the owner ids are read fresh each time rather
		// than once at registration.
		store.addBeforeF7SelectListener(f7Event -> {
			ListShowParameter formShowParameter = (ListShowParameter) f7Event.getFormShowParameter();
			List<Long> branchIdList  = OwnerUtil.getOwnerIds();

			formShowParameter.setFormId(BOS_LIST);
			// The id filter is appended to the existing QFilters, so filters placed there by
			// others stay in force.
			formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("Id","in", branchIdList));
		});
	}
	
	/**
	 * 新增时加载当前用户的默认门店
	 */
	public void afterCreateNewData(EventObject e){
		super.afterCreateNewData(e);
		// 默认门店
		QFilter filter = new QFilter("sysuser", "=", UserServiceHelper.getCurrentUserId());
		filter.and("enable", "=", "1");
		filter.and("isdefault", "=", Boolean.TRUE);
		QFilter[] filters = new QFilter[] { filter };
		DynamicObjectCollection channelusers = QueryServiceHelper.query("ocdbd_channeluser", "owner", filters);
		// No match leaves the store field empty; if several rows match, only the first row's owner
		// is used.
		if(channelusers.size() > 0) {
			// The id is wrapped in a one-element array because storeparam holds a collection of
			// stores, which verifyQuery reads back as a DynamicObjectCollection.
			this.getModel().setValue("storeparam", new Object[]{channelusers.get(0).getLong("owner")});
		}
	}
	
	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		super.verifyQuery(queryParam);
		
		FilterInfo filterInfo = queryParam.getFilter();
		// 获取门店参数数据
		DynamicObjectCollection store = filterInfo.getDynamicObjectCollection("storeparam");
		// A null or empty store collection stops the query and shows a tip instead of running the
		// report.
		if(CollectionUtils.isEmpty(store)) {
			NotificationUtil.showDefaultTipNotify("请选择门店。", getView());
			return false;
		}
		
		return true;
	}
	
	@Override
	public void afterCreateColumn(CreateColumnEvent event) {
		super.afterCreateColumn(event);
		
		List<AbstractReportColumn> columns = event.getColumns();
		// The value is read from the form model when the columns are built, so the column shows
		// only when at least one store class is selected.
		DynamicObjectCollection storeclassParam = (DynamicObjectCollection) this.getModel().getValue("storeclassparam");
		if(CollectionUtils.isEmpty(storeclassParam)) {
			columns.forEach(column -> {
				if(column instanceof ReportColumn) {
					if("channelclass".equals(((ReportColumn)column).getFieldKey())) {
						((ReportColumn)column).setHide(true);
					}
				}
			});
		}
		
		// Same rule for store type: with no type selected, the channeltype column is hidden.
		DynamicObjectCollection storetypeParam = (DynamicObjectCollection) this.getModel().getValue("storetypeparam");
		if(CollectionUtils.isEmpty(storetypeParam)) {
			columns.forEach(column -> {
				if(column instanceof ReportColumn) {
					if("channeltype".equals(((ReportColumn)column).getFieldKey())) {
						((ReportColumn)column).setHide(true);
					}
				}
			});
		}
	}
}
