/*
 * Marker annotation with no elements; default CLASS retention hides it from reflection.
 */
package backpressure;

public @interface Experimental { }
