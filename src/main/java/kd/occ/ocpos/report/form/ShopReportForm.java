/*
 * Store report form built on AbstractPosReportForm. The branch picker opens as a list filtered by
 * the base branch filter, the query check adds no required fields, and the columns chosen by the
 * base setColumnHide follow the showsalecount flag.
 */
package kd.occ.ocpos.report.form;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.report.events.CreateColumnEvent;

public class ShopReportForm extends AbstractPosReportForm implements  BeforeF7SelectListener {


    @Override
    public void registerListener(EventObject e) {
        // Only the branch picker is registered for open events here.
        MulBasedataEdit branch = this.getView().getControl("salesbranchid");
        branch.addBeforeF7SelectListener(this);
    }
    /**
     * 自定义查询条件校验，无额外必填项
     */
    @Override
    protected boolean customizeVerifyQuery(FilterInfo filterInfo) {
        return true;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String property = e.getProperty().getName();

        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        if ("salesbranchid".equals(property)) {
            showParameter.setFormId("bos_listf7");
            // setFilter replaces the list filter with the branch filter instead of adding to
            // existing QFilters.
            showParameter.getListFilterParameter().setFilter(getBranchFilter());
        }
    }

    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        super.afterCreateColumn(event);
        List<AbstractReportColumn> columns = event.getColumns();
        // The value is unboxed to a primitive boolean, so the showsalecount field must hold a
        // value when columns are built.
        boolean showSaleCount = (boolean) this.getModel().getValue("showsalecount");
        // Passes the flag to the base setColumnHide, which decides which columns are hidden.
        setColumnHide(columns,showSaleCount);

    }
}
