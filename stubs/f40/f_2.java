/*
 * Replacement for the shrinker-renamed Kotlin charset constants; hands on to kotlin-stdlib.
 */
package f40;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class f_2 {
  public static final Charset b = Charsets.UTF_8;
  public static final Charset f = Charsets.US_ASCII;
}
