// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.dataentity.utils;

import java.util.Arrays;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** A new array holding the elements of the first array followed by the added ones. */
    @SafeVarargs
    public static <T> T[] addAll(T[] array, T... added) {
        T[] all = Arrays.copyOf(array, array.length + added.length);
        System.arraycopy(added, 0, all, array.length, added.length);
        return all;
    }
}
