/*
 * Element-less annotation, kept only in class files since no @Retention is given.
 */
package backpressure;

public @interface Marker { }
