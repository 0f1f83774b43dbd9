/*
 * Forwards toUnsigned to IntConversions and returns its result unchanged.
 */
package app.support;

public final class IntHelpers extends IntHelpersBase {
    public static int toUnsigned(int value) {
        return IntConversions.toUnsigned(value);
    }
}
