/*
 * Annotation tagging methods or types with one BackpressureKind; RUNTIME retention keeps it
 * readable through reflection.
 */
package backpressure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE })
public @interface BackpressureSupport {

    // Required element, no default.
    BackpressureKind value();
}
