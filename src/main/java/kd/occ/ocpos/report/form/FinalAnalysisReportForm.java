/*
 * Analysis report that additionally requires a business start date after the base's store check.
 */
package kd.occ.ocpos.report.form;

import java.util.Date;

import kd.bos.entity.report.FilterInfo;
import kd.occ.ocbase.common.util.pos.NotificationUtil;

public class FinalAnalysisReportForm extends AbstractAnalysisReportForm {

    @Override
    protected boolean customizeVerifyQuery(FilterInfo filterInfo) {
        // Only the start date is checked here; the end date is not validated.
        Date startDate = filterInfo.getDate("startdate");
        if(startDate == null) {
            NotificationUtil.showDefaultTipNotify("请选择业务日期。", this.getView());
            return false;
        }
        return true;
    }
}
