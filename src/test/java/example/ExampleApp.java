/*
 * Besides its printed run, this class is the harness the other tests share. start builds the
 * activity and bindings, and call sends one Dart call through the messenger. Reply records
 * whichever of success, error or notImplemented the plugin chose. Replies that come later, after
 * another app answers or background work ends, land in the same Reply object, which await polls by
 * running the main looper.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.weixin.WeixinPlugin;
import map.plugin.PermissionPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: under Robolectric it does the Flutter engine's part for both plugins (an activity,
 * the two bindings, onAttachedToEngine then onAttachedToActivity) and prints the replies of a few
 * Dart calls. Run it with: mvn -B test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

  /**
   * Public so tests can inspect the intents and permission requests started on this activity.
   */
  public Activity activity;
  public BinaryMessenger messenger;
  /**
   * Kept so tests can feed permission results to the plugins, as the activity would.
   */
  public ActivityPluginBinding activityBinding;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // One messenger is shared, so every channel the plugins register is reachable through call.
    messenger = new BinaryMessenger();
    activityBinding = new ActivityPluginBinding(activity);
    FlutterPlugin.FlutterPluginBinding binding =
        new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger);
    // Both plugins get the same binding. Each is attached to the engine before its activity, the
    // order the Flutter engine uses.
    for (FlutterPlugin plugin : new FlutterPlugin[] {new WeixinPlugin(), new PermissionPlugin()}) {
      plugin.onAttachedToEngine(binding);
      ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
    }
  }

  /** A Dart call on a channel; its reply, or none yet while the job waits on another app. */
  public Reply call(String channel, String method, Object arguments) {
    Reply reply = new Reply();
    // The reply object is the plugin's result. A plugin that answers synchronously has filled it
    // before this returns.
    messenger.send(channel, new MethodCall(method, arguments), reply);
    return reply;
  }

  @Test
  public void run() {
    System.out.println("zn_flu_weixin getPlatformVersion: " + call("zn_flu_weixin", "getPlatformVersion", null));
    System.out.println("zn_flu_map/permissions getPlatformVersion: " + call("zn_flu_map/permissions", "getPlatformVersion", null));
    System.out.println("zn_flu_map/navi naviList: " + call("zn_flu_map/navi", "naviList", null));
    System.out.println("zn_flu_weixin checkWXInstall: " + call("zn_flu_weixin", "checkWXInstall", null));
  }

  /** What the Dart side gets back. */
  public static class Reply implements MethodChannel.Result {
    /**
     * done separates a pending call from one whose answer was null.
     */
    public boolean done;
    public Object value;
    public String errorCode;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
      done = true;
      value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      done = true;
      // Only the code is kept; the message and details are dropped.
      this.errorCode = errorCode;
    }

    @Override
    public void notImplemented() {
      done = true;
      notImplemented = true;
    }

    /** Runs the main looper, as the engine does, until the reply comes (background work included). */
    public Reply await() throws InterruptedException {
      // At most 1000 rounds of 10 ms, about ten seconds. After that it returns without a reply,
      // with done still false.
      for (int i = 0; i < 1000 && !done; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives background threads time to post their result to the looper.
        Thread.sleep(10);
      }
      return this;
    }

    @Override
    public String toString() {
      // The order of checks matters: an unanswered call prints as pending, and an error shows its
      // code rather than the null value.
      return !done ? "(no reply yet)" : notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode : String.valueOf(value);
    }
  }
}
