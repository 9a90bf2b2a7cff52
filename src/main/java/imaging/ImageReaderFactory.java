/*
 * Static factory that returns a new Android ImageReader.Builder for given dimensions.
 */
package imaging;

import android.media.ImageReader;

public final class ImageReaderFactory {
    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }
}
