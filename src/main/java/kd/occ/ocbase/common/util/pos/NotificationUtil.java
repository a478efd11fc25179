package kd.occ.ocbase.common.util.pos;

import kd.bos.form.IFormView;

/**
 * Messages shown to the user on a form.
 */
public final class NotificationUtil {

    private NotificationUtil() {
    }

    /** Shows msg as a tip on the view. */
    public static void showDefaultTipNotify(String msg, IFormView view) {
        view.showTipNotification(msg);
    }
}
