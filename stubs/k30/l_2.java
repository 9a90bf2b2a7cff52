/*
 * Replacement for the shrinker-renamed Kotlin File.readBytes; hands on to kotlin-stdlib.
 */
package k30;

import java.io.File;

import kotlin.io.FilesKt;

public final class l_2 {
  public static byte[] x(File file) {
    return FilesKt.readBytes(file);
  }
}
