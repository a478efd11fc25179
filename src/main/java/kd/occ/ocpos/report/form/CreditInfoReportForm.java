/*
 * Credit info analysis report that presets the organization filter to the request's current org
 * and adds no checks beyond the base store rule.
 */
package kd.occ.ocpos.report.form;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class CreditInfoReportForm extends AbstractAnalysisReportForm implements BeforeF7SelectListener {

    /**
     * super is not called, so the base's 30-day start and end dates are not seeded for this
     * report; only the org filter is set.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 获取当前组织
        long orgId = RequestContext.get().getOrgId();
        // 设置组织过滤
        this.getModel().setValue("orgfilter", new Object[]{orgId});
    }

    @Override
    protected boolean customizeVerifyQuery(FilterInfo filterInfo) {
        return true;
    }

}
