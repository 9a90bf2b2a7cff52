/*
 * Does the Flutter engine's part for the plug-in and no more: attaches MimeNiaPlugin to a
 * messenger, hands one method call to the handler found under flutter_mimenia, prints what the
 * Result received, then detaches. Arguments: <method> [jpegPath videoPath outputPath]; paths not
 * given are left out of the call.
 */
package examples;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import mimenia.MimeNiaPlugin;

public final class PluginExample {
  public static void main(String[] args) {
    if (args.length == 0) {
      System.err.println("usage: <method> [jpegPath videoPath outputPath]");
      System.exit(2);
    }
    BinaryMessenger messenger = new BinaryMessenger();
    FlutterPluginBinding binding = new FlutterPluginBinding(messenger);
    MimeNiaPlugin plugin = new MimeNiaPlugin();
    plugin.onAttachedToEngine(binding);

    String[] names = {"jpegPath", "videoPath", "outputPath"};
    Map<String, Object> arguments = new HashMap<>();
    for (int i = 1; i < args.length && i <= names.length; i++) {
      arguments.put(names[i - 1], args[i]);
    }
    messenger.getMethodCallHandler("flutter_mimenia").onMethodCall(new MethodCall(args[0], arguments),
        new MethodChannel.Result() {
          public void success(Object result) {
            System.out.println("success: " + result);
          }

          public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println("error: " + errorCode + " " + errorMessage);
          }

          public void notImplemented() {
            System.out.println("not implemented");
          }
        });

    plugin.onDetachedFromEngine(binding);
    boolean gone = messenger.getMethodCallHandler("flutter_mimenia") == null;
    System.out.println("handler after detach: " + (gone ? "gone" : "still there"));
  }
}
