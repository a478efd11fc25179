// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.orm.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
