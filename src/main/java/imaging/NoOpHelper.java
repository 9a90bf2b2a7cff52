/*
 * Holds a static method with an empty body; calling it has no effect.
 */
package imaging;

public final class NoOpHelper {
    public static void doNothing() {}
}
