/*
 * Replacement for the shrinker-renamed Kotlin not-null annotation on parameters.
 */
package f80;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
public @interface l_2 {
}
