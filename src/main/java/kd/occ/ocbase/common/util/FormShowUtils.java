package kd.occ.ocbase.common.util;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * Builds show parameters for opening forms.
 */
public final class FormShowUtils {

    private FormShowUtils() {
    }

    /**
     * A show parameter that opens formId (under parentFormId, which may be null) the given way and
     * in the given status, carrying customParams.
     */
    public static FormShowParameter openNewForm(String parentFormId, String formId, ShowType showType,
                                                OperationStatus status, Map<String, Object> customParams) {
        FormShowParameter param = new FormShowParameter();
        param.setParentFormId(parentFormId);
        param.setFormId(formId);
        param.getOpenStyle().setShowType(showType);
        param.setStatus(status);
        param.getCustomParams().putAll(customParams);
        return param;
    }
}
