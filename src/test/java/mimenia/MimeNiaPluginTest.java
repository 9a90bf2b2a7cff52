/*
 * The plug-in as the engine joins it: attached to a messenger, called through the handler found
 * under its channel's name.
 */
package mimenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MimeNiaPluginTest {
  /**
   * Each test gets a fresh directory, so files written by one test never reach another.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The binding hands this messenger to the plug-in, and the test later looks up the plug-in's
   * handler on the same messenger.
   */
  private final BinaryMessenger messenger = new BinaryMessenger();
  private final FlutterPluginBinding binding = new FlutterPluginBinding(messenger);
  private final MimeNiaPlugin plugin = new MimeNiaPlugin();
  /**
   * Seven bytes that open and close with JPEG markers; only the last five (index 2 onward) are
   * expected to reappear after the inserted segment.
   */
  private final byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
  /**
   * Eight bytes whose length, not content, the offset and layout checks below depend on.
   */
  private final byte[] video = {0, 0, 0, 0x18, 'f', 't', 'y', 'p'};
  /**
   * Shared, mutable arguments: tests remove or replace entries before calling.
   */
  private final Map<String, Object> args = new HashMap<>();

  @Before
  public void attachAndWriteInputs() throws Exception {
    // Attaching must come first, since that is what registers the handler that call() looks up.
    plugin.onAttachedToEngine(binding);
    args.put("jpegPath", Files.write(folder.newFile("in.jpg").toPath(), jpeg).toString());
    args.put("videoPath", Files.write(folder.newFile("in.mp4").toPath(), video).toString());
    // The output path names a file that is not created, so anything found there was written by the
    // plug-in.
    args.put("outputPath", new File(folder.getRoot(), "out.jpg").getPath());
  }

  private List<Object> call(String method) {
    // Whichever Result callback fires stores its value in the single slot; if none fires during
    // onMethodCall, the returned list holds null. Errors are flattened to "code: message" so tests
    // can compare plain strings.
    Object[] answer = new Object[1];
    messenger.getMethodCallHandler("flutter_mimenia").onMethodCall(new MethodCall(method, args),
        new MethodChannel.Result() {
          public void success(Object result) { answer[0] = result; }
          public void error(String code, String message, Object details) { answer[0] = code + ": " + message; }
          public void notImplemented() { answer[0] = "not implemented"; }
        });
    return Arrays.asList(answer);
  }

  @Test
  public void embedWritesJpegXmpSegmentAndVideo() throws Exception {
    assertEquals(List.of(true), call("embed"));

    byte[] out = Files.readAllBytes(new File((String) args.get("outputPath")).toPath());
    byte[] header = "http://ns.adobe.com/xap/1.0/\0".getBytes(StandardCharsets.US_ASCII);
    // The header is 28 characters plus a trailing null, 29 bytes, so xmpStart = 2 + 4 + 29 = 35:
    // two start-of-image bytes, then the APP1 marker and its two-byte length.
    int xmpStart = 2 + 4 + header.length;
    // Whatever is not the prefix, the JPEG tail (7 - 2 = 5 bytes) or the video (8 bytes) is taken
    // to be XMP, e.g. a 300-byte file gives 300 - 35 - 5 - 8 = 252.
    int xmpLength = out.length - xmpStart - (jpeg.length - 2) - video.length;
    String xmp = new String(out, xmpStart, xmpLength, StandardCharsets.UTF_8);

    // Start-of-image marker, then the APP1 segment, then the rest of the JPEG and the video
    assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1}, Arrays.copyOfRange(out, 0, 4));
    // The big-endian segment length covers its own two bytes, the 29-byte header and the XMP, but
    // not the FF E1 marker.
    assertEquals(2 + 29 + xmpLength, (out[4] & 0xFF) << 8 | out[5] & 0xFF);
    assertArrayEquals(header, Arrays.copyOfRange(out, 6, xmpStart));
    assertEquals(true, xmp.startsWith("<x:xmpmeta") && xmp.endsWith("</x:xmpmeta>"));
    assertArrayEquals(Arrays.copyOfRange(jpeg, 2, jpeg.length),
        Arrays.copyOfRange(out, xmpStart + xmpLength, xmpStart + xmpLength + jpeg.length - 2));
    // The offset counts back from the file's end to where the video starts
    assertEquals(true, xmp.contains("GCamera:MicroVideoOffset='" + video.length + "'"));
    assertArrayEquals(video, Arrays.copyOfRange(out, out.length - video.length, out.length));
  }

  @Test
  public void eachMissingArgumentAnswersArgsError() {
    for (String name : List.of("jpegPath", "videoPath", "outputPath")) {
      // One argument is removed at a time and put back, so each embed call lacks exactly that one
      // name.
      Object given = args.remove(name);
      assertEquals(List.of("ARGS: Missing " + name), call("embed"));
      args.put(name, given);
    }
  }

  @Test
  public void unreadableInputAnswersFalse() {
    // The video path points at a file never written, and the plug-in is expected to answer false
    // rather than an error.
    args.put("videoPath", new File(folder.getRoot(), "absent.mp4").getPath());
    assertEquals(List.of(false), call("embed"));
  }

  @Test
  public void otherMethodIsNotImplemented() {
    assertEquals(List.of("not implemented"), call("getPlatformVersion"));
  }

  @Test
  public void detachRemovesHandler() {
    // Present only because the @Before method attached the plug-in.
    assertNotNull(messenger.getMethodCallHandler("flutter_mimenia"));
    plugin.onDetachedFromEngine(binding);
    assertNull(messenger.getMethodCallHandler("flutter_mimenia"));
  }
}
