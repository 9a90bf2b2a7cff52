package mimenia;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class MimeNiaPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  public MethodChannel channel;

  /** Writes the JPEG, with an XMP APP1 segment marking it as a motion photo after its start marker, and the video into one file. */
  public final boolean embedMotionPhoto(@NotNull String jpegPath, @NotNull String videoPath, @NotNull String outputPath) {
    try {
      File jpegFile = new File(jpegPath);
      File videoFile = new File(videoPath);
      byte[] jpegData = FilesKt.readBytes(jpegFile);
      byte[] videoData = FilesKt.readBytes(videoFile);
      byte[] xmpData = StringsKt.trimIndent("\n            <x:xmpmeta xmlns:x='adobe:ns:meta/'>\n"
          + "             <rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>\n"
          + "              <rdf:Description\n"
          + "                xmlns:GCamera='http://ns.google.com/photos/1.0/camera/'\n"
          + "                GCamera:MotionPhoto='true'\n"
          + "                GCamera:MotionPhotoVersion='1'\n"
          + "                GCamera:MotionPhotoPresentationTimestampUs='0'\n"
          + "                GCamera:MicroVideoOffset='" + videoData.length + "'/>\n"
          + "             </rdf:RDF>\n"
          + "            </x:xmpmeta>\n"
          + "        ").getBytes(Charsets.UTF_8);
      final File mergedFile = new File(outputPath);
      final FileOutputStream outputStream = new FileOutputStream(mergedFile);
      try {
        // The start-of-image marker first: readers look for the XMP APP1 segment before the image data
        outputStream.write(jpegData, 0, 2);
        // Segment length counts its own 2 bytes, the 29-byte XMP namespace header and the packet
        final int metadataLength = 2 + 29 + xmpData.length;
        outputStream.write(new byte[]{(byte) 0xFF, (byte) 0xE1});
        outputStream.write(new byte[]{(byte) (metadataLength >> 8), (byte) (metadataLength & 0xFF)});
        outputStream.write("http://ns.adobe.com/xap/1.0/\u0000".getBytes(Charsets.US_ASCII));
        outputStream.write(xmpData);
        outputStream.write(jpegData, 2, jpegData.length - 2);
        outputStream.write(videoData);
        outputStream.flush();
      } finally {
        outputStream.close();
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void onAttachedToEngine(@NotNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_mimenia");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(@NotNull FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
    if (Objects.equals(call.method, "embed")) {
      String jpegPath = call.argument("jpegPath");
      if (jpegPath == null) {
        result.error("ARGS", "Missing jpegPath", null);
        return;
      }
      String videoPath = call.argument("videoPath");
      if (videoPath == null) {
        result.error("ARGS", "Missing videoPath", null);
        return;
      }
      String outputPath = call.argument("outputPath");
      if (outputPath == null) {
        result.error("ARGS", "Missing outputPath", null);
        return;
      }
      result.success(embedMotionPhoto(jpegPath, videoPath, outputPath));
    } else {
      result.notImplemented();
    }
  }
}
