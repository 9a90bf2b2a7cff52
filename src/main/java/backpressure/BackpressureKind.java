/*
 * Enumerates the backpressure behaviours that BackpressureSupport annotations can declare.
 */
package backpressure;

public enum BackpressureKind {

    PASS_THROUGH,

    FULL,

    SPECIAL,

    UNBOUNDED_IN,

    ERROR,

    NONE;

}
