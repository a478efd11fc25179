/*
 * Booking-analysis report form built on AbstractAnalysisReportForm. It adds a booking-date
 * requirement to the query check. It also filters two multi-select pickers, both routed to
 * beforeF7Select, which picks the filter by field name. Member types are limited to enabled
 * records of one fixed group. Salespeople are limited to owners among the stores chosen in
 * branchfilter.
 */
package kd.occ.ocpos.report.form;

import java.util.Date;
import java.util.EventObject;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.util.pos.NotificationUtil;

/**
 * 商品预订分析表
 *
 */
public class ItemBookAnalysisReportForm extends AbstractAnalysisReportForm {

    @Override
    protected boolean customizeVerifyQuery(FilterInfo filterInfo) {
        Date date = filterInfo.getDate("startdate");
        // A missing start date rejects the query with a tip; no other field is checked here.
        if (date == null) {
            NotificationUtil.showDefaultTipNotify("请选择预订日期。", getView());
            return false;
        }
        return true;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Registering this object sends both pickers' open events to beforeF7Select below.
        MulBasedataEdit viptype = this.getView().getControl("viptypefilter");
        viptype.addBeforeF7SelectListener(this);
        MulBasedataEdit saler = this.getView().getControl("salerfilter");
        saler.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // The base handler runs first, so its handling applies before the field-specific filter is
        // added.
        super.beforeF7Select(e);
        String fieldKey = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        if (StringUtils.equals("viptypefilter", fieldKey)) {
            // 会员类型
            QFilter filter = F7Utils.getCommonStatusFilter();
            // Narrows the common status filter to a single group, identified by a fixed id.
            filter.and("group", "=", Long.valueOf("1069376852109662208"));
            F7Utils.addF7Filter(e, filter);
        } else if (StringUtils.equals("salerfilter", fieldKey)) {
            // 负责人 所属门店为参数门店的负责人
            DynamicObjectCollection branchs = (DynamicObjectCollection) this.getModel().getValue("branchfilter");
            // With no store chosen the picker is cancelled, so it never opens unfiltered.
            if (CollectionUtils.isEmpty(branchs)) {
                NotificationUtil.showDefaultTipNotify("请选择门店", getView());
                e.setCancel(true);
                return;
            }
            // Collects the pk of each selected store row's fbasedataid entry. setFilter replaces
            // the list filter instead of adding to it.
            QFilter filter = new QFilter("owner", "in",
                    branchs.stream().map(row -> DynamicObjectUtils.getPkValue(row, "fbasedataid")).collect(Collectors.toList()));
            showParameter.getListFilterParameter().setFilter(filter);
        }
    }
}
