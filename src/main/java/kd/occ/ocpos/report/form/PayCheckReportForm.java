/*
 * Plugin for a payment-check report form. It restricts the store picker to the user's owner ids.
 * On new data it presets the store to the user's default channel store and the dates to the last
 * 30 days. A query needs a start date, an end date and a store, each with its own tip. After the
 * columns are built, the store class and store type columns are hidden when their filters are
 * empty.
 */
package kd.occ.ocpos.report.form;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.ocbase.common.util.pos.NotificationUtil;
import kd.occ.ocpos.common.util.OwnerUtil;

/**
 * 验证支付表
 */
public class PayCheckReportForm extends AbstractReportFormPlugin {

	/**
	 * List form id used to open the store lookup.
	 */
	public static final String BOS_LIST = "bos_listf7";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		
		// 参数条件门店编辑框加载过滤条件
		BasedataEdit store = this.getView().getControl("storeparam");
		// Runs on each picker open: fetches the owner ids and adds an id-in filter to the list
		// filters already present.
		store.addBeforeF7SelectListener(f7Event -> {
			ListShowParameter formShowParameter = (ListShowParameter) f7Event.getFormShowParameter();
			List<Long> branchIdList  = OwnerUtil.getOwnerIds();

			formShowParameter.setFormId(BOS_LIST);
			formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("Id","in", branchIdList));
		});
	}
	
	/**
	 * 新增时
	 */
	public void afterCreateNewData(EventObject e){
		super.afterCreateNewData(e);
		
		// 默认门店
		QFilter filter = new QFilter("sysuser", "=", UserServiceHelper.getCurrentUserId());
		filter.and("enable", "=", "1");
		filter.and("isdefault", "=", Boolean.TRUE);
		// loadSingle returns null when nothing matches, which the next check handles by leaving
		// the store empty.
		DynamicObject channelUser = BusinessDataServiceHelper.loadSingle("ocdbd_channeluser", "owner", new QFilter[] {filter});
		if(channelUser != null) {
			// setItemValueByID takes the owner's primary key and fills the field with that single
			// store.
			this.getModel().setItemValueByID("storeparam", channelUser.getDynamicObject("owner").getPkValue());
		}
		// 默认日期为向前推30天
		this.getModel().setValue("startdateparam", DateUtil.getBeforeDay(TimeServiceHelper.now(), 30));
		this.getModel().setValue("enddateparam", TimeServiceHelper.now());
	}

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		super.verifyQuery(queryParam);
		FilterInfo filterInfo = queryParam.getFilter();
		
		// 获取开始日期参数
		Date startDate = filterInfo.getDate("startdateparam");
		// Checks run in order (start date, end date, store), and the first failure returns with
		// its own tip.
		if(startDate == null) {
			NotificationUtil.showDefaultTipNotify("请选择开始日期。", getView());
			return false;
		}
		// 获取结束日期参数
		Date endDate = filterInfo.getDate("enddateparam");
		if(endDate == null) {
			NotificationUtil.showDefaultTipNotify("请选择结束日期。", getView());
			return false;
		}
		
		// 获取门店参数数据
		DynamicObjectCollection store = filterInfo.getDynamicObjectCollection("storeparam");
		// A null or empty store collection rejects the query.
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
		// The column keys here are storeclass and storetype, driven by the storeclassparam and
		// storetypeparam filters.
		DynamicObjectCollection storeClassParam = (DynamicObjectCollection) this.getModel().getValue("storeclassparam");
		if(CollectionUtils.isEmpty(storeClassParam)) {
			columns.forEach(column -> {
				if(column instanceof ReportColumn) {
					// Hides only ReportColumn entries whose field key matches; other column kinds
					// are skipped.
					if("storeclass".equals(((ReportColumn)column).getFieldKey())) {
						((ReportColumn)column).setHide(true);
					}
				}
			});
		}
		
		DynamicObjectCollection storeTypeParam = (DynamicObjectCollection) this.getModel().getValue("storetypeparam");
		if(CollectionUtils.isEmpty(storeTypeParam)) {
			columns.forEach(column -> {
				if(column instanceof ReportColumn) {
					// With no store type chosen, the storetype column is hidden.
					if("storetype".equals(((ReportColumn)column).getFieldKey())) {
						((ReportColumn)column).setHide(true);
					}
				}
			});
		}
	}
}
