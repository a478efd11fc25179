/*
 * Base for POS sales reports that are keyed on sales store and sale date range.
 * initDefaultQueryParam fills in the employee's default store, that store's currency and a 30-day
 * window ending today. verifyQuery requires a start date and at least one store, then defers to
 * the subclass hook customizeVerifyQuery. Subclasses also get helpers that hide the sale-count
 * column and build query filters for the store and salesperson pickers.
 */
package kd.occ.ocpos.report.form;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.occ.ocbase.common.util.OwnerUtils;
import kd.occ.ocbase.common.util.pos.NotificationUtil;
import kd.occ.ocpos.common.util.DynamicObjectUtil;
import kd.occ.ocpos.common.util.OwnerUtil;

public abstract class AbstractPosReportForm extends AbstractReportFormPlugin {

    /**
     * Property name under which each multi-select row holds its referenced record.
     */
    public static final String MUL_BASE_DATA = "fbasedataid";
    public static final String BOS_LIST = "bos_listf7";

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        //获取员工所属门店
        long branchId = OwnerUtils.getDefaultOwnerId(true);
        // Store and currency are preset only when a default store id above zero exists. Otherwise
        // both stay empty, and verifyQuery refuses to run until a store is picked.
        if (branchId > 0) {
            // Only the currency field of the channel record is loaded, because that is all that is
            // copied into the filter.
            DynamicObject branch = BusinessDataServiceHelper.loadSingle(branchId, "ocdbd_channel", "currency");
            this.getView().getModel().setItemValueByID("salesbranchid", branchId);
            this.getView().getModel().setItemValueByID("currency", DynamicObjectUtil.getPkValue(branch, "currency"));
        }

        Calendar calendar = Calendar.getInstance();
        // Today comes from the time service rather than the local clock. Example: if today is the
        // 31st, the window runs from the 1st to the 31st of that month.
        Date today = TimeServiceHelper.today();
        this.getModel().setValue("saledaterange_enddate", today);
        calendar.setTime(today);
        calendar.add(Calendar.DATE, -30);
        this.getModel().setValue("saledaterange_startdate", calendar.getTime());
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.verifyQuery(queryParam);
        // 参数校验
        FilterInfo filterInfo = queryParam.getFilter();
        // A missing filter fails the check silently, without a tip.
        if (filterInfo != null) {
            Date startDate = filterInfo.getDate("saledaterange_startdate");
            if (startDate == null) {
                NotificationUtil.showDefaultTipNotify(ResManager.loadKDString("销售日期不能为空！", "AbstractPosReportForm", "ocpos-report"), this.getView());
                return false;
            }
            DynamicObjectCollection branchEntry = filterInfo.getDynamicObjectCollection("salesbranchid");
            if (CollectionUtils.isEmpty(branchEntry)) {
                NotificationUtil.showDefaultTipNotify(ResManager.loadKDString("销售门店不能为空！", "AbstractPosReportForm", "ocpos-report"), this.getView());
                return false;
            }
            return customizeVerifyQuery(filterInfo);
        }
        return false;
    }

    protected void setColumnHide(List<AbstractReportColumn> columns, boolean showSaleCount) {
        columns.forEach(column -> {
            // Only top-level ReportColumn instances keyed salecount are hidden, and only when
            // showSaleCount is false. Other column kinds are left as they are.
            if(!showSaleCount && column instanceof ReportColumn && "salecount".equals(((ReportColumn) column).getFieldKey())) {
                ((ReportColumn) column).setHide(true);
            }
        });
    }

    protected abstract boolean customizeVerifyQuery(FilterInfo filterInfo);

    public QFilter getSalespersonFilter(Set<Long> branchId) {
        //根据门店过滤业务员
        QFilter filter = new QFilter("owner", "in", branchId);
        filter.and("issaler", "=", "1");
        return filter;
    }

    public QFilter getBranchFilter() {
        // Limits a store picker to the ids that OwnerUtil.getOwnerIds returns for an empty
        // argument array.
        List<Long> branchIdList = OwnerUtil.getOwnerIds(new String[]{});
        return new QFilter("Id", "in", branchIdList);
    }
}
