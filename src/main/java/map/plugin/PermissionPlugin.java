/*
 * A Flutter plugin that exposes a permissions channel and, on activity attach, also registers the
 * navigation channel and a permission-result listener. A requestLocationPermission call parks its
 * Result in pendingResult, then either answers at once or shows the system dialog. The dialog's
 * callback arrives through the listener and is answered by sendResult. The attach and detach
 * callbacks build and tear down both channels, and a config change runs the full detach and then
 * attach again.
 */
package map.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class PermissionPlugin
    implements MethodChannel.MethodCallHandler,
               FlutterPlugin,
               ActivityAware {

  /// 权限请求code
  static public int REQUEST_CODE = 0x01;


  public final void onPermissionsResult(String[] permissions, int[] grantResults) {
    if (pendingResult == null) return;

    // Only the first two entries, fine and coarse location in request order, decide the answer;
    // storage results are ignored, and an empty array from a cancelled request gives false.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
      sendResult(true);
    } else {
      sendResult(false);
    }
  }

  /// 判断是否有足够的权限以继续使用app
  public final boolean hasLocationPermissions() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      // Android 6.0以下默认所有权限都允许
      return true;
    } else {
      // All four permissions must already be granted; context is the application context set in
      // setUpChannel.
      return
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
      && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
      && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
      && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
      ;
    }
  }

  public final void sendResult(boolean result) {
    // A method-channel Result may be answered only once, so clearing it after replying turns any
    // later sendResult into a no-op.
    if (pendingResult != null) pendingResult.success(result);
    pendingResult = null;
  }

  // 请求4个权限:
  // ACCESS_FINE_LOCATION,
  // ACCESS_COARSE_LOCATION,
  // READ_EXTERNAL_STORAGE,
  // WRITE_EXTERNAL_STORAGE
  // 已全部允许时直接返回true
  public final void requestLocationPermission() {

    // activity is set only in setUpChannel; without it no dialog can be shown, so the call is
    // answered false at once.
    if (activity == null) {
      sendResult(false);
      return;
    }

    if (hasLocationPermissions()) {
      sendResult(true);
      return;
    }


    // Below M the earlier check has already returned, so reaching here always sends a request; the
    // reply waits until the listener added in setUpChannel fires with REQUEST_CODE.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      ActivityCompat.requestPermissions(
     activity,
        new String[] {
          Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, REQUEST_CODE);
    }

  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    pluginBinding = flutterPluginBinding;
  }

  @Override public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) { pluginBinding = null; }
  /**
   * Needs pluginBinding from onAttachedToEngine, which Flutter delivers before any activity
   * attach.
   */
  @Override public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) { activityBinding = binding; setUpChannel(pluginBinding.getBinaryMessenger()); }
  @Override public void onDetachedFromActivity() {
    tearDownChannel();
  }

  @Override public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) { onAttachedToActivity(binding); }
  @Override public void onDetachedFromActivityForConfigChanges() { onDetachedFromActivity(); }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("requestLocationPermission")) {
      // Kept so that the deferred permission callback can reply to this call.
      pendingResult = result;
      requestLocationPermission();
    } else {
      result.notImplemented();
    }
  }

  public FlutterPluginBinding pluginBinding;
  public ActivityPluginBinding activityBinding;

  public final void setUpChannel(BinaryMessenger messenger) {
    activity = activityBinding.getActivity();
    context = pluginBinding.getApplicationContext();
    channel = new MethodChannel(messenger, "zn_flu_map/permissions");
    channel.setMethodCallHandler(this);

    // 注册导航回调.
    NaviHandler.register(messenger, activity);

    // 动态注册权限回调
    activityBinding.addRequestPermissionsResultListener(new PluginRegistry.RequestPermissionsResultListener() {
      @Override
      public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returning true only for REQUEST_CODE leaves other permission requests to other
        // listeners.
        if (requestCode == REQUEST_CODE) {
          onPermissionsResult(permissions, grantResults);
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Detaches the permissions channel and the navigation channel registered in setUpChannel, and
   * lets go of the activity that the navigation handler held.
   */
  public final void tearDownChannel() {
    channel.setMethodCallHandler(null);
    channel = null;
    // Handlers are keyed by channel name on the messenger, so a fresh channel with the navigation
    // name and a null handler unregisters NaviHandler.
    new MethodChannel(pluginBinding.getBinaryMessenger(), NaviHandler.channelName).setMethodCallHandler(null);
    NaviHandler.activity = null;
  }

  public MethodChannel channel;
  public MethodChannel.Result pendingResult;
  public Activity activity;
  public Context context;
}
