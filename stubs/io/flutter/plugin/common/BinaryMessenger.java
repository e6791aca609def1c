// Stand-in for the Flutter engine's messenger (the Flutter embedding is not served): it keeps each
// channel's handler by the channel's name and delivers a Dart call to it, as the engine does.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  /**
   * Keeps method call handlers directly, unlike Flutter's messenger, which takes handlers for raw
   * byte messages.
   */
  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  /**
   * Plays a Dart call on the channel. As the engine does, an unregistered channel is answered
   * notImplemented, and an exception that the handler throws becomes an error reply.
   */
  public void send(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      result.notImplemented();
      return;
    }
    try {
      handler.onMethodCall(call, result);
    } catch (RuntimeException e) {
      result.error("error", e.getMessage(), null);
    }
  }
}
