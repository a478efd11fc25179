// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo;

/** Options of a join. */
public class JoinHint {

    private boolean nullAsZero;

    /** When true, the right side's numeric columns read 0 where they are null (e.g. where a left join found no row). */
    public void setNullAsZero(boolean nullAsZero) {
        this.nullAsZero = nullAsZero;
    }

    boolean isNullAsZero() {
        return nullAsZero;
    }
}
