/*
 * Stand-in for the Flutter engine's messenger: keeps each channel's method-call handler under the
 * channel's name, so that the engine's side can find it and hand it calls.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  /** A null handler takes the channel's handler away. */
  public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  public MethodChannel.MethodCallHandler getMethodCallHandler(String channel) {
    return handlers.get(channel);
  }
}
