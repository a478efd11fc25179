// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /** The elements' texts joined by the separator; a null element gives an empty text. */
    public static String join(Object[] array, char separator) {
        return Arrays.stream(array).map(x -> x == null ? "" : x.toString())
                .collect(Collectors.joining(String.valueOf(separator)));
    }
}
