/*
 * Sales report form built on AbstractPosReportForm. The query check adds no extra required fields.
 * Two multi-select pickers are routed to beforeF7Select. The sales branch picker gets the base
 * class's branch filter. The salesperson picker needs at least one branch already selected and is
 * filtered to those branches' salespeople.
 */
package kd.occ.ocpos.report.form;

import java.util.EventObject;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.pos.NotificationUtil;

public class SaleReportForm extends AbstractPosReportForm implements BeforeF7SelectListener {


    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
         // Both the branch and salesperson pickers send their open events to this object.
         MulBasedataEdit branch = this.getView().getControl("salesbranchid");
         branch.addBeforeF7SelectListener(this);
        MulBasedataEdit sale = this.getView().getControl("salerid");
        sale.addBeforeF7SelectListener(this);
    }
    /**
     * 自定义查询条件校验，无额外必填项
     */
    @Override
    protected boolean customizeVerifyQuery(FilterInfo filterInfo) {
        // Returns true, so only the base class's checks decide whether the query runs.
        return true;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        // Selected branches are read from the data entity before the field is known, since the
        // salesperson case needs them.
        DynamicObjectCollection branch = this.getModel().getDataEntity(true).getDynamicObjectCollection("salesbranchid");
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        if ("salesbranchid".equals(property)) {
            showParameter.setFormId("bos_listf7");
            // The branch filter is added to the list's existing filters rather than replacing
            // them.
            showParameter.getListFilterParameter().getQFilters().add(getBranchFilter());
        }
        if ("salerid".equals(property)) {
            // An empty branch selection cancels the salesperson picker and tells the user to pick
            // a store first.
            if(CollectionUtils.isEmpty(branch)){
                NotificationUtil.showDefaultTipNotify("请先录入销售门店。", getView());
                evt.setCancel(true);
            }else {
                // Takes each row's fbasedataid pk into a Set, so duplicate branches give one id
                // each.
                Set<Long> branchId = branch.stream().map(row -> DynamicObjectUtils.getPkValue(row.getDynamicObject("fbasedataid"))).collect(Collectors.toSet());
                showParameter.getListFilterParameter().getQFilters().add(getSalespersonFilter(branchId));
            }
        }
    }
}
