/*
 * Replacement for the shrinker-renamed Kotlin trimIndent; hands on to kotlin-stdlib.
 */
package f40;

import kotlin.text.StringsKt;

public final class x {
  public static String p(String text) {
    return StringsKt.trimIndent(text);
  }
}
