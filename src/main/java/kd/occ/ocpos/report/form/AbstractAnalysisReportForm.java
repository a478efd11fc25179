/*
 * Backs analysis reports filtered by store, channel type and channel grade. registerListener
 * routes the three multi-select pickers to this class's beforeF7Select. afterCreateNewData seeds a
 * 30-day date window. verifyQuery blocks the query until at least one store is chosen and then
 * hands over to the subclass hook customizeVerifyQuery. The channel type and grade pickers take
 * their choices from the selected stores, so the store field has to be filled first; if it is
 * empty, those pickers are cancelled with a tip.
 */
package kd.occ.ocpos.report.form;

import java.util.Calendar;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.pos.NotificationUtil;
import kd.occ.ocpos.common.util.OwnerUtil;

public abstract class AbstractAnalysisReportForm extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    /**
     * Form id of the generic list picker, which the store field is switched to when it opens.
     */
    public static final String BOS_LIST = "bos_listf7";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        MulBasedataEdit branch = this.getView().getControl("branchfilter");
        // All three fields share this plugin as listener, so beforeF7Select tells them apart by
        // property name.
        branch.addBeforeF7SelectListener(this);

        MulBasedataEdit channelType = this.getView().getControl("channeltypefilter");
        MulBasedataEdit grade = this.getView().getControl("gradefilter");

        channelType.addBeforeF7SelectListener(this);
        grade.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The same Calendar is used for both dates, so the end date must be set before it is moved
        // back. Example: opened at 10:00, enddate is that moment and startdate is 10:00 thirty
        // days earlier.
        Calendar now = Calendar.getInstance();
        this.getModel().setValue("enddate", now.getTime());
        now.add(Calendar.DATE, -30);
        this.getModel().setValue("startdate", now.getTime());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        // The user id is needed only by the store branch, to find the stores this user may pick.
        long userId = UserServiceHelper.getCurrentUserId();

        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();

        if (StringUtils.equals("branchfilter", fieldKey)) {
            List<Long> branchId = OwnerUtil.getBranchId(userId);
            // 过滤当前用户下的门店信息
            QFilter branchFilter = new QFilter("id", "in", branchId);
            // The store field opens the generic list picker, and its filter replaces any previous
            // one with the current user's store ids.
            showParameter.setFormId(BOS_LIST);
            showParameter.getListFilterParameter().setFilter(branchFilter);

        } else if (StringUtils.equals("channeltypefilter", fieldKey)) {
            DynamicObjectCollection branch = (DynamicObjectCollection) this.getModel().getValue("branchfilter");
            // Channel types come from the chosen stores, so with no store there is nothing to
            // offer; the picker is cancelled and a "please select a store" tip is shown.
            if(CollectionUtils.isEmpty(branch)) {
                NotificationUtil.showDefaultTipNotify("请选择门店。", this.getView());
                e.setCancel(true);
                return;
            }
            //取当前门店的渠道分类
            List<Long> channelType = OwnerUtil.getChannelType(
                    branch.stream().map(x -> DynamicObjectUtils.getPkValue(x, "fbasedataid")).collect(Collectors.toList()));
            // Each multi-select row wraps the referenced store under fbasedataid, whose primary
            // key is collected before the lookup.
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", channelType));

        } else if (StringUtils.equals("gradefilter", fieldKey)) {
            DynamicObjectCollection branch = (DynamicObjectCollection) this.getModel().getValue("branchfilter");
            // Same guard as for channel type, because grades are also derived from the chosen
            // stores.
            if(CollectionUtils.isEmpty(branch)) {
                NotificationUtil.showDefaultTipNotify("请选择门店。", this.getView());
                e.setCancel(true);
                return;
            }
            //取当前门店的渠道级别
            List<Long> channelGrade = OwnerUtil.getChannelGrade(
                    branch.stream().map(x -> DynamicObjectUtils.getPkValue(x, "fbasedataid")).collect(Collectors.toList()));
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", channelGrade));
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // Only the store check and the subclass hook decide the outcome; the base call's return
        // value is not used.
        super.verifyQuery(queryParam);
        // 参数校验
        FilterInfo filterInfo = queryParam.getFilter();

        // The store check reads the submitted query filter, not the live form model.
        DynamicObjectCollection branch = filterInfo.getDynamicObjectCollection("branchfilter");
        if(CollectionUtils.isEmpty(branch)) {
            NotificationUtil.showDefaultTipNotify("请选择门店。", this.getView());
            return false;
        }
        return customizeVerifyQuery(filterInfo);
    }

    /**
     * Reached only after the store check passes. A subclass returns false to stop the query and
     * shows its own tip.
     */
    protected abstract boolean customizeVerifyQuery(FilterInfo filterInfo);
}
