/*
 * Report form for valid booking details. It restricts the store picker to the user's owner ids and
 * presets the sign-up date range to the current month. A query is allowed only when both dates and
 * at least one store are present.
 */
package kd.occ.ocpos.report.form;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.occ.ocbase.common.util.pos.NotificationUtil;
import kd.occ.ocpos.common.util.OwnerUtil;

/**
 * 预约有效明细表
 */
public class OlinvitationDetailForm extends AbstractReportFormPlugin {

	public static final String BOS_LIST = "bos_listf7";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		
		// 参数条件门店编辑框加载过滤条件
		BasedataEdit store = this.getView().getControl("storeparam");
		// Owner ids are fetched on every picker open, and an id-in filter is added alongside any
		// existing filters.
		store.addBeforeF7SelectListener(f7Event -> {
			ListShowParameter formShowParameter = (ListShowParameter) f7Event.getFormShowParameter();
			List<Long> branchIdList  = OwnerUtil.getOwnerIds();

			formShowParameter.setFormId(BOS_LIST);
			formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("Id","in", branchIdList));
		});
	}
	
	/**
	 * 新增时加载默认日期为本月初到本月末
	 */
	public void afterCreateNewData(EventObject e){
		// 取开始日期 本月初
		Calendar calFistyDay = Calendar.getInstance();
		// Adding zero months leaves the date unchanged; the next line moves it to day 1 but keeps
		// the current time of day, e.g. the 15th at 10:30 becomes the 1st at 10:30.
		calFistyDay.add(Calendar.MONTH, 0);
		calFistyDay.set(Calendar.DAY_OF_MONTH, 1);
		Date firstDay = calFistyDay.getTime();
		// 取结束日期本月末
		Calendar calLastDay = Calendar.getInstance();
		// getActualMaximum gives the real month length, e.g. 30 in April or 29 in a leap-year
		// February.
		calLastDay.set(Calendar.DAY_OF_MONTH, calLastDay.getActualMaximum(Calendar.DATE));
		Date lastDay = calLastDay.getTime();
		
		// Both dates carry the current time of day rather than midnight.
		this.getModel().setValue("startdateparam", firstDay);
		this.getModel().setValue("enddateparam", lastDay);
	}

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		FilterInfo filterInfo = queryParam.getFilter();

		// 获取开始日期参数
		Date startdateParam = filterInfo.getDate("startdateparam");
		// 获取结束日期参数
		Date enddateParam = filterInfo.getDate("enddateparam");

		// Either missing date fails. Dates are checked before stores, so with both missing only
		// the date tip is shown.
		if(startdateParam == null || enddateParam == null) {
			NotificationUtil.showDefaultTipNotify("请选择报名日期。", getView());
			return false;
		}
		
		// 获取门店参数数据
		DynamicObjectCollection storeList = filterInfo.getDynamicObjectCollection("storeparam");
		if(CollectionUtils.isEmpty(storeList)) {
			NotificationUtil.showDefaultTipNotify("请选择门店。", getView());
			return false;
		}
		
		return true;
	}
}
