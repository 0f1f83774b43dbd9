/*
 * Forwards each static call unchanged to ArrayCopyHelpers or its superclass ArrayElementHelpers
 * and returns that result.
 */
package app.support;

public final class ArrayHelpers extends ArrayElementHelpers {
    /**
     * All seven arguments pass to ArrayCopyHelpers.copyRange in the same order.
     */
    public static Object[] copyRange(Object[] source, Object[] target, int sourceIndex, int length, int targetLength, int targetStride, Object fillValue) {
        return ArrayCopyHelpers.copyRange(source, target, sourceIndex, length, targetLength, targetStride, fillValue);
    }

    public static char firstChar(char[] text) {
        return ArrayElementHelpers.firstChar(text);
    }

    public static Object firstElementOrNull(Object[] values) {
        return ArrayElementHelpers.firstElementOrNull(values);
    }
}
