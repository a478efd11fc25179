// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.form;

/** How a form is shown: where and in which kind of window. */
public class OpenStyle {

    public void setTargetKey(String targetKey) {
    }

    public void setShowType(ShowType showType) {
    }
}
