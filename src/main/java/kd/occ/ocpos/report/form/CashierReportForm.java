/*
 * Cashier report built on the POS report base. preOpenForm refuses to open the report for users
 * without a default owner. The store picker is limited to the user's stores. The cashier picker
 * lists cashiers of the chosen stores and is narrowed to the current user unless an authority
 * check passes. afterCreateColumn hides the sale-count column unless showsalecount is ticked. The
 * cashier picker needs a store chosen first.
 */
package kd.occ.ocpos.report.form;

import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.pos.NotificationUtil;
import kd.occ.ocpos.business.commonhelper.CashierHelper;
import kd.occ.ocpos.common.util.OwnerUtil;

/**
 * 收银员报表
 */
public class CashierReportForm extends AbstractPosReportForm implements BeforeF7SelectListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 当前用户没有默认门店时不允许打开报表
        long branchId = OwnerUtil.getDefaultOwnerId();
        // An id of 0 means no default owner. The form is cancelled with a message saying the user
        // is not a cashier.
        if(branchId == 0) {
            e.setCancelMessage(ResManager.loadKDString("当前用户不是收银员，无权查看报表信息。", "CashierReportForm", "occ-ocpos-report"));
            e.setCancel(true);
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        MulBasedataEdit branch = this.getView().getControl("salesbranchid");
        branch.addBeforeF7SelectListener(this);

        MulBasedataEdit cashier = this.getView().getControl("cashierid");
        cashier.addBeforeF7SelectListener(this);
    }

    @Override
    protected boolean customizeVerifyQuery(FilterInfo filterInfo) {
        // No checks beyond the base's start-date and store rules.
        return true;
    }

    public QFilter getCashierFilter(Set<Long> branchId) {
        //查找当前用户是否有总经理权限
        boolean isDirector = CashierHelper.checkCashierAuth(1311543339870394368L);
        //根据门店过滤收银员
        QFilter filter = new QFilter("owner", "in", branchId);
        filter.and("iscashier", "=", "1");
        // Without that authority, only cashier records whose sysuser is the current user remain,
        // so such a user can pick only themselves.
        if(!isDirector){
            //如果不是总经理权限，过滤当前用户下的收银员信息
            filter.and("sysuser", "=", UserServiceHelper.getCurrentUserId());
        }
        return filter;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        // The stores are read from the live data entity when a picker opens, so they reflect the
        // current unsaved selection.
        DynamicObjectCollection branch = this.getModel().getDataEntity(true).getDynamicObjectCollection("salesbranchid");
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        if ("salesbranchid".equals(property)) {
            showParameter.setFormId(BOS_LIST);
            // The filter is added to the picker's existing QFilters rather than replacing them.
            showParameter.getListFilterParameter().getQFilters().add(getBranchFilter());
        }

        if ("cashierid".equals(property)) {
            // With no store chosen, the cashier list has no owner set to filter on, so the picker
            // is cancelled with a tip asking for a sales store first.
            if(CollectionUtils.isEmpty(branch)) {
                NotificationUtil.showDefaultTipNotify("请先录入销售门店。", this.getView());
                evt.setCancel(true);
            } else {
                // Collecting into a Set removes duplicate store ids before they are passed to the
                // owner filter.
                Set<Long> branchId = branch.stream()
                        .map(row -> DynamicObjectUtils.getPkValue(row.getDynamicObject("fbasedataid")))
                        .collect(Collectors.toSet());

                showParameter.getListFilterParameter().getQFilters().add(getCashierFilter(branchId));
            }
        }
    }

    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        super.afterCreateColumn(event);
        List<AbstractReportColumn> columns = event.getColumns();
        // The checkbox value decides visibility. Example: unticked gives false, and the base
        // helper then hides salecount.
        boolean showSaleCount = (Boolean) this.getModel().getValue("showsalecount");
        //去除销售笔数
        setColumnHide(columns, showSaleCount);
    }
}
