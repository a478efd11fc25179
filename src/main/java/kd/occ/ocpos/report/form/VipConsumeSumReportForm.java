/*
 * Report form plugin for a VIP consumption summary query. It registers itself as the before-F7
 * listener on seven filter fields and sets a default month range when the filter model is created.
 * A query is rejected unless both dates and a summary dimension are chosen. preOpenForm writes the
 * user's permitted organization ids into the show parameter's custom params as JSON before the
 * form opens. beforeF7DeptSelect later reads them back to limit the department picker, while the
 * branch picker is limited to owners of channel-user rows tied to the current user.
 */
package kd.occ.ocpos.report.form;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.pos.NotificationUtil;
import kd.occ.ocpos.business.commonhelper.OrgHelper;

public class VipConsumeSumReportForm extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Keys without a matching control on the form are skipped by addF7Listener.
        addF7Listener(this, new String[]{"exclusiveconsultantfilter", "brandfilter",
                "goodsclassfilter", "viptagfilter", "viplevelfilter","departfilter", "branchfilter"});
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        ReportShowParameter showParameter = (ReportShowParameter)e.getSource();
        String formId = showParameter.getFormId();
        // Runs before the form exists, so the JSON org id list is stored before any department
        // picker can look for it.
        doBillPermission(showParameter, formId);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Both bounds pass through a string and are parsed back with the yyyy-MM-dd pattern, then
        // set on the model as the month's first and last day as DateUtil computes them.
        String startDateStr = DateUtil.getDateFormat(DateUtil.getFirstDayOfMonth());
        Date dtStartDate = DateUtil.formatDate(startDateStr,"yyyy-MM-dd");
        this.getView().getModel().setValue("startdate", dtStartDate);

        String endDateStr = DateUtil.getDateFormat(DateUtil.getLastDayOfMonth());
        Date dtEndDate = DateUtil.formatDate(endDateStr,"yyyy-MM-dd");
        this.getView().getModel().setValue("enddate", dtEndDate);
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The base result is discarded; the checks below alone decide whether the query runs.
        super.verifyQuery(queryParam);
        FilterInfo filterInfo =  queryParam.getFilter();

        Date dtStartDate = filterInfo.getDate("startdate");
        Date dtEndDate = filterInfo.getDate("enddate");
        // Checks stop at the first missing value: start date, then end date, then summary
        // dimension.
        if (dtStartDate == null) {
            NotificationUtil.showDefaultTipNotify("请选择日期范围开始日期。", this.getView());
            return false;
        }
        if (dtEndDate == null) {
            NotificationUtil.showDefaultTipNotify("请选择日期范围结束日期。", this.getView());
            return false;
        }

        String summaryDimension = filterInfo.getString("summarydimensionfilter");
        // A null or empty summarydimensionfilter value blocks the query, and it is checked only
        // after both dates pass.
        if (StringUtils.isEmpty(summaryDimension)) {
            NotificationUtil.showDefaultTipNotify("请选择汇总维度。", this.getView());
            return false;
        }

        return true;
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Only departfilter and branchfilter get a filter; the other five registered fields fall
        // through the switch and open unchanged.
        String key = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        switch (key) {
            case "departfilter":
                beforeF7DeptSelect(showParameter);
                break;
            case "branchfilter":
                beforeF7BranchSelect(showParameter);
                break;

        }

    }

    /**
     * 将有权限的组织id存入自定义参数
     *
     */
    public void doBillPermission(ReportShowParameter showParameter, String formId) {

        List<Map<String, String>>  permissionOrgs = OrgHelper.getPermissionOrgs(formId, "01");
        // When no orgs are permitted, the HasPermissionAndAdminOrg param holds an empty list.
        if (permissionOrgs == null) {
            // A null result returns here, so no custom param is written.
            return;
        }

        List<Long>  orgIds = new ArrayList<>(0);
        for (Map<String, String> tempOrg : permissionOrgs) {
            // Each "id" value must parse as a long, or Long.valueOf throws NumberFormatException.
            orgIds.add(Long.valueOf(tempOrg.get("id")));
        }

        // Org ids "7" and "9" are stored as the JSON text [7,9]; an empty org list becomes an
        // empty array.
        showParameter.getCustomParams().put("HasPermissionAndAdminOrg", SerializationUtils.toJsonString(orgIds));
    }

    public void beforeF7BranchSelect(ListShowParameter showParameter){
        // Matches channel-user rows whose sysuser is the current user id, reading only their owner
        // field.
        QFilter qFilter = new QFilter("sysuser","=", RequestContext.get().getCurrUserId());
        DynamicObjectCollection channelUser = QueryServiceHelper.query("ocdbd_channeluser","owner",qFilter.toArray(),null);
        // An empty query result gives an empty in-list.
        QFilter channelFilter = new QFilter("id","in",channelUser.stream().map(x ->DynamicObjectUtils.getLong(x,"owner")).toArray());
        // Appended to the list's existing QFilters, unlike the department picker, which replaces
        // its filter.
        showParameter.getListFilterParameter().getQFilters().add(channelFilter);
    }

    /**
     * Reads the JSON written during preOpenForm from the view's own show parameter and replaces
     * the list's main filter with an id-in condition over it.
     */
    private void beforeF7DeptSelect(ListShowParameter showParameter) {
        // This is the JSON id list from doBillPermission, empty when that method found no orgs.
        String pkSet = (String)this.getView().getFormShowParameter().getCustomParams().get("HasPermissionAndAdminOrg");
        //门店列表页面的门店过滤
        showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", SerializationUtils.fromJsonString(pkSet, List.class)));
    }


    public void addF7Listener(BeforeF7SelectListener form, String... f7Name) {
        // Nothing is registered when form is not an AbstractFormPlugin.
        if (!(form instanceof AbstractFormPlugin)) {
            return;
        }
        AbstractFormPlugin locForm = (AbstractFormPlugin)form;
        String[] names = f7Name;
        int count = f7Name.length;

        for(int i = 0; i < count; ++i) {
            String s = names[i];
            // A null control means the key is not on the form and is skipped; any control found is
            // cast to BasedataEdit, which throws if it is another type.
            BasedataEdit f7 = (BasedataEdit)locForm.getControl(s);
            if (f7 != null) {
                f7.addBeforeF7SelectListener(form);
            }
        }

    }
}
