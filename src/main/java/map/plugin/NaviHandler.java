/*
 * Bridges a Flutter method channel to MapLauncher: navigateTo unpacks a nested location map and
 * launches the chosen app, and naviList returns the installed map apps as plain maps. register
 * stores the activity in a static field that every call uses, so it must run before any calls
 * arrive; PermissionPlugin calls it on activity attach and clears the field on detach.
 */
package map.plugin;

import android.app.Activity;

import map.apps.MapApp;
import map.apps.MapLauncher;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/// 导航方法注册类
public class NaviHandler implements MethodChannel.MethodCallHandler {

  static public String channelName = "zn_flu_map/navi";

  static public Activity activity;

  static public void register(BinaryMessenger messenger, Activity nativeApp) {
    activity = nativeApp;
    MethodChannel channel = new MethodChannel(messenger, channelName);
    NaviHandler instance = new NaviHandler();
    channel.setMethodCallHandler(instance);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("navigateTo")) {
      try {
        String identifier = call.argument("identifier");
        Map<String, Object> location = call.argument("location");
        String address = (String) location.get("address");
        Map<String, Object> latLng = (Map<String, Object>) location.get("latLng");
        // These casts require Double values; an Integer or a missing key throws, as does a missing
        // location or latLng map, and the catch below turns any of these into an error reply.
        double latitude = (double) latLng.get("latitude");
        double longitude = (double) latLng.get("longitude");
        // A startLatLng map selects the start-point variant; an absent or non-map value falls back
        // to navigating from the current position.
        if (location.get("startLatLng") instanceof Map) {
          Map<String, Object> startLatLng = (Map<String, Object>) location.get("startLatLng");
          double startLatitude = (double) startLatLng.get("latitude");
          double startLongitude = (double) startLatLng.get("longitude");
          String startAddress = (String) location.get("startAddress");
          MapLauncher.launchNavigationWithStart(activity, identifier, startLatitude, startLongitude, startAddress, latitude, longitude, address);
        } else {
          MapLauncher.launchNavigation(activity, identifier, latitude, longitude, address);
        }
        result.success(null);
      } catch (Exception exception) {
        result.error("error", exception.getMessage(), null);
      }
    }
    else if (call.method.equals("naviList")) {
      List<MapApp> mapApps = MapLauncher.getInstalledMapApps(activity);
      List<Map<String, Object>> naviList = new ArrayList<>();

      for (MapApp app :
              mapApps) {
        naviList.add(app.toMap());
      }

      result.success(naviList);
    }
    else {
      result.notImplemented();
    }
  }
}
