/*
 * Credit detail analysis report. On top of the business dates set by the base, afterCreateNewData
 * fills a receivable date window. Validation also requires both start dates once the store check
 * has passed. A VIP type picker is added and limited to records of common status in one fixed
 * group.
 */
package kd.occ.ocpos.report.form;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.util.pos.NotificationUtil;

public class CreditDetailReportForm extends AbstractAnalysisReportForm {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A fresh Calendar computes the receivable window, which ends now and starts 30 days
        // earlier, independently of the business dates the base already set.
        Calendar now = Calendar.getInstance();
        this.getModel().setValue("recieveenddate", now.getTime());
        now.add(Calendar.DATE, -30);
        this.getModel().setValue("recievestartdate", now.getTime());
    }

    @Override
    protected boolean customizeVerifyQuery(FilterInfo filterInfo) {
        // This runs only after the base store check succeeds; the first missing date stops the
        // query with its own tip.
        Date startDate = filterInfo.getDate("startdate");
        if (startDate == null) {
            NotificationUtil.showDefaultTipNotify("请选择业务日期。", this.getView());
            return false;
        }
        Date recievestartdate = filterInfo.getDate("recievestartdate");
        if (recievestartdate == null) {
            NotificationUtil.showDefaultTipNotify("请选择应收日期。", this.getView());
            return false;
        }
        return true;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        MulBasedataEdit viptype = this.getView().getControl("viptypefilter");
        // The null check lets layouts without a VIP type field open without registering the
        // listener.
        if (null != viptype) {
            viptype.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // The base handles the store, channel type and grade pickers; this override only adds the
        // VIP type case.
        super.beforeF7Select(e);
        String fieldKey = e.getProperty().getName();
        if (StringUtils.equals("viptypefilter", fieldKey)) {
            // The common-status filter is narrowed to a fixed group id before it is applied to the
            // picker.
            QFilter filter = F7Utils.getCommonStatusFilter();
            filter.and("group", "=", 1069376852109662208L);
            F7Utils.addF7Filter(e, filter);
        }
    }

}
