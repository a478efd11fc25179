// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report;

import kd.bos.form.IFormView;

/** The view of a report form. */
public interface IReportView extends IFormView {
}
