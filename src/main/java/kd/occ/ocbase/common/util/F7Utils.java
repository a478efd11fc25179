package kd.occ.ocbase.common.util;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.enums.EnableStatusEnum;
import kd.occ.ocbase.common.enums.StatusEnum;

/**
 * Filters for base data pickers (F7).
 */
public final class F7Utils {

    private F7Utils() {
    }

    /** A new filter for base data that is audited and enabled. */
    public static QFilter getCommonStatusFilter() {
        QFilter filter = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
        filter.and("enable", "=", EnableStatusEnum.ENABLE.getValue());
        return filter;
    }

    /** Adds filter to the list filters of the picker being opened. */
    public static void addF7Filter(BeforeF7SelectEvent e, QFilter filter) {
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(filter);
    }
}
