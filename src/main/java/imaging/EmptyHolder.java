/*
 * An empty final class with no fields, methods or behaviour.
 */
package imaging;

public final class EmptyHolder {
}
