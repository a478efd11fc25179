// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report;

import kd.bos.form.FormShowParameter;

/** Opens a report form. */
public class ReportShowParameter extends FormShowParameter {
}
