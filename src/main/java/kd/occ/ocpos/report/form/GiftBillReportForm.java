/*
 * Gift bill statistics report, built directly on the platform report plugin. The store picker is
 * limited to the user's owner stores. A default store is preset from the current user's enabled
 * default channel-user record. A query needs a store and a statistics type. Columns are then
 * hidden according to the statistics type and to whether the store class and store type filters
 * are filled.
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
import kd.bos.orm.util.StringUtils;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.util.pos.NotificationUtil;
import kd.occ.ocpos.common.util.OwnerUtil;

/**
 * 赠送单统计分析
 */
public class GiftBillReportForm extends AbstractReportFormPlugin implements HyperlinkListener {

    /**
     * Form id of the generic list picker used for the store field.
     */
    public static final String BOS_LIST = "bos_listf7";

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit store = this.getView().getControl("storeparam");
        // The store ids are fetched each time the picker opens, so they follow the user's current
        // ownership.
        store.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            //赠送门店:取当前员工所属门店
            List<Long> branchIdList = OwnerUtil.getOwnerIds(new String[0]);
            formShowParameter.setFormId(BOS_LIST);
            formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("Id", "in", branchIdList));
        });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Matching rows must belong to the current user, be enabled and be marked as default.
        QFilter filter = new QFilter("sysuser", "=", UserServiceHelper.getCurrentUserId());
        filter.and("enable", "=", "1");
        filter.and("isdefault","=", Boolean.TRUE);
        QFilter[] filters = {filter};
        //默认门店
        DynamicObjectCollection channelusers = QueryServiceHelper.query("ocdbd_channeluser",
                "owner", filters);
        // When there is no matching row the store stays empty. When there are several, only the
        // first returned row is used.
        if (channelusers.size() > 0) {
            this.getModel().setValue("storeparam", new Object[]{channelusers.get(0).getLong("owner")});
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.verifyQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        // The store is checked before the statistics type, and the first one missing stops the
        // query with its own tip.
        DynamicObjectCollection store = filterInfo.getDynamicObjectCollection("storeparam");
        if (CollectionUtils.isEmpty(store)) {
            NotificationUtil.showDefaultTipNotify("请选择门店。", this.getView());
            return false;
        }
        String statisticstype = filterInfo.getString("statisticstype");
        if (StringUtils.isEmpty(statisticstype)) {
            NotificationUtil.showDefaultTipNotify("请选择统计方式。", this.getView());
            return false;
        }
        return true;
    }

    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        super.afterCreateColumn(event);
        List<AbstractReportColumn> columns = event.getColumns();
        String statisticsType = (String) this.getModel().getValue("statisticstype");
        //根据统计方式隐藏导购员字段
        if (statisticsType.equals("1")) {
            columns.forEach(column -> {
                if (column instanceof ReportColumn && "guideid".equals(((ReportColumn) column).getFieldKey())) {
                    ((ReportColumn) column).setHide(true);
                }
            });
        }
        // 如果门店分类为空，隐藏分类列
        DynamicObjectCollection storeclassParam = (DynamicObjectCollection) this.getModel().getValue("storeclassparam");
        // Example: with no store class chosen, the channelclass column is hidden; choosing one
        // class keeps it visible.
        if (CollectionUtils.isEmpty(storeclassParam)) {
            columns.forEach(column -> {
                if (column instanceof ReportColumn && "channelclass".equals(((ReportColumn) column).getFieldKey())) {
                    ((ReportColumn) column).setHide(true);
                }
            });
        }

        // 如果门店类型为空，隐藏类型列
        DynamicObjectCollection storetypeParam = (DynamicObjectCollection) this.getModel().getValue("storetypeparam");
        // The channeltype column follows the same rule, based on the store type filter.
        if (CollectionUtils.isEmpty(storetypeParam)) {
            columns.forEach(column -> {
                if (column instanceof ReportColumn && "channeltype".equals(((ReportColumn) column).getFieldKey())) {
                    ((ReportColumn) column).setHide(true);
                }
            });
        }
    }
}
